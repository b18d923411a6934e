package dk.velberel.bnet.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder for one view that binds itself.
 */
public class GenericViewHolder extends RecyclerView.ViewHolder {
    private final View mainView;

    /**
     * The view passed in is both the holder's itemView and the one getMainView returns.
     */
    public GenericViewHolder(View mainView) {
        super(mainView);
        this.mainView = mainView;
    }

    public View getMainView() {
        return mainView;
    }
}
