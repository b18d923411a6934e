package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

/**
 * Activity row: header with the activity's time, its pictures, and the part with deadline, free
 * spots, who attends and the button to answer.
 */
public class ActivityFeedView extends FeedView
{
	private final HeaderContentView hcv;
	private final CollageView collage;
	private final SubActivityView subActivityView;

	public ActivityFeedView(View itemView, Context context)
	{
		super(itemView);

		hcv = (HeaderContentView) itemView.findViewById(R.id.feed_row_activity_contentheader);
		collage = (CollageView) itemView.findViewById(R.id.feed_row_activity_collage);
		subActivityView = (SubActivityView) itemView.findViewById(R.id.feed_row_activity_sub_view);
	}

	/**
	 * Runs on every bind of a recycled row, so each part is set up again from item.
	 */
	@Override
	public void init(FeedItem item)
	{
		hcv.init(item, true);

		// Set on every bind because a recycled view keeps whatever visibility it was last given.
		collage.setVisibility(View.VISIBLE);
		collage.initCollage(item.getMediaItems());

		subActivityView.initData(item);
	}
}
