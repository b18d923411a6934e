/*
 * Shows one image attachment of a contact book message as a card that opens a gallery when tapped.
 * init loads a server thumbnail for the attachment through Volley's shared image loader and
 * right-aligns the card for the user's own messages, while initFromBitmap shows a local bitmap and
 * always right-aligns it. Both call initVariables before initGalleryActivity, because the click
 * listener is set on the card found there. On tap, the attachment becomes a single MediaItem, the
 * list is saved to preferences under "miniGalleryWrite", and MiniGalleryActivity is started.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.CustomNetworkImageView;
import dk.velberel.bnet.contactbook.models.ContactBookMessageAttachment;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Date;

public class ContactBookImageView extends RelativeLayout {
    private ContactBookMessageAttachment mAttachment;
    private MediaItem mMediaItem;
    private CustomNetworkImageView mAttachmentImage;
    private CardView mCardView;

    public ContactBookImageView(Context context) {
        super(context);

        LayoutInflater.from(context)
                .inflate(R.layout.list_item_contact_book_image,this);
    }

    public ContactBookImageView(Context context, AttributeSet attdrs) {
        super(context,attdrs);
        LayoutInflater.from(context)
                .inflate(R.layout.list_item_contact_book_image,this);
    }

    /**
     * Field initializers run after super(context), so getContext() already returns the context
     * here; the object builds attachment urls from an id and a size.
     */
    public VolleyFeedHandles vfh = new VolleyFeedHandles(getContext());

    public void init(ContactBookMessageAttachment attachment,boolean isMine){
        mAttachment = attachment;
        initVariables();
        initGalleryActivity();

        if(attachment.getFilePath()!=null){
            attachment.getFilePath();
        }

        // Requests the thumbnail at size 300, while the gallery item asks for 1024.
        mAttachmentImage.setImageUrl(vfh.getContactBookAttachmentUrl(
                attachment.getId(),300), VolleySingleton.getInstance().getImageLoader());

        if(isMine){ //Right align
            // The cast requires the card's parent in the layout to be a RelativeLayout; the params
            // object is changed in place, so no setLayoutParams call follows.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCardView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    /**
     * mAttachment is not set here, so a tap returns early at the null check unless init ran on
     * this view before.
     */
    public void initFromBitmap(Bitmap bitmap){
        initVariables();
        initGalleryActivity();
        mAttachmentImage.setLocalImageBitmap(bitmap);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCardView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    public void initVariables(){
        mAttachmentImage = (CustomNetworkImageView) findViewById(R.id.contact_book_image_thumbnail);
        mCardView = (CardView) findViewById(R.id.card_contact_book_message);
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();
    }

    private void initGalleryActivity(){
        mCardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards views filled only from a bitmap, which have no attachment to open.
                if (mAttachment == null) {
                    return;
                }
                MediaItem mI = populateMediaItem(mAttachment);

                ArrayList<MediaItem> items = new ArrayList<>();
                items.add(mI);
                Intent i = new Intent(getContext(), MiniGalleryActivity.class);

                // The item list goes through PrefUtils under this key, not into the intent; only
                // the index and the dots flag travel as extras.
                PrefUtils.saveSerializeable(getContext(),"miniGalleryWrite",items);
                // With a single item in the list, indexOf always yields 0.
                i.putExtra("index", items.indexOf(mI) );
                i.putExtra("showDots", false);
                int m = items.indexOf(mI);
                getContext().startActivity(i);
            }
        });
    }

    /**
     * Builds the gallery entry with an empty description, a fixed size of 1, the current time as
     * upload date, and the file name as both name and title.
     */
    private MediaItem populateMediaItem(ContactBookMessageAttachment attachment){
        MediaItem mI = new MediaItem();
        mI.setDescription("");
        mI.setFileName(attachment.getFileName());
        mI.setFileSize(1l);
        mI.setImageUrl(vfh.getContactBookAttachmentUrl(attachment.getId(), 1024));
        mI.setUploadDate(new Date());
        mI.setType(MediaItem.MediaType.Image);

        mI.setTitle(attachment.getFileName());

        return mI;
    }
}
