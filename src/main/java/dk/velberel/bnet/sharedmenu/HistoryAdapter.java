package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriodView;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodView;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.postutils.IPostTouchHelperAdapter;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.utils.DeleteWithUndo;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * History adapter for aggregating items
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryItemView> implements ItemTouchHelperAdapter, IPostTouchHelperAdapter, DeleteWithUndo.IDeleteWithUndo {

    private List<ListItem> mDataset;
    private List<Child> childrenWithAccess;
    private OnItemClick mListener;
    private final Context mContext;
    private SwipeListener mSwipeListener;

    //TODO: perhaps refactor this out into a separate class.
    //TODO: Convert interface method calls to notifyItem<INSERT/MOVE/CHANGE/REMOVE> instead of notifyDataSetChanged calls - this will also result in needing to supply a startIndex and max count param.
    private final DeleteWithUndo deleteWithUndo;

    /**
     * Initialize the history adapter
     *
     * @param myDataset the container with items to show
     */
    public HistoryAdapter(List<ListItem> myDataset, final Context context, RelativeLayout main, List<Child> children) {
        mDataset = myDataset;
        mContext = context;
        childrenWithAccess = children;
        deleteWithUndo = new DeleteWithUndo(context, this, main);
    }

    public void addItem(ListItem item) {
        mDataset.add(item);
        // Sorts by ListItem's natural order but does not notify, so the caller must refresh the
        // list afterwards.
        Collections.sort(mDataset);
    }

    /**
     * Specify which layout file to use for creating the item view holder
     *
     * @param resource viewholder model for the view
     * @return the layout file for the view
     */
    private int getLayout(int resource) {

        // The view type is the ListItem.type ordinal from getItemViewType, so reordering the enum
        // changes both sides together. A value outside the enum throws.
        ListItem.type res = ListItem.type.values()[resource];

        switch (res) {
            case ILLNESS:
                return (R.layout.history_illness_item);
            case VACATION:
                return (R.layout.history_vacation_item);
            case DAILYMESSAGE:
                return (R.layout.history_dailymessage_item);
            case PLAYDATE:
                return (R.layout.history_playdate_item);
            case HOLIDAYPERIOD:
                return (R.layout.history_holiday_period_item);
            case RELAYLOG:
                return (R.layout.history_relaylog_item);
            case CONTACT:
                return (R.layout.history_contact);
            case QUESTIONAIRE:
                return (R.layout.history_questionaire_item);
            case PAGER:
                return R.layout.pickup_row_pager;
            case TEXT:
                return R.layout.history_text_item_view;
            case FILTERFIELD:
                return R.layout.history_filter_view;
            // VACATIONPERIOD reuses the holiday period layout, so VacationPeriodView must find its
            // views in that layout.
            case VACATIONPERIOD:
                return R.layout.history_holiday_period_item;
            // Any type without a case yields 0 as the layout id.
            default:
                return (0);
        }
    }

    /**
     * Takes a list item and returns the related history view
     *
     * @param resource defines which view to create
     * @param v        the view to apply context to the viewholder
     * @return the view holder for the type, or null if the type has none
     */
    private HistoryItemView getView(int resource, View v) {

        ListItem.type res = ListItem.type.values()[resource];

        switch (res) {
            case ILLNESS:
                return (new IllnessItem(v, mContext));
            case VACATION:
                return (new VacationItem(v, mContext));
            case DAILYMESSAGE:
                return (new DailyMessageItem(v, mContext));
            case PLAYDATE:
                return new PlaydateView(v, mContext);
            case HOLIDAYPERIOD:
                return new HolidayPeriodView(v, mContext);
            case RELAYLOG:
                return new RelayLogItem(v, mContext);
            case CONTACT:
                return new ContactItem(v, mContext);
            case QUESTIONAIRE:
                return new QuestionaireItem(v, mContext);
            case TEXT:
                return new TextItemView(v, mContext);
            case FILTERFIELD:
                return new FilterItem(v, mContext);
            case VACATIONPERIOD:
                return new VacationPeriodView(v, mContext);
            default:
                return (null);
        }
    }

    /**
     * Events for interaction with items
     */
    public interface OnItemClick {

        /**
         * Item clicked
         *
         * @param item the item
         * @param pos  position in the list
         */
        void itemClicked(HistoryItemView item, int pos);
    }

    /**
     * Events for swiping to archive or delete items
     */
    public interface SwipeListener {

        /**
         * Call when an item has been swiped to archive
         *
         * @param item the swiped item
         * @param pos  the position in the dataset
         */
        void onItemArchive(ListItem item, int pos);

        /**
         * Call when an item has been swiped to delete
         *
         * @param item the item swiped
         * @param pos  the position in the dataset
         */
        void onItemDelete(ListItem item, int pos);
    }

    /**
     * Insert an array of items into the history
     *
     * @param items the items to insert
     */
    public synchronized void addItems(ListItem[] items) {

        // A null or empty array leaves the dataset untouched and unsorted.
        if (items != null) {
            if (items.length > 0) {
                Collections.addAll(mDataset, items);
                Collections.sort(mDataset);

            }
        }
    }

    /**
     * Unlike the array overload, this neither sorts nor notifies.
     */
    public void addItems(Collection<ListItem> listItems) {
        mDataset.addAll(listItems);
    }

    /**
     * (Re)Set click listener
     *
     * @param l the click event
     */
    public void setOnItemClickedListener(OnItemClick l) {
        mListener = l;
    }

    /**
     * (Re)Set swipe listener
     *
     * @param l the event to handle swipe
     */
    public void setSwipeListener(SwipeListener l) {
        mSwipeListener = l;
    }

    @Override
    public void onItemDismiss(int position) {
        // The item goes into the undo queue instead of being removed from the dataset here, so it
        // can still be restored.
        deleteWithUndo.addItemToRemoveList(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Must stay in step with getLayout and getView, which index ListItem.type.values() with
        // this ordinal.
        return mDataset.get(position).getType().ordinal();
    }

    @Override
    public HistoryItemView onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = (LayoutInflater.from(parent.getContext()).inflate(
                getLayout(viewType), parent, false));

        // Inflating with the parent gives RecyclerView layout params, which this cast needs. Each
        // row gets a 20dp bottom margin.
        ViewGroup.MarginLayoutParams paramsVacation = (RecyclerView.LayoutParams) v.getLayoutParams();
        paramsVacation.setMargins(0, 0, 0, Converter.dpToPx(parent.getContext(), 20));
        v.setLayoutParams(paramsVacation);

        return getView(viewType, v);
    }

    @Override
    public void onBindViewHolder(final HistoryItemView holder, final int position) {
        // The position is captured at bind time and is what the click listener receives.
        holder.init(getItem(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks are ignored.
                if (mListener != null)
                    mListener.itemClicked(holder, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void clear() {
        mDataset.clear();
        notifyDataSetChanged();
    }

    @Override
    public void addUndoItems(List<Object> items) {
        for (ListItem item : (List<ListItem>) (List) items) {
            mDataset.add(item);
        }
        // Undo restores order by getFrom ascending. Equal dates compare as 0 and keep their
        // relative order, since the sort is stable.
        Collections.sort(mDataset, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem o1, ListItem o2) {
                return o1.getFrom().after(o2.getFrom()) ? 1 : o1.getFrom().before(o2.getFrom()) ? -1 : 0;
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public void itemsRemovedNotYetDeleted() {

    }

    @Override
    public void executeDeleteQueue(List<Object> removeQueue) {
        // A null or empty queue makes no network request.
        if (removeQueue != null && removeQueue.size() > 0) {
            VolleyFeedHandles feedHandles = new VolleyFeedHandles(mContext);
            for (ListItem listItem : (List<ListItem>) (List) removeQueue) {
                // Only Vacation, Illness and DailyMessage items are sent for deletion. Other types
                // leave the list with no request. An absence the server did not delete comes back.
                if (listItem instanceof Vacation || listItem instanceof Illness) {
                    feedHandles.deleteAbsense(listItem.getId(), new NetworkListener<String>() {
                        @Override
                        public void acceptResponse(String response) {
                        }

                        @Override
                        public void onError(String response, int code, byte[] error) {
                            addUndoItems(Collections.<Object>singletonList(listItem));
                            Toast.makeText(mContext, R.string.general_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (listItem instanceof DailyMessage) {
                    feedHandles.deleteDailyMessage((DailyMessage) listItem);
                }
            }
        }
        deleteWithUndo.resetItemsToDelete();
    }

    @Override
    public List<?> getDataset() {
        // Returns the adapter's own list, not a copy, so changes to it affect what is shown.
        return mDataset;
    }

    @Override
    public RecyclerView.Adapter<?> getAdapter() {
        return this;
    }

    public ListItem getItem(int position) {
        return mDataset.get(position);
    }

    /**
     * Remove the item at the given position and refresh the list
     *
     * @param position the position of the item to remove
     */
    //TODO: Perhaps rename to removeItemFromList? - what about entire class, it's not swipe specific.
    public void removeItemAtPosition(int position) {
        mDataset.remove(position);
        notifyDataSetChanged();
    }


    public void resetItemAt(int position) {
        // Rebinds the row, redrawing an item that was swiped but kept.
        notifyItemChanged(position);
    }

    /**
     * Executes the queued deletions
     */
    public void uploadAndEmptyDeleteQueue() {
        deleteWithUndo.executeQueue();

    }

    //Archive items
    @Override
    public void onItemArchive(int position) {

        // With no swipe listener set, archive swipes are ignored.
        if (mSwipeListener != null) {
            mSwipeListener.onItemArchive(mDataset.get(position), position);
        }
    }

    //Delete items
    @Override
    public void onItemDelete(int position) {

        // With no swipe listener set, delete swipes are ignored.
        if (mSwipeListener != null) {
            mSwipeListener.onItemDelete(mDataset.get(position), position);
        }
    }

}
