/*
 * Shows the detail screen for one feed item, which arrives as the serialized "feeditem" argument.
 * getRealView inflates the layout, looks up the child views and adds content for the item's type:
 * meal plan text, overview rows or an activity sub-view. It then fills the header, the collage and
 * the attachment gallery. Tapping an attachment in the header opens a dialog of file names, and
 * choosing one downloads and launches that file. lastWhich remembers the chosen attachment so that
 * onRequestPermissionsResult can start the download again once permission is granted.
 */
package dk.velberel.bnet.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.dialoggallery.DialogGalleryView;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.DetailsContentHeader;
import dk.velberel.bnet.feed.views.OverviewRowView;
import dk.velberel.bnet.feed.views.SubActivityView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

public class DetailsFragment extends BaseFragment {
  private MenuTopbar topbar;
  private FeedItem feedItem;
  private CollageView collageView;
  private LinearLayout detailsContainerLayout;
  private DialogGalleryView dialogGalleryView;
  /**
   * Each download URL is this prefix followed directly by the attachment's Id.
   */
  private static final String BASE_DOWNLOAD_URL = "https://api.attachments.example/attachment/";
  private FileAttachmentDownloadManager attachmentManager;
  /**
   * Position of the chosen attachment in the item's full attachment array, or -1 when no download
   * is waiting for a permission result.
   */
  private int lastWhich = -1;
  private View mainView;
  private DetailsContentHeader detailsContentHeader;

  public DetailsFragment() {
    // Required empty public constructor
  }

  /**
   * Copies only the replies and the free participant spots from the given item into the shown one.
   * The shown feedItem must be an ActivityFeedItem, or the cast throws ClassCastException.
   */
  public void updateActivity(ActivityFeedItem activityFeedItem) {
    ((ActivityFeedItem) feedItem).Replies = activityFeedItem.Replies;
    ((ActivityFeedItem) feedItem).participantSpotsLeft = activityFeedItem.participantSpotsLeft;
  }

  @Override
  public void normalResume() {

  }

  /**
   * Adds the content that depends on the item's type and runs before setupViews. A meal plan gets
   * a text block, an overview gets one row per sub-item and an activity gets a SubActivityView.
   */
  private void handleFeedItemType() {
    if (feedItem instanceof MealPlanFeedItem) {
      MealPlanFeedItem mealPlanFeedItem = (MealPlanFeedItem) feedItem;
      String additionalContent = "";
      // Walks seven days and indexes the days string array by i, so that array must hold at least
      // seven entries.
      for(int i = 0; i < 7; i++) {
        String lunch = mealPlanFeedItem.getLunchString(i);
        String afternoon = mealPlanFeedItem.getAfternoonString(i);
        String breakfast = mealPlanFeedItem.getBreakfastString(i);
        String dinner = mealPlanFeedItem.getDinnerString(i);

        String lu = context.getString(R.string.feed_item_meal_plan_lunch);
        String af = context.getString(R.string.feed_item_meal_plan_afternoon);
        String bre = context.getString(R.string.feed_item_meal_plan_breakfast);
        String di = context.getString(R.string.feed_item_meal_plan_dinner);
        // A day with no meals is left out entirely. For example, a day with only breakfast
        // "Oatmeal" adds a newline, the day name, a newline, the breakfast label, a space,
        // "Oatmeal" and a closing newline.
        if(!TextUtils.isEmpty(lunch) || !TextUtils.isEmpty(afternoon) || !TextUtils.isEmpty(breakfast) || !TextUtils.isEmpty(dinner)) {
          additionalContent += "\n" + context.getResources().getStringArray(R.array.days)[i];
          // Meals are appended in the order breakfast, lunch, afternoon, dinner, whatever order
          // they were read in.
          if (!TextUtils.isEmpty(breakfast)) {
            additionalContent += "\n" + bre + " " + breakfast;
          }
          if (!TextUtils.isEmpty(lunch)) {
            additionalContent += "\n" + lu + " " + lunch;
          }
          if (!TextUtils.isEmpty(afternoon)) {
            additionalContent += "\n" + af + " " + afternoon;
          }
          // Both branches end the day with a newline, so each listed day is followed by a blank
          // line.
          if (!TextUtils.isEmpty(dinner)) {
            additionalContent += "\n" + di + " " + dinner + "\n";
          } else {
            additionalContent += "\n";
          }
        }
      }

      // The extra leading newline separates the meal text from whatever the header shows before
      // additionalContent.
      feedItem.additionalContent = "\n" + additionalContent;
    } else if(feedItem instanceof OverviewFeedItem) {
      OverviewFeedItem oItem = (OverviewFeedItem) feedItem;
      detailsContentHeader.setSecondHeaderVisibility(View.GONE);
      // j counts rows so that only the first row gets the negative top margin.
      int j = 0;
      for (OverviewSubType ut : oItem.getItems()
           ) {

        OverviewRowView rowView = new OverviewRowView(getContext());
        rowView.init(ut, oItem.getDisplayName());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first row is pulled up to overlap the header
        params.setMargins(Converter.dpToPx(getContext(), 10), j == 0 ? Converter.dpToPx(getActivity(), 10) * -2 : 0,0,0);
        rowView.setLayoutParams(params);

        detailsContainerLayout.addView(rowView);
        j++;
      }
    } else if (feedItem instanceof ActivityFeedItem) {
      SubActivityView subActivityView = new SubActivityView(getActivity());
      subActivityView.initData((ActivityFeedItem) feedItem);
      detailsContainerLayout.addView(subActivityView);
    }
    feedItem = feedItem;
  }

