/*
 * A composite layout that shows one media item as a network image, with a play overlay, a type
 * icon and a background panel on top. init and presentAttachmentMedia both look up the child views
 * by id, clear the image and hide the play overlay, then pick the URL, the loading path and which
 * overlays show from the item's media type. The chosen URL and type stay in fields for the two
 * getters. setPlayIconVisibility and setScaleType use the looked-up views, so one of the two
 * loading methods has to run before them.
 */
package dk.velberel.bnet.api.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.ViewUtils;

public class VideoPictureImageView extends RelativeLayout {

	private CustomNetworkImageView cniv;
	private ImageView play;
	private ImageView icon;
	private RelativeLayout backGround;
	private MediaItem.MediaType myType;


	public VideoPictureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.video_picture_image_view, this);
	}

	public VideoPictureImageView(Context context) {
		super(context);
		inflate(context, R.layout.video_picture_image_view, this);
	}

	/**
	 * Returns null when the item has no thumbnail URL. Otherwise it appends "/thumb" unless the
	 * URL already contains it in any letter case: ".../img/5" becomes ".../img/5/thumb", while
	 * ".../Thumb/5" is returned as is.
	 */
	private String getThumbNail(MediaItem item) {
		String thumbnailURL = item.getThumbnailUrl();

		if (thumbnailURL == null)
			return null;

		if (!thumbnailURL.toLowerCase().contains("/thumb")) {
			thumbnailURL += "/thumb";
		}
		return thumbnailURL;
	}

	/**
	 * The URL chosen by the last init or presentAttachmentMedia call. It is null before either
	 * runs and keeps its old value when the item's type is null.
	 */
	private String imageUrl;

    public String getImageURL() {
        return this.imageUrl;
    }

	public MediaItem.MediaType getMediaType(){
		return this.myType;
	}

	public void init(MediaItem item, MediaItem.Size size){
		cniv  = (CustomNetworkImageView) findViewById(R.id.video_picture_image_view_picture);
		icon = (ImageView) findViewById(R.id.video_picture_image_view_icon);
		play = (ImageView) findViewById(R.id.video_picture_image_view_play);
		backGround = (RelativeLayout) findViewById(R.id.video_picture_image_view_background);

		// Clearing both the local bitmap and the network URL first means nothing from an earlier
		// call stays on screen while the new content loads.
		cniv.setLocalImageBitmap(null);
		cniv.setImageUrl(null, VolleySingleton.getInstance().getImageLoader());
		// Hidden by default; only the Video case shows it again.
		play.setVisibility(View.GONE);
		
		myType = item.type;

		// With a null type the image stays cleared, myType becomes null, and the icon and
		// background keep whatever visibility they had before.
		if(item.type != null){
			switch(item.type){
				case Audio:
				case PhotoSound:
					icon.setVisibility(View.VISIBLE);
					backGround.setVisibility(View.VISIBLE);
					// For sound types the image URL is passed with the view to
					// ViewUtils.retriveVideoFrameFromVideo, instead of the image loader that the
					// other cases use.
					ViewUtils.retriveVideoFrameFromVideo(item.getImageUrl(), cniv);
					imageUrl = item.getImageUrl();
					break;
				case Video:
					play.setVisibility(View.VISIBLE);
					imageUrl = item.getImageUrl();
					icon.setVisibility(View.VISIBLE);
					backGround.setVisibility(View.VISIBLE);

					cniv.setVideoUrl(imageUrl, VolleySingleton.getInstance().getImageLoader());
				   break;
				case Image:
					icon.setVisibility(View.GONE);
					backGround.setVisibility(View.GONE);
					// FULL loads the full image URL, and any other size loads the thumbnail form.
					// A missing thumbnail URL gives null here, which leaves the image empty.
					imageUrl = (size == MediaItem.Size.FULL) ? item.getImageUrl() : getThumbNail(item);
					cniv.setImageUrl(imageUrl, VolleySingleton.getInstance().getImageLoader());
					break;
			}
		}
	}

    public void presentAttachmentMedia(MediaItem mediaItem) {
        this.cniv  = (CustomNetworkImageView) findViewById(R.id.video_picture_image_view_picture);
        this.icon = (ImageView) findViewById(R.id.video_picture_image_view_icon);
        this.play = (ImageView) findViewById(R.id.video_picture_image_view_play);
        this.backGround = (RelativeLayout) findViewById(R.id.video_picture_image_view_background);

        this.cniv.setLocalImageBitmap(null);
        this.cniv.setImageUrl(null, VolleySingleton.getInstance().getImageLoader());
        this.play.setVisibility(View.GONE);

        this.myType = mediaItem.type;

        if(mediaItem.type != null){
            switch(mediaItem.type){
                // Attachment images go through setAttachmentImage with the full URL; no thumbnail
                // rewrite is applied.
                case Image:
                    this.icon.setVisibility(View.GONE);
                    this.backGround.setVisibility(View.GONE);
                    this.imageUrl = mediaItem.getImageUrl();
                    this.cniv.setAttachmentImage(imageUrl);
                    break;
                case Audio:
                case PhotoSound:
                    // The other types go to init with FULL, which looks up the views and clears
                    // them again. For these types init ignores the size.
                    init(mediaItem, MediaItem.Size.FULL);
					break;
				case Video:
					init(mediaItem, MediaItem.Size.FULL);
					break;
            }
        }
    }

	/**
	 * true shows the play overlay and hides the type icon; false does the reverse. The background
	 * panel is not touched.
	 */
	public void setPlayIconVisibility(boolean value){		
		play.setVisibility(value ? VISIBLE : GONE);	
		icon.setVisibility(value ? GONE : VISIBLE);	
	}
	
	public void setScaleType(ImageView.ScaleType scaleType){
		cniv.setScaleType(scaleType);
	}

}
