package dk.velberel.bnet.feed.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.feed.model.FeedItem;

/**
 * Row holder of the feed list. Each subclass looks up the views of its own row layout once and
 * fills them from an item in init, which runs on every bind.
 */
public abstract class FeedView extends RecyclerView.ViewHolder
{
	public FeedView(View itemView)
	{
		super(itemView);
	}

	/**
	 * Runs on every bind, also for a recycled holder, so it must set every view the row shows.
	 */
	public abstract void init(FeedItem item);
}
