/*
 * Backs a RecyclerView of rolling schedule weeks that can be reordered by drag and deleted by
 * swipe with undo. A move shifts the week step by step through the list, renumbers SortOrder from
 * 1 and sets the changed flag. A dismissal first saves each week's order in OldSortOrder, unless a
 * deletion is already pending, then hands the position to DeleteWithUndo. When undo finishes,
 * reIndexData restores and sorts by the saved order. executeDeleteQueue sends one delete request
 * per queued week for the current child, so setCurrentChild must be called before deletions run.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.attendance.old.PickupRollingFragment;
import dk.velberel.bnet.area.attendance.old.models.PickupRollingHelperAdapter;
import dk.velberel.bnet.area.attendance.old.models.ScheduleWeekItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.utils.DeleteWithUndo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PickupRollingAdapter extends RecyclerView.Adapter<ScheduleWeekItem> implements PickupRollingHelperAdapter, DeleteWithUndo.IDeleteWithUndo {
    private final List<ScheduleWeeks> mDataset;
    private final Context mContext;
    private final PickupRollingFragment.OnStartDragListener mDragStartListener;
    private final DeleteWithUndo deleteWithUndo;
    /**
     * Set by onItemMove, read through hasChanged and reset only through setChanged.
     */
    private boolean changed = false;
    private PickupRollingFragment.OnItemClickedListener mListener;
    private Schedule mSchedule;
    /**
     * Created on first use by getVolley.
     */
    private VolleyFeedHandles volley;
    private Child mCurrentChild;


    public PickupRollingAdapter(Context context, Schedule schedule, PickupRollingFragment.OnStartDragListener dragStartListener,

                                RelativeLayout relativeLayout) {
        mDragStartListener = dragStartListener;
        mDataset = new ArrayList<>();
        mContext = context;
        mSchedule = schedule;

        // The adapter serves as DeleteWithUndo's callback target; when undo finishes, the list
        // returns to the order saved at the first dismissal.
        deleteWithUndo = new DeleteWithUndo(context, this, relativeLayout);
        deleteWithUndo.setListener(new DeleteWithUndo.UndoFinishListener() {
            @Override
            public void finished() {
                reIndexData();
            }
        });
    }

    /**
     * Numbers weeks 1..n in list order, e.g. three weeks get 1, 2 and 3, whatever their earlier
     * values.
     */
    private void editSortOrder() {
        int counter = 1;
        for (ScheduleWeeks s : mDataset) {
            s.SortOrder = counter;
            counter++;
        }
    }

    private VolleyFeedHandles getVolley() {
        if (volley == null) {
            volley = new VolleyFeedHandles(mContext);
        }
        return volley;
    }

    /**
     * Copies back the orders saved by onItemDismiss and sorts ascending by them. Every row is then
     * redrawn in place, with no structural change events.
     */
    private void reIndexData() {
        for (ScheduleWeeks s : mDataset) {
            s.SortOrder = s.OldSortOrder;
        }
        Collections.sort(mDataset, new Comparator<ScheduleWeeks>() {
            @Override
            public int compare(ScheduleWeeks o1, ScheduleWeeks o2) {
                return o1.SortOrder - o2.SortOrder;
            }
        });
        for (int i = 0; i < mDataset.size(); i++) {
            notifyItemChanged(i);
        }
    }

    /**
     * Sorts with ScheduleWeeks' own natural ordering, then redraws the whole list.
     */
    public void addAll(ScheduleWeeks[] weeks) {
        Collections.addAll(mDataset, weeks);
        Collections.sort(mDataset);
        notifyDataSetChanged();
    }

    @Override
    public void addUndoItems(List<Object> undoItemsList) {
        for (Object o : undoItemsList) {
            mDataset.add((ScheduleWeeks) o);
        }
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    @Override
    public void executeDeleteQueue(List<Object> itemsToDelete) {
        // Locks the queue list while it is read. Each week gets its own delete request and its own
        // toast when the request answers. The queue is reset right after the requests are sent,
        // not after they complete.
        synchronized (itemsToDelete) {
            for (Object o : itemsToDelete) {
                final ScheduleWeeks s = (ScheduleWeeks) o;
                // mCurrentChild is dereferenced here, so a null child throws.
                getVolley().deleteRollingWeek(mCurrentChild.id, s.Id, new NetworkListener<String>() {
                    @Override
                    public void onError(String errorMessage, int resultCode, byte[] data) {
                        Toast.makeText(mContext, mContext.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void acceptResponse(String parsedData) {
                        Toast.makeText(mContext, mContext.getString(R.string.attendance_pickup_deleted), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            deleteWithUndo.resetItemsToDelete();
        }
    }

    public ScheduleWeeks get(int position) {
        return mDataset.get(position);
    }

    public List<ScheduleWeeks> getAll() {
        // Hands out the live list, so changes by callers show up in the adapter.
        return mDataset;
    }

    @Override
    public List<?> getDataset() {
        return mDataset;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public boolean hasChanged() {
        return changed;
    }

    @Override
    public void itemsRemovedNotYetDeleted() {
        // Renumber the remaining items after a removal
        for (int i = 0; i < mDataset.size(); i++) {
            // E.g. after the second of three weeks is removed, the remaining two become 1 and 2.
            mDataset.get(i).SortOrder = i + 1;
            notifyItemChanged(i);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // The snapshot is skipped while a deletion is pending, so a second swipe keeps the order
        // saved before the first and undo can restore it.
        if (!deleteWithUndo.isDeleting()) {
            for (ScheduleWeeks s : mDataset) {
                s.OldSortOrder = s.SortOrder;
            }
        }
        deleteWithUndo.addItemToRemoveList(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Repeated adjacent swaps move one item, e.g. from 0 to 2: swap(0,1), then swap(1,2), so
        // the item ends at 2 and the two in between shift up by one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDataset, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataset, i, i - 1);
            }
        }
        editSortOrder();
        // Besides the move, both end positions are marked changed so their new sort numbers are
        // redrawn. The method always reports the move as handled.
        notifyItemMoved(fromPosition, toPosition);
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
        changed = true;
        return true;
    }

    public void setChanged(boolean val) {
        changed = val;
    }

    public void setCurrentChild(Child child) {
        mCurrentChild = child;
    }

    public void setItemClickedListener(PickupRollingFragment.OnItemClickedListener listener) {
        this.mListener = listener;
    }

    public void setSchedule(Schedule schedule) {
        mSchedule = schedule;
    }

    @Override
    public void onBindViewHolder(ScheduleWeekItem holder, final int position) {
        final ScheduleWeekItem holder1 = holder;
        // The click listener below reports the position given at this bind.
        holder1.init(mDataset.get(position), mSchedule, mDataset.size(), mDragStartListener, position);
        holder1.drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch down on the drag handle starts a drag at once. Returning false lets the
                // event reach other handlers as well.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder1);
                }
                return false;
            }
        });
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.itemClicked(position, holder1);
                }
            }
        });
    }

    @Override
    public ScheduleWeekItem onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent for layout parameters but does not attach, since RecyclerView
        // adds the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rolling_week_item, viewGroup, false);
        return new ScheduleWeekItem(itemView, mContext);
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return this;
    }
}
