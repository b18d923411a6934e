/*
 * Reply row showing a rounded network image with initials; init binds the image view and starts
 * loading the URL through the shared Volley image loader.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;

public class PictureReply extends RelativeLayout {

    private RoundedNetworkImageView imageView;

    public PictureReply(Context context) {
        super(context);
        View.inflate(context, R.layout.picture_reply, this);

    }

    public PictureReply(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.picture_reply, this);
    }

    public void init(String imageUrl, String initials) {
        // The view is looked up here rather than in the constructors, so imageView stays null
        // until init runs.
        imageView = (RoundedNetworkImageView) findViewById(R.id.picture_reply_image);
        imageView.setInitials(initials);
        imageView.setImageUrl(imageUrl, VolleySingleton.getInstance().getImageLoader());
    }

}
