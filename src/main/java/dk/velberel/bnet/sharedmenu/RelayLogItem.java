/*
 * Binds a RelayLog to a history row that shows the child's picture, the log's name and whether
 * consent is given. isSwipeable returns false, so the background getters just return the views
 * unchanged. onItemClear only puts the main container back in place.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.RelayLog;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.IDualTouch;

/**
 * History row for a transition log: the child, the log's name and whether consent is given. It
 * cannot be swiped.
 */
public class RelayLogItem extends HistoryItemView implements IDualTouch {
    private final Context mContext;
    private final RoundedNetworkImageView picture;
    private final TextView name;
    private final TextView consent;
    private final RelativeLayout main;
    private final RelativeLayout negative;
    private final RelativeLayout positive;

    /**
     * Looks up the views once. The name uses the normal text size, and the consent line uses the
     * medium size in the less important colour.
     */
    public RelayLogItem(View itemView, Context context) {
        super(itemView, context);
        mContext = context;
        picture = itemView.findViewById(R.id.history_relaylog_picture);
        name = itemView.findViewById(R.id.history_relaylog_name);
        consent = itemView.findViewById(R.id.history_relaylog_consent);
        main = itemView.findViewById(R.id.history_relaylog_main);
        negative = itemView.findViewById(R.id.history_relaylog_negative_background);
        positive = itemView.findViewById(R.id.history_relaylog_positive_background);
        NBStyle.textView(name, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(consent, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);
    }

    @Override
    public void init(ListItem item) {
        // Assumes the adapter binds only RelayLog items here; any other ListItem throws
        // ClassCastException.
        RelayLog relayLog = (RelayLog) item;
        // The child is found by ChildId. If it is not in the profile, the picture keeps what it
        // showed before.
        Child child = Profile.getInstance().getChildById(relayLog.ChildId);
        if (child != null) {
            picture.setInitials(child.getInitials());
            picture.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());
        }
        name.setText(relayLog.RelayName);
        // ConsentGiven is a plain boolean, so there are only two texts: given, or not given.
        consent.setText(mContext.getString(relayLog.ConsentGiven
                ? R.string.relaylog_consent_given : R.string.relaylog_consent_not_given));
    }

    @Override
    public boolean isSwipeable() {
        // Always false, so this row never starts a swipe.
        return false;
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    /**
     * Returned as is, with no change to visibility.
     */
    @Override
    public RelativeLayout getNegativeBackground() {
        return negative;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return positive;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
        // Only the main container's offset is reset, since this class never changes the
        // backgrounds' visibility.
        main.setTranslationX(0f);
    }
}
