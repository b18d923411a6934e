/*
 * Fills a diary row on each bind: the header gets the whole item, and the collage is shown with
 * the item's media items. Both views are looked up once, in the constructor.
 */
package dk.velberel.bnet.feed.views;

import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

/**
 * Diary row: header with title, date and teaser, and the diary pictures below.
 */
public class DiaryFeedView extends FeedView
{
	private final HeaderContentView hcv;
	private final CollageView collage;

	public DiaryFeedView(View itemView)
	{
		super(itemView);

		hcv = (HeaderContentView) itemView.findViewById(R.id.feed_row_diary_contentheader);
		collage = (CollageView) itemView.findViewById(R.id.feed_row_diary_collage);
	}

	@Override
	public void init(FeedItem item)
	{
		hcv.init(item, true);

		// Reset on each bind, because a recycled holder keeps whatever visibility an earlier item
		// left on the collage.
		collage.setVisibility(View.VISIBLE);
		collage.initCollage(item.getMediaItems());
	}
}
