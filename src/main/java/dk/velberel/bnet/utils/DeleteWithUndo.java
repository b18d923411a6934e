/*
 * Removes RecyclerView items from the host's dataset at once, keeps them in a pending list and
 * shows an undo bar at the bottom of the given RelativeLayout. After a 5-second background delay
 * it passes the pending list to the host's executeDeleteQueue. Each further removal cancels the
 * running timer and starts a new one, so several removals in a row are committed together. Undo
 * cancels the timer, returns the pending items through addUndoItems, hides the bar and notifies
 * the optional listener. The deleting flag is true from a removal until the commit or the undo.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteWithUndo implements View.OnClickListener {

    private final Context mContext;
    private final IDeleteWithUndo iDeleteWithUndo;
    private final RelativeLayout mRelativeLayout;
    /**
     * Items removed from the dataset but not yet committed, in removal order; null until the first
     * removal.
     */
    private ArrayList<Object> itemsToDelete;
    private boolean deleting = false;
    /**
     * Only one timer is kept; a newer removal or an undo cancels it before it can commit.
     */
    public AsyncTask<Void, Void, Void> deleteTask;

    private UndoFinishListener listener;

    private UndoView undoView;

    public DeleteWithUndo(Context context, IDeleteWithUndo iDeleteWithUndo, RelativeLayout relativeLayout) {
        this.mContext = context;
        this.iDeleteWithUndo = iDeleteWithUndo;

        this.mRelativeLayout = relativeLayout;
    }

    /**
     * The undo view is created and added to the layout only once, bottom-aligned with a 10dp
     * bottom margin, then shown or hidden on later calls.
     */
    private void setUndoVisibility(boolean isUndoVisible) {
        if(undoView == null) {
            undoView = new UndoView(mContext);
            RelativeLayout.LayoutParams paramsUndo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsUndo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsUndo.setMargins(0, 0, 0, Converter.dpToPx(mContext, 10));
            undoView.setLayoutParams(paramsUndo);

            mRelativeLayout.addView(undoView);

            undoView.init(this);
        }
        if(isUndoVisible) {
            // The resource string is formatted with the pending count, for example 3 after three
            // removals before the timer fires.
            undoView.setText(String.format(mContext.getString(R.string.delete_with_undo_listener_items_deleating), itemsToDelete.size()));
            undoView.setVisibility(View.VISIBLE);
        }
        else
            undoView.setVisibility(View.GONE);
    }

    public void addItemToRemoveList(final int item) {
        deleting = true;
        if(itemsToDelete == null)
            itemsToDelete = new ArrayList<>();
        // The item is copied before it is removed, because the index refers to the dataset as it
        // is before this removal.
        itemsToDelete.add(iDeleteWithUndo.getDataset().get(item));
        iDeleteWithUndo.getDataset().remove(item);

        // The same index is given to the adapter so its positions stay matched with the dataset.
        iDeleteWithUndo.getAdapter().notifyItemRemoved(item);
        iDeleteWithUndo.itemsRemovedNotYetDeleted();
        setUndoVisibility(true);

        // On AsyncTask, cancel(true) interrupts the sleep, and a cancelled task skips
        // onPostExecute, so the earlier timer never commits.
        if(deleteTask != null)
            deleteTask.cancel(true);
        deleteTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                try {
                    // Five seconds is the undo window; an interrupt just ends the wait early.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                executeQueue();
            }
        };
        deleteTask.execute();
    }

    /**
     * Also called directly by the host to commit without waiting; the pending list is not cleared
     * here.
     */
    public void executeQueue() {
        iDeleteWithUndo.executeDeleteQueue(itemsToDelete);
        this.deleting = false;
        setUndoVisibility(false);
    }

    public boolean isDeleting() {
        return this.deleting;
    }

    @Override
    public void onClick(View v) {
        this.undoClicked();
    }

    /**
     * Dropping the list makes the next removal start a fresh one.
     */
    public void resetItemsToDelete() {
        this.itemsToDelete = null;
    }

    public void setListener(UndoFinishListener listener) {
        this.listener = listener;
    }

    public void undoClicked() {
        if(deleteTask != null)
            deleteTask.cancel(true);
        // Clearing the list after handing it back keeps a later commit or undo from reusing the
        // same items.
        if(itemsToDelete != null) {
            iDeleteWithUndo.addUndoItems(itemsToDelete);
            itemsToDelete = null;
        }
        setUndoVisibility(false);
        if(listener != null)
            listener.finished();
        this.deleting = false;
    }








    /**
     * The host provides the backing list and adapter and does the real deletion or re-insertion.
     */
    public interface IDeleteWithUndo {
        RecyclerView.Adapter<?> getAdapter();
        List<?> getDataset();
        void itemsRemovedNotYetDeleted();
        void executeDeleteQueue(List<Object> itemsToDelete);
        void addUndoItems(List<Object> itemsToDelete);
    }

    public interface UndoFinishListener {
        void finished();
    }
}
