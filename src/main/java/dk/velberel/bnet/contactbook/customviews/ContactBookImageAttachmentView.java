/*
 * Shows a local image file as a preview with a remove icon. Both constructors inflate the item
 * layout into this view. init(path) looks up the child views, decodes the file, passes the bitmap
 * to BitmapHelper with a 512 by 512 target, and shows the result; getAttachmentBitmap returns that
 * processed bitmap. removeImageAttachmentView needs a prior init, since the remove icon field is
 * assigned only there, and it reports this whole view to the callback on tap.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.imagemanipulation.BitmapHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ContactBookImageAttachmentView extends RelativeLayout {
    private ImageView mAttachmentImage;
    private ImageView mRemoveImageIcon;
    private Bitmap mBitmap;


    public ContactBookImageAttachmentView(Context context) {
        super(context);
        LayoutInflater.from(context)
                .inflate(R.layout.contactbook_attachment_item_image,this);
    }

    public ContactBookImageAttachmentView(Context context, AttributeSet attdrs) {
        super(context,attdrs);
        LayoutInflater.from(context)
                .inflate(R.layout.contactbook_attachment_item_image,this);
    }

    public Bitmap getAttachmentBitmap(){
        return mBitmap;
    }

    public void init(String bitmapPath){
        initVariables();
        FileInputStream is = null;
        // Reset so that a missing or unreadable file leaves no earlier bitmap behind; the image
        // view is then given null and shows nothing.
        mBitmap= null;

        try{
            is = new FileInputStream(bitmapPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;


            //Does the image decoding
            mBitmap = BitmapFactory.decodeStream(is);
            is.close();
            //Scale and crop to 512x512
            mBitmap=BitmapHelper.getScaledAndCroppedBitmap(mBitmap,512,512);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // CENTER_CROP fills the image view and cuts off whatever overflows, so the preview stays
        // filled even when the view is not square.
        mAttachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAttachmentImage.setImageBitmap(mBitmap);
    }

    /**
     * Works only after inflation, which both constructors do; init calls it first so the image
     * view exists before a bitmap is set.
     */
    public void initVariables(){
        mAttachmentImage = (ImageView) findViewById(R.id.contactbook_attachment_image);
        mRemoveImageIcon = (ImageView) findViewById(R.id.contactbook_attachment_remove);
    }


    public void removeImageAttachmentView(RemoveAttachmentCallback callback){
        // Passes this whole attachment view, not the tapped icon, so the caller can remove the
        // full preview from its parent.
        mRemoveImageIcon.setOnClickListener(v -> callback.removedView(this));
    }

    /**
     * Told when the remove icon of an attachment preview is tapped.
     */
    public interface RemoveAttachmentCallback {
        void removedView(View view);
    }
}
