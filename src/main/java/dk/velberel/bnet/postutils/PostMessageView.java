/*
 * Holds one mail row: the constructor finds every child view once, and init fills them from a
 * PostMessage on each bind. Under the main container lie two swipe backgrounds, and the positive
 * one gets the icon and colour passed to the constructor. Each background getter shows its own
 * background and hides the other, so only one is visible during a swipe. onItemClear and resetView
 * put the row back at rest.
 */
package dk.velberel.bnet.postutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.sharedmenu.ItemTouchHelperViewHolder;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.IDualTouch;

import java.text.SimpleDateFormat;

public class PostMessageView extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, IDualTouch {

    private final TextView content;
    private final TextView date;
    private final TextView sender;
    private final TextView fromLabel;
    private final TextView subject;
    private final ImageView attachmentIcon;
    private final ImageView readStatus;
    private final RelativeLayout negativeBackground, positiveBackground;
    /**
     * Bodies longer than this many characters are cut short for the preview.
     */
    private final int charLenght = 160;
    private RelativeLayout mainContainer;
    private final CharSequence fromLabelText;

   public PostMessageView(View v, int icon, int backgroundid) {
       super(v);
       content = (TextView) v.findViewById(R.id.post_item_content);
       date = (TextView) v.findViewById(R.id.post_item_date);
       sender = (TextView) v.findViewById(R.id.post_item_sender);
       fromLabel = (TextView) v.findViewById(R.id.post_item_from);
       // The label's layout text is kept so init can put it back on recycled rows.
       fromLabelText = fromLabel.getText();
       subject = (TextView) v.findViewById(R.id.post_item_subject);
       attachmentIcon = (ImageView) v.findViewById(R.id.post_item_attachment);
       readStatus = (ImageView) v.findViewById(R.id.post_item_read_status);
       positiveBackground = (RelativeLayout) v.findViewById(R.id.post_item_positive_background);
       positiveBackground.setBackgroundResource(backgroundid);

       ImageView im = (ImageView) positiveBackground.findViewById(R.id.post_item_positive_background_image);
       im.setImageResource(icon);
       negativeBackground = (RelativeLayout) v.findViewById(R.id.post_item_negative_background);
       mainContainer = (RelativeLayout) v.findViewById(R.id.post_item_main_container);
   }

    @Override
    public RelativeLayout getMainContainer() {
        return mainContainer;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        negativeBackground.setVisibility(View.VISIBLE);
        positiveBackground.setVisibility(View.GONE);
        return negativeBackground;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        positiveBackground.setVisibility(View.VISIBLE);
        negativeBackground.setVisibility(View.GONE);
        return positiveBackground;
    }

    public void init(PostMessage mi, Context c) {
       // Folder 1 lists the recipient with a "to" label; every other folder shows the sender. The
       // label is restored to its layout text for other folders, so a recycled row does not keep "to".
       if (mi.MailFolder == 1) {
           fromLabel.setText(c.getResources().getString(R.string.nempost_to));
           sender.setText(mi.ToName);
       }
       else {
           fromLabel.setText(fromLabelText);
           sender.setText(mi.FromName);
       }

       // The date shows as a two-digit day, a two-digit month and a four-digit year, separated by
       // slashes.
       SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
       date.setText(sdf.format(mi.TimeStamp));
       subject.setText(mi.Subject);
       String body = mi.Body;
       // A body with a space at index 165 is cut to its first 165 characters plus "..."; if no
       // space comes at or after index 160, indexOf returns -1 and the whole body stays.
       if (body.length() > charLenght) {
           int endIndex = body.indexOf(" ", charLenght);
           if (endIndex < body.length() && endIndex > 0) {
               body = body.substring(0, endIndex) + "...";
           }
       }
       content.setText(ViewUtils.replaceBrTags(body));
       // The attachment icon is hidden only when the count is exactly zero.
       attachmentIcon.setVisibility( (mi.AttachmentCount == 0) ? View.GONE : View.VISIBLE);

       //The circle showing whether the message is read or unread
       readStatus.setImageResource(mi.MailOpened ? R.drawable.post_circle_read : R.drawable.post_circle_unread);
   }

    @Override
    public void onItemClear() {
        // Called when a gesture ends: hides both backgrounds and slides the container back to its
        // place.
        negativeBackground.setVisibility(View.GONE);
        positiveBackground.setVisibility(View.GONE);
        mainContainer.setTranslationX(0);
    }

    @Override
    public void onItemSelected() {
        //Empty
    }

    public void resetView() {
        mainContainer.setTranslationX(0);
        // Both backgrounds are sized to the container's current size, which is 0 by 0 if the row
        // has not been laid out yet.
        positiveBackground.setLayoutParams(new RelativeLayout.LayoutParams(mainContainer.getWidth(), mainContainer.getHeight()));
        negativeBackground.setLayoutParams(new RelativeLayout.LayoutParams(mainContainer.getWidth(), mainContainer.getHeight()));
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

}
