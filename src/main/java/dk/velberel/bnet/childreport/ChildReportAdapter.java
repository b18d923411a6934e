/*
 * Feeds a RecyclerView from a list that the adapter holds by reference, so its changes also show
 * in the caller's list. Every add re-sorts the whole list oldest-first by timestamp, and every
 * change calls notifyDataSetChanged, which rebinds all rows. Rows are ChildReportView holders with
 * a single view type, and row taps go to an optional OnItemClick listener.
 */
package dk.velberel.bnet.childreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;

import java.util.Collections;
import java.util.List;

public class ChildReportAdapter extends RecyclerView.Adapter<ChildReportView>
{
    private final Context mContext;
    private OnItemClick mListener;
    private List<ChildReport> mDataset;

    public ChildReportAdapter(List<ChildReport> dataset, Context context)
    {
        mDataset = dataset;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public ChildReportView onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_child_report, parent, false);
        ChildReportView vh = new ChildReportView(view, mContext);
        return vh;
    }

    @Override
    public void onBindViewHolder(ChildReportView holder, final int position)
    {
        // The click handler keeps the position from bind time. Every change made through this
        // adapter rebinds all rows, so after such changes the kept value matches the row's current
        // index.
        holder.init(getItem(position));

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no listener set, taps are ignored.
                if (mListener != null)
                {
                    mListener.itemClicked(holder, position);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mDataset.size();
    }

    public void setOnItemClickedListener(OnItemClick listener)
    {
        mListener = listener;
    }

    public interface OnItemClick
    {
        void itemClicked(ChildReportView view, int position);
    }

    public void addItem(ChildReport item)
    {
        mDataset.add(item);
        Collections.sort(mDataset);
        notifyDataSetChanged();
    }

    public ChildReport getItem(int position)
    {
        return mDataset.get(position);
    }

    /**
     * Adds every item, then sorts once; Collections.sort is stable, so reports with equal
     * timestamps keep their insertion order.
     */
    public synchronized void addItems(ChildReport[] items)
    {
        Collections.addAll(mDataset, items);
        Collections.sort(mDataset);
        notifyDataSetChanged();
    }

    public synchronized void addItems(List<ChildReport> items)
    {
        mDataset.addAll(items);
        Collections.sort(mDataset);
        notifyDataSetChanged();
    }

    public void clear()
    {
        mDataset.clear();
        notifyDataSetChanged();
    }

    /**
     * The index refers to the sorted order, not to the order in which reports were added.
     */
    public void removeItemAtPosition(int position){
        mDataset.remove(position);
        notifyDataSetChanged();
    }
}
