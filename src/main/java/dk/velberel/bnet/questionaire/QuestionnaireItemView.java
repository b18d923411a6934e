/*
 * A plain RecyclerView holder that keeps the inflated row view and adds no fields of its own.
 */
package dk.velberel.bnet.questionaire;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class QuestionnaireItemView extends RecyclerView.ViewHolder {

    public QuestionnaireItemView(final View itemView) {
        super(itemView);
    }
}
