package dk.velberel.bnet.survey;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.SurveySummery;

import java.util.List;

/**
 * Adapteren der holder styr på hvilke items der skal bruges til "resultatet" på undersøgelsen
 */
public class SurveySummeryAdapter extends RecyclerView.Adapter<SurveySummeryView> {

    /**
     * Held by reference; clear() empties the caller's list as well.
     */
    private List<SurveySummery>  mDataset;

    public SurveySummeryAdapter(List<SurveySummery>  myDataset) {
        mDataset = myDataset;
    }

    /**
     * Redraws all rows after emptying the shared list.
     */
    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    /**
     * Get a view item at the specified position
     * @param position Position of the item to return
     * @return The view item at the specified position
     */
    public SurveySummery getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onBindViewHolder(final SurveySummeryView holder, final int position) {
        // Binding has no click handling; summary rows are display-only.
        holder.init(getItem(position));
    }

    @NonNull
    @Override
    public SurveySummeryView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share one layout with four text fields that SurveySummeryView hides when empty.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_summery_row_item, parent, false);
        return new SurveySummeryView(view);
    }
}
