/*
 * Binds one day's CareRequirements to a list row: a date circle, the weekday name, a type spinner
 * and from/to time pickers limited to the institution's business hours for that weekday. On the
 * spinner, position 0 means vacation and any other position means care required. init detaches old
 * listeners, fills the views through initToFromTimeState, which also writes fitted To/From times
 * back into the item, and attaches listeners only when editable. Picker changes come in through
 * CareRequirementsDateListener and the static entry points, are moved onto the item's day by
 * correctDate and passed to HolidayPeriodAdapter by updateCareDates.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.attendance.old.models.BusinessHours;
import dk.velberel.bnet.area.attendance.old.models.TimeStamp;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.CustomTimePickerButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CareRequirementsView extends CareRequirementsAbstract {
    private final HolidayPeriodAdapter adapter;
    /**
     * Used on every bind to find the child, then the opening hours of that child's institution.
     */
    private final int mChildId;
    private TextView date;
    private LinearLayout timeContainer;
    private CustomTimePickerButton from;
    private CustomTimePickerButton to;
    private Context mContext;
    private ArrayAdapter<String> typeAdapter;
    private Spinner careRequirememntSpinner;
    private TextView weekDay;
    private View separatorView;
    private boolean mIsEditable;


    public CareRequirementsView(View itemView, Context c, HolidayPeriodAdapter adapter, int childId, boolean isEditable) {
        super(itemView, c);
        mContext = c;
        this.adapter = adapter;
        mChildId = childId;
        mIsEditable = isEditable;

        initViews();
    }

    /**
     * Keeps the time of day from time but takes the year and day of year from newTime, with
     * seconds set to zero, all in Config.locale. Example: 14:30:45 on day A with newTime on day B
     * gives day B at 14:30:00.
     */
    private Date correctDate(Date time, Date newTime) {
        Calendar calTime = Calendar.getInstance(Config.locale);
        Calendar calDate = Calendar.getInstance(Config.locale);

        calTime.setTime(time);
        calDate.setTime(newTime);

        calTime.set(Calendar.YEAR, calDate.get(Calendar.YEAR));
        calTime.set(Calendar.DAY_OF_YEAR, calDate.get(Calendar.DAY_OF_YEAR));
        calTime.set(Calendar.SECOND, 0);

        return calTime.getTime();
    }

    /**
     * Puts the day number above the month abbreviation by turning the space into a line break; the
     * month name follows the default locale.
     */
    private String getDateViewValue(CareRequirements req) {
        String dateView = new SimpleDateFormat("dd MMM").format(req.date);

        return dateView.replaceAll(" ", "\n");
    }

    /**
     * Full weekday name in the default locale with only the first letter upper-cased, e.g.
     * "monday" becomes "Monday".
     */
    private String getDayOfTheWeekViewValue(CareRequirements req) {
        SimpleDateFormat dayTheWeekFormatter = new SimpleDateFormat("EEEE");
        String firstLetterUpperCased = dayTheWeekFormatter.format(req.date).substring(0, 1).toUpperCase();
        firstLetterUpperCased += dayTheWeekFormatter.format(req.date).substring(1);
        return firstLetterUpperCased;
    }

    /**
     * A missing TimeStamp counts as 0 here and in getMinute, so an absent open or close time sets
     * that picker bound to 00:00.
     */
    private int getHour(TimeStamp time) {
        return time != null ? time.getHour() : 0;
    }

    private int getMinute(TimeStamp time) {
        return time != null ? time.getMinute() : 0;
    }

    /**
     * Finds the child through the Profile singleton and returns the cached opening hours of its
     * institution; initToFromTimeState handles a null result.
     */
    private InstitutionOpeningHours getOpeningHours(CareRequirements req) {
        Profile mProfile = Profile.getInstance();
        Child mChild = mProfile.getChildById(mChildId);
        InstitutionOpeningHours openingHours = AppCacheUtils.getInstance(mContext).getOpeningHours(mChild.InstitutionId);
        return openingHours;
    }

    private void initSpinnerListener(CareRequirements req) {
        // The spinner fires once when the listener is attached; that first call is ignored
        final boolean[] first = {true};
        careRequirememntSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg3) {
                if (!first[0]) {
                    // Any position but 0 shows the times and sends the current times through
                    // updateCareDates before marking the day Require; position 0 hides the times
                    // and marks it Vacation.
                    if (position != 0) {
                        timeContainer.setVisibility(View.VISIBLE);
                        updateCareDates(req);
                        CareRequirementsView.this.adapter.update(CareRequirementsView.this.adapter.getItem(req), CareRequirements.PeriodType.Require);
                    } else {
                        timeContainer.setVisibility(View.GONE);
                        CareRequirementsView.this.adapter.update(CareRequirementsView.this.adapter.getItem(req), CareRequirements.PeriodType.Vacation);
                    }
                } else {
                    first[0] = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * With no cached opening hours, only the date, weekday, open-date background and separator are
     * set, and the pickers are left as they were.
     */
    private void initToFromTimeState(CareRequirements req) {
        date.setText(getDateViewValue(req));
        weekDay.setText(getDayOfTheWeekViewValue(req));

        // start holds R.string.Til and labels the to picker; end holds R.string.Fra and labels the
        // from picker.
        String start = mContext.getString(R.string.Til);
        String end = mContext.getString(R.string.Fra);

        InstitutionOpeningHours openingHours = getOpeningHours(req);

        date.setBackground(mContext.getResources().getDrawable(R.drawable.circle_date_open));
        separatorView.setVisibility(View.VISIBLE);
        if (openingHours != null) {
            // Closed days get no picker bounds, since setupClosed hides the times.
            if (req.holidayType != CareRequirements.PeriodType.Closed) {
                setupMaxMinTimes(req, openingHours);
            }

            if (req.holidayType == CareRequirements.PeriodType.NoReply) {
                setupNoReply(req, openingHours, start, end);
            } else if (req.holidayType == CareRequirements.PeriodType.Require) {
                setupRequire(req, openingHours, start, end);
            } else if (req.holidayType == CareRequirements.PeriodType.Closed) {
                setupClosed();
            } else {
                setupOther(req, openingHours, start, end);
            }
        }
    }

    /**
     * The second argument gives the time of day and req.date gives the day; onToDateChanged passes
     * the picker's newDate into it.
     */
    private void applyToDate(CareRequirements req, Date item, Date newDate) {
        req.To = correctDate(item, req.date);
        updateCareDates(req);
    }

    private void applyFromDate(CareRequirements req, Date item, Date newDate) {
        req.From = correctDate(item, req.date);
        updateCareDates(req);
    }

    /**
     * The drop-down rows are built with getView's layout, so the open and closed spinner show the
     * same styled single-line text.
     */
    private void initTypeSpinner(final CareRequirements req) {
        String[] map = mContext.getResources().getStringArray(R.array.holiday_period_type);
        typeAdapter = new ArrayAdapter<String>(mContext, R.layout.single_line_spinner_item, map) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView returnView = (TextView) super.getView(position, convertView, parent);
                NBStyle.textView(returnView, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                return returnView;
            }

            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView returnView = (TextView) super.getView(position, convertView, parent);
                NBStyle.textView(returnView, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                return returnView;
            }
        };

        careRequirememntSpinner.setAdapter(typeAdapter);
    }

    private void initViews() {
        date = itemView.findViewById(R.id.care_requirement_item_header);
        weekDay = itemView.findViewById(R.id.care_requirement_item_week_day);
        timeContainer = itemView.findViewById(R.id.care_requirement_item_time_container);
        from = itemView.findViewById(R.id.care_requirement_item_from);
        to = itemView.findViewById(R.id.care_requirement_item_to);
        separatorView = itemView.findViewById(R.id.care_requirement_item_header_content_separator);
        careRequirememntSpinner = itemView.findViewById(R.id.care_requirement_item_type);

        NBStyle.textView(date, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_on_colored_backgroound);
        NBStyle.textView(weekDay, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);

    }

    /**
     * Overrides the time-container visibility set earlier in init, and shows the closed background
     * instead of the open one.
     */
    private void setupClosed() {
        careRequirememntSpinner.setVisibility(View.GONE);
        timeContainer.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
        date.setBackground(mContext.getResources().getDrawable(R.drawable.circle_date_closed));
    }

    /**
     * Kind 0 feeds the to picker and kind 1 the from picker; the spinner listener is attached
     * after init has already called setSelection.
     */
    private void setupEventChangeHanlders(CareRequirements req) {
        to.setOnDateChangeListener(new CareRequirementsDateListener(CareRequirementsView.this, req, 0));
        from.setOnDateChangeListener(new CareRequirementsDateListener(CareRequirementsView.this, req, 1));
        initSpinnerListener(req);
    }

    /**
     * Both pickers get the same limits: the open time as minimum and the close time as maximum for
     * req.date's day of week.
     */
    private void setupMaxMinTimes(CareRequirements req, InstitutionOpeningHours openingHours) {
        BusinessHours copenhours = openingHours.getBusinessHours(req.getCalendar().get(Calendar.DAY_OF_WEEK));
        to.setMinimumTime(getHour(copenhours.getOpen()), getMinute(copenhours.getOpen()));
        from.setMinimumTime(getHour(copenhours.getOpen()), getMinute(copenhours.getOpen()));
        to.setMaximumTime(getHour(copenhours.getClose()), getMinute(copenhours.getClose()));
        from.setMaximumTime(getHour(copenhours.getClose()), getMinute(copenhours.getClose()));
    }

    /**
     * Keeps any times already on the item, uses DefaultTo/DefaultFrom for missing ones, and writes
     * the fitted values back into req so later updates send them.
     */
    private void setupNoReply(CareRequirements req, InstitutionOpeningHours openingHours, String start, String end) {
        careRequirememntSpinner.setVisibility(View.VISIBLE);
        req.To = openingHours.getLegalHoursWithinBusinessHours(req.To != null ? req.To : req.DefaultTo, req.date);
        req.From = openingHours.getLegalHoursWithinBusinessHours(req.From != null ? req.From : req.DefaultFrom, req.date);
        to.init(start, req.To, false);
        from.init(end, req.From, false);
    }

    /**
     * Drops any stored times and starts again from the fitted defaults.
     */
    private void setupOther(CareRequirements req, InstitutionOpeningHours openingHours, String start, String end) {
        careRequirememntSpinner.setVisibility(View.VISIBLE);
        req.To = openingHours.getLegalHoursWithinBusinessHours(req.DefaultTo, req.date);
        req.From = openingHours.getLegalHoursWithinBusinessHours(req.DefaultFrom, req.date);
        to.init(start, req.To, false);
        from.init(end, req.From, false);
    }

    /**
     * Fits the stored To and From to the business hours and writes them back.
     */
    private void setupRequire(CareRequirements req, InstitutionOpeningHours openingHours, String start, String end) {
        careRequirememntSpinner.setVisibility(View.VISIBLE);
        req.To = openingHours.getLegalHoursWithinBusinessHours(req.To, req.date);
        req.From = openingHours.getLegalHoursWithinBusinessHours(req.From, req.date);
        to.init(start, req.To, false);
        from.init(end, req.From, false);
    }

    /**
     * Sends From, or DefaultFrom when From is null, and To, or DefaultTo when To is null. Example:
     * From null, DefaultFrom 08:00 and To 15:00 give update(item, 08:00, 15:00).
     */
    private void updateCareDates(CareRequirements req) {
        Date df = req.DefaultFrom == null ? req.From == null ? req.DefaultFrom : req.From : req.DefaultFrom;
        Date dt = req.To == null ? req.DefaultTo : req.To;
        Date f = req.From == null ? df : req.From;
        adapter.update(adapter.getItem(req), f, dt);
    }

    @Override
    public void init(ICareRequirementsItem newItem) {
        // Detached first so that a reused holder's resets below cannot report changes for the item
        // it showed before.
        careRequirememntSpinner.setOnItemSelectedListener(null);
        to.setOnDateChangeListener(null);
        from.setOnDateChangeListener(null);

        // A null item leaves the row's views unchanged, with no listeners attached.
        if (newItem == null) {
            return;
        }
        final CareRequirements req = (CareRequirements) newItem;
        timeContainer.setVisibility(req.holidayType == CareRequirements.PeriodType.Vacation ? View.GONE : View.VISIBLE);
        initToFromTimeState(req);
        initTypeSpinner(req);
        // NoReply and Require both select position 1, the care-required entry; Vacation and Closed
        // select 0.
        careRequirememntSpinner.setSelection(req.holidayType == CareRequirements.PeriodType.NoReply || req.holidayType == CareRequirements.PeriodType.Require ? 1 : 0);
        if (mIsEditable) {
            setupEventChangeHanlders(req);
        }
        setViewsIsEditableStatus(mIsEditable);
    }

    private void setViewsIsEditableStatus(boolean mIsEditable) {
        to.setPickerSelectable(mIsEditable);
        from.setPickerSelectable(mIsEditable);
        careRequirememntSpinner.setEnabled(mIsEditable);
    }

    /**
     * Called by CareRequirementsDateListener; this one and onFromDateChanged write the picked time
     * into the item and pass it to the adapter.
     */
    public static void onToDateChanged(CareRequirementsView view, CareRequirements req, Date newDate, Date item) {
        view.applyToDate(req, newDate, item);
    }

    public static void onFromDateChanged(CareRequirementsView view, CareRequirements req, Date newDate, Date item) {
        view.applyFromDate(req, newDate, item);
    }
}
