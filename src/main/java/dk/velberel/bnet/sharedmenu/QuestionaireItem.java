/*
 * Binds a Questionnaire to a history row that shows the child's picture, the title and whether the
 * question is answered. isSwipeable returns false, so the background getters just return the
 * views, without the visibility switching PlaydateView does. Only the main container's offset is
 * reset.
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
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.IDualTouch;

/**
 * History row for a permission question: the child, the title and whether it is answered. Tapping
 * it opens the question; it cannot be swiped.
 */
public class QuestionaireItem extends HistoryItemView implements IDualTouch {
    private final Context mContext;
    private final RoundedNetworkImageView picture;
    private final TextView title;
    private final TextView status;
    private final RelativeLayout main;
    private final RelativeLayout negative;
    private final RelativeLayout positive;

    /**
     * Looks up the views once. The title uses the normal text size, and the status uses the medium
     * size in the less important colour.
     */
    public QuestionaireItem(View itemView, Context context) {
        super(itemView, context);
        mContext = context;
        picture = itemView.findViewById(R.id.history_questionaire_picture);
        title = itemView.findViewById(R.id.history_questionaire_title);
        status = itemView.findViewById(R.id.history_questionaire_status);
        main = itemView.findViewById(R.id.history_questionaire_main);
        negative = itemView.findViewById(R.id.history_questionaire_negative_background);
        positive = itemView.findViewById(R.id.history_questionaire_positive_background);
        NBStyle.textView(title, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(status, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);
    }

    @Override
    public void init(ListItem item) {
        // Assumes the adapter binds only Questionnaire items here; any other ListItem throws
        // ClassCastException.
        Questionnaire questionnaire = (Questionnaire) item;
        // The child is found by the questionnaire's user id. Without a match, the picture keeps
        // what it showed before.
        Child child = Profile.getInstance().getChildById(questionnaire.getUserId());
        if (child != null) {
            picture.setInitials(child.getInitials());
            picture.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());
        }
        title.setText(questionnaire.Title);
        // Any non-null Answer counts as answered, whatever its value; null means not answered.
        status.setText(mContext.getString(questionnaire.Answer != null
                ? R.string.questionaire_status_answered : R.string.questionaire_status_not_answered));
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
