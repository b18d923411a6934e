package dk.velberel.bnet.survey;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.SurveyCheckboxItem;

import java.util.List;

/**
 *Adapter til RecyclerView til svarmuligheder til en undersøgelse
 * tager en dået fra SurveyCheckboxItem der indeholde titel på svarmulighed og om den er markeret
 * har to typer af svarmuligheder, SingleChoice eller MultipleChoice
 */
public class SurveyCheckboxAdapter extends RecyclerView.Adapter<SurveyMultipleOrSingleChoiceView> {

    /**
     * The list is held by reference, not copied, so clear() empties the caller's list too and
     * outside changes show only after a notify call.
     */
    private List<SurveyCheckboxItem>  mDataset;
    private SurveyAdapterType mAdapterType = null;

    private SurveyOnItemClick mListener;

    /**
     * @param myDataset list of checkbox objects that the checkbox rows is going to be filled with
     * @param adapterType if it is single- or multiple-choice
     */
    public SurveyCheckboxAdapter(List<SurveyCheckboxItem>  myDataset, SurveyAdapterType adapterType) {
        mDataset = myDataset;
        mAdapterType = adapterType;
    }

    /**
     * Empties the shared list and redraws every row; there is no per-item notification.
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
    public SurveyCheckboxItem getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /*
        Set ItemListener to the recycler view
     */
    public void setOnItemClickedListener(SurveyOnItemClick listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(final SurveyMultipleOrSingleChoiceView holder, final int position) {
        // Rows are recycled, so init must set both text and checked state each time or a reused
        // row keeps the previous item's tick.
        holder.init(getItem(position));

        // A new listener is attached on every bind; the captured position is the one at bind time,
        // so it goes stale if items move without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.itemClicked(holder, position);
                }
            }
        });
    }

    @NonNull
    @Override
    public SurveyMultipleOrSingleChoiceView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkbox_row_item, parent, false);
        // Every row gets the same adapter type, so one adapter cannot mix single- and
        // multiple-choice rows.
        return new SurveyMultipleOrSingleChoiceView(view, this.mAdapterType);
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists; the type difference lives in the holder's checkbox drawable.
        return 0;
    }

    public interface SurveyOnItemClick {
        void itemClicked(SurveyMultipleOrSingleChoiceView view, int position);
    }

    public enum SurveyAdapterType {
        Single, Multiple
    }
}
