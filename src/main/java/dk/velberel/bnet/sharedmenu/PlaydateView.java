/*
 * Binds a PlaydateInvitation to a history row and exposes the row's three layers for the
 * dual-touch swipe: the main container that slides, and the negative and positive backgrounds
 * beneath it. init stores the invitation that getStatusText and isSwipeable read. Asking for one
 * background hides the other. onItemClear hides both backgrounds and moves the main container back
 * to where it rests.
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
import dk.velberel.bnet.models.PlaydateAnswer;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.IDualTouch;

import java.util.Date;

/**
 * History row for a playdate, seen from the child it is shown for (relavantFor): host, time,
 * description and that child's answer. A playdate that is not cancelled and not over can be
 * swiped: the host cancels it, an invitee answers it.
 */
public class PlaydateView extends HistoryItemView implements IDualTouch {
    private final Context mContext;
    private final RoundedNetworkImageView picture;
    private final TextView title;
    private final TextView time;
    private final TextView description;
    private final TextView status;
    private final RelativeLayout main;
    private final RelativeLayout negative;
    private final RelativeLayout positive;

    /**
     * Set by init and null before that. isSwipeable treats null as not swipeable.
     */
    private PlaydateInvitation playdate;

    /**
     * Looks up every view once and styles the text. The title uses the normal size and the other
     * lines the medium size; time and status use the less important colour.
     */
    public PlaydateView(View itemView, Context context) {
        super(itemView, context);
        mContext = context;
        picture = itemView.findViewById(R.id.history_playdate_picture);
        title = itemView.findViewById(R.id.history_playdate_title);
        time = itemView.findViewById(R.id.history_playdate_time);
        description = itemView.findViewById(R.id.history_playdate_description);
        status = itemView.findViewById(R.id.history_playdate_status);
        main = itemView.findViewById(R.id.history_playdate_main);
        negative = itemView.findViewById(R.id.history_playdate_negative_background);
        positive = itemView.findViewById(R.id.history_playdate_positive_background);
        NBStyle.textView(title, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(time, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);
        NBStyle.textView(description, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
        NBStyle.textView(status, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);
    }

    @Override
    public void init(ListItem item) {
        // Assumes the adapter binds only PlaydateInvitation items to this row; any other ListItem
        // throws ClassCastException.
        playdate = (PlaydateInvitation) item;
        // The picture shows the child the row is for, not the host. If that child is not in the
        // profile, the picture is left as it was.
        Child child = Profile.getInstance().getChildById(playdate.relavantFor);
        if (child != null) {
            picture.setInitials(child.getInitials());
            picture.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());
        }
        // A missing host gives an empty title instead of passing null to the TextView.
        title.setText(playdate.HostChildId != null ? playdate.HostChildId.Name : "");
        // The start uses the pattern with weekday, day, month and time, and the end only hours and
        // minutes, giving text like Friday 3. May 15:00 - 17:00.
        time.setText(DateUtil.datePickerDateString(playdate.DateFrom, "EEEE d. MMMM HH:mm", false)
                + " - " + DateUtil.datePickerDateString(playdate.DateTo, "HH:mm", false));
        description.setText(playdate.Description);
        status.setText(getStatusText());
    }

    /**
     * Checks in a fixed order: a cancelled playdate wins over everything, then being the host,
     * then the child's own answer, and otherwise no reply.
     */
    private String getStatusText() {
        if (playdate.Canceled) {
            return mContext.getString(R.string.playdate_status_canceled);
        }
        // The child is the host when the host's id equals relavantFor. A host therefore never
        // shows an attending status, even if an answer for it exists.
        if (playdate.HostChildId != null && playdate.HostChildId.Id == playdate.relavantFor) {
            return mContext.getString(R.string.playdate_status_host);
        }
        if (playdate.Answers != null) {
            for (PlaydateAnswer answer : playdate.Answers) {
                // The first answer for this child that has a value decides the status. Answers
                // with a null value are skipped and the loop goes on. Any value other than
                // Attending shows as not attending.
                if (answer.InviteeId == playdate.relavantFor && answer.Answer != null) {
                    return mContext.getString(answer.Answer == PlaydateAnswer.AnswerType.Attending
                            ? R.string.playdate_status_attending : R.string.playdate_status_not_attending);
                }
            }
        }
        // Reached when there is no Answers list, no entry for this child, or only entries without
        // a value.
        return mContext.getString(R.string.playdate_status_no_reply);
    }

    @Override
    public boolean isSwipeable() {
        // Swipeable only after init, while the playdate is not cancelled and its DateTo is still
        // ahead. A missing end date blocks swiping. Because after is strict, a playdate ending at
        // 17:00 can be swiped at 16:59 but not at 17:00.
        return playdate != null && !playdate.Canceled && playdate.DateTo != null && playdate.DateTo.after(new Date());
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    /**
     * Shows this background and hides the other, so only the background for the current swipe
     * direction is visible, whichever one was shown before.
     */
    @Override
    public RelativeLayout getNegativeBackground() {
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.VISIBLE);
        return negative;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.VISIBLE);
        return positive;
    }

    /**
     * Nothing changes when a swipe starts; the background getters set visibility instead.
     */
    @Override
    public void onItemSelected() {
    }

    /**
     * Undoes what a swipe left behind, so the row is plain when it is shown again.
     */
    @Override
    public void onItemClear() {
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
        main.setTranslationX(0f);
    }
}
