package dk.velberel.bnet.survey;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.SurveySummery;
import dk.velberel.bnet.utils.ViewUtils;

public class SurveySummeryView extends RecyclerView.ViewHolder {
    private final TextView firstString;
    private final TextView thirdString;
    private final TextView secondString;
    private final TextView fourthString;

    public SurveySummeryView(View itemView) {
        super(itemView);

        firstString = itemView.findViewById(R.id.txtFirst);
        secondString = itemView.findViewById(R.id.txtSecond);
        thirdString = itemView.findViewById(R.id.txtThird);
        fourthString = itemView.findViewById(R.id.txtFourth);
    }

    /**
     * Fyld listen med "resultatet" på undersøgelsen
     *
     * @param summery data der indeholder resultatet af undersøgelsen
     */
    public void init(SurveySummery summery) {
        // Each field is made visible first and hidden again when empty, so a recycled row shows
        // the fields that the new item has text for.
        firstString.setVisibility(View.VISIBLE);
        if (!ViewUtils.isNullOrEmpty(summery.getFirst()))
            this.firstString.setText(summery.first);
        else firstString.setVisibility(View.GONE);

        secondString.setVisibility(View.VISIBLE);
        if (!ViewUtils.isNullOrEmpty(summery.getSecond()))
            this.secondString.setText(summery.second);
        else secondString.setVisibility(View.GONE);

        // The third text shows only when the fourth is also present; with a third value but no
        // fourth, both stay hidden.
        thirdString.setVisibility(View.VISIBLE);
        if (!ViewUtils.isNullOrEmpty(summery.getThird()) && !ViewUtils.isNullOrEmpty(summery.getFourth()))
            this.thirdString.setText(summery.third);
        else thirdString.setVisibility(View.GONE);

        fourthString.setVisibility(View.VISIBLE);
        if (!ViewUtils.isNullOrEmpty(summery.getFourth()))
            this.fourthString.setText(summery.fourth);
        else fourthString.setVisibility(View.GONE);
    }

}
