/*
 * Shows a dialog where the user picks a date, a time of day or both, keeps any chosen time inside
 * the model's minimum and maximum, and hands the result back through the listener. onStart sizes
 * the window and calls setupView, which wires the buttons, hides the unused picker through
 * handlePickers and seeds the stored hour and minute with the current time. handleTimeChanged is
 * reached from setupView, from doneClicked and from the companion functions, and it either stores
 * the time or moves the picker to the nearest bound. On done, the date picker's day and the stored
 * time are merged into model.selectedDate and passed to OnDone.
 */
package dk.velberel.bnet.area.genericform.dialogs.datepicker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import datepicker.DatePickerTimeListener
import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta
import dk.velberel.bnet.utils.style.NBStyle
import java.util.Calendar
import java.util.Date

/**
 * Hosts a date picker, a time picker, or both, chosen by model.type, and reports the choice
 * through listener. A dialog the system recreates has no model or listener and dismisses itself.
 */
class FormPickerDateDialog() : DialogFragment(){
    lateinit var ctx: Context
    /**
     * Set only by the three-argument constructor. The no-argument constructor leaves them unset,
     * and onStart detects that by checking listener.
     */
    lateinit var model: Model
    lateinit var listener: OnPickerDateEvent

    /**
     * The framework uses the no-argument constructor when it recreates the fragment, so only a
     * dialog built through this one can work.
     */
    constructor(ctx: Context, model: Model, listener: OnPickerDateEvent) : this() {
        this.ctx = ctx
        this.model = model
        this.listener = listener
    }

    /**
     * Last accepted time of day. It stays null for the Date type, in which case no time check runs
     * and doneClicked uses 00:00.
     */
    private var timePickedHour: Int? = null
    private var timePickerMinuts: Int? = null

    private lateinit var btnCancel : TextView
    private lateinit var btnDone : TextView
    private lateinit var timePicker : TimePicker
    private lateinit var datePicker : DatePicker

