/*
 * A row view that inflates the address book item layout into itself and shows a PostAddress's
 * Email and EmailName in two text views; init must be called after construction, and it looks the
 * text views up again on every call before setting their text.
 */
package dk.velberel.bnet.postutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.PostAddress;

public class PostAddressItemView extends RelativeLayout {

    private final Context mContext;
    private TextView email, name;

    public PostAddressItemView(Context context) {
        super(context);
        mContext = context;
        View.inflate(context, R.layout.post_address_book_item_view, this);
    }

    public void init(PostAddress pa) {
        email = (TextView) findViewById(R.id.post_address_book_item_view_email);
        name = (TextView) findViewById(R.id.post_address_book_item_view_name);

        email.setText(pa.Email);
        name.setText(pa.EmailName);
    }


    public PostAddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View.inflate(context, R.layout.post_address_book_item_view, this);
    }


}
