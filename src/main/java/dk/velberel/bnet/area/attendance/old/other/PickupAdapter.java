/*
 * Backs a RecyclerView of pickup headers and days, and turns a swipe delete or archive into an
 * undoable removal of a day's pickup override. A swipe goes through deleteItem, which inserts a
 * copy of the day, resets the original and queues the position with DeleteWithUndo. The
 * IDeleteWithUndo callbacks then either restore days matched by date in addUndoItems, or send one
 * server delete per queued day in executeDeleteQueue. The constructor's list is used directly, so
 * the caller's list and this adapter change together.
 */
package dk.velberel.bnet.area.attendance.old.other;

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
import dk.velberel.bnet.area.attendance.old.PickupFragment;
import dk.velberel.bnet.area.attendance.old.models.IPickupItem;
import dk.velberel.bnet.area.attendance.old.models.PickupDay;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.postutils.IPostTouchHelperAdapter;
import dk.velberel.bnet.utils.DateTimeUtils;
import dk.velberel.bnet.utils.DeleteWithUndo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickupAdapter extends RecyclerView.Adapter<PickupRowItem> implements IPostTouchHelperAdapter, DeleteWithUndo.IDeleteWithUndo {
	/**
	 * Row index here equals adapter position, with headers included.
	 */
	private List<IPickupItem> mDataset;
	private final Context mContext;
	private final PickupFragment.OnItemClick mOnItemClick;
	private final DeleteWithUndo deleteWithUndo;

	private Child child;

	public PickupAdapter(List<IPickupItem> myDataset, Context context, PickupFragment.OnItemClick onItemClick, RelativeLayout snackView, Child child) {
		mDataset = myDataset;
		mContext = context;
		mOnItemClick = onItemClick;
		deleteWithUndo = new DeleteWithUndo(context, this, snackView);
		this.child = child;
	}

	/**
	 * The item at position must be a PickupDay or the cast throws. The copy is taken before
	 * resetToNormal and goes in at the same index, which pushes the original down. A swipe at 4
	 * leaves the copy at 4 and the reset day at 5, so 4 is reported as inserted and 5 as changed.
	 */
	private void deleteItem(int position) {
		PickupDay pickupDay = (PickupDay)mDataset.get(position);
		PickupDay clone = PickupDay.clone(pickupDay);
		pickupDay.resetToNormal();
		mDataset.add(position, clone);
		notifyItemInserted(position);
		notifyItemChanged(position + 1);
		deleteWithUndo.addItemToRemoveList(position);
	}

	private int getLayout(int viewType) {
		// View types are enum ordinals from getItemViewType, turned back into the enum with
		// values()[viewType]. getView must return the holder that matches the layout chosen here.
		IPickupItem.type type = IPickupItem.type.values()[viewType];
		int id;
		switch (type) {
			case HEADER:
				id = R.layout.pickup_row_item_header_new;
				break;
			case DAY:
				id = R.layout.pickup_row_item_new;
				break;

			default:
				id = 0;
		}

		return id;
	}

	private PickupRowItem getView(int viewType, View view) {
		PickupRowItem item;
		IPickupItem.type type = IPickupItem.type.values()[viewType];
		switch (type) {
			case HEADER:
				item = new PickupHeaderItemViewNew(view, mContext);
				break;
			case DAY:
				item = new PickupDayItemViewNew(view, mContext);
				break;

			default:
				item = null;
		}

		return item;
	}

	public void addItem(IPickupItem pickupDay) {
		mDataset.add(pickupDay);
		notifyItemInserted(mDataset.indexOf(pickupDay));
	}

	@Override
	public void addUndoItems(List<Object> items) {
		Map<PickupDay, PickupDay> pickupDayPickupDayMap = new HashMap<>();
		for (PickupDay pickupDay : (List<PickupDay>)(Object)items) {
			for (IPickupItem item : mDataset) {
				if (!(item instanceof PickupDay))
					continue;
				PickupDay iPickupDay = (PickupDay)item;
				if (iPickupDay.getCalendar().get(Calendar.YEAR) == pickupDay.getCalendar().get(Calendar.YEAR) &&
						iPickupDay.getCalendar().get(Calendar.DAY_OF_YEAR) == pickupDay.getCalendar().get(Calendar.DAY_OF_YEAR)) {
					pickupDayPickupDayMap.put(iPickupDay, pickupDay);
				}
			}
		}

		for (Map.Entry<PickupDay, PickupDay> entry : pickupDayPickupDayMap.entrySet()) {
			int position = mDataset.indexOf(entry.getKey());
			mDataset.remove(position);
			mDataset.add(position, entry.getValue());
			notifyItemChanged(position);
		}
	}

	@Override
	public void executeDeleteQueue(List<Object> itemsToRemove) {
		if (itemsToRemove == null)
			return;

		VolleyFeedHandles handles = new VolleyFeedHandles(mContext);
		synchronized (itemsToRemove) {
			for (PickupDay pickupDay : (List<PickupDay>)(Object)itemsToRemove) {
				handles.deleteScheduleOverride(pickupDay.getId(), pickupDay.getUserId(), new NetworkListener<String>() {
					@Override
					public void onError(String errorString, int errorCode, byte[] responseBody) {
						Toast.makeText(mContext, mContext.getString(R.string.general_error), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void acceptResponse(String adapter) {
						Toast.makeText(mContext, mContext.getString(R.string.attendance_pickup_deleted), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		deleteWithUndo.resetItemsToDelete();
	}

	public void executeQueueNow() {
		deleteWithUndo.executeQueue();
	}

	@Override
	public List<?> getDataset() {
		return mDataset;
	}

	/**
	 * position counts DAY items only. In [HEADER, DAY Mon, DAY Tue], matching Tue stores 1 while
	 * its adapter index is 2. Returns null when no day matches.
	 */
	public PickupDay getDayByCalendarDate(Calendar calendar) {
		int position = 0;
		for (IPickupItem item : mDataset) {
			if (item.getType() != IPickupItem.type.DAY)
				continue;

			PickupDay pickupDay = (PickupDay)item;
			if (DateTimeUtils.areDatesSameDay(pickupDay.getCalendar(), calendar)) {
				pickupDay.setPosition(position);
				return pickupDay;
			}
			position++;
		}

		return null;
	}

	public IPickupItem getItem(int position) {
		return mDataset.get(position);
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	@Override
	public int getItemViewType(int position) {
		return mDataset.get(position).getType().ordinal();
	}

	@Override
	public void itemsRemovedNotYetDeleted() {

	}

	@Override
	public void onItemArchive(int position) {
		deleteItem(position);
	}

	@Override
	public void onItemDelete(int position) {
		deleteItem(position);
	}

	/**
	 * This also empties the caller's list, because it is the same object.
	 */
	public void removeAll() {
		mDataset.clear();
		notifyDataSetChanged();
	}

	public void updateDayItem(PickupDay pickupDay, int position) {
		notifyItemChanged(position);
	}

	@Override
	public void onBindViewHolder(PickupRowItem holder, int position) {
		if (holder instanceof PickupDayItemViewNew) {
			PickupDayItemViewNew pickupDayItemViewNew = (PickupDayItemViewNew)holder;
			pickupDayItemViewNew.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time, so rows inserted above since binding are counted.
					int clickedPosition = pickupDayItemViewNew.getAdapterPosition();
					if (clickedPosition == RecyclerView.NO_POSITION)
						return;
					mOnItemClick.itemClicked(clickedPosition);
				}
			});
			pickupDayItemViewNew.setCurrentChild(child);
		}
		IPickupItem item = getItem(position);
		holder.init(item);
	}

	@Override
	public PickupRowItem onCreateViewHolder(ViewGroup parent, int viewType) {
		return getView(
				viewType,
				LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false));
	}

	@Override
	public RecyclerView.Adapter<?> getAdapter() {
		return this;
	}
}
