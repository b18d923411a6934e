package dk.velberel.bnet.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.requests.RequestUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * NetworkImageView that can also show a local bitmap (a picked file or a video frame), the first
 * frame of a video url, or an attachment image at full size.
 */
public class CustomNetworkImageView extends NetworkImageView {

    private Bitmap mLocalBitmap;
    private boolean mShowLocal;
    private String mVideoUrl;
    private String mAttachmentUrl;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bitmap instead of a network image; null clears it.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        // mShowLocal tells onLayout to put the local bitmap back after the network part has
        // cleared the view.
        mShowLocal = bitmap != null;
        mLocalBitmap = bitmap;
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
        // Triggers onLayout, where the local bitmap is applied again.
        requestLayout();
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // A new url drops any video or attachment url, so a late answer for the old one is
        // ignored.
        mShowLocal = false;
        mVideoUrl = null;
        mAttachmentUrl = null;
        super.setImageUrl(url, imageLoader);
    }

    /**
     * Shows the first frame of the video. The frame is read once per url and kept in the image
     * cache under the url.
     */
    public void setVideoUrl(final String url, ImageLoader imageLoader) {
        // Clears the network image and the old state before the video url is stored.
        setImageUrl(null, imageLoader);
        mVideoUrl = url;
        if (url == null)
            return;

        final VolleySingleton volley = VolleySingleton.getInstance();
        Bitmap cached = volley.getCache().getBitmap(url);
        if (cached != null) {
            setLocalImageBitmap(cached);
            return;
        }
        // A url that has been tried is not read again, even if the earlier read gave no frame.
        if (volley.hasTriedToFetchVideo(url))
            return;
        volley.addToTriedToFetch(url);

        // The headers are built on the calling thread, before the background thread starts.
        final Map<String, String> headers = new HashMap<>();
        RequestUtils.addStandartHeaders(headers);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The video url gets the same headers as the image requests.
                    retriever.setDataSource(url, headers);
                    frame = retriever.getFrameAtTime();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (frame == null)
                    return;
                final Bitmap videoFrame = frame;
                // The cache and the view are used on the main thread only.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        volley.getCache().putBitmap(url, videoFrame);
                        // The view may have been given another url while the frame was read.
                        if (url.equals(mVideoUrl)) {
                            setLocalImageBitmap(videoFrame);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the image at its full size (not scaled to the view).
     */
    public void setAttachmentImage(final String url) {
        ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
        setImageUrl(null, imageLoader);
        mAttachmentUrl = url;
        if (url == null)
            return;
        // No maximum width or height is given, so the image is loaded at its full size.
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The answer is dropped if another url was set on the view in the meantime.
                if (response.getBitmap() != null && url.equals(mAttachmentUrl)) {
                    setLocalImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The network part clears the view when it has no url; a local bitmap is shown again.
        if (mShowLocal) {
            setImageBitmap(mLocalBitmap);
        }
    }
}
