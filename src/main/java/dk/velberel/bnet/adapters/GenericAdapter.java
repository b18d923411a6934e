/*
 * Keeps its own copy of the item list, made at construction and on each updateData. RecyclerView's
 * create and bind calls are routed to setViewHolder and to onBindData, which receives the item at
 * the bound position. A null list becomes an empty one, so getItemCount returns 0 instead of
 * failing.
 */
package dk.velberel.bnet.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items; subclasses create the view holders and bind an
 * item to one.
 */
public abstract class GenericAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    private List<T> items;

    public GenericAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<T>();
    }

    public abstract RecyclerView.ViewHolder setViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindData(RecyclerView.ViewHolder holder, T item, int position);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return setViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindData(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        // Returns the adapter's own list, not a copy; changes made through it show on the next
        // bind, but RecyclerView is not notified of them.
        return items;
    }

    /**
     * Shows the given items instead of the current ones.
     */
    public void updateData(List<T> newItems) {
        items = newItems != null ? new ArrayList<>(newItems) : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * Removes the item from the list only. The caller must notify RecyclerView, for example with
     * notifyItemRemoved, so that rows and positions stay in step.
     */
    public void removeItem(int position) {
        items.remove(position);
    }
}
