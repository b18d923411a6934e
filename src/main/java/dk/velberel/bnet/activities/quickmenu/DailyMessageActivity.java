/*
 * Builds one switch row per child who may receive check-in messages, plus a date picker and a text
 * field. The accept button posts one DailyMessageData per selected child in a single request. In
 * edit mode the "item" extra fills the form, locks the switches to the message's child and shows a
 * delete button. After a successful post, the message's old day is deleted if the date changed,
 * the future-messages cache flag is set and the screen closes. A failed post only shows a toast
 * and keeps the form open.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.dataobjects.DailyMessageData;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.ChildSelectView;
import dk.velberel.bnet.views.CustomDatePickerButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Writes a message to the staff for one day, for one or more children; edits or deletes the
 * message passed as the "item" extra. A day holds one message per child, so saving replaces it and
 * an empty message removes it.
 */
public class DailyMessageActivity extends BaseActivity {

    /**
     * Holds only ChildSelectView rows, in the order of childrenWithAccess; getChildren and the
     * edit-mode loop both cast each child view to that type.
     */
    private LinearLayout childHolder;
    private CustomDatePickerButton date;
    private EditText message;
    private Button deleteButton;
    /**
     * Null for a new message; otherwise the message being edited, read from the "item" extra in
     * onCreate and used later by save to detect a change of day.
     */
    private DailyMessage messageItem;
    /**
     * Read when the activity instance is created, so the profile must already be loaded by then.
     */
    private List<Child> childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHECKIN_MESSAGE);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_message);
        // A user id of 0 (no extra) starts every child selected.
        int userid = getIntent().getIntExtra("userid", 0);

        childHolder = findViewById(R.id.activity_daily_message_child_holder);
        date = findViewById(R.id.activity_daily_message_date);
        message = findViewById(R.id.activity_daily_message_text);
        deleteButton = findViewById(R.id.activity_daily_message_delete);
        NBStyle.textView(message, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.button(deleteButton, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_negative);

        for (Child child : childrenWithAccess) {
            ChildSelectView childSelectView = new ChildSelectView(this);
            // Example: with userid 42 only the row of the child whose id is 42 starts switched on;
            // with no extra, every row starts on.
            childSelectView.init(child, userid == 0 || userid == child.id);
            childHolder.addView(childSelectView);
        }

        // The picker starts on today's date, so a new message is for today unless the user picks
        // another day.
        date.init(getString(R.string.dailymessage_activity_date), new Date());
        // One second is taken off so that today is not already below the minimum.
        date.setMinDate(System.currentTimeMillis() - 1000);

        MenuTopbar topbar = findViewById(R.id.activity_daily_message_top);
        topbar.setTitle(getString(R.string.dailymessage_toolbar_header));
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                save();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
        topbar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);

        Bundle bundle = getIntent().getExtras();
        // getSerializable yields null when the extra is absent, which keeps the screen in create
        // mode and hides the delete button.
        messageItem = bundle != null ? (DailyMessage) bundle.getSerializable("item") : null;
        if (messageItem != null) {
            // The stored message belongs to one child, so the switches are locked to that child.
            for (int c = 0; c < childHolder.getChildCount(); c++) {
                ChildSelectView childSelectView = (ChildSelectView) childHolder.getChildAt(c);
                childSelectView.setSelected(childSelectView.getChild().id == messageItem.UserId);
                childSelectView.setEnabled(false);
            }
            date.setDate(messageItem.Date);
            message.setText(messageItem.Message);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request is sent without a listener, so the toast and finish
                    // happen at once without waiting for the server's answer.
                    new VolleyFeedHandles(DailyMessageActivity.this).deleteDailyMessage(messageItem);
                    Toast.makeText(DailyMessageActivity.this, getString(R.string.dailymessage_activity_alert_deleted), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the children whose switch is on, in row order; an empty result is what makes save
     * stop with the choose-one-child toast.
     */
    private List<Child> getChildren() {
        List<Child> children = new ArrayList<>();
        for (int x = 0; x < childHolder.getChildCount(); x++) {
            ChildSelectView childSelectView = (ChildSelectView) childHolder.getChildAt(x);
            if (childSelectView.getSwitchState()) {
                children.add(childSelectView.getChild());
            }
        }
        return children;
    }

    /**
     * Compares calendar year and day of year in the device's default time zone and ignores the
     * time of day. For example, 23:59 and 00:01 on the same date match, while 31 December and 1
     * January of the next year differ.
     */
    private static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private void save() {
        List<Child> children = getChildren();
        if (children.size() == 0) {
            Toast.makeText(this, getString(R.string.dailymessage_activity_alert_choose_one_child), Toast.LENGTH_LONG).show();
            return;
        }
        // One entry per selected child, all with the same date and text; with two children
        // switched on the array has length 2 and both go out in one post.
        DailyMessageData[] data = new DailyMessageData[children.size()];
        int childNumber = 0;
        for (Child child : children) {
            DailyMessageData messageData = new DailyMessageData();
            messageData.UserId = child.id;
            messageData.date = date.getDate();
            messageData.Message = message.getText().toString();
            data[childNumber++] = messageData;
        }

        VolleyFeedHandles feedHandles = new VolleyFeedHandles(this);
        // A message moved to another day is removed from its old day once the post has succeeded.
        final boolean movedDay = messageItem != null && !isSameDay(messageItem.Date, date.getDate());
        feedHandles.postDailyMessage(data, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String response) {
                // The old entry is deleted only inside the success callback, so a failed post
                // leaves the original message on its original day.
                if (movedDay) {
                    feedHandles.deleteDailyMessage(messageItem);
                }
                // The cache flag is set only after the server accepted the post, never on error.
                AppCacheUtils.getInstance(DailyMessageActivity.this).setFutureDailyMessages(true);
                Toast.makeText(DailyMessageActivity.this, getString(R.string.dailymessage_activity_alert_saved), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onError(String error, int statusCode, byte[] errorResponse) {
                // The form stays open with its input intact, so the user can press accept again to
                // retry.
                Toast.makeText(DailyMessageActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
