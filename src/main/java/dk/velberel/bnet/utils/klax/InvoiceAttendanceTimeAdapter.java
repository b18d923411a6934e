/*
 * Binds a list of attendance records to invoice rows in a RecyclerView, showing each row's date,
 * weekday and overtime hours, plus either the actual check-in/out times or one absence icon.
 * onCreateViewHolder inflates a row and InvoiceAttandanceItem looks up and styles its views once.
 * onBindViewHolder fills the texts, then lets the record's AbsenceType pick one of four visibility
 * helpers. After that, the not-checked-out flag can still hide the check-out image and turn the
 * check-out text red. UpdateData swaps the whole list and rebinds every row.
 */
package dk.velberel.bnet.utils.klax;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.invoice.InvoiceAttendanceTime;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InvoiceAttendanceTimeAdapter extends RecyclerView.Adapter<InvoiceAttendanceTimeAdapter.InvoiceAttandanceItem> {
    /**
     * Held by reference, not copied, and must be non-null because getItemCount and
     * onBindViewHolder read it directly; UpdateData replaces it.
     */
    private List<InvoiceAttendanceTime> items;
    /**
     * Used only to look up the singular and plural hour strings while binding.
     */
    private Context context;

    public InvoiceAttendanceTimeAdapter(List<InvoiceAttendanceTime> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Day-off rows show only the vacation icon. Each of the four visibility helpers sets the same
     * seven views (both time texts, both time images and the three absence icons), so a holder
     * bound more than once never keeps a state left from an earlier record.
     */
    private void setDayOffViewVisibility(InvoiceAttandanceItem view, InvoiceAttendanceTime item){
        view.vacationIcon.setVisibility(View.VISIBLE);
        view.invoiceActualCheckIn.setVisibility(View.GONE);
        view.invoiceActualCheckOut.setVisibility(View.GONE);
        view.checkInActualImage.setVisibility(View.GONE);
        view.checkOutActualImage.setVisibility(View.GONE);
        view.absenceIcon.setVisibility(View.GONE);
        view.illnessIcon.setVisibility(View.GONE);
        view.vacationIcon.invalidate();
    }

    /**
     * Illness rows show only the illness icon among the seven views.
     */
    private void setIllnessViewVisibility(InvoiceAttandanceItem view, InvoiceAttendanceTime item){
        view.illnessIcon.setVisibility(View.VISIBLE);
        view.invoiceActualCheckIn.setVisibility(View.GONE);
        view.invoiceActualCheckOut.setVisibility(View.GONE);
        view.checkInActualImage.setVisibility(View.GONE);
        view.checkOutActualImage.setVisibility(View.GONE);
        view.absenceIcon.setVisibility(View.GONE);
        view.vacationIcon.setVisibility(View.GONE);
    }

    /**
     * None means the day was attended: both actual times and their images are shown and all three
     * absence icons are hidden. The not-checked-out branch in onBindViewHolder runs after this and
     * can hide the check-out image again.
     */
    private void setNoneViewVisibility(InvoiceAttandanceItem view, InvoiceAttendanceTime item){
        view.checkInActualImage.setVisibility(View.VISIBLE);
        view.checkOutActualImage.setVisibility(View.VISIBLE);
        view.invoiceActualCheckIn.setVisibility(View.VISIBLE);
        view.invoiceActualCheckOut.setVisibility(View.VISIBLE);
        view.illnessIcon.setVisibility(View.GONE);
        view.vacationIcon.setVisibility(View.GONE);
        view.absenceIcon.setVisibility(View.GONE);
    }

    /**
     * Unknown absence shows the general absent icon and hides both times.
     */
    private void setUnknownViewVisibility(InvoiceAttandanceItem view, InvoiceAttendanceTime item){
        view.absenceIcon.setVisibility(View.VISIBLE);
        view.invoiceActualCheckIn.setVisibility(View.GONE);
        view.invoiceActualCheckOut.setVisibility(View.GONE);
        view.checkInActualImage.setVisibility(View.GONE);
        view.checkOutActualImage.setVisibility(View.GONE);
        view.illnessIcon.setVisibility(View.GONE);
        view.vacationIcon.setVisibility(View.GONE);
    }

    /**
     * Replaces the list reference and the context, then asks RecyclerView to rebind every row; no
     * per-item change events are sent, so every visible row is redrawn.
     */
    public void UpdateData(ArrayList<InvoiceAttendanceTime> arrayList, Context context){
        this.items = arrayList;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(InvoiceAttandanceItem view, int index) {
        // A null entry is allowed: it skips all text and visibility setup, and only the tag below
        // is set.
        InvoiceAttendanceTime time = this.items.get(index);

        if (time != null){
            String checkInTime = time.CheckInTime;
            if (checkInTime != null){
                // Cutting at the last colon drops the seconds, e.g. "08:30:00" becomes "08:30"; a
                // value with no colon gives lastIndexOf -1 and substring throws.
                checkInTime = checkInTime.substring(0, checkInTime.lastIndexOf(":"));
            }

            String checkOutTime = time.CheckOutTime;
            if (checkOutTime != null){
                checkOutTime = checkOutTime.substring(0, checkOutTime.lastIndexOf(":"));
            }

            // CheckInDate must be non-null; it supplies both the date text and the weekday text.
            Calendar cal = Calendar.getInstance();
            cal.setTime(time.CheckInDate);

            // Day and month are two digits each and the year four digits, joined by dashes.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String asString = dateFormat.format(cal.getTime());
            view.invoiceDate.setText(asString);

            // EEEE gives the full weekday name in the device's default locale.
            SimpleDateFormat format = new SimpleDateFormat("EEEE");
            String dateString = format.format(time.CheckInDate);

            view.invoiceWeekDay.setText(dateString);
            // Zero shows nothing and exactly one uses the singular resource; any other value uses
            // the plural, e.g. 3 gives "+3 " followed by the plural hour text.
            if (time.OvertimeHours == 0){
                view.dayOvertimeHours.setText("");
            }else if(time.OvertimeHours == 1)
            {
                String hourText = context.getResources().getString(R.string.timemanagement_hour);
                view.dayOvertimeHours.setText("+" + Integer.toString(time.OvertimeHours) + " " + hourText);
            }else {
                String hoursText = context.getResources().getString(R.string.timemanagement_hours);
                view.dayOvertimeHours.setText("+" + Integer.toString(time.OvertimeHours) + " " + hoursText);
            }

            int currentColor = view.invoiceActualCheckOut.getCurrentTextColor();
            // Both branches set the icon, so a rebound holder does not keep the override icon from
            // its previous record.
            if (time.IsOverriden){
                view.overrideIcon.setVisibility(View.VISIBLE);
            }else {
                view.overrideIcon.setVisibility(View.GONE);
            }


            // Each case calls exactly one visibility helper; a null AbsenceType makes the enum
            // switch throw.
            switch (time.AbsenceType)
            {
                case None:
                {
                    // The None case expects both actual times to be non-null and to contain a
                    // colon; the seconds are cut off at the last colon.
                    String actualCheckIn = time.ActualCheckInTime.substring(0, time.ActualCheckInTime.lastIndexOf(":"));
                    String actualCheckOut = time.ActualCheckOutTime.substring(0, time.ActualCheckOutTime.lastIndexOf(":"));
                    view.invoiceActualCheckIn.setText(actualCheckIn);
                    view.invoiceActualCheckOut.setText(actualCheckOut);
                    setNoneViewVisibility(view, time);
                    break;
                }
                case Illness:{
                    setIllnessViewVisibility(view, time);
                    break;
                }
                case DayOff:{
                    setDayOffViewVisibility(view, time);
                    break;
                }
                case Unknown:{
                    setUnknownViewVisibility(view, time);
                    break;
                }

            }

            // Applied after the switch, so it overrides the check-out image that the None case
            // made visible. A row that has checked out gets the normal text style back and the
            // noCheckoutImage hidden.
            if (time.ParentHasNotCheckedOut){
                view.checkOutActualImage.setVisibility(View.GONE);
                view.invoiceActualCheckOut.setTextColor(Color.RED);
                view.noCheckoutImage.setVisibility(View.VISIBLE);
            } else {
                NBStyle.textView(view.invoiceActualCheckOut, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
                view.noCheckoutImage.setVisibility(View.GONE);
            }
        }
        // Set even when time is null, so code that reads the row's tag gets either the bound
        // record or null.
        view.itemView.setTag(time);
    }

    @Override
    public InvoiceAttandanceItem onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_invoice_item, viewGroup, false);
        return new InvoiceAttandanceItem(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    /**
     * Finds each child view once per inflated row, so binding does not need findViewById.
     */
    public static class InvoiceAttandanceItem extends RecyclerView.ViewHolder {
        private TextView invoiceActualCheckIn;
        private TextView invoiceActualCheckOut;
        private TextView invoiceDate;
        private TextView invoiceWeekDay;
        private TextView dayOvertimeHours;
        private ImageView illnessIcon;
        private ImageView vacationIcon;
        private ImageView absenceIcon;
        private ImageView overrideIcon;
        private ImageView checkInActualImage, checkOutActualImage, noCheckoutImage;

        public InvoiceAttandanceItem(View itemView) {
            super(itemView);
            this.invoiceActualCheckIn = (TextView)itemView.findViewById(R.id.basis_for_invoice_actual_start);
            this.invoiceActualCheckOut = (TextView)itemView.findViewById(R.id.basis_for_invoice_actual_end);
            this.invoiceDate = (TextView)itemView.findViewById(R.id.basis_for_invoice_date);
            this.invoiceWeekDay  = (TextView)itemView.findViewById(R.id.basis_for_invoice_weekday);
            this.dayOvertimeHours = (TextView)itemView.findViewById(R.id.basis_for_invoice_day_overtime);
            this.illnessIcon = (ImageView)itemView.findViewById(R.id.drawable_status_illness);
            this.vacationIcon = (ImageView)itemView.findViewById(R.id.drawable_status_vacation);
            this.absenceIcon = (ImageView)itemView.findViewById(R.id.drawable_status_absent);
            this.overrideIcon = (ImageView)itemView.findViewById(R.id.drawable_override_icon);
            this.checkInActualImage = (ImageView)itemView.findViewById(R.id.drawable_status_actual_checkin);
            this.checkOutActualImage = (ImageView)itemView.findViewById(R.id.drawable_status_actual_checkout);
            this.noCheckoutImage = (ImageView)itemView.findViewById(R.id.drawable_status_not_checked_out);


            // Base style for the five text views. Only the check-out text is restyled during
            // binding, because the not-checked-out case turns it red.
            NBStyle.textView(invoiceActualCheckIn, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
            NBStyle.textView(invoiceActualCheckOut, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
            NBStyle.textView(invoiceDate, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
            NBStyle.textView(invoiceWeekDay, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
            NBStyle.textView(dayOvertimeHours, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
        }
    }
}
