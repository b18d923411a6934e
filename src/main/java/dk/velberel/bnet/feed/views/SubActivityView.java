/*
 * Fills the lower part of a feed row for an activity, a daily message or a health status calendar
 * entry. For activities, initData sets the reply deadline, the open-spot count, the participate
 * button and a reply summary. Which of these appear, and how, depends on whether the item uses
 * participant counts. The private helpers find names, initials and images by matching reply user
 * ids against the signed-in profile and its children. Both constructors run init first, because
 * every other method uses the child views it looks up. Tapping the button opens one of two
 * acceptance screens for a result.
 */
package dk.velberel.bnet.feed.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.AcceptActivityInvitationActivity;
import dk.velberel.bnet.activities.AcceptInvitationActivity;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.HealthStatusCalendarItem;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.DailyMessageFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.Replies;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.PictureReply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SubActivityView extends RelativeLayout {
    public Button buttonParticipate;
    private LinearLayout replies;
    private TextView replyText;
    private TextView deadlineText;
    private TextView openSpotsLeft;
    /**
     * The context given to the constructor. openAcceptActivity casts it to Activity, so this view
     * must be created with an Activity context.
     */
    private android.content.Context mContext;


    public void initData(FeedItem feedItem) {
        if (feedItem instanceof ActivityFeedItem) {
            ActivityFeedItem activityFeedItem = (ActivityFeedItem) feedItem;

            //Datoer paa aktiviteter
            if (activityFeedItem.responseDeadline != null) {

                // The formatter uses the device's default locale, so the month name comes out in
                // that language: day 05 prints as "05. ", then the full month name and a
                // four-digit year.
                SimpleDateFormat formatter = new SimpleDateFormat("dd. MMMM yyyy");
                String string = formatter.format(activityFeedItem.responseDeadline);
                deadlineText.setText(String.format(getResources().getString(R.string.feed_activity_deadline_text), string));
                deadlineText.setVisibility(View.VISIBLE);
            } else {
                deadlineText.setVisibility(View.GONE);
            }
            // A maxParticipantCount of 0 is treated as no limit, so the spots line is hidden.
            if (activityFeedItem.maxParticipantCount != 0) {
                openSpotsLeft.setText(String.format(getResources().getString(R.string.feed_activity_spots_left), String.valueOf(activityFeedItem.participantSpotsLeft), String.valueOf(activityFeedItem.maxParticipantCount)));
                openSpotsLeft.setVisibility(VISIBLE);
            } else {
                openSpotsLeft.setVisibility(GONE);
            }
            Date today = new Date();
            // Despite its name, true means the participate button is hidden.
            boolean isBeforeDealine;
            /*EnableParticipantCount makes slotAvailable pure a question of enddate*/
            if(activityFeedItem.EnableParticipantCount) {
                // With participant counts, the button disappears only once the activity's end time
                // has passed. The response deadline and free spots are ignored.
                isBeforeDealine = today.after(activityFeedItem.endTime);
            } else {
                // Otherwise the button stays available only while all of these hold: the activity
                // has not ended, any response deadline has not passed, and there is no limit,
                // spots remain or a reply already exists to edit. For example, a full activity
                // with no replies hides the button.
                isBeforeDealine = !(!today.after(activityFeedItem.endTime) &&
                        (activityFeedItem.responseDeadline == null || !today.after(activityFeedItem.responseDeadline)) &&
                        (activityFeedItem.maxParticipantCount == 0 || activityFeedItem.participantSpotsLeft != 0
                            || activityFeedItem.Replies.length >= 1));
            }

            if (isBeforeDealine) {
                buttonParticipate.setVisibility(GONE);
            } else {
                buttonParticipate.setVisibility(VISIBLE);
                buttonParticipate.setOnClickListener(v -> openAcceptActivity(activityFeedItem, v));
                // The label switches to the edit text as soon as any reply exists, whether
                // attending or not.
                buttonParticipate.setText((activityFeedItem.Replies != null && activityFeedItem.Replies.length > 0) ? mContext.getString(R.string.feed_activity_participation_edit) : mContext.getString(R.string.feed_activity_participation));
                // This overrides the VISIBLE set just above: an item that requires no answer keeps
                // the button hidden even before the deadline.
                buttonParticipate.setVisibility(activityFeedItem.answerRequired ? VISIBLE : GONE);
            }

            // Clears avatars left from an earlier call before new ones are added.
            replies.removeAllViews();

            // getAttendingReplies loops over the array, so Replies must be non-null by this point.
            if (getAttendingReplies(activityFeedItem.Replies) == 0) {
                if(!activityFeedItem.EnableParticipantCount) {
                    replies.setVisibility(GONE);
                    replyText.setVisibility(GONE);
                } else {
                    if(activityFeedItem.Replies == null || activityFeedItem.Replies.length == 0) {
                        replies.setVisibility(GONE);
                        replyText.setVisibility(GONE);
                    } else {
                        // Replies exist but none of them attend, so the no-one-registered text is
                        // shown.
                        showNotAttending(activityFeedItem);
                    }
                }
            } else if (!activityFeedItem.EnableParticipantCount) {
                // Collects names only for attending replies whose id matches the profile or one of
                // its children. Any other reply gets neither an avatar nor a name.
                ArrayList<String> usernames = new ArrayList<>();
                replies.setVisibility(VISIBLE);
                replyText.setVisibility(VISIBLE);
                for (Replies reply : activityFeedItem.Replies) {
                    if (reply.Attending) {
                        PictureReply pictureReply = new PictureReply(mContext);
                        String username = getUserNameFromId(reply.UserId);
                        String imageUrl = getImageUrlFromId(reply.UserId);
                        String initials = getInitials(reply.UserId);
                        if (username != null) {
                            usernames.add(username);
                            pictureReply.init(imageUrl, initials);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // A 10dp right margin spaces the avatars apart in the horizontal row.
                            lp.setMargins(0, 0, Converter.dpToPx(mContext, 10), 0);
                            pictureReply.setLayoutParams(lp);
                            replies.addView(pictureReply);
                        }
                    }
                }

                StringBuilder replyTextString = new StringBuilder();
                // list the names of those attending
                String delimiter = "";
                int count = 0;
                for (String usernameItem : usernames) {
                    // Before the last of two or more names, the delimiter becomes the resource
                    // word padded with spaces. Names A, B, C give "A, B <word> C", and a single
                    // name A gives just "A".
                    if (count++ == usernames.size() - 1 && usernames.size() > 1) {
                        delimiter = " " + mContext.getString(R.string.feed_activity_participation_text_delimiter) + " ";
                    }
                    replyTextString.append(delimiter);
                    replyTextString.append(usernameItem);
                    delimiter = ", ";
                }
                replyText.setText(replyTextString.toString());
            } else if(activityFeedItem.Replies[0].Attending){
                showAttending(activityFeedItem);
            } else {
                showNotAttending(activityFeedItem);
            }

        } else if(feedItem instanceof DailyMessageFeedItem) {
            // A daily message reuses the reply text to show its message. The deadline and spots
            // views are not touched.
            DailyMessageFeedItem message = (DailyMessageFeedItem) feedItem;
            replyText.setText(message.message);
            buttonParticipate.setVisibility(GONE);
            replies.setVisibility(GONE);

        }
    }

    /**
     * Picks the acceptance screen by EnableParticipantCount and starts it with request code 200,
     * so the host Activity can recognise the result.
     */
    private void openAcceptActivity(ActivityFeedItem activityItem, View view) {
        Intent intent;
        if(activityItem.EnableParticipantCount) {
            intent = new Intent(mContext, AcceptInvitationActivity.class);
        } else {
            intent = new Intent(mContext, AcceptActivityInvitationActivity.class);
        }
        // Passes the whole item under the key "activity".
        intent.putExtra("activity", activityItem);
        ((Activity)mContext).startActivityForResult(intent, 200);
    }

    private void showAttending(ActivityFeedItem activityFeedItem) {
        replyText.setVisibility(VISIBLE);
        replies.setVisibility(GONE);

        // Formats the first reply's NumberOfPeople into the attending string.
        int NumberOfPeople = activityFeedItem.Replies[0].NumberOfPeople;
        String attendingParticipants = String.format(
                mContext.getString(R.string.feed_activity_participation_attending),
                NumberOfPeople);
        replyText.setText(attendingParticipants);
    }

    private void showNotAttending(ActivityFeedItem activityFeedItem) {
        replyText.setVisibility(VISIBLE);
        replies.setVisibility(GONE);

        Replies firstReply = activityFeedItem.Replies[0];
        String attendingParticipants = mContext.getString(R.string.NoOneRegistered);
        replyText.setText(attendingParticipants);
    }


    /**
     * Returns the display name of the signed-in profile or of a matching child. Returns null when
     * the id belongs to neither, and the caller then skips that reply.
     */
    private String getUserNameFromId(int userId) {
        if (Profile.getInstance().id == userId) {
            return Profile.getInstance().getDisplayName();
        } else {
            for (Child child : Profile.getInstance().getChildList()) {
                if (child.id == userId) {
                    return child.getDisplayName();
                }
            }
        }
        return null;
    }

    /**
     * Builds initials from the raw name: uppercase it, split it on single spaces, then take the
     * first letter of the first word plus the first letter of the last word. "anna maria berg"
     * gives "AB" and "anna" gives "A". Unknown ids give an empty string.
     */
    private String getInitials(int userId) {
        String name = null;
        if (Profile.getInstance().id == userId) {
            name = Profile.getInstance().name;
        } else {
            // The loop does not stop at a match, so if child ids repeat, the last matching child
            // wins.
            for (Child child : Profile.getInstance().getChildList()) {
                if (child.id == userId) {
                    name = child.name;
                }
            }
        }

        if (name == null) return "";
        name = name.toUpperCase();
        String[] splitted = name.split(" ");
        if (splitted.length > 0) {
            if (splitted.length == 1) {
                return splitted[0].substring(0, 1);
            }
            return splitted[0].substring(0, 1) + splitted[splitted.length - 1].substring(0, 1);
        } else {
            return "";
        }
    }

    /**
     * Same lookup as getUserNameFromId, but returns the profile image URL, or null for an unknown
     * id.
     */
    private String getImageUrlFromId(int userId) {
        if (Profile.getInstance().id == userId) {
            return Profile.getInstance().profileImageUrl;
        } else {
            for (Child child : Profile.getInstance().getChildList()) {
                if (child.id == userId) {
                    return child.profileImageUrl;
                }
            }
        }
        return null;
    }


    /**
     * Counts the replies with Attending set.
     */
    private int getAttendingReplies(Replies[] replies) {
        int count = 0;
        for (Replies reply : replies) {
            if (reply.Attending) count++;
        }
        return count;
    }

    public SubActivityView(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SubActivityView(android.content.Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflates the row layout into this view and caches its children in fields that the other
     * methods use. replyText is styled twice with the same settings.
     */
    private void init(android.content.Context context) {
        inflate(context, R.layout.feed_row_activity_sub_view, this);
        mContext = context;
        buttonParticipate = findViewById(R.id.feed_row_activity_participate);
        replies = findViewById(R.id.feed_row_activity_replies);
        replyText = findViewById(R.id.feed_row_activity_reply_text);
        deadlineText = findViewById(R.id.activity_deadline);
        openSpotsLeft = findViewById(R.id.activity_open_spot);
        NBStyle.textView(replyText, NBStyle.Weight.light, NBStyle.Size.feed_text_block, NBStyle.Color.text_less_important);
        NBStyle.textView(replyText, NBStyle.Weight.light, NBStyle.Size.feed_text_block, NBStyle.Color.text_less_important);
        NBStyle.textView(openSpotsLeft, NBStyle.Weight.light, NBStyle.Size.feed_text_block, NBStyle.Color.text_less_important);
        NBStyle.button(buttonParticipate, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_link);
    }

    /**
     * Only health status items are handled. Any other calendar item leaves the view unchanged.
     */
    public void initData(BaseCalendarItem baseCalendarItem) {
        if (baseCalendarItem instanceof HealthStatusCalendarItem) {
            HealthStatusCalendarItem healthStatus = (HealthStatusCalendarItem) baseCalendarItem;
            replyText.setText(healthStatus.Comment);
            buttonParticipate.setVisibility(GONE);
            replies.setVisibility(GONE);
        }
    }
}
