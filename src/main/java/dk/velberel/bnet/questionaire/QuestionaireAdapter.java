/*
 * Feeds a list of IQuestionaire entries to a RecyclerView. The item count is the list size. Each
 * row is inflated from one shared layout for the HEADER and ITEM types, given a 20 dp bottom
 * margin, and wrapped in a QuestionnaireItemView.
 */
package dk.velberel.bnet.questionaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.Converter;

import java.util.List;

public class QuestionaireAdapter extends RecyclerView.Adapter<QuestionnaireItemView> {

    /**
     * Kept by reference, not copied, so later changes to the caller's list show up in
     * getItemCount.
     */
    private final List<IQuestionaire> mDataset;
    private final Context mContext;

    public QuestionaireAdapter(final List<IQuestionaire> dataSet, final Context context){
        mDataset = dataSet;
        mContext = context;
    }


    private int getLayout(final int itemType) {
        // The view type is taken as an ordinal, so a number outside QuestionaireType's range
        // throws ArrayIndexOutOfBoundsException.
        QuestionaireType type = QuestionaireType.values()[itemType];
        switch (type) {

            case HEADER:
            case ITEM:
                return R.layout.history_illness_item;
            default:
                return 0;
        }
    }


    private QuestionnaireItemView getView(final int viewType, final View view) {
        QuestionaireType type = QuestionaireType.values()[viewType];
        switch (type) {
            case HEADER:
                return new QuestionnaireItemView(view);
            case ITEM:
                return new QuestionnaireItemView(view);
            default:
                return null;
        }
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    @Override
    public QuestionnaireItemView onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(getLayout(viewType), parent, false);
        // Inflating against the parent with attachToRoot false gives the view RecyclerView layout
        // params, which makes this cast hold.
        RecyclerView.LayoutParams layoutParams =
                (RecyclerView.LayoutParams) v.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, Converter.dpToPx(parent.getContext(), 20));
        v.setLayoutParams(layoutParams);
        return getView(viewType, v);
    }


    @Override
    public void onBindViewHolder(final QuestionnaireItemView holder, final int position) {

    }
}
