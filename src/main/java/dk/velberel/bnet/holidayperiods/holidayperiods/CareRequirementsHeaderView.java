/*
 * Binds a week header row: shows the week number and, when editable, a spinner that sets every day
 * of that week at once. A choice at position 0 asks HolidayPeriodAdapter.updateDaysTo to mark the
 * week Vacation, and any other position marks it NoReply. The header item's stored selectedIndex,
 * when not -1, is restored on bind, and that same index is ignored in the listener. A read-only
 * header only disables the spinner and attaches no adapter or listener.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.SpinnerWithDefaultText;
import dk.velberel.bnet.utils.style.NBStyle;

public class CareRequirementsHeaderView extends CareRequirementsAbstract {
    private final HolidayPeriodAdapter adapter;
    private final TextView week;
    private final Context mContext;
    private final SpinnerWithDefaultText spinner;
    private ArrayAdapter<String> typeAdapter;
    private CareRequirementsHeader careHeader;
    /**
     * Fixed per holder; decides in init whether the spinner gets an adapter and listener.
     */
    private boolean mIsEditable;

    public CareRequirementsHeaderView(View itemView, Context c, HolidayPeriodAdapter adapter, boolean isEditable) {
        super(itemView, c);
        this.mContext = c;
        this.adapter = adapter;

        week = itemView.findViewById(R.id.care_requirements_header_header_number);
        TextView txtChooseAllDays = itemView.findViewById(R.id.textView19);

        mIsEditable = isEditable;
        spinner = itemView.findViewById(R.id.care_requirements_header_spinner);

        NBStyle.textView(week, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);
        NBStyle.textView(txtChooseAllDays, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);
    }

    /**
     * Builds a new adapter from the holiday_period_type array on each bind, so the list must keep
     * its order: entry 0 maps to Vacation and the others to NoReply.
     */
    private void initTypeSpinner() {
        String[] map = mContext.getResources().getStringArray(R.array.holiday_period_type);

        typeAdapter = new ArrayAdapter<>(mContext, R.layout.single_line_spinner_item, map);
        spinner.setLayout(R.layout.single_line_spinner_item);
        spinner.setAdapter(typeAdapter);
        if (careHeader.getSelectedIndex() != -1) {
            spinner.setSelection(careHeader.getSelectedIndex());
        }
        spinner.setPrompt(mContext.getString(R.string.Vælg));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg3) {
                // The spinner also reports the choice it was bound with, while the list is laid out.
                if (position == careHeader.getSelectedIndex()) {
                    return;
                }
                // Position 0 applies Vacation to the whole week starting at the header's calendar;
                // positions 1 and up apply NoReply.
                if(position==0){
                    CareRequirementsHeaderView.this.adapter.updateDaysTo(CareRequirements.PeriodType.Vacation, careHeader.getCalendar());
                }else{
                    CareRequirementsHeaderView.this.adapter.updateDaysTo(CareRequirements.PeriodType.NoReply, careHeader.getCalendar());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    @Override
    public void init(ICareRequirementsItem newItem) {
        // The cast relies on the adapter handing only CareRequirementsHeader items to this holder.
        careHeader = (CareRequirementsHeader) newItem;

        week.setText(careHeader.getWeekNumber());
        spinner.setEnabled(mIsEditable);
        if (mIsEditable) {
            initTypeSpinner();
        }
    }
}
