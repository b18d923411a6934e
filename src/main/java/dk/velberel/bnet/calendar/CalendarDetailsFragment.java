/*
 * Shows the detail screen for the one calendar entry held in bci. getRealView inflates the layout,
 * shows the loading bar and dispatches on the entry's type. Most types fetch the full item from
 * the server, patch its date and recipients from the calendar entry, then pass it to
 * initViewWithData, which fills the header, collage, sub-views and gallery and stores the item in
 * feedItem. Daily messages are built locally, and health status entries get a simpler view with no
 * fetch. Attachment taps open a file-name dialog whose chosen index drives setupDownload and is
 * kept in lastWhich so a later permission grant can resume it.
 */
package dk.velberel.bnet.calendar;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.DailyMessageCalendarItem;
import dk.velberel.bnet.feed.dialoggallery.DialogGalleryView;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.DailyMessageFeedItem;
import dk.velberel.bnet.feed.model.DiaryFeedItem;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.DetailsContentHeader;
import dk.velberel.bnet.feed.views.SubActivityView;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PlaydateAnswer;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

public class CalendarDetailsFragment extends BaseFragment {
    /**
     * Download addresses are this prefix with the attachment's Id appended, so an attachment with
     * Id 57 is fetched from the prefix followed by "57".
     */
    private static final String BASE_DOWNLOAD_URL = "https://api1.school-service.example/attachment/";

    /**
     * Must be set by the caller before the view is created; when it is null, getRealView returns
     * the bare layout and nothing is loaded.
     */
    public BaseCalendarItem bci;
    /**
     * Assigned only in initViewWithData, so it is null until an item has been rendered;
     * buildDialog, setupDownload and updateActivity all cast it.
     */
    private FeedItem feedItem;
    private DetailsContentHeader detailsHeader;
    private DialogGalleryView dialogGalleryView;
    private CollageView collageView;
    private FileAttachmentDownloadManager attachmentManager;
    private LinearLayout loadingBar;
    private ImageView statusIcon;

    /**
     * Index of the attachment last picked in the dialog, or -1 when no download is waiting;
     * onRequestPermissionsResult resets it to -1 after every result.
     */
    private int lastWhich = -1;

