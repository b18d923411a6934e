/*
 * Drives a scrolling form where the user picks a date, then a day care, then creates a
 * notification. Each button click is forwarded to one optional listener. The host reports results
 * back through setSelectedDate, the day care loading methods and setSelectedDayCare, which show or
 * hide the later sections. Child views are looked up only in onFinishInflate, so the view must be
 * inflated from XML before any public setter or loading method runs, or those fields are still
 * null.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.nemplads.Institution;

import java.util.Date;
import java.util.Locale;

public class CreateNotificationView extends ScrollView {

    private Button btnDatePicker;
    private View rlSelectDayCareView;
    private Button btnDayCarePicker;
    private View rlCreateNotificationItem;
    private Button btnCreateNotification;

    private View pbLoading;
    private View tvSelectDayCareTitle;

    /**
     * Null until setNotificationListener is called. Every click handler checks for null, so clicks
     * made before then are ignored.
     */
    private CreateNotificationListener listener;

    public interface CreateNotificationListener {
        void onSelectDateClicked();
        void onSelectDayCareClicked();
        void onCreateDayCareClicked();
    }

    public CreateNotificationView(Context context) {
        super(context);
    }

    public CreateNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateNotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reveals the day care section and swaps its title and picker button for the progress
     * indicator. INVISIBLE keeps their space so the layout does not shift when
     * finishLoadingDayCares shows them again.
     */
    public void startLoadingDayCares() {
        rlSelectDayCareView.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
        tvSelectDayCareTitle.setVisibility(View.INVISIBLE);
        btnDayCarePicker.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides only the progress indicator, using GONE. rlSelectDayCareView stays visible as
     * startLoadingDayCares left it.
     */
    public void finishLoadingDayCares() {
        pbLoading.setVisibility(View.GONE);
        tvSelectDayCareTitle.setVisibility(View.VISIBLE);
        btnDayCarePicker.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        btnDatePicker = (Button) findViewById(R.id.btnDatePicker);
        btnDatePicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSelectDateClicked();
                }
            }
        });

        rlSelectDayCareView = findViewById(R.id.rlSelectDayCareView);
        // These three are searched inside rlSelectDayCareView, so their IDs must sit under that
        // container in the layout.
        pbLoading = rlSelectDayCareView.findViewById(R.id.pbLoading);
        tvSelectDayCareTitle = rlSelectDayCareView.findViewById(R.id.tvSelectDayCareTitle);
        btnDayCarePicker = (Button) rlSelectDayCareView.findViewById(R.id.btnDayCarePicker);
        btnDayCarePicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSelectDayCareClicked();
                }
            }
        });

        rlCreateNotificationItem = findViewById(R.id.rlCreateNotificationItem);

        btnCreateNotification = (Button) findViewById(R.id.btnCreateNotification);
        btnCreateNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The create button reports through onCreateDayCareClicked.
                    listener.onCreateDayCareClicked();
                }
            }
        });
    }

    public void setNotificationListener(CreateNotificationListener listener) {
        this.listener = listener;
    }

    /**
     * A non-null date only changes the button text. A null date restores the prompt and hides the
     * whole day care section, but leaves rlCreateNotificationItem as it was.
     */
    public void setSelectedDate(Date date) {
        if(date != null) {
            Locale locale = Config.locale;
            // Uses Config.locale. %1$te gives the day of month without padding, %1$tB gives the
            // full month name in that locale and %1$tY gives the year, all read from the same date
            // argument.
            btnDatePicker.setText(
                    String.format(
                            locale,
                            "d. %1$te. %1$tB. %1$tY",
                            date));
        } else {
            btnDatePicker.setText(getResources().getString(R.string.nemplads_notifications_create_date_prompt));
            rlSelectDayCareView.setVisibility(View.GONE);
        }
    }

    /**
     * A chosen day care, labelled by Institution.toString, reveals the create-notification row.
     * Null restores the prompt text and hides that row again.
     */
    public void setSelectedDayCare(Institution institution) {
        if(institution != null) {
            btnDayCarePicker.setText(institution.toString());
            rlCreateNotificationItem.setVisibility(View.VISIBLE);
        } else {
            btnDayCarePicker.setText(getResources().getString(R.string.nemplads_notifications_create_select_daycare_prompt));
            rlCreateNotificationItem.setVisibility(View.GONE);
        }
    }
}
