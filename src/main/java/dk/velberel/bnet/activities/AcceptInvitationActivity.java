/*
 * Lets the family give one answer to an activity that counts people: attending or not, and how
 * many come. onCreate fills the form from the family's earlier reply, and getAnswer turns the form
 * into a single ActivityAnswer. Once the server accepts it, editReplies replaces the item's
 * replies with that one reply and adjusts the free spots. The item then goes back to the caller
 * under "result".
 */
package dk.velberel.bnet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.Replies;
import dk.velberel.bnet.models.ActivityAnswer;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Answer to an activity that counts participants: the family answers once, attending or not, with
 * the number of people coming. The activity with the new reply is returned as the activity
 * result.
 */
public class AcceptInvitationActivity extends BaseActivity
{
    private MenuTopbar menuTopBar;
    private RadioButton attending;
    private RadioButton notAttending;
    private EditText numberOfPeople;
    private EditText comment;

    /**
     * The family's earlier reply, or null when it has not answered.
     */
    private Replies getMyReply(ActivityFeedItem item)
    {
        if (item.Replies != null)
        {
            for (Replies reply : item.Replies)
            {
                // The reply with the parent's id is preferred. Failing that, the first reply of
                // any user is taken as the family's; null comes back only when there are no
                // replies.
                if (reply.UserId == Profile.getInstance().id)
                {
                    return reply;
                }
            }
            if (item.Replies.length > 0)
            {
                return item.Replies[0];
            }
        }
        return null;
    }

    /**
     * An empty or unreadable number counts as one person.
     */
    private int getNumberOfPeople()
    {
        String text = numberOfPeople.getText().toString().trim();
        if (TextUtils.isEmpty(text))
        {
            return 1;
        }
        try
        {
            // Values below one are raised to one: "0" and "-3" give 1, "4" gives 4. Text such as
            // "abc", or a number too big for an int, gives 1 through the catch.
            return Math.max(1, Integer.parseInt(text));
        }
        catch (NumberFormatException e)
        {
            return 1;
        }
    }

    private ActivityAnswer getAnswer()
    {
        ActivityAnswer answer = new ActivityAnswer();
        answer.setUserId(Profile.getInstance().id);
        answer.setAttending(attending.isChecked());
        // The head count travels as additional attendees; a family not attending sends 0, whatever
        // the field holds.
        answer.setAdditionalAttendees(attending.isChecked() ? getNumberOfPeople() : 0);
        answer.setComment(comment.getText().toString());
        return answer;
    }

    /**
     * Replaces the family's reply in the local copy of the item and moves the free spots by the
     * change in people attending.
     */
    private void editReplies(ActivityFeedItem item, ActivityAnswer answer)
    {
        // The earlier reply must be read before Replies is overwritten below, or the old head
        // count would be lost.
        Replies before = getMyReply(item);
        int peopleBefore = (before != null && before.Attending) ? before.NumberOfPeople : 0;

        Replies reply = new Replies();
        reply.UserId = answer.getUserId();
        reply.Attending = answer.isAttending();
        reply.NumberOfPeople = answer.getAdditionalAttendees();
        // The whole array is replaced by this one reply, so replies of other users are not kept.
        item.Replies = new Replies[]{reply};

        if (item.maxParticipantCount != 0)
        {
            // Spots move by the difference in people. For example, with 10 spots left, 2 people
            // attending before and 4 now gives 10 - (4 - 2) = 8. Changing to not attending (0
            // people) gives 10 + 2 = 12. With maxParticipantCount 0 nothing changes, and the
            // result never goes below 0.
            item.participantSpotsLeft = Math.max(0, item.participantSpotsLeft - (reply.NumberOfPeople - peopleBefore));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_invitation);

        menuTopBar = findViewById(R.id.activity_accept_invitation_topbar);
        attending = findViewById(R.id.activity_accept_invitation_attending);
        notAttending = findViewById(R.id.activity_accept_invitation_not_attending);
        numberOfPeople = findViewById(R.id.activity_accept_invitation_number_of_people);
        comment = findViewById(R.id.activity_accept_invitation_comment);

        final ActivityFeedItem item = (ActivityFeedItem) getIntent().getSerializableExtra("activity");

        menuTopBar.setTitle(item.getTitle());
        comment.setVisibility(item.enableComments ? View.VISIBLE : View.GONE);

        // Prefill: an attending reply restores its count, a non-attending one selects not
        // attending, and no reply defaults to attending with 1 person.
        Replies myReply = getMyReply(item);
        if (myReply != null && myReply.Attending)
        {
            attending.setChecked(true);
            numberOfPeople.setText(String.valueOf(myReply.NumberOfPeople));
        }
        else if (myReply != null)
        {
            notAttending.setChecked(true);
        }
        else
        {
            attending.setChecked(true);
            numberOfPeople.setText("1");
        }
        // The count field is editable only while attending. The listener follows the attending
        // button both ways, since it fires on uncheck as well as check.
        numberOfPeople.setEnabled(attending.isChecked());
        attending.setOnCheckedChangeListener((button, checked) -> numberOfPeople.setEnabled(checked));

        menuTopBar.registerRightButton(new MenuTopbar.OnMenuRightClicked()
        {
            @Override
            public void onMenuRightClick()
            {
                final ActivityAnswer answer = getAnswer();
                List<ActivityAnswer> answers = new ArrayList<>();
                answers.add(answer);
                menuTopBar.setProgressVisible(true);
                // The list holds one answer, so a single response closes the screen.
                new VolleyFeedHandles(AcceptInvitationActivity.this).putActivityAnswer(item.ActivityId, answers, new NetworkListener<JSONObject>()
                {
                    @Override
                    public void onError(String description, int error, byte[] data)
                    {
                        // After an error the screen stays open so the answer can be changed and
                        // sent again; only 401 logs the user out.
                        menuTopBar.setProgressVisible(false);
                        if (error == 409)
                        {
                            // Not enough free spots for that many people.
                            Toast.makeText(AcceptInvitationActivity.this, getString(R.string.invitation_activity_booking_occupied), Toast.LENGTH_LONG).show();
                        }
                        else if (error == 401)
                        {
                            ViewUtils.logUserOut(AcceptInvitationActivity.this);
                        }
                        else
                        {
                            Toast.makeText(AcceptInvitationActivity.this, getString(R.string.invitation_activity_booking_failed), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void acceptResponse(JSONObject response)
                    {
                        editReplies(item, answer);
                        Intent result = new Intent();
                        result.putExtra("result", item);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        menuTopBar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked()
        {
            @Override
            public void onMenuLeftClick()
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);
    }
}
