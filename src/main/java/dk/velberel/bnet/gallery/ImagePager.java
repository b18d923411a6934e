/*
 * Supplies the pages of a ViewPager gallery, one per MediaItem in the list given at construction.
 * Each page is inflated from a layout that holds an image view, a video preview and a download
 * icon. instantiateItem shows either the image or the video preview, depending on the item type,
 * and wires the download icon to a DownloadTask. Page views are added to and removed from the
 * container directly, and each view serves as its own page key. setPrimaryItem tells the
 * GalleryViewPager which ImageViewWithLoading is on screen.
 */
package dk.velberel.bnet.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.VideoActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.image.VideoPictureImageView;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.DownloadTask;
import dk.velberel.bnet.utils.DownloadTaskException;

import java.util.List;

public class ImagePager extends PagerAdapter {

	/**
	 * Backing list; the positions passed to instantiateItem index into it.
	 */
	private final List<MediaItem> imageItems;
	/**
	 * Taken once from the list size in the constructor, so getCount keeps reporting that size even
	 * if the list changes later.
	 */
	private int count = 0;
	private Context context;

	/**
	 * Initialize with a list of MediaItems from feed
	 * 
	 * @param context
	 *            Context that holds element
	 * @param ImageItems
	 *            List of MediaItems
	 */
	public ImagePager(Context context, List<MediaItem> ImageItems) {
		this.count = ImageItems.size();
		this.imageItems = ImageItems;
		this.context = context;
	}

	/**
	 * Attaches a click handler that, on each tap, builds a new cancellable progress dialog and
	 * starts a DownloadTask for the item's image URL, saved under its file name; a toast reports
	 * completion.
	 */
	private void initDownloadButton(final MediaItem mediaItem, ImageView downloadIcon) {
		downloadIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ProgressDialog progress = new ProgressDialog(context);
				progress.setMessage(context.getString(R.string.contact_book_mini_gallery_downloading_files));
				progress.setIndeterminate(true);
				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.setCancelable(true);
				final DownloadTask downloadTask = new DownloadTask(context, progress, new DownloadTask.onDownloadDoneListener() {

					@Override
					public void onError(DownloadTaskException e) {
						e.getStatusCode();
					}

					@Override
					public void onDownloadDone(String filePath) {
						Toast.makeText(context, context.getString(R.string.contact_book_mini_gallery_files_downloaded), Toast.LENGTH_LONG).show();
					}
				});
				downloadTask.execute(mediaItem.getImageUrl(), mediaItem.getFileName());
				// Cancelling the dialog cancels the running task with interruption allowed, which
				// ties the dialog's lifetime to the download.
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);
					}
				});
			}
		});
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, filled in below, and attached to the pager only at the end.
		View view = inflater.inflate(R.layout.gallery_image_layout, null);
		final ImageViewWithLoading imageView = ((ImageViewWithLoading) view.findViewById(R.id.pagerImageView));
		final VideoPictureImageView videoViewView = ((VideoPictureImageView) view.findViewById(R.id.pager_video_view));
		ImageView downloadIcon = (ImageView) view.findViewById(R.id.pager_download_icon);
		// INVISIBLE keeps the icon's space in the layout when the role cannot download, and the
		// icon still gets a click handler below.
		if (!Config.role_has_media_download) {
			downloadIcon.setVisibility(View.INVISIBLE);
		} else {
			downloadIcon.setVisibility(View.VISIBLE);
		}
		final MediaItem mediaItem = imageItems.get(position);
		initDownloadButton(mediaItem, downloadIcon);
		// Any type other than Image is treated as video: the preview shows with a play icon and
		// opens VideoActivity, passing the item under the "item" extra.
		if (mediaItem.type == MediaItem.MediaType.Image) {
			videoViewView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.init(mediaItem.getImageUrl(), mediaItem.description);
		} else {
			videoViewView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			videoViewView.init(mediaItem, MediaItem.Size.FULL);
			videoViewView.setPlayIconVisibility(true);
			videoViewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			videoViewView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VideoActivity.class);
					intent.putExtra("item", mediaItem);
					context.startActivity(intent);
				}
			});
		}

		((ViewPager) container).addView(view, 0);

		// The returned view is the key the pager later hands to destroyItem, isViewFromObject and
		// setPrimaryItem.
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity comparison works because instantiateItem returns the page view itself as its
		// key.
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		// The adapter saves no state of its own.
		return null;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The key is cast to RelativeLayout, so the root of the page layout must be one, and the
		// container must be a GalleryViewPager.
		RelativeLayout layout = (RelativeLayout) object;
		GalleryViewPager pager = (GalleryViewPager) container;
		// instantiateItem casts the same id to ImageViewWithLoading, so for pages it built this
		// check also holds on video pages, where that view is merely GONE.
		if (layout.findViewById(R.id.pagerImageView) instanceof ImageViewWithLoading) {
			pager.setCurrentView(((ImageViewWithLoading) layout.findViewById(R.id.pagerImageView)));
		}
	}
}
