package dk.velberel.bnet.survey;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.SurveyCheckboxItem;

/**
 * Et "base" view til undersøgelser, kan både bruges til single- og multiple-choice baseret på den "type" der sendes med når denne klasse instanseres
 *
 */
public class SurveyMultipleOrSingleChoiceView extends RecyclerView.ViewHolder {
    private final TextView title;
    private final CheckBox checkBox;

    /**
     * The drawable is picked once here, so a recycled holder always keeps the style of the adapter
     * that created it.
     */
    public SurveyMultipleOrSingleChoiceView(View itemView, SurveyCheckboxAdapter.SurveyAdapterType adapterType) {
        super(itemView);

        title = itemView.findViewById(R.id.row_title);
        checkBox = itemView.findViewById(R.id.row_checkbox);

        /*
            Set the checkBox drawable dependent on the survey question
         */
        if (adapterType == SurveyCheckboxAdapter.SurveyAdapterType.Multiple)
            checkBox.setButtonDrawable(R.drawable.multiple_choice_checkbox);
        else if (adapterType == SurveyCheckboxAdapter.SurveyAdapterType.Single) {
            checkBox.setButtonDrawable(R.drawable.single_choice_checkbox);
        }
    }

    /**
     * Sets both fields on every bind so a reused row shows only the current item.
     */
    public void init(SurveyCheckboxItem item) {
        this.title.setText(item.name);
        this.checkBox.setChecked(item.checked);
    }
}