    /**
     * Lists the file names of the current item's attachments. The picked position is used as an
     * index into the same attachments array that setupDownload reads, so both must see the array
     * in the same order. This requires feedItem to implement IAttachmentFeedItem.
     */
    private void buildDialog() {
        List<String> list = attachmentManager.getFileNames(((IAttachmentFeedItem) feedItem).getAttachments());

        ViewUtils.createAndShowStringDialog(getContext(), getContext().getString(R.string.calendar_details_download_file), list, new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(int position) {
                // Stored before the download starts so that, if the download has to ask for a
                // permission, the same index can be retried once the grant arrives.
                lastWhich = position;
                setupDownload(position);
            }
        });
    }

    /**
     * Fetches the full activity by id, then copies the start and end times and the recipients from
     * the calendar entry onto it. The calendar entry's values replace whatever came back from the
     * server. On an error the loading bar is hidden.
     */
    private void getActivityItem(final View v) {
        // The id is turned into a string for this call, while the other fetches pass bci.Id
        // unchanged.
        new VolleyFeedHandles(getActivity()).getActivity(bci.Id + "", new NetworkListener<ActivityFeedItem>() {
            @Override
            public void acceptResponse(ActivityFeedItem activity) {
                activity.startTime = bci.startDate;
                activity.endTime = bci.endDate;
                activity.recipientUserIds = bci.getRecipientIds();
                initViewWithData(activity, v);
            }

            @Override
            public void onError(String errorResponse, int statusCode, byte[] errorResponseData) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Linear search for the first answer whose InviteeId equals relavantFor. It returns null when
     * there is no match, which setupStatus shows as no reply.
     */
    private PlaydateAnswer getAnswer(PlaydateInvitation playdate) {
        for (PlaydateAnswer ans : playdate.Answers) {
            if (ans.InviteeId == playdate.relavantFor) return ans;
        }

        return null;
    }

    /**
     * Same search as above, but for an explicit user id against a given answer list; the first
     * match wins and null means none.
     */
    private PlaydateAnswer getAnswer(int userId, List<PlaydateAnswer> answers) {
        for (PlaydateAnswer ans : answers) {
            if (ans.InviteeId == userId) return ans;
        }

        return null;
    }

    /**
     * No network call here: the item is built from the calendar entry's Message and start date, so
     * initViewWithData hides the loading bar straight away.
     */
    private void getDailyMessageItem(View v) {
        DailyMessageFeedItem item = new DailyMessageFeedItem();
        DailyMessageCalendarItem m = (DailyMessageCalendarItem) bci;
        item.message = m.Message;
        item.publishDate = m.startDate;

        initViewWithData(item, v);
    }

    /**
     * Every listed branch ends by hiding the loading bar, on success through initViewWithData or
     * setupHealthStatusView and on failure in the onError handlers. For types not listed, nothing
     * is loaded and the bar shown by getRealView stays visible.
     */
    private void getData(View v) {
        switch (bci.itemType) {
            case Diary:
                getDiaryItem(v);
                break;
            case MealPlan:
                getMealPlanItem(v);
                break;
            case ParentDialog:
                getParentDialogItem(v);
                break;
            case Invitation:
                getInvitationItem(v);
                break;
            case Activity:
                getActivityItem(v);
                break;
            case Playdate:
                getPlaydateItem(v);
                break;
            case DailyMessage:
                getDailyMessageItem(v);
                break;
            case HealthStatus:
                // Health status uses the calendar entry itself rather than a fetched feed item.
                setupHealthStatusView(v, bci);
            default:
                break;
        }
    }

    /**
     * The fetch handlers below all follow the same pattern: the server item gets its publish date
     * from the calendar start date and its recipients from the calendar entry, and then the view
     * is filled. On an error the loading bar is hidden.
     */
    private void getDiaryItem(final View v) {
        new VolleyFeedHandles(getActivity()).getDiary(bci.Id, new NetworkListener<DiaryFeedItem>() {
            @Override
            public void acceptResponse(DiaryFeedItem diary) {
                diary.publishDate = bci.startDate;
                diary.recipientUserIds = bci.getRecipientIds();
                initViewWithData(diary, v);
            }

            @Override
            public void onError(String errorResponse, int statusCode, byte[] errorResponseData) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    private void getInvitationItem(final View v) {
        new VolleyFeedHandles(getActivity()).getInvitation(bci.Id, new NetworkListener<ActivityFeedItem>() {
            @Override
            public void acceptResponse(ActivityFeedItem activity) {
                activity.publishDate = bci.startDate;
                activity.recipientUserIds = bci.getRecipientIds();
                initViewWithData(activity, v);
            }

            @Override
            public void onError(String errorResponse, int statusCode, byte[] errorResponseData) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    private void getMealPlanItem(final View v) {
        new VolleyFeedHandles(getActivity()).getMealPlan(bci.Id, new NetworkListener<MealPlanFeedItem>() {
            @Override
            public void acceptResponse(MealPlanFeedItem mealPlan) {
                mealPlan.publishDate = bci.startDate;
                // Copies the HTML content into content before rendering.
                mealPlan.content = mealPlan.contentHtml;
                mealPlan.recipientUserIds = bci.getRecipientIds();
                initViewWithData(mealPlan, v);
            }

            @Override
            public void onError(String errorResponse, int statusCode, byte[] errorResponseData) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    private void getParentDialogItem(final View v) {
        new VolleyFeedHandles(getActivity()).getConference(bci.Id, new NetworkListener<ConferenceFeedItem>() {
            @Override
            public void acceptResponse(ConferenceFeedItem conference) {
                conference.publishDate = bci.startDate;
                conference.recipientUserIds = bci.getRecipientIds();
                initViewWithData(conference, v);
            }

            @Override
            public void onError(String errorResponse, int statusCode, byte[] errorResponseData) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    private void getPlaydateItem(final View v) {
        new VolleyFeedHandles(getActivity()).getPlaydate(bci.Id, new NetworkListener<PlaydateInvitation>() {
            @Override
            public void acceptResponse(PlaydateInvitation playdate) {
                playdate.publishDate = bci.startDate;
                playdate.recipientUserIds = bci.getRecipientIds();
                // The first recipient id becomes the user whose answer and status are looked up
                // later by getAnswer and setupStatus.
                playdate.relavantFor = bci.getRecipientIds()[0];

                initViewWithData(playdate, v);
            }

            @Override
            public void onError(String errorResponse, int statusCode, byte[] errorResponseData) {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the gallery only when feedItem carries attachments and their conversion yields at
     * least one media item, and hides it in every other case. For example, two attachments that
     * convert to zero media items are first shown and then hidden again.
     */
    private void handleDialogGallery() {
        if (feedItem instanceof IAttachmentFeedItem) {
            IAttachmentFeedItem attachmentFeedItem = (IAttachmentFeedItem) feedItem;

            if (attachmentFeedItem.getAttachments() != null && attachmentFeedItem.getAttachments().length > 0) {
                dialogGalleryView.setVisibility(View.VISIBLE);

                FeedAttachment[] attachments = ((IAttachmentFeedItem) feedItem).getAttachments();
                MediaItem[] mediaItems = new MediaUtil().convertAttachmentsToMediaItems(attachments);

                dialogGalleryView.addMediaItems(mediaItems);

                // A null result from the conversion leaves the gallery visible; only an empty
                // array hides it.
                if (mediaItems != null && mediaItems.length == 0) {
                    dialogGalleryView.setVisibility(View.GONE);
                }
            } else {
                dialogGalleryView.setVisibility(View.GONE);
            }
        } else {
            dialogGalleryView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills every part of the layout from one loaded item, in a fixed order: collage,
     * type-specific content, loading bar, feedItem, header, gallery.
     */
    private void initViewWithData(FeedItem feedItem, View v) {
        collageView = (CollageView) v.findViewById(R.id.fragment_details_collage);
        collageView.initCollage(feedItem.mediaItems);

        ViewGroup parent = (LinearLayout) v.findViewById(R.id.fragment_details_container);
        if (feedItem instanceof MealPlanFeedItem) {
            MealPlanFeedItem mItem = (MealPlanFeedItem) feedItem;

            // Builds one text block covering seven days. Index i also selects the day name from
            // R.array.days, so that array needs at least seven entries.
            String s = "";

            for (int i = 0; i < 7; i++) {
                String lunch = mItem.getLunchString(i);
                String afternoon = mItem.getAfternoonString(i);
                String breakfast = mItem.getBreakfastString(i);
                String dinner = mItem.getDinnerString(i);

                String lunchHead = context.getString(R.string.feed_item_meal_plan_lunch);
                String afternoonHead = context.getString(R.string.feed_item_meal_plan_afternoon);
                String breakfastHead = context.getString(R.string.feed_item_meal_plan_breakfast);
                String dinnerHead = context.getString(R.string.feed_item_meal_plan_dinner);

                // A day is skipped when all four of its meals are empty. If only day 0 has lunch,
                // the block is "\n", the day name, "\n", the lunch heading, a space, the lunch
                // text and a closing "\n".
                if (!TextUtils.isEmpty(lunch) || !TextUtils.isEmpty(afternoon) || !TextUtils.isEmpty(breakfast) || !TextUtils.isEmpty(dinner)) {
                    s += "\n";

                    s += context.getResources().getStringArray(R.array.days)[i];

                    if (!TextUtils.isEmpty(breakfast)) {
                        s += "\n" + breakfastHead + " " + breakfast;
                    }

                    if (!TextUtils.isEmpty(lunch)) {
                        s += "\n" + lunchHead + " " + lunch;
                    }

                    if (!TextUtils.isEmpty(afternoon)) {
                        s += "\n" + afternoonHead + " " + afternoon;
                    }

                    if (!TextUtils.isEmpty(dinner)) {
                        // A trailing newline ends each day block whether or not dinner is present,
                        // which keeps the days separated.
                        s += "\n" + dinnerHead + " " + dinner + "\n";
                    } else {
                        s += "\n";
                    }
                }

                // This runs on every pass, so after the last day additionalContent holds a leading
                // newline followed by all seven days' text.
                feedItem.additionalContent = "\n" + s;
            }
        } else if (feedItem instanceof ActivityFeedItem) {
            // Activity and daily message items get a SubActivityView appended to the details
            // container below the header.
            SubActivityView subActivityView = new SubActivityView(getActivity());
            subActivityView.initData((ActivityFeedItem) feedItem);
            parent.addView(subActivityView);
        } else if (feedItem instanceof DailyMessageFeedItem) {
            SubActivityView subActivityView = new SubActivityView(getActivity());
            subActivityView.initData((DailyMessageFeedItem) feedItem);
            parent.addView(subActivityView);
        }

        loadingBar.setVisibility(View.GONE);
        // Stored before the header is set up so that buildDialog, called from the attachment
        // click, reads this item.
        this.feedItem = feedItem;

        detailsHeader = (DetailsContentHeader) v.findViewById(R.id.fragment_details_header);
        detailsHeader.initDetails(feedItem, new DetailsContentHeader.AttachmentClickListener() {
            @Override
            public void onAttachmentClick() {
                buildDialog();
            }
        }, true);

        // The gallery view is looked up before handleDialogGallery, which uses this field.
        dialogGalleryView = (DialogGalleryView) v.findViewById(R.id.dialog_gallery_container);
        handleDialogGallery();
    }

    /**
     * Which indexes the attachments array directly; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setupDownload(int which) {
        BaseAttachment attachment = ((IAttachmentFeedItem) feedItem).getAttachments()[which];
        String downloadUrl = BASE_DOWNLOAD_URL + attachment.Id;

        attachmentManager.downloadFileAndLaunch(attachment, downloadUrl);
    }

    /**
     * No fetch is made for this type: the entry is drawn by a SubActivityView while the header and
     * collage are hidden. feedItem stays null, so attachment actions have no item to work on.
     */
    private void setupHealthStatusView(final View v, BaseCalendarItem item) {
        SubActivityView subActivityView = new SubActivityView(getActivity());
        subActivityView.initData(item);
        ViewGroup parent = (LinearLayout) v.findViewById(R.id.fragment_details_container);
        parent.addView(subActivityView);
        detailsHeader = (DetailsContentHeader) v.findViewById(R.id.fragment_details_header);
        detailsHeader.setVisibility(View.GONE);
        collageView = (CollageView) v.findViewById(R.id.fragment_details_collage);
        collageView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * The host check comes first, so when relavantFor is the host child's id, the host border is
     * shown whatever that child's answer says. Otherwise the border shows attending, not
     * attending, or no reply when there is no answer.
     */
    private void setupStatus(PlaydateInvitation playdate) {
        PlaydateAnswer answer = getAnswer(playdate);
        if (playdate.relavantFor == playdate.HostChildId.Id) {
            statusIcon.setImageResource(R.drawable.playdate_host_border);
        } else if (answer != null && answer.Answer == PlaydateAnswer.AnswerType.Attending) {
            statusIcon.setImageResource(R.drawable.playdate_attending_border);
        } else if (answer != null && answer.Answer == PlaydateAnswer.AnswerType.NotAttending) {
            statusIcon.setImageResource(R.drawable.playdate_not_attending_border);
        } else {
            statusIcon.setImageResource(R.drawable.playdate_noreply_border);
        }
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment framework attaches the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_details, container, false);

        if (bci == null) {
            return v;
        }

        // The loading bar is shown before getData because every data path hides it once it
        // finishes or fails.
        loadingBar = (LinearLayout) v.findViewById(R.id.fragment_details_progress);
        loadingBar.setVisibility(View.VISIBLE);

        getData(v);

        return v;
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before the view exists, so buildDialog and setupDownload always
        // find it set.
        attachmentManager = new FileAttachmentDownloadManager(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runs again when a permission is granted after the user has picked an attachment, so a
        // download that asked for a permission continues once the grant arrives.
        if (lastWhich != -1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupDownload(lastWhich);
        }
        lastWhich = -1;
    }

    /**
     * Copies the replies and the remaining participant spots from a newer copy of the activity
     * into the item on screen. feedItem must already hold an ActivityFeedItem, or the cast fails.
     */
    public void updateActivity(ActivityFeedItem activity) {
        ((ActivityFeedItem) feedItem).Replies = activity.Replies;
        ((ActivityFeedItem) feedItem).participantSpotsLeft = activity.participantSpotsLeft;
    }
}
