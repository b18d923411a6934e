/*
 * A self-inflating row lets the user edit one day's pickup arrangement for a child: a type
 * spinner, one shared picker spinner that lists pickup persons, buses or afternoon activities
 * depending on the type, arrive and leave time buttons bounded by business hours, and free-text
 * alternate-name and comment fields. The constructors read the person, bus and activity arrays
 * from the AttendanceManager singleton, inflate the layout and bind the views. After that, either
 * init(day, id) sets the row up for a weekday of a rolling schedule, or setupViewAsOverride sets
 * it up for one calendar date and then calls setData. setData fills the controls from a
 * ScheduleDays, and getScheduleDay reads them back into a new one. The picker listeners write the
 * shared proxyId field, which getScheduleDay copies, and the type list typeStringList must stay in
 * step with the type spinner's adapter.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.attendance.manager.AttendanceManager;
import dk.velberel.bnet.area.attendance.old.models.BusinessHours;
import dk.velberel.bnet.area.attendance.old.models.PickupDay;
import dk.velberel.bnet.models.PickupAfternoonActivities;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.CustomTimePickerButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PickupCreateRollingDay extends RelativeLayout {

    /**
     * Assigned after inflate and before setup in both constructors; it is used for the spinner
     * adapters and for the validation toasts.
     */
    private final Context mContext;
    /**
     * Shown only while the last entry of the person list, the "alternative person" one, is
     * selected; getScheduleDay returns its text as Alternate only in that case.
     */
    public EditText alternate;
    public CustomTimePickerButton timeArrive;
    public CustomTimePickerButton timeLeave;
    private EditText comment;
    private TextView name;
    public Spinner typeSpinner;
    public Spinner pickerupper;
    private TextView businessHoursTV;
    /**
     * A Calendar DAY_OF_WEEK value passed to init; setupViewAsOverride never assigns it, so there
     * it keeps its earlier value (0 if init was never called).
     */
    private int mDay;
    private int mChildId;
    private BusinessHours mBusinessHours;
    /**
     * The ScheduleDays last given to setData, kept by reference, so setData's type fallback
     * changes the caller's object; the type listener reuses it to preselect an afternoon activity.
     */
    private ScheduleDays currentDay;
    /**
     * Id of the entry chosen in the shared picker spinner, written by whichever selection listener
     * is attached at the time; a position equal to the backing array's length maps to 0.
     * getScheduleDay copies it into ProxyId.
     */
    public int proxyId;
    /**
     * Labels in the same order as the type spinner's adapter; PickupTypeHelper maps between
     * spinner positions and PickupType through this list, so it is replaced each time that adapter
     * is.
     */
    private LinkedList<String> typeStringList;
    private ArrayAdapter<String> typeAdapter;
    /**
     * Each picker adapter is built at most once and then swapped into the single pickerupper
     * spinner when the type changes.
     */
    private ArrayAdapter pickerupperAdapter;
    private ArrayAdapter busAdapter;
    private ArrayAdapter adapterAfternoonActivities;
    /**
     * Read once in the constructor; every name lookup, proxyId mapping and emptiness test in this
     * class goes through these fields.
     */
    private PickupPerson[] mPickuppers;
    private PickupBus[] mPickupBusses;
    private PickupAfternoonActivities[] mPickupAfternoonActivities;

    public PickupCreateRollingDay(Context context) {
        super(context);
        // The three arrays are read before inflating, so they are in place before any view is set
        // up; both constructors repeat the same steps in the same order.
        mPickuppers = AttendanceManager.Companion.getInstance().getSchedule().PickupPersonList;
        mPickupBusses = AttendanceManager.Companion.getInstance().getSchedule().BusList;
        mPickupAfternoonActivities = AttendanceManager.Companion.getInstance().getAfternoonActivities();
        // Passing this as the root attaches the layout's children to this view, which is why setup
        // can find them with findViewById; setup must run after this call.
        inflate(context, R.layout.pickup_create_rolling_day, this);
        mContext = context;
        setup();
    }

    public PickupCreateRollingDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPickuppers = AttendanceManager.Companion.getInstance().getSchedule().PickupPersonList;
        mPickupBusses = AttendanceManager.Companion.getInstance().getSchedule().BusList;
        mPickupAfternoonActivities = AttendanceManager.Companion.getInstance().getAfternoonActivities();
        inflate(context, R.layout.pickup_create_rolling_day, this);
        mContext = context;
        setup();
    }

    /**
     * The four static wrappers let code outside the instance, such as the date listeners, run the
     * private time checks on a given row.
     */
    public static void validateLeaveTimeOverride(PickupCreateRollingDay obj, Date fromDate, Date toDate) {
        obj.leaveOverrideCheck(fromDate, toDate);
    }

    public static void validateArriveTimeOverride(PickupCreateRollingDay obj, Date fromDate, Date toDate) {
        obj.arriveOverrideCheck(fromDate, toDate);
    }

    public static void validateLeaveTimeSetup(PickupCreateRollingDay obj, Date fromDate, Date toDate) {
        obj.leaveSetupCheck(fromDate, toDate);
    }

    public static void validateArriveTimeSetup(PickupCreateRollingDay obj, Date fromDate, Date toDate) {
        obj.arriveSetupCheck(fromDate, toDate);
    }

    /**
     * Sets the row up for a weekday: it stores the day and child, loads that weekday's business
     * hours, builds the day label and type spinner, bounds and seeds both time buttons, starts the
     * picker in person mode and decides whether the times can be edited.
     */
    private void afterInitSetup(int day, int id) {
        mDay = day;
        mChildId = id;
        // Business hours are looked up by the Calendar weekday number; a null result hides the
        // whole row further down.
        mBusinessHours = AttendanceManager.Companion.getInstance().getBusinessHours(mDay);

        Locale locale = Config.locale;
        Calendar calDay = Calendar.getInstance(locale);
        // Only the weekday of this calendar is used: it moves the current week's date to the
        // requested weekday so its name can be formatted.
        calDay.set(Calendar.DAY_OF_WEEK, day);

        // The weekday name is formatted in the default locale and its first letter upper-cased, so
        // a lowercase name such as "mandag" becomes "Mandag".
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
        String tmpDay = formatter.format(calDay.getTime()).substring(0,1).toUpperCase() + formatter.format(calDay.getTime()).substring(1);

        this.name.setText(tmpDay);
        initTypeSpinner();

        // set open/close times
        if (mBusinessHours != null) {
            // A missing open or close time is shown as an empty string in the "open between" text
            // rather than skipping the text.
            String m = String.format(getContext().getString(R.string.attendance_pickup_person_open_between),
                    (mBusinessHours.getOpen() != null ? mBusinessHours.getOpen().toString() : ""),
                    (mBusinessHours.getClose() != null ? mBusinessHours.getClose().toString() : ""));
            businessHoursTV.setText(m);
        }

        // set minimum/maximum time
        Calendar calendarEnd = null;
        if (mBusinessHours != null && mBusinessHours.getClose() != null) {
            // Hour and minute are set on today's date, so seconds and milliseconds keep the
            // current clock values.
            calendarEnd = Calendar.getInstance(locale);
            calendarEnd.set(Calendar.HOUR_OF_DAY, mBusinessHours.getClose().getHour());
            calendarEnd.set(Calendar.MINUTE, mBusinessHours.getClose().getMinute());
        }
        Calendar calendarStart = null;
        if (mBusinessHours != null && mBusinessHours.getOpen() != null) {
            calendarStart = Calendar.getInstance(locale);
            calendarStart.set(Calendar.HOUR_OF_DAY, mBusinessHours.getOpen().getHour());
            calendarStart.set(Calendar.MINUTE, mBusinessHours.getOpen().getMinute());
        }

        // The arrive button defaults to the opening time and the leave button to the closing time;
        // without those hours both fall back to the current moment.
        timeArrive.init(getResources().getString(R.string.attendance_pickup_person_check_in), calendarStart != null ? calendarStart.getTime() : new Date(), true);
        timeLeave.init(getResources().getString(R.string.attendance_pickup_person_check_out), calendarEnd != null ? calendarEnd.getTime() : new Date(), false);

        // With no business hours for this weekday the row is GONE, and getScheduleDay then returns
        // null for it.
        if (mBusinessHours != null) {
            this.setVisibility(View.VISIBLE);

            if (mBusinessHours.getOpen() != null) {
                timeArrive.setMinimumTime(mBusinessHours.getOpen().getHour(), mBusinessHours.getOpen().getMinute());
                timeLeave.setMinimumTime(mBusinessHours.getOpen().getHour(), mBusinessHours.getOpen().getMinute());
            }
            if (mBusinessHours.getClose() != null) {
                timeArrive.setMaximumTime(mBusinessHours.getClose().getHour(), mBusinessHours.getClose().getMinute());
                timeLeave.setMaximumTime(mBusinessHours.getClose().getHour(), mBusinessHours.getClose().getMinute());
            }
        } else {
            this.setVisibility(View.GONE);
        }

        // The picker spinner always starts in person mode here; setData or the type listener
        // switch it to buses or activities later.
        initPickerSpinner(getPickupperNames());

        // Children with the CONTRACT_HOURS feature get non-selectable time buttons and no change
        // listeners; otherwise the listeners get codes 2 and 3, while the override path uses 0 and
        // 1.
        if (!Profile.getInstance().doesChildHasAccess(mChildId, ConfigUtils.CustomerFeatureType.CONTRACT_HOURS)) {
            timeArrive.setPickerSelectable(true);
            timeLeave.setPickerSelectable(true);
            timeArrive.setOnDateChangeListener(new RollingDayDateListener(this, 2));
            timeLeave.setOnDateChangeListener(new RollingDayDateListener(this, 3));
        } else {
            timeArrive.setPickerSelectable(false);
            timeLeave.setPickerSelectable(false);
        }

    }

    /**
     * Names keep the array order, so spinner position i maps back to mPickupAfternoonActivities[i]
     * in the selection listener.
     */
    private String[] getAfternoonActivitiesNames() {
        String[] arr = new String[mPickupAfternoonActivities.length];
        for (int i = 0; i < mPickupAfternoonActivities.length; i++) {
            arr[i] = mPickupAfternoonActivities[i].Name;
        }
        return arr;
    }

    /**
     * Returns the first activity with a matching id, or an empty string when none matches; callers
     * pass the result to ArrayAdapter.getPosition, which gives -1 for a name that is not among the
     * items.
     */
    private String getAfternoonActivityName(int id) {
        for (PickupAfternoonActivities activity : mPickupAfternoonActivities) {
            if (activity.Id == id) {
                return activity.Name;
            }
        }
        return "";
    }

    private String getBusName(int id) {
        for (PickupBus bus : mPickupBusses) {
            if (bus.Id == id) {
                return bus.Name;
            }
        }
        return "";
    }

    private String[] getBusNames() {
        String[] arr = new String[mPickupBusses.length];
        for (int i = 0; i < mPickupBusses.length; i++) {
            arr[i] = mPickupBusses[i].Name;
        }
        return arr;
    }

    private String getPickupperName(int id) {
        for (PickupPerson pickuper : mPickuppers) {
            if (pickuper.getId() == id) {
                return pickuper.Name;
            }
        }
        return "";
    }

    /**
     * One slot beyond the persons holds the "alternative person" label; with two persons the array
     * is [first, second, alternative], and position 2 equals mPickuppers.length.
     */
    private String[] getPickupperNames() {
        String[] arr = new String[mPickuppers.length + 1];
        for (int i = 0; i < mPickuppers.length; i++) {
            arr[i] = mPickuppers[i].Name;
        }
        arr[arr.length - 1] = getResources().getString(R.string.pickup_alternative_person);
        return arr;
    }

    /**
     * The array is used only when the adapter is first built; later calls reuse that adapter and
     * only reattach it and its listener to pickerupper.
     */
    private void initAfternoonActivitySpinner(String[] arr) {
        if (adapterAfternoonActivities == null) {
            adapterAfternoonActivities = new ArrayAdapter(mContext, R.layout.single_line_spinner_item, arr) {
                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    // Drop-down rows are built with getView, so the open list uses the same item
                    // layout and text style as the closed spinner.
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    NBStyle.textView(view, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                    return view;
                }

                @Override
                public @NonNull
                View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    NBStyle.textView(view, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                    return view;
                }
            };
        }
        pickerupper.setAdapter(adapterAfternoonActivities);
        pickerupper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position indexes the activity array directly; position length maps
                // to 0.
                proxyId = pickerupper.getSelectedItemPosition() == mPickupAfternoonActivities.length ?
                        0 : mPickupAfternoonActivities[pickerupper.getSelectedItemPosition()].getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The picker is disabled when the manager's getAllowChangingAfternoonActivities() returns
        // false; initBusSpinner and initPickerSpinner enable it again when the mode changes.
        boolean allowChanging = Boolean.valueOf(! AttendanceManager.Companion.getInstance().getAllowChangingAfternoonActivities());
        if (allowChanging) {
            pickerupper.setEnabled(false);
        }
    }

    private void initBusSpinner(String[] arr) {
        // Enabled first because afternoon-activity mode may have left the shared spinner disabled.
        pickerupper.setEnabled(true);
        if (busAdapter == null) {
            busAdapter = new ArrayAdapter(mContext, R.layout.single_line_spinner_item, arr) {
                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    NBStyle.textView(view, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                    return view;
                }

                @Override
                public @NonNull
                View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    NBStyle.textView(view, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                    return view;
                }
            };
        }
        pickerupper.setAdapter(busAdapter);
        pickerupper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position equal to the bus count maps to 0, otherwise the bus at that position
                // supplies the id.
                proxyId = pickerupper.getSelectedItemPosition() == mPickupBusses.length ?
                        0 : mPickupBusses[pickerupper.getSelectedItemPosition()].getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Selects the correct UI elements for the pickup person widget
     *
     * @param arr String Array of pickup persons names
     */
    private void initPickerSpinner(String[] arr) {
        // Enabled first for the same reason as in initBusSpinner, since the spinner may come from
        // a disabled activity mode.
        pickerupper.setEnabled(true);
        if (pickerupperAdapter == null) {
            pickerupperAdapter = new ArrayAdapter(mContext, R.layout.single_line_spinner_item, arr) {
                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    NBStyle.textView(view, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                    return view;
                }

                @Override
                public @NonNull
                View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    NBStyle.textView(view, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                    return view;
                }
            };
        }
        pickerupper.setAdapter(pickerupperAdapter);
        pickerupper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The alternate field appears only on the adapter's last position; with two
                // persons, selecting position 2 shows it and positions 0 and 1 hide it.
                alternate.setVisibility(position == pickerupperAdapter.getCount() - 1 ?
                        View.VISIBLE : View.GONE);
                // The alternative entry sits at index mPickuppers.length, so it maps to proxyId 0
                // and the name comes from the alternate field instead.
                proxyId = pickerupper.getSelectedItemPosition() == mPickuppers.length ?
                        0 : mPickuppers[pickerupper.getSelectedItemPosition()].getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Decides which pickup types the spinner offers and stores them in typeStringList; the result
     * depends on the child's type and on whether buses or afternoon activities exist.
     */
    private String[] getRelevantAdapterStrings(String[] stringArray) {
        List<String> spinnerItems = new ArrayList<>();
        String optionPickUp = getResources().getString(R.string.PickUp);
        String optionBus = getResources().getString(R.string.attendance_pickup_person_bus);
        String optionAfternoonActivity = getResources().getString(R.string.attendance_pickup_person_afternoonactivity);
        String optionNone = getResources().getString(R.string.attendance_pickup_person_none);

        typeStringList = new LinkedList(Arrays.asList(stringArray));

        // For a child of type Child the configured array is ignored and the list is rebuilt:
        // pickup, bus if any buses exist, afternoon activity if any activities exist, and none
        // last. With buses but no activities that gives three entries.
        if (Profile.getInstance().getChildById(mChildId).Type == Child.ChildType.Child) {
            spinnerItems.add(optionPickUp);
            // This reads the length, treating a null mPickupBusses as empty.
            int busesLength = mPickupBusses != null ? mPickupBusses.length : 0;
            if (mPickupBusses != null && mPickupBusses.length > 0) {
                spinnerItems.add(optionBus);
            }
            if (mPickupAfternoonActivities != null && mPickupAfternoonActivities.length > 0) {
                spinnerItems.add(optionAfternoonActivity);
            }
            spinnerItems.add(optionNone);

            typeStringList = new LinkedList(spinnerItems);
            stringArray = typeStringList.toArray(new String[typeStringList.size()]);

        } else {
            // Other child types keep the configured array and only drop the bus and activity
            // labels when their lists are null or empty; LinkedList.remove drops the first equal
            // label and does nothing if it is absent.
            if (mPickupBusses == null || mPickupBusses.length == 0) {
                typeStringList.remove(getResources().getString(R.string.attendance_pickup_person_bus));
            }
            if (mPickupAfternoonActivities == null || mPickupAfternoonActivities.length == 0) {
                typeStringList.remove(getResources().getString(R.string.attendance_pickup_person_afternoonactivity));
            }
            stringArray = typeStringList.toArray(new String[typeStringList.size()]);
        }
        return stringArray;

    }

    /**
     * Setup the different options for pickup type.
     */
    private void initTypeSpinner() {

        // Must run after mChildId is set, because the allowed types depend on the child looked up
        // by that id.
        String[] mStringArray = getResources().getStringArray(R.array.pickup_types);
        mStringArray = getRelevantAdapterStrings(mStringArray);

        // A new type adapter is built on every call, unlike the picker adapters, so it always
        // matches the typeStringList just computed.
        typeAdapter = new ArrayAdapter<String>(mContext, R.layout.single_line_spinner_item, mStringArray) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                NBStyle.textView(view, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                return view;
            }

            @Override
            public @NonNull
            View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                NBStyle.textView(view, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                return view;
            }

        };

        // One listener instance serves both touch and selection, so it can tell user selections
        // from programmatic ones.
        TypeSpinnerInteractionListener listener = new TypeSpinnerInteractionListener();
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(listener);
        typeSpinner.setOnTouchListener(listener);
    }

    /**
     * Technically we cannot allow setups where the pickup time are status later than the leave time.
     * We guard this at the setup of rolling schedules.
     */
    private void arriveSetupCheck(Date fromTime, Date toTime) {
        Date arriveTime = timeArrive.getDate();
        Date leaveTime = timeLeave.getDate();
        if (arriveTime == null || leaveTime == null) {
            return;
        }
        int returnVal = DateUtil.compareTimes(arriveTime, leaveTime);
        if (returnVal > 0) {
            String invalidDateResponse = String.format(getResources().getString(R.string.from_is_after_to_date), timeLeave.getHint());
            Toast.makeText(mContext, invalidDateResponse, Toast.LENGTH_SHORT).show();
            timeArrive.setDate(toTime);
        }
    }

    /**
     * Technically we cannot allow setups where the pickup time are status later than the leave time.
     * We guard this at the setup of rolling schedules.
     */
    private void leaveSetupCheck(Date fromTime, Date toTime) {
        // Mirror of arriveSetupCheck for the leave button: the same arrive-versus-leave
        // comparison, but the toast names the arrive button's hint and the leave button is reset
        // to toTime.
        Date arriveTime = timeArrive.getDate();
        Date leaveTime = timeLeave.getDate();
        if (leaveTime == null || arriveTime == null) {
            return;
        }
        int returnVal = DateUtil.compareTimes(arriveTime, leaveTime);
        if (returnVal > 0) {
            String invalidDateResponse = String.format(getResources().getString(R.string.from_is_after_to_date), timeArrive.getHint());
            Toast.makeText(mContext, invalidDateResponse, Toast.LENGTH_SHORT).show();
            timeLeave.setDate(toTime);
        }
    }

    /**
     * Technically we cannot allow setups where the pickup time are status later than the leave time.
     * We guard this when overriding a single day.
     */
    private void arriveOverrideCheck(Date fromTime, Date toTime) {
        // Same body as arriveSetupCheck; it is reached through validateArriveTimeOverride, the
        // entry point used for single-day overrides.
        Date arriveTime = timeArrive.getDate();
        Date leaveTime = timeLeave.getDate();
        if (arriveTime == null || leaveTime == null) {
            return;
        }
        int returnVal = DateUtil.compareTimes(arriveTime, leaveTime);
        if (returnVal > 0) {
            String invalidDateResponse = String.format(getResources().getString(R.string.from_is_after_to_date), timeLeave.getHint());
            Toast.makeText(mContext, invalidDateResponse, Toast.LENGTH_SHORT).show();
            timeArrive.setDate(toTime);
        }
    }

    /**
     * Technically we cannot allow setups where the pickup time are status later than the leave time.
     * We guard this when overriding a single day.
     */
    private void leaveOverrideCheck(Date fromTime, Date toTime) {
        // Same body as leaveSetupCheck; it is reached through validateLeaveTimeOverride.
        Date arriveTime = timeArrive.getDate();
        Date leaveTime = timeLeave.getDate();
        if (leaveTime == null || arriveTime == null) {
            return;
        }
        int returnVal = DateUtil.compareTimes(arriveTime, leaveTime);
        if (returnVal > 0) {
            String invalidDateResponse = String.format(getResources().getString(R.string.from_is_after_to_date), timeArrive.getHint());
            Toast.makeText(mContext, invalidDateResponse, Toast.LENGTH_SHORT).show();
            timeLeave.setDate(toTime);
        }
    }

    /**
     * Switches the picker to activity mode and selects the activity for this day, preferring the
     * contract's activity when the manager flag is false and the contract type is
     * AfternoonActivity.
     */
    private void setAfternoonActivities(ScheduleDays day) {
        initAfternoonActivitySpinner(getAfternoonActivitiesNames());

        boolean isContract = AttendanceManager.Companion.getInstance().getAllowChangingAfternoonActivities();
        // Position of the day's own activity, or -1 when there is no day or the id has no matching
        // listed name.
        int setIndex = (day != null ? adapterAfternoonActivities.getPosition(getAfternoonActivityName(day.ProxyId)) : -1);
        int busPosition = -1;
        // Contract branch: the contract's ProxyId is located; if found, a day ProxyId of 0 selects
        // the last entry and any other value selects the contract activity; if not found, the
        // first entry is selected.
        if (!isContract && day != null && day.ContractValues != null && day.ContractValues.Type == ScheduleDays.PickupType.AfternoonActivity) {
            busPosition = adapterAfternoonActivities.getPosition(getAfternoonActivityName(day.ContractValues.ProxyId));
            if (busPosition != -1) {
                if (day.ProxyId == 0) {
                    //"None"
                    pickerupper.setSelection(adapterAfternoonActivities.getCount() - 1);
                } else {
                    pickerupper.setSelection(busPosition);
                }
            } else {
                pickerupper.setSelection(0);
                pickerupper.setSelection(0);
            }
        } else {
            // Non-contract branch: a known day activity is selected, using the last entry when
            // ProxyId is 0; anything else falls back to the first entry.
            if (setIndex != -1) {
                pickerupper.setSelection(day.ProxyId == 0 ? adapterAfternoonActivities.getCount() - 1 : adapterAfternoonActivities.getPosition(getAfternoonActivityName(day.ProxyId)));
            } else {
                pickerupper.setSelection(0);
            }
        }
    }

    /**
     * Switches the picker to bus mode and selects the day's bus; day is dereferenced, so it must
     * not be null. A ProxyId of 0 selects the last bus and an unknown id selects the first.
     */
    private void setBusses(ScheduleDays day) {
        initBusSpinner(getBusNames());
        if (busAdapter.getPosition(getBusName(day.ProxyId)) != -1) {
            pickerupper.setSelection(day.ProxyId == 0 ? busAdapter.getCount() - 1 : busAdapter.getPosition(getBusName(day.ProxyId)));
        } else {
            pickerupper.setSelection(0);
        }
    }

    /**
     * Selects the day's pickup person; it relies on pickerupperAdapter already existing, which
     * init and setupViewAsOverride ensure through initPickerSpinner.
     */
    private void setPickeruppers(ScheduleDays day) {
        String[] pickupNames = getPickupperNames();

        String alternateName = day.Alternate;
        // A non-empty alternate name wins over ProxyId and selects the last, "alternative person"
        // entry, whose index is pickupNames.length - 1.
        if (alternateName != null && !alternateName.isEmpty()) { // other
            pickerupper.setSelection(pickupNames.length - 1);
        } else if (pickerupperAdapter.getPosition(getPickupperName(day.ProxyId)) != -1) {
            // A ProxyId of 0 also selects the alternative entry, because it is the adapter's last
            // item; otherwise the person's name locates the position.
            pickerupper.setSelection(day.ProxyId == 0 ? pickerupperAdapter.getCount() - 1 : pickerupperAdapter.getPosition(getPickupperName(day.ProxyId)));
        } else { // no data
            pickerupper.setSelection(0);
        }
    }

    /**
     * Construct an array adapter with None only
     */
    private void setTypeSpinnerAsNone() {
        // The adapter and typeStringList are replaced together so position-to-type mapping stays
        // consistent; the spinner keeps the listener attached in initTypeSpinner.
        String[] arr = {getResources().getStringArray(R.array.pickup_types)[4]};
        typeStringList = new LinkedList<String>(Arrays.asList(arr));
        typeAdapter = new ArrayAdapter<String>(mContext, R.layout.single_line_spinner_item, arr);
        typeSpinner.setAdapter(typeAdapter);
    }

    /**
     * Changes visibility to the correct scenario of afternoon activity widget
     */
    private void setVisibilityAfternoonActivities() {
        // Activity mode shows the picker, both times and the comment, and hides the alternate
        // field, which only person mode uses.
        pickerupper.setVisibility(View.VISIBLE);
        alternate.setVisibility(View.GONE);
        timeArrive.setVisibility(View.VISIBLE);
        timeLeave.setVisibility(View.VISIBLE);
        comment.setVisibility(View.VISIBLE);
    }

    /**
     * Changes visibility to the correct scenario of bus widget
     */
    private void setVisibilityBus() {
        // Bus mode shows the same controls as activity mode.
        pickerupper.setVisibility(View.VISIBLE);
        alternate.setVisibility(View.GONE);
        timeArrive.setVisibility(View.VISIBLE);
        timeLeave.setVisibility(View.VISIBLE);
        comment.setVisibility(View.VISIBLE);
    }

    /**
     * Changes visibility to the correct scenario of none widget
     */
    private void setVisibilityNone() {
        // None hides every editing control, including the alternate field.
        pickerupper.setVisibility(View.GONE);
        timeArrive.setVisibility(View.GONE);
        timeLeave.setVisibility(View.GONE);
        comment.setVisibility(View.GONE);
        alternate.setVisibility(View.GONE);
    }

    /**
     * Changes visibility to the correct scenario of other widget
     */
    private void setVisibilityOther() {
        // Used for any type that is not pickup, bus, none or activity: the times and comment stay,
        // while the picker and alternate field are hidden.
        pickerupper.setVisibility(View.GONE);
        alternate.setVisibility(View.GONE);
        timeArrive.setVisibility(View.VISIBLE);
        timeLeave.setVisibility(View.VISIBLE);
        comment.setVisibility(View.VISIBLE);
    }

    /**
     * Changes visibility to the correct scenario of pickup person widget
     */

    private void setVisibilityPickup() {
        // The alternate field is left alone here; the person picker's listener shows or hides it
        // from the selected position.
        pickerupper.setVisibility(View.VISIBLE);
        timeArrive.setVisibility(View.VISIBLE);
        timeLeave.setVisibility(View.VISIBLE);
        comment.setVisibility(View.VISIBLE);
    }

    /**
     * Map layout components to the class
     */
    private void setup() {
        // Binds the inflated views and styles the labels and text fields; it must run before init,
        // setData or setupViewAsOverride touch any of these views.
        name = findViewById(R.id.pickup_create_rolling_day_name);
        typeSpinner = (Spinner) findViewById(R.id.pickup_create_rolling_day_type);
        pickerupper = (Spinner) findViewById(R.id.pickup_create_rolling_day_pickerupper);
        alternate = (EditText) findViewById(R.id.pickup_create_rolling_day_alternate);
        timeArrive = (CustomTimePickerButton) findViewById(R.id.pickup_create_rolling_day_time_arrive);
        timeLeave = (CustomTimePickerButton) findViewById(R.id.pickup_create_rolling_day_time_leave);
        comment = (EditText) findViewById(R.id.pickup_create_rolling_day_comment);
        businessHoursTV = (TextView) findViewById(R.id.pickup_create_rolling_day_business_hours);

        NBStyle.textView( name, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_colored_backgroound);
        NBStyle.textView( comment, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView( businessHoursTV, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_colored_backgroound);
        NBStyle.textView( alternate, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);

    }

    /**
     * Construct a Schedule object from data in the editable layout.
     *
     * @return a ScheduleDays instance, or null if not visible
     * @see ScheduleDays
     */
    public ScheduleDays getScheduleDay() {
        // A row hidden for lack of business hours yields null instead of a ScheduleDays.
        if (this.getVisibility() == View.GONE) {
            return null;
        }

        ScheduleDays day = new ScheduleDays();
        SimpleDateFormat retFormatter = new SimpleDateFormat("HH:mm:00");
        // The type comes from the spinner's position mapped through typeStringList, which must
        // match the current type adapter.
        day.Type = PickupTypeHelper.getPickupType(mContext, typeSpinner, typeStringList);
        // The Calendar weekday is shifted down by one: Calendar.MONDAY (2) gives "1",
        // Calendar.SUNDAY (1) gives "0", and an mDay of 0 gives "6".
        day.DayOfWeek = "" + (((int)mDay == 0 ? 7 + mDay : mDay) - 1);
        // Both times are formatted with seconds forced to 00, so a picked 07:45:31 becomes
        // "07:45:00"; a null arrive time stays null.
        day.Arrives = timeArrive.getDate() == null ? null : retFormatter.format(timeArrive.getDate());
        day.Departs = retFormatter.format(timeLeave.getDate());
        day.ProxyId = proxyId;
        // Alternate text is returned only while the picker's position equals the person count,
        // i.e. on the "alternative person" entry.
        day.Alternate = (pickerupper.getSelectedItemPosition() == mPickuppers.length ? alternate.getText().toString() : null);
        day.Comment = comment.getText().toString();

        return day;
    }

    /**
     * Initialize a default set of values, prior to discovering them based on context
     */
    public void init(int day, int id) {
        // Must be called after construction and before setData, because it builds the type spinner
        // and the person adapter that setPickeruppers reads.
        afterInitSetup(day, id);
    }

    /**
     * Configure the UI to match the type and values provided, optionally adding interactivity (e.g. pickup person combo selection)
     *
     * @param day ScheduleDays instance
     * @see ScheduleDays
     */
    public void setData(ScheduleDays day) {
        // A null day only clears currentDay and leaves the controls unchanged.
        currentDay = day;
        if (currentDay == null) {
            return;
        }
        // The none type hides the editing controls before selecting its spinner entry; the times,
        // comment and alternate text are still set at the end.
        if (currentDay.Type.equals(ScheduleDays.PickupType.None)) {
            setVisibilityNone();
            typeSpinner.setSelection(PickupTypeHelper.getPositionOfType(mContext, currentDay.Type, typeStringList));
        } else {

            // A bus or activity type with nothing to choose from falls back to Pickup, because
            // getRelevantAdapterStrings left those types out of the spinner.
            if (currentDay.Type == ScheduleDays.PickupType.Bus && (mPickupBusses == null || mPickupBusses.length == 0)) {
                currentDay.Type = ScheduleDays.PickupType.Pickup;
            }


            if (currentDay.Type == ScheduleDays.PickupType.AfternoonActivity && (mPickupAfternoonActivities == null || mPickupAfternoonActivities.length == 0)) {
                currentDay.Type = ScheduleDays.PickupType.Pickup;
            }

            // This programmatic selection does not reach the type listener's branching while its
            // touch flag is unset, so the picker is set up explicitly below for each type.
            typeSpinner.setSelection(PickupTypeHelper.getPositionOfType(mContext, currentDay.Type, typeStringList));

            // Leave-by types have no pickup target, so the picker is hidden; visibility is
            // otherwise changed only for None.
            if (currentDay.Type.equals(ScheduleDays.PickupType.CanLeaveBy) || currentDay.Type.equals(ScheduleDays.PickupType.MustLeaveBy)) {
                pickerupper.setVisibility(View.GONE);
            }

            if (currentDay.Type.equals(ScheduleDays.PickupType.Bus)) {
                setBusses(currentDay);
            }
            if (currentDay.Type.equals(ScheduleDays.PickupType.AfternoonActivity)) {
                setAfternoonActivities(currentDay);
            }
            if (currentDay.Type.equals(ScheduleDays.PickupType.Pickup)) {
                setPickeruppers(currentDay);
            }
        }

        // The raw values from day are applied for every type, including None and types without an
        // alternate name.
        alternate.setText(day.Alternate);
        timeArrive.setDate(day.Arrives == null ? null : day.getTime(day.Arrives));
        timeLeave.setDate(day.getTime(day.Departs));
        comment.setText(day.Comment);
    }

    /**
     * Sets the row up for one calendar date instead of a weekday: it loads that date's business
     * hours, labels the row with the weekday and date, bounds and seeds the time buttons, starts
     * the picker in person mode and finally applies the pickup's schedule day.
     */
    public void setupViewAsOverride(PickupDay pickup, Child child) {
        mChildId = child.id;
        // Business hours are looked up by the pickup's calendar date, so an override can differ
        // from the weekday's regular hours.
        this.mBusinessHours = AttendanceManager.Companion.getInstance().getBusinessHours(pickup.getCalendar());
        this.currentDay = pickup.getScheduleDay();
        Date date = pickup.getCalendar().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM");
        // The label shows the weekday name followed by day and month in parentheses, formatted in
        // the app locale.
        String dateFormatString = DateUtil.getFormattedDateStringFromDate("EEEE (dd. MMMM)", LocaleUtils.getAppLocale(), date);
        name.setText(dateFormatString);
        initTypeSpinner();


        // set open/close times
        if (mBusinessHours != null) {
            String openTime = mBusinessHours.getOpen() != null ? mBusinessHours.getOpen().toString() : "";
            String closeTime = mBusinessHours.getClose() != null ? mBusinessHours.getClose().toString() : "";
            String m = String.format(getContext().getString(R.string.attendance_pickup_person_open_between), openTime, closeTime);
            businessHoursTV.setText(m);
        }

        Calendar calendarEnd = null;
        if (mBusinessHours != null && mBusinessHours.getClose() != null) {
            calendarEnd = Calendar.getInstance(Config.locale);
            calendarEnd.set(Calendar.HOUR_OF_DAY, mBusinessHours.getClose().getHour());
            calendarEnd.set(Calendar.MINUTE, mBusinessHours.getClose().getMinute());
        }
        Calendar calendarStart = null;
        if (mBusinessHours != null && mBusinessHours.getOpen() != null) {
            calendarStart = Calendar.getInstance(Config.locale);
            calendarStart.set(Calendar.HOUR_OF_DAY, mBusinessHours.getOpen().getHour());
            calendarStart.set(Calendar.MINUTE, mBusinessHours.getOpen().getMinute());
        }

        // Unlike afterInitSetup, the arrive button is initialised with false as its third argument
        // here.
        timeArrive.init(getResources().getString(R.string.attendance_pickup_person_check_in), calendarStart != null ? calendarStart.getTime() : new Date(), false);
        timeLeave.init(getResources().getString(R.string.attendance_pickup_person_check_out), calendarEnd != null ? calendarEnd.getTime() : new Date(), false);

        /* set minimum/maximum check in values */
        if (mBusinessHours != null) {
            setVisibility(View.VISIBLE);

            if (mBusinessHours.getOpen() != null) {
                timeArrive.setMinimumTime(mBusinessHours.getOpen().getHour(), mBusinessHours.getOpen().getMinute());
                timeLeave.setMinimumTime(mBusinessHours.getOpen().getHour(), mBusinessHours.getOpen().getMinute());
            }
            if (mBusinessHours.getClose() != null) {
                timeArrive.setMaximumTime(mBusinessHours.getClose().getHour(), mBusinessHours.getClose().getMinute());
                timeLeave.setMaximumTime(mBusinessHours.getClose().getHour(), mBusinessHours.getClose().getMinute());
            }
        } else {
            setVisibility(View.GONE);
        }

        initPickerSpinner(getPickupperNames());

        if (!Profile.getInstance().doesChildHasAccess(child.id, ConfigUtils.CustomerFeatureType.CONTRACT_HOURS)) {
            timeArrive.setPickerSelectable(true);
            timeLeave.setPickerSelectable(true);
            // Override rows give their date listeners codes 0 and 1, the rolling-schedule rows 2
            // and 3.
            timeArrive.setOnDateChangeListener(new RollingDayDateListener(this, 0));
            timeLeave.setOnDateChangeListener(new RollingDayDateListener(this, 1));
        } else {
            timeArrive.setPickerSelectable(false);
            timeLeave.setPickerSelectable(false);
        }

        // Called last, after the person adapter exists, since setPickeruppers looks up positions
        // in it.
        setData(currentDay);
    }

    /**
     * Reacts to type selections only after a touch on the spinner, so setSelection calls from
     * setData do not rebuild the picker or change visibility.
     */
    public class TypeSpinnerInteractionListener implements AdapterView.OnItemSelectedListener, OnTouchListener {

        public boolean userSelect = false;

        private TypeSpinnerInteractionListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch to the spinner's own handling, so the drop-down
            // still opens.
            userSelect = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (userSelect) {
                // Positions are matched against the adapter's localized labels; a label missing
                // from this adapter gives -1, which never equals a real position.
                if (pos == typeAdapter.getPosition(getResources().getString(R.string.PickUp))) {
                    initPickerSpinner(getPickupperNames());
                    setVisibilityPickup();
                } else if (pos == typeAdapter.getPosition(getResources().getString(R.string.attendance_pickup_person_bus))) {
                    initBusSpinner(getBusNames());
                    setVisibilityBus();
                } else if (pos == typeAdapter.getPosition(getResources().getString(R.string.attendance_pickup_person_none))) {
                    setVisibilityNone();

                } else if (pos == typeAdapter.getPosition(getResources().getString(R.string.attendance_pickup_person_afternoonactivity))) {
                    initAfternoonActivitySpinner(getAfternoonActivitiesNames());
                    setVisibilityAfternoonActivities();
                    // After switching to activity mode, the selection is restored from the last
                    // day passed to setData.
                    setAfternoonActivities(currentDay);
                } else {
                    // Any remaining type, such as the leave-by ones, falls through to the
                    // times-and-comment layout.
                    setVisibilityOther();
                }
                // The flag is cleared after one handled selection; a touch that produces no new
                // selection leaves it set until the next selection event.
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
