/*
 * Shows one playdate invitee as a row with an icon and a styled name, filled by init after either
 * constructor inflates the layout.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.style.NBStyle;

public class PlaydateInviteeItem extends RelativeLayout {
    private final Context mContext;

    public PlaydateInviteeItem(Context context){
        super(context);
        View.inflate(context, R.layout.playdate_invitee_item, this);
        mContext = context;
    }

    public PlaydateInviteeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.playdate_invitee_item, this);
        mContext = context;
    }

    /**
     * Sets the icon from a drawable resource id and the name text, then applies the light block
     * text style; the views are looked up again on each call, not cached.
     */
    public void init(String inviteeName, int imageHandle) {
        ((ImageView)findViewById(R.id.playdate_invitee_item_icon)).setImageResource(imageHandle);
        TextView textView = (TextView)findViewById(R.id.playdate_invitee_item_text);
        textView.setText(inviteeName);
        NBStyle.textView(textView, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_on_light_background);
    }
}
