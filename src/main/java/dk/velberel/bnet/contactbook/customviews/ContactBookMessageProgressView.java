/*
 * Shows the sending status of a message as either a spinner or a sent icon. The constructor
 * inflates the layout and finds both views; messageSent and sendingMessage switch between them,
 * each hiding one and showing the other, so after either call exactly one is visible.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;

public class ContactBookMessageProgressView extends RelativeLayout {
    private ProgressBar mProgressBar;
    private ImageView mMessageSent;

    public ContactBookMessageProgressView(Context context){
        super(context);

        LayoutInflater.from(context)
                .inflate(R.layout.list_item_contactbook_message_sending_status, this);

        initViews();
    }

    private void initViews(){
        mProgressBar = (ProgressBar) findViewById(R.id.contactbook_message_sending);
        mMessageSent = (ImageView) findViewById(R.id.contactbook_message_sent_succesfully);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden view takes no space in the layout.
     */
    public void messageSent(){
        mProgressBar.setVisibility(GONE);
        mMessageSent.setVisibility(VISIBLE);
    }

    public void sendingMessage(){
        mMessageSent.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }
}
