/*
 * Shows one child's media as a three-column grid, loaded from the feed API when the view is built
 * and again on swipe-to-refresh. Tapping an item opens an image pager or a video player. When the
 * role allows downloads, a long press enters selection mode: taps then toggle selection, and the
 * top bar's download button queues the selected items with the system DownloadManager. A broadcast
 * receiver, registered in onCreate, counts completions down from the batch size and posts one
 * notification when the count reaches zero. setChild must run before getRealView for the first
 * load to fetch anything.
 */
package dk.velberel.bnet.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.activities.VideoActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.requests.AppMetaManager;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.model.NewMediaItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.newgallery.NewImageAdapter;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class NewGalleryFragment extends BaseFragment implements ChildConsumer {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so the
     * download flow restarts after the permission dialog.
     */
    private static final int CODE_DOWNLOAD_GALLERY_FRAGMENT = 101;
    /**
     * A fixed locale for String.format keeps the %d media id in ASCII digits whatever the device
     * locale is.
     */
    private static final Locale requestLocal = Locale.ENGLISH;

    public NewGalleryFragment() {
    }

    private SwipeRefreshLayout swipeContainer;
    private ArrayAdapter imageAdapter;
    private Child child;
    private MenuTopbar topBar;
    private DownloadManager dm;

    /**
     * Path segments chosen by media type: MediaType 0 maps to "images", any other value maps to
     * "videos".
     */
    private final String videoString = "videos";
    private final String imageString = "images";
    private boolean inSelectionMode = false;
    /**
     * Downloads still outstanding in the current batch; each completion broadcast decrements it,
     * while lastDownloadCount keeps the batch size for the notification text.
     */
    private int downloadCount = 0;
    private int lastDownloadCount = 0;
    /**
     * URL template of host, segment and id; an image with id 42 becomes "<host>/images/42".
     */
    private final String tempUrl = "%s/%s/%d";

    /**
     * Example: with 3 items selected, downloadCount starts at 3 and the third completion broadcast
     * brings it to 0, which posts "downloaded 3 files".
     */
    public BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            downloadCount--;
            if (downloadCount == 0) {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getActivity(), "default")
                                .setSmallIcon(R.drawable.download_file_button)
                                .setContentTitle(getString(R.string.gallery_files_downloaded))
                                .setContentText(getString(R.string.gallery_has_downloaded) + " " + lastDownloadCount + " " + getString(R.string.gallery_files));

                NotificationManager mNotificationManager =
                        (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed notification id 1 means a later batch replaces the earlier
                // notification instead of adding another.
                mNotificationManager.notify(1, mBuilder.build());
            }
        }
    };

    /**
     * Queues one item: the URL is the item's image URL, the file goes to the public Pictures
     * directory under the prefixed title, and the request shows in the Downloads UI. It relies on
     * dm, which is set in getRealView.
     */
    private void downLoadFile(MediaItem mediaItem) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaItem.getImageUrl()));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
                mediaItem.getTitleWithPrefix());
        AppMetaManager appMetaManager = new AppMetaManager(VolleySingleton.getInstance().getToken(), ApplicationContext.getInstance());

        String r = appMetaManager.getAppMetaDataModelAsJsonString();
        // Every download request carries the JSON metadata string built by AppMetaManager from the
        // current Volley token.
        request.addRequestHeader("Assemble-Metadata", r);
        request.setVisibleInDownloadsUi(true);
        dm.enqueue(request);
    }

    private void getItemsForChild(Child child) {
        // With a null child no request is sent, and this method does not touch the refresh
        // indicator.
        if (child != null) {

            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
            volleyFeedHandles.getNewGalleryItems(child.id, new NetworkListener<NewMediaItem[]>() {
                @Override
                public void onError(String message, int errCode, byte[] networkResponse) {
                    // On failure the indicator is stopped and the user sees error code "900".
                    swipeContainer.setRefreshing(false);
                    AlertManager.showErrorCode(context, "900");
                }

                @Override
                public void acceptResponse(NewMediaItem[] newMediaItems) {
                    // A null array leaves the adapter unchanged, but the indicator is still
                    // stopped below.
                    if (newMediaItems != null) {
                        ArrayList<MediaItem> result = new ArrayList<>();
                        for (NewMediaItem newMediaItem : newMediaItems) {
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.description = newMediaItem.PhotoDescription;
                            // The full URL and the thumbnail URL are the same generated link.
                            mediaItem.imageUrl = mediaItem.thumbnailUrl = String.format(requestLocal, tempUrl, "https://gallery-host.example", newMediaItem.MediaType == 0 ? imageString : videoString, newMediaItem.Id);
                            if (newMediaItem.FileName != null) {
                                // The regex "\\\\" matches a single backslash, so "a\b\c.jpg"
                                // yields "c.jpg". A name without a backslash is kept whole.
                                String[] split = newMediaItem.FileName.split("\\\\");
                                mediaItem.Title = split[split.length - 1];
                                mediaItem.FileName = split[split.length - 1];
                            }

                            mediaItem.type = newMediaItem.MediaType == 0 ? MediaItem.MediaType.Image : MediaItem.MediaType.Video;
                            result.add(mediaItem);
                        }

                        // Items are appended, not replaced; the refresh listener clears the
                        // adapter before fetching again.
                        imageAdapter.addAll(result);
                    }

                    swipeContainer.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Each long press flips selection mode with XOR and registers the download button again. The
     * button is shown only while the mode is on. The pressed item is marked selected in either
     * case.
     */
    private void longPressPosition(int position) {
        inSelectionMode ^= true;
        // Setup topBar
        topBar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                startDownload();
            }
        }, MenuTopbar.MenuButtonType.DOWNLOAD);
        topBar.setRightVisibility(inSelectionMode);

        // Set a selected state on the item
        MediaItem item1 = (MediaItem) imageAdapter.getItem(position);
        item1.setSelected(true);
        ((NewImageAdapter) imageAdapter).setSelectionMode(inSelectionMode);
        imageAdapter.notifyDataSetChanged();
    }

    public static NewGalleryFragment newInstance() {
        return new NewGalleryFragment();
    }

    /**
     * Hides the download button first. Without write permission, an explanation dialog is shown;
     * its OK asks for the permission, and the result returns through onRequestPermissionsResult,
     * which calls this method again.
     */
    private void startDownload() {
        topBar.setRightVisibility(false);
        if (!ViewUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ViewUtils.showMessageOKCancel(getContext(),
                    getContext().getString(R.string.permissions_access_write_to_disk),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    CODE_DOWNLOAD_GALLERY_FRAGMENT
                            );
                        }
                    }
            );
        } else {
            // Get selected items grid
            ArrayList<MediaItem> selectedItems = ((NewImageAdapter) imageAdapter).getSelectedItems();
            // Both counters are set before any request is enqueued, so the receiver counts down
            // from the full batch size.
            downloadCount = selectedItems.size();
            lastDownloadCount = selectedItems.size();

            int count = 0;
            for (MediaItem selectedItem : selectedItems) {
                downLoadFile(selectedItem);
                // Selection is cleared as each item is queued, so the next batch starts empty.
                selectedItem.setSelected(false);
                count++;
            }

            Toast.makeText(getActivity(), getString(R.string.gallery_downloading_files) + ": " + count, Toast.LENGTH_LONG).show();
            // Clearing the flag makes the next taps open items instead of toggling them.
            inSelectionMode = false;
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_gallery, container, false);


        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.gallery_fragment_swipe);
        topBar = (MenuTopbar) view.findViewById(R.id.fragment_gallery_header_container);

        // The DownloadManager is fetched here, so downLoadFile depends on the view having been
        // created.
        dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        final GridView gallery = (GridView) view.findViewById(R.id.gallery_fragment_grid);
        imageAdapter = new NewImageAdapter(getActivity());
        gallery.setAdapter(imageAdapter);
        gallery.setNumColumns(3);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                MediaItem item = (MediaItem) imageAdapter.getItem(position);
                // In selection mode a tap only toggles the item; it opens nothing.
                if (inSelectionMode) {
                    item.setSelected(!item.isSelected());
                    imageAdapter.notifyDataSetChanged();
                } else {
                    if (item != null) {
                        ArrayList<MediaItem> allItems = ((NewImageAdapter) imageAdapter).getAllItems();

                        if (item.type == MediaItem.MediaType.Image) {
                            Intent photoIntent = new Intent(getActivity(), MiniGalleryActivity.class);
                            // The full item list is handed over through preferences under
                            // "miniGalleryWrite", and only the start index travels in the intent.
                            PrefUtils.saveSerializeable(getActivity(), "miniGalleryWrite", allItems);
                            photoIntent.putExtra("index", allItems.indexOf(item));
                            photoIntent.putExtra("showDots", false);
                            allItems.indexOf(item);
                            startActivity(photoIntent);
                        } else {
                            Intent u = new Intent(getActivity(), VideoActivity.class);
                            // A video item is passed whole as an intent extra.
                            u.putExtra("item", item);
                            startActivity(u);
                        }
                    }
                }
            }
        });


        // Posting delays setRefreshing until the layout is attached, so the indicator actually
        // appears.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        swipeContainer.setEnabled(true);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a child there is nothing to load, so the indicator is simply stopped.
                if (child == null) {
                    swipeContainer.setRefreshing(false);
                    return;
                }
                // Cleared first because acceptResponse appends to the adapter.
                imageAdapter.clear();
                getItemsForChild(child);
            }
        });

        getItemsForChild(child);

        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // When the role lacks download rights, returning false leaves the long press
                // unconsumed.
                if (Config.role_has_media_download) {
                    longPressPosition(i);
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity in onCreate and paired with the unregister in onDestroy, so
        // completions are heard for the fragment's whole lifetime.
        getActivity().registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(onComplete);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_DOWNLOAD_GALLERY_FRAGMENT: {
                // grantResults are not read here; startDownload checks the permission itself and
                // shows the dialog again if it is still missing.
                startDownload();
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void setChild(@NotNull Child child) {
        this.child = child;
    }
}
