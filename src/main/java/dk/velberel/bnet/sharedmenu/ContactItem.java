/*
 * Renders one child's contacts as a list row with a foldable section. The child's name is always
 * visible, and each contact parent becomes a sub view with address, name, phone, mobile and email
 * rows. init rebuilds the sub views and starts folded with the container height at zero.
 * toggleFolding expands or collapses the container through AnimationUtils while rotating the
 * arrow. Phone fields are underlined and open the dialer on tap. The row is not swipeable and
 * returns null for every swipe layer.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.Contact;
import dk.velberel.bnet.models.ContactParent;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.utils.AnimationUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.IDualTouch;

public class ContactItem extends HistoryItemView implements IDualTouch {
    private final Context mContext;
    private final TextView name;
    private final ImageView arrow;
    private final LinearLayout folder;
    private final LinearLayout container;
    private final LayoutInflater inflater;

    private Contact contact;
    /**
     * Tracks whether the container is expanded; init resets it to false.
     */
    private boolean isShown = false;

    public ContactItem(View itemView, Context context) {
        super(itemView, context);
        mContext = context;
        name = itemView.findViewById(R.id.history_contact_child_name);
        folder = itemView.findViewById(R.id.history_contact_folder);
        container = itemView.findViewById(R.id.history_contact_container);
        arrow = itemView.findViewById(R.id.history_contact_arrow);
        // Inflater from the item view's context, used for each contact sub view, the empty view
        // and the dividers.
        inflater = (LayoutInflater) itemView.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        style();
    }


    private void style() {
        NBStyle.textView(name, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    /**
     * Rotates the arrow about its drawable's center: 180 degrees when passed false, 0 when passed
     * true. The MATRIX scale type is needed for setImageMatrix to have any effect.
     */
    private void setArrow(boolean isShown) {
        Matrix matrix = new Matrix();
        arrow.setScaleType(ImageView.ScaleType.MATRIX);   //required
        if (!isShown) {
            // Pivot example: a 24 by 24 drawable rotates about (12, 12); for odd sizes, integer
            // division drops the half pixel.
            matrix.postRotate((float) 180, arrow.getDrawable().getBounds().width() / 2, arrow.getDrawable().getBounds().height() / 2);
        } else {
            matrix.postRotate((float) 0, arrow.getDrawable().getBounds().width() / 2, arrow.getDrawable().getBounds().height() / 2);
        }
        arrow.setImageMatrix(matrix);
    }

    public void restoreToNormal() {

    }

    /**
     * Shows the value in textView along with its label, or hides both when the value is null or
     * empty, so empty fields take no space.
     */
    private void setupTextViews(View subView, int textViewId, int labelId, String value, boolean showCallDialog) {
        final TextView textView = subView.findViewById(textViewId);
        final TextView label = subView.findViewById(labelId);
        if (ViewUtils.isNullOrEmpty(value)) {
            textView.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
        } else {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        }
        // The click listener is attached even for an empty number, but the text view is then gone
        // and cannot be tapped.
        if (showCallDialog) {
            final String mNumber = value;
            textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent dial = new Intent(Intent.ACTION_DIAL);
                    // Leading and trailing spaces are trimmed, so " 12 34 56 " dials "tel:12 34
                    // 56".
                    dial.setData(Uri.parse(new StringBuilder("tel:")
                            .append(mNumber.trim()).toString()));
                    mContext.startActivity(dial);
                }
            });
        }
    }

    /**
     * Null for all three swipe layers, matching isSwipeable returning false.
     */
    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public void init(ListItem listItem) {
        // Assumes listItem is a Contact; any other ListItem throws ClassCastException.
        contact = (Contact) listItem;
        name.setText(contact.ChildName);
        // Rows are reused, so old sub views are cleared before new ones are added.
        container.removeAllViews();
        if (contact.Contacts == null || contact.Contacts.length == 0) {
            // No contact detected
            View subView = inflater.inflate(R.layout.contact_no_item, null);
            container.addView(subView);
        } else {
            for (ContactParent c : contact.Contacts) {
                View subView = inflater.inflate(R.layout.contact_sub_item, null);
                setupTextViews(subView, R.id.contact_sub_item_address, R.id.contact_sub_item_address_label, c.Address, false);
                setupTextViews(subView, R.id.contact_sub_item_name, R.id.contact_sub_item_name_label, c.Name, false);
                setupTextViews(subView, R.id.contact_sub_item_phone, R.id.contact_sub_item_phone_label, c.Phone, true);
                setupTextViews(subView, R.id.contact_sub_item_phone2, R.id.contact_sub_item_phone2_label, c.Phone2, true);
                setupTextViews(subView, R.id.contact_sub_item_mobile, R.id.contact_sub_item_mobile_label, c.Mobile, true);
                setupTextViews(subView, R.id.contact_sub_item_email, R.id.contact_sub_item_email_label, c.Email, false);
                setupTextViews(subView, R.id.contact_sub_item_email2, R.id.contact_sub_item_email2_label, c.Email2, false);
                container.addView(subView);
                // A divider follows each contact, including the last one.
                View divider = inflater.inflate(R.layout.divider, null);
                container.addView(divider);
            }
        }

        // Folded by default: a height of 0 hides the contacts until toggleFolding expands them.
        container.getLayoutParams().height = 0;
        container.requestLayout();
        isShown = false;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    public void toggleFolding() {
        // The arrow is set from the state before the flip: a folded row gets 180 degrees as it
        // expands, and an open row gets 0 as it collapses.
        setArrow(isShown);
        if (!isShown) {
            AnimationUtils.expand(container);
        } else {
            AnimationUtils.collapse(container);
        }
        isShown = !isShown;
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }
}