    // ------------------------------------------------- Lifecycle //
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the default window background, so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.form_picker_datetime_dialog, container, false)


        btnCancel = view.findViewById(R.id.form_picker_datetime_button_cancel)
        btnDone = view.findViewById(R.id.form_picker_datetime_button_done)
        timePicker = view.findViewById(R.id.form_picker_datetime_time)
        datePicker = view.findViewById(R.id.form_picker_datetime_date)

        NBStyle.textView(btnCancel, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.navigationbar_buttons)
        NBStyle.textView(btnDone, NBStyle.Weight.regular, NBStyle.Size.button_text_normal, NBStyle.Color.navigationbar_buttons)


        return view
    }

    override fun onStart() {
        super.onStart()
        // Only listener is checked. The constructor sets model together with it, so setupView can
        // rely on both.
        if (!::listener.isInitialized) {
            dismiss()
            return
        }

        // For example, a screen 1080 pixels wide gives a dialog 918 pixels wide, and the height
        // follows the content.
        val width = (resources.displayMetrics.widthPixels * 0.85).toInt()
        dialog!!.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        setupView()
    }

    // ------------------------------------------------- Members //
    fun setupView()
    {
        btnDone.setOnClickListener {doneClicked()}
        btnCancel.setOnClickListener {cancelClicked()}

        // Seeds the current time so a time exists even if the time picker is never touched. The
        // call at the end of this method then clamps it into the bounds.
        if (model.type == FormFieldInputDateMeta.FormFieldInputDateType.DateTime
            || model.type == FormFieldInputDateMeta.FormFieldInputDateType.Time) {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            timePickerMinuts = calendar.get(Calendar.MINUTE)
            timePickedHour = calendar.get(Calendar.HOUR_OF_DAY)
        }
        handlePickers()
        timePickedHour?.let { handleTimeChanged(it, timePickerMinuts ?: 0) }
    }

    private fun handlePickers()
    {
        when (model.type) {
            // Only DateTime and Time register a time listener. For Date the time picker is hidden
            // and the stored hour stays null.
            FormFieldInputDateMeta.FormFieldInputDateType.DateTime -> timePicker.setOnTimeChangedListener(DatePickerTimeListener(this, 0))
            FormFieldInputDateMeta.FormFieldInputDateType.Date -> timePicker.visibility = View.GONE
            FormFieldInputDateMeta.FormFieldInputDateType.Time -> {
                datePicker.visibility = View.GONE
                timePicker.setOnTimeChangedListener(DatePickerTimeListener(this, 1))
            }
        }

        // The bounds are applied to the date picker even when Time hides it. For Time only the
        // clock-time check below has an effect.
        if (model.dateMax != null) datePicker.maxDate = model.dateMax!!.time
        if (model.dateMin != null) datePicker.minDate = model.dateMin!!.time

        // Follows the device's 12- or 24-hour setting. The hour the picker reports is hour of day
        // in both cases.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context))
    }

    private fun handleTimeChanged(hour : Int, minuts : Int)
    {
        val dateMaxHour : Int
        val dateMaxMinut : Int
        val dateMinHour : Int
        val dateMinMinut : Int

        // For Time the bound's clock time always applies; for DateTime it applies only when the
        // date picker shows the bound's day. For example, with a max of 17:45 on the picked day, a
        // pick of 18:10 gives hour 18 > 17, so the picker is set back to 17:45.
        if (model.dateMax != null && (model.type != FormFieldInputDateMeta.FormFieldInputDateType.DateTime || isPickedDay(model.dateMax!!))) {
            val calendar = Calendar.getInstance()
            calendar.time = model.dateMax
            dateMaxHour = calendar.get(Calendar.HOUR_OF_DAY)
            dateMaxMinut = calendar.get(Calendar.MINUTE)
        }
        else
        {
            // Twenty-five lies above every picker hour, so with no maximum on the picked day the
            // upper check always passes.
            dateMaxHour = 25
            dateMaxMinut = 25
        }


        // For example, with a min of 08:30, a pick of 08:15 has the same hour and 15 < 30, so it
        // fails the lower check and is moved to 08:30.
        if (model.dateMin != null && (model.type != FormFieldInputDateMeta.FormFieldInputDateType.DateTime || isPickedDay(model.dateMin!!))) {
            val calendar = Calendar.getInstance()
            calendar.time = model.dateMin
            dateMinHour = calendar.get(Calendar.HOUR_OF_DAY)
            dateMinMinut = calendar.get(Calendar.MINUTE)
        }
        else
        {
            // Minus one sits below any hour or minute the picker reports, so with no minimum on the
            // picked day the lower check always passes.
            dateMinHour = -1
            dateMinMinut = -1
        }

        // is time bigger og equal to min
        val timeBiggerOrEqualToDateMin = !(hour < dateMinHour || (hour == dateMinHour && minuts < dateMinMinut))
        // Clamps on hour and minute of day; for DateTime a bound only applies when the picked date
        // is the bound's date. With no max, hour 25 lies above every picker hour, so this is
        // always true.
        val timeBiggerOrEqualToDateMax = !(hour > dateMaxHour || (hour == dateMaxHour && minuts > dateMaxMinut))

        // time is within min and max
        if (timeBiggerOrEqualToDateMax && timeBiggerOrEqualToDateMin)
        {
            timePickedHour = hour
            timePickerMinuts = minuts
        }
        // wir sind Bigger then max.
        else if (!timeBiggerOrEqualToDateMax)
        {
            // When min lies above max on the same day, both checks fail and this branch wins
            // because it is tested first. If the picker reports this change back, the clamped time
            // passes the max check and is stored.
            setSpecificTimeOnTimePicker(dateMaxHour, dateMaxMinut)
            timePickedHour = dateMaxHour
            timePickerMinuts = dateMaxMinut
        }
        // wir sind kleiner
        else if (!timeBiggerOrEqualToDateMin)
        {
            setSpecificTimeOnTimePicker(dateMinHour, dateMinMinut)
            timePickedHour = dateMinHour
            timePickerMinuts = dateMinMinut
        }
    }

    private fun isPickedDay(date : Date) : Boolean
    {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // DatePicker and Calendar both count months from zero, so they compare directly.
        return calendar.get(Calendar.YEAR) == datePicker.year
            && calendar.get(Calendar.MONTH) == datePicker.month
            && calendar.get(Calendar.DAY_OF_MONTH) == datePicker.dayOfMonth
    }

    private fun setSpecificTimeOnTimePicker(hour : Int, minuts : Int)
    {
        // The hour and minute properties exist from API 23. Older versions use the deprecated
        // currentHour and currentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour = hour
            timePicker.minute = minuts
        }
        else
        {
            timePicker.currentHour = hour
            timePicker.currentMinute = minuts
        }
    }

    private fun doneClicked()
    {
        // The date may have changed since the time was checked, so the time is checked again.
        timePickedHour?.let { handleTimeChanged(it, timePickerMinuts ?: 0) }
        // Read after the recheck, so the day and the clamped time come from the same state.
        val localDay = datePicker.dayOfMonth
        val localMouth = datePicker.month
        val localYear= datePicker.year
        val localMinuts = timePickerMinuts ?: 0
        val localHour = timePickedHour ?: 0

        // Starts from the current instant and overwrites minute, hour, day, month, year and
        // second. For Date the time part becomes 00:00:00.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.MINUTE, localMinuts)
        calendar.set(Calendar.HOUR_OF_DAY, localHour)
        calendar.set(Calendar.DAY_OF_MONTH, localDay)
        calendar.set(Calendar.MONTH, localMouth)
        calendar.set(Calendar.YEAR, localYear)
        calendar.set(Calendar.SECOND, 0) // nullar sekunden

        val resultDate = calendar.time
        model.selectedDate = resultDate
        // The dialog does not dismiss itself here. The listener receives it so it can do that.
        listener.OnDone(model, this)
    }

    private fun cancelClicked()
    {
        // The model goes back as it came, and selectedDate keeps whatever it held.
        listener.OnCancel(model, this)
    }

    // ------------------------------------------------- Dispatch targets //
    companion object {
        /**
         * Time change of the picker shown together with the date picker (DatePickerTimeListener
         * type 0).
         */
        @JvmStatic
        fun onFromTimeChanged(dialog: FormPickerDateDialog, timePicker: TimePicker, hour: Int, minute: Int) {
            // Handled the same way as onToTimeChanged. Which bounds apply depends on model.type,
            // not on which function was called.
            dialog.handleTimeChanged(hour, minute)
        }

        /**
         * Time change of the picker shown alone (DatePickerTimeListener type 1).
         */
        @JvmStatic
        fun onToTimeChanged(dialog: FormPickerDateDialog, timePicker: TimePicker, hour: Int, minute: Int) {
            dialog.handleTimeChanged(hour, minute)
        }
    }

    // ------------------------------------------------- Classes //
    class Model(var type : FormFieldInputDateMeta.FormFieldInputDateType, var selectedDate : Date?, var dateMax : Date?, var dateMin : Date?, var additionalObject : Any)

    // ------------------------------------------------- Interfaces //
    interface OnPickerDateEvent
    {
        // Receives the dialog so the listener can dismiss it. On done, the result is in
        // model.selectedDate.
        fun OnDone(model : Model, dialog : DialogFragment)
        fun OnCancel(model : Model, dialog : DialogFragment)
        fun onChange(model : Model, dialog : DialogFragment)
    }
}