  private void initViews() {
    detailsContentHeader = (DetailsContentHeader) mainView.findViewById(R.id.fragment_details_header);
    // Set before initDetails in setupViews, which is where the header reads it.
    detailsContentHeader.shouldFilterMediaFromAttachments = true;
    collageView = (CollageView) mainView.findViewById(R.id.fragment_details_collage);
    detailsContainerLayout = (LinearLayout) mainView.findViewById(R.id.fragment_details_container);
    dialogGalleryView = (DialogGalleryView) mainView.findViewById(R.id.dialog_gallery_container);
    topbar = (MenuTopbar) mainView.findViewById(R.id.fragment_details_top);
  }

  private void setupViews() {
    // The header's attachment click opens the file dialog, and the collage receives the item's
    // media items.
    detailsContentHeader.initDetails(feedItem, new DetailsContentHeader.AttachmentClickListener() {
      @Override
      public void onAttachmentClick() {
        buildDialog();
      }
    }, true);
    collageView.initCollage(feedItem.mediaItems);
    handleDialogGallery();
  }

  /**
   * The gallery is hidden unless the item carries a non-empty attachment array whose conversion to
   * media items does not give an empty array.
   */
  private void handleDialogGallery() {
    if(feedItem instanceof IAttachmentFeedItem) {
      IAttachmentFeedItem attachmentFeedItem = (IAttachmentFeedItem) feedItem;
      if(attachmentFeedItem.getAttachments() != null && attachmentFeedItem.getAttachments().length > 0) {
        dialogGalleryView.setVisibility(View.VISIBLE);

        FeedAttachment[] attachments = ((IAttachmentFeedItem) feedItem).getAttachments();
        MediaItem[] mediaItems = new MediaUtil().convertAttachmentsToMediaItems(attachments);
        dialogGalleryView.addMediaItems(mediaItems);
        if(mediaItems != null && mediaItems.length == 0) {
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
   * Assumes feedItem is an IAttachmentFeedItem, since the header click is the only caller and it
   * casts unconditionally.
   */
  private void buildDialog() {
    List<String> filenames = attachmentManager.getNoneMediaFilenames(((IAttachmentFeedItem) feedItem).getAttachments());
    ViewUtils.createAndShowStringDialog(getContext(), getContext().getString(R.string.details_fragment_downloading_file), filenames, new ViewUtils.StringDialogResponds() {
      @Override
      public void onItemSelected(int which) {
        FeedAttachment[] attachments = ((IAttachmentFeedItem) feedItem).getAttachments();
        String selectedFile = filenames.get(which);

        FeedAttachment toDownload = null;
        int toDownloadIndex = -1;
        // The loop does not stop at a match, so if several titles match, the last one is chosen.
        for (int i = 0; i < attachments.length; i++) {
          if(attachments[i].Title == selectedFile) {
            toDownload = attachments[i];
            toDownloadIndex = i;
          }
        }
        // Stored before the download starts, so a permission request raised during the download
        // can be retried with this index.
        lastWhich = toDownloadIndex;
        if (toDownload != null) {
          setupDownload(toDownload);
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.fragment_details, container, false);

    // Without a feed item the bare layout is returned, and none of the views are set up.
    feedItem = (FeedItem) getArguments().getSerializable("feeditem");
    if (feedItem == null) return mainView;

    attachmentManager = new FileAttachmentDownloadManager(getActivity());
    // Order matters: initViews must assign the views before handleFeedItemType and setupViews use
    // them, and handleFeedItemType builds a meal plan's additionalContent, which the header shows.
    initViews();
    handleFeedItemType();
    setupViews();
    return mainView;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // lastWhich is the index of the chosen file in the full attachment array, which is what
    // setupDownload(int) indexes; the download is retried only when the permission was granted.
    if (lastWhich != -1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // Calls the index overload, which reads the attachment again from the current feedItem.
      setupDownload(lastWhich);
    }
    // Cleared on every result, granted or not, so one choice is retried at most once.
    lastWhich = -1;
  }

  /**
   * which must be a valid index into the attachment array. An index of -1 never reaches this
   * method because onRequestPermissionsResult checks for it.
   */
  private void setupDownload(int which) {
    BaseAttachment attachment = ((IAttachmentFeedItem) feedItem).getAttachments()[which];
    String url = BASE_DOWNLOAD_URL + attachment.Id;
    attachmentManager.downloadFileAndLaunch(attachment, url);
  }

  /**
   * Used straight from the dialog choice. It builds the same URL as the index overload.
   */
  private void setupDownload(FeedAttachment attachment) {

    String url = BASE_DOWNLOAD_URL + attachment.Id;
    attachmentManager.downloadFileAndLaunch(attachment, url);
  }


}
