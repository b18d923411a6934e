/*
 * A RelativeLayout that inflates one login row layout into itself and shows a single LoginItem's
 * username and picture. Both constructors inflate the same layout and look up the text and image
 * views, so setLoginItem can be called right after construction. The item last set is kept and
 * returned by getCurrentItem.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedImage;
import dk.velberel.bnet.models.LoginItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LoginBaseObject extends RelativeLayout {
    private final Context mContext;
    private TextView text;
    private RoundedImage image;
    private LoginItem currentItem;

    public LoginBaseObject(Context context) {
        super(context);
        this.mContext = context;
        inflate(context, R.layout.login_base_item_laylout, this);
        this.text = this.findViewById(R.id.login_item_container_textview);
        this.image = this.findViewById(R.id.login_item_container_imageview);
    }

    private void setCurrentItem(LoginItem item) {
        this.currentItem = item;
    }

    /**
     * Opens the picture by file name from app-private storage. A null or empty name, or a missing
     * file (which is only logged), leaves the current image unchanged.
     */
    private void setImage(RoundedImage image, String picLink) {
        FileInputStream imageStream = null;
        if (picLink != null && !picLink.equals("")) {
            try {
                imageStream = mContext.openFileInput(picLink);
                image.setImageBitmap(BitmapFactory.decodeStream(imageStream));
            } catch (FileNotFoundException f) {
                f.printStackTrace();
            } finally {
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public LoginItem getCurrentItem() {
        return this.currentItem;
    }

    /**
     * The item must not be null, because its username is read right away. It is stored before the
     * views are updated.
     */
    public void setLoginItem(LoginItem item) {
        setCurrentItem(item);
        text.setText(item.getUsername());
        setImage(image, item.getPictureLink());
    }


    /**
     * This constructor is the one used when the view is inflated from XML. It repeats the same
     * inflation and view lookups as the other constructor.
     */
    public LoginBaseObject(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        inflate(context, R.layout.login_base_item_laylout, this);
        this.text = this.findViewById(R.id.login_item_container_textview);
        this.image = this.findViewById(R.id.login_item_container_imageview);
    }
}
