/*
 * Lets the parent answer an activity invitation for each participant separately. participantIds
 * and checkBoxes are filled together in onCreate, so index i of one matches index i of the other,
 * and getAnswers reads them in pairs: one answer per person, all with the same comment. Every
 * answer goes to the server in one putActivityAnswer call. replyCount counts the responses, and
 * only when all have arrived does editReplies update the item received under "activity", which is
 * then returned under "result".
 */
package dk.velberel.bnet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.Replies;
import dk.velberel.bnet.models.ActivityAnswer;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Answer to an activity invitation person by person: one check box per participant (the parent and
 * the children the activity is for), ticked for those who attend. The answers are sent one per
 * person and the activity with the new replies is returned as the activity result.
 */
public class AcceptActivityInvitationActivity extends BaseActivity
{
    private MenuTopbar menuTopBar;
    private EditText comment;
    /**
     * Order matters: the same index in checkBoxes holds this person's box.
     */
    private final List<Integer> participantIds = new ArrayList<>();
    private final List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Counts the responses received for the current submission; it is compared with the number of
     * answers sent.
     */
    private int replyCount = 0;

    /**
     * The ids that may answer: the activity's eligible participants when it names them, otherwise
     * the parent and the profile's children among the recipients.
     */
    private List<Integer> getParticipantIds(ActivityFeedItem item)
    {
        List<Integer> ids = new ArrayList<>();
        // A non-empty eligible list is used as given, duplicates included, and the profile check
        // below is skipped.
        if (item.EligibleParticipantIds != null && item.EligibleParticipantIds.length > 0)
        {
            for (int id : item.EligibleParticipantIds)
            {
                ids.add(id);
            }
            return ids;
        }

        // Otherwise the parent comes first, and recipients are added only if they are one of the
        // profile's children and not yet listed. For example, recipients [7, 9, 7], where only 7
        // is a child, give [parent, 7].
        ids.add(Profile.getInstance().id);
        if (item.recipientUserIds != null)
        {
            for (int id : item.recipientUserIds)
            {
                if (Profile.getInstance().getChildById(id) != null && !ids.contains(id))
                {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private String getName(int userId)
    {
        // The parent's own name comes from the profile; an id that is neither the parent nor a
        // known child is shown as its number.
        if (Profile.getInstance().id == userId)
        {
            return Profile.getInstance().getDisplayName();
        }
        Child child = Profile.getInstance().getChildById(userId);
        return child != null ? child.getDisplayName() : String.valueOf(userId);
    }

    private boolean isAttending(ActivityFeedItem item, int userId)
    {
        if (item.Replies != null)
        {
            // The first reply with this id decides the box; with no matching reply, or no replies
            // at all, the box starts unchecked.
            for (Replies reply : item.Replies)
            {
                if (reply.UserId == userId)
                {
                    return reply.Attending;
                }
            }
        }
        return false;
    }

    private List<ActivityAnswer> getAnswers()
    {
        List<ActivityAnswer> answers = new ArrayList<>();
        for (int i = 0; i < participantIds.size(); i++)
        {
            ActivityAnswer answer = new ActivityAnswer();
            answer.setUserId(participantIds.get(i));
            answer.setAttending(checkBoxes.get(i).isChecked());
            // Each person counts as one; no extra attendees are sent per person.
            answer.setAdditionalAttendees(0);
            answer.setComment(comment.getText().toString());
            answers.add(answer);
        }
        return answers;
    }

    /**
     * Puts the sent answers into the local copy of the item, replacing each person's earlier
     * reply, and moves the free spots by the change in attendees.
     */
    private void editReplies(ActivityFeedItem item, List<ActivityAnswer> answers)
    {
        List<Replies> replies = new ArrayList<>();
        int attendingBefore = 0;
        if (item.Replies != null)
        {
            for (Replies reply : item.Replies)
            {
                // Old replies of people on this screen are dropped and only counted if they were
                // attending; replies of others are kept as they are.
                if (participantIds.contains(reply.UserId))
                {
                    if (reply.Attending) attendingBefore++;
                }
                else
                {
                    replies.add(reply);
                }
            }
        }

        int attendingAfter = 0;
        for (ActivityAnswer answer : answers)
        {
            Replies reply = new Replies();
            reply.UserId = answer.getUserId();
            reply.Attending = answer.isAttending();
            // A new reply stands for one person when attending and none otherwise.
            reply.NumberOfPeople = answer.isAttending() ? 1 : 0;
            if (reply.Attending) attendingAfter++;
            replies.add(reply);
        }

        item.Replies = replies.toArray(new Replies[0]);
        // With maxParticipantCount 0 the spots are left alone. Otherwise the change is subtracted
        // and floored at 0. For example, with 3 spots left, the parent attending before, and the
        // parent and one child attending now: 3 - (2 - 1) = 2. Unticking the parent instead gives
        // 3 - (0 - 1) = 4.
        if (item.maxParticipantCount != 0)
        {
            item.participantSpotsLeft = Math.max(0, item.participantSpotsLeft - (attendingAfter - attendingBefore));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_activity_invitation);

        LinearLayout container = findViewById(R.id.activity_accept_activity_invitation_container);
        menuTopBar = findViewById(R.id.activity_accept_activity_invitation_topbar);
        comment = findViewById(R.id.activity_accept_activity_invitation_comment);

        // The caller must put the item under "activity"; this same object is edited and sent back,
        // so the returned item carries the new replies.
        final ActivityFeedItem item = (ActivityFeedItem) getIntent().getSerializableExtra("activity");

        menuTopBar.setTitle(item.getTitle());
        comment.setVisibility(item.enableComments ? View.VISIBLE : View.GONE);

        participantIds.addAll(getParticipantIds(item));
        // Boxes are added in participantIds order, which keeps the two lists aligned.
        for (int id : participantIds)
        {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(getName(id));
            checkBox.setChecked(isAttending(item, id));
            container.addView(checkBox);
            checkBoxes.add(checkBox);
        }

        menuTopBar.registerRightButton(new MenuTopbar.OnMenuRightClicked()
        {
            @Override
            public void onMenuRightClick()
            {
                final List<ActivityAnswer> answers = getAnswers();
                if (answers.isEmpty())
                {
                    return;
                }
                // Reset on each submit so the count starts from zero for the answers about to be
                // sent.
                replyCount = 0;
                menuTopBar.setProgressVisible(true);
                new VolleyFeedHandles(AcceptActivityInvitationActivity.this).putActivityAnswer(item.ActivityId, answers, new NetworkListener<JSONObject>()
                {
                    @Override
                    public void onError(String description, int error, byte[] data)
                    {
                        // An error leaves the screen open, so the boxes can be changed and sent
                        // again; only 401 logs the user out instead.
                        menuTopBar.setProgressVisible(false);
                        if (error == 409)
                        {
                            // No free spots left for everyone who was ticked.
                            Toast.makeText(AcceptActivityInvitationActivity.this, getString(R.string.invitation_activity_booking_occupied), Toast.LENGTH_LONG).show();
                        }
                        else if (error == 401)
                        {
                            ViewUtils.logUserOut(AcceptActivityInvitationActivity.this);
                        }
                        else
                        {
                            Toast.makeText(AcceptActivityInvitationActivity.this, getString(R.string.invitation_activity_booking_failed), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void acceptResponse(JSONObject response)
                    {
                        // One response comes per answer; the screen closes after the last one.
                        replyCount++;
                        if (replyCount == answers.size())
                        {
                            // The local item is edited only here, after the server has
                            // acknowledged every answer.
                            editReplies(item, answers);
                            Intent result = new Intent();
                            result.putExtra("result", item);
                            setResult(RESULT_OK, result);
                            finish();
                        }
                    }
                });
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        menuTopBar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked()
        {
            @Override
            public void onMenuLeftClick()
            {
                // Cancel returns no item, so the caller keeps its own copy as it was.
                setResult(RESULT_CANCELED);
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);
    }
}
