/*
 * Lays out a feed item's media as a collage: the first item fills the main image view, and up to
 * three more are added as weighted thumbnails in the container row. initCollage stores the list,
 * which onClick and findIndex later read to decide what to open; it needs main and container,
 * which onFinishInflate binds. A tap on a video, photo-with-sound or audio view opens the player
 * for that single item, and any other tap opens the gallery with the whole list.
 */
package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.activities.VideoActivity;
import dk.velberel.bnet.api.image.VideoPictureImageView;
import dk.velberel.bnet.feed.model.MediaItem;

import java.io.Serializable;
import java.util.List;

public class CollageView extends LinearLayout implements View.OnClickListener{

	private VideoPictureImageView main;
	private LinearLayout container;

	/**
	 * Kept for click handling; it holds every item, including those beyond the four that are
	 * shown.
	 */
	private List<MediaItem> items;

	public CollageView(Context context) {
		super(context);
		View.inflate(context, R.layout.feed_row_collage, this);
	}

	public CollageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.feed_row_collage, this);
	}

	public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View.inflate(context, R.layout.feed_row_collage, this);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		this.main = (VideoPictureImageView)findViewById(R.id.feed_collage_main);
		this.container = (LinearLayout)findViewById(R.id.feed_collage_container);
	}

	public void initCollage(List<MediaItem> items) {
		this.items = items;

		// Cleared first so that rebinding a recycled view does not stack thumbnails from the
		// previous item.
		container.removeAllViews();

		// A null or empty list hides the whole collage, and the stored list is then null or empty
		// as well.
		if (items == null || items.size() == 0) {
			setVisibility(GONE);
			return;
		}

		if (items.size() == 1) {
			// We should only show the main imageView
			MediaItem item = items.get(0);

			container.setVisibility(View.GONE);
			main.setVisibility(View.VISIBLE);

			main.init(item, MediaItem.Size.THUMBNAIL);
			main.setOnClickListener(this);

		}
		else {
			// we should show us some more imageViews
			main.setVisibility(View.VISIBLE);
			container.setVisibility(View.VISIBLE);

			int length;

			// Caps the shown items at four, the main view plus three. With 6 items, length is 4,
			// so indices 1 to 3 go into the row.
			if (items.size() > 4) {
				length = 4;
			}
			else {
				length = items.size();
			}
			
			for (int i = 1; i < length; i++) {
				MediaItem item = items.get(i);

				VideoPictureImageView videoPictureImageView = new VideoPictureImageView(getContext());
				videoPictureImageView.init(item, MediaItem.Size.THUMBNAIL);
				// Each thumbnail takes 1/(length-1) of the row. For 3 items, two thumbnails get
				// 0.5 each, which matches the weight sum of 1 set below. The margins are in
				// pixels.
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f / (float)(length - 1));
				params.setMargins(2, 0, 2, 0);
				videoPictureImageView.setLayoutParams(params);
				videoPictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				videoPictureImageView.setOnClickListener(this);
				container.addView(videoPictureImageView);
			}

			container.setWeightSum(1f);

			main.init(items.get(0), MediaItem.Size.THUMBNAIL);
			main.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {



		Intent intent = new Intent(getContext(), MiniGalleryActivity.class);
		// Starts as the gallery intent with the whole list; only a clicked media view whose type
		// is Video, PhotoSound or Audio switches to the player.
		if (v instanceof VideoPictureImageView) {
			VideoPictureImageView verifiedClickedView = (VideoPictureImageView)v;
			if (verifiedClickedView.getMediaType() == MediaItem.MediaType.Video ||
					verifiedClickedView.getMediaType() == MediaItem.MediaType.PhotoSound ||
							verifiedClickedView.getMediaType() == MediaItem.MediaType.Audio) {
				intent = new Intent(getContext(),VideoActivity.class);
				int index = findIndex(verifiedClickedView.getImageURL());
				// The item is found by URL rather than by position, because the views do not store
				// their index.
				intent.putExtra("item",items.get(index));
			} else {
				
				// The cast throws ClassCastException if the list's implementation is not
				// Serializable.
				intent.putExtra("items", (Serializable) items);

			}
		} else {

			intent.putExtra("items", (Serializable) items);
		}

		getContext().startActivity(intent);
	}

	/**
	 * Matches the clicked view's URL against each item's thumbnailUrl for images and imageUrl for
	 * other types, with null matching null. It returns 0 when nothing matches, so the first item
	 * is played.
	 */
	private int findIndex(String imageUrl) {
		for (int i = 0; i < items.size(); i++) {
			MediaItem item = items.get(i);
			String thumbUrl;
			if (item.type == MediaItem.MediaType.Image) {
				thumbUrl = item.thumbnailUrl;
			} else {
				thumbUrl = item.imageUrl;
			}
			if (imageUrl == null && imageUrl == thumbUrl) {
				return i;
			}
			if (imageUrl != null && imageUrl.equals(thumbUrl)) {
				return i;
			}
		}
		return 0;
	}
}
