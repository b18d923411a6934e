/*
 * Builds a text chat bubble for one message, picking layout and style by whether the message is
 * the user's own. Both constructors inflate one of two bubble layouts and then call setup, which
 * finds the text view, sets the message, and applies a background drawable and an NBStyle text
 * style. Own messages also get white text and are right-aligned. inflate must run before setup,
 * since the views are looked up in the inflated layout.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.style.NBStyle;

public class ContactBookMessageBubbleView extends RelativeLayout {
    private TextView mMessageText;
    private ImageView iconTail;

    public ContactBookMessageBubbleView(Context context, boolean isMine, String message) {
        super(context);
        inflate(isMine);
        setup(message, isMine);
    }

    /**
     * View.inflate with this as root attaches the chosen layout as children of this view.
     */
    private void inflate(boolean isMine) {
        if(isMine){
            View.inflate(getContext(), R.layout.list_item_contact_book_text_bubble_me, this);
        }else{
            View.inflate(getContext(), R.layout.list_item_contact_book_text_bubble, this);
        }
    }

    public ContactBookMessageBubbleView(Context context, AttributeSet attrs, boolean isMine, String message) {
        super(context,attrs);
        inflate(isMine);
        setup(message, isMine);
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();
    }

    /**
     * isMine arrives boxed; both constructors pass a primitive boolean, so it is never null when
     * unboxed below.
     */
    private void setup(String message,Boolean isMine) {
        initVariables();
        mMessageText.setText(message);
        if(isMine){
            mMessageText.setBackground(getResources().getDrawable(R.drawable.rounded_message_bubble_me));
            mMessageText.setTextColor(getContext().getResources().getColor(R.color.white));
            // The cast requires the text view's parent in the layout to be a RelativeLayout; the
            // params are changed in place.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMessageText.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            NBStyle.textView(mMessageText, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_colored_backgroound);
        }else{
            mMessageText.setBackground(getResources().getDrawable(R.drawable.rounded_message_bubble_other));
            NBStyle.textView(mMessageText, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);

        }

    }

    /**
     * Must follow inflate; before it, findViewById finds no children.
     */
    public void initVariables(){
        mMessageText = (TextView) findViewById(R.id.contact_book_message);
        iconTail = (ImageView) findViewById(R.id.message_tail);
    }
}
