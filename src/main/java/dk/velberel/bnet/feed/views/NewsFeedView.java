package dk.velberel.bnet.feed.views;

import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

/**
 * News row: header with title, date and teaser, and the news pictures below.
 */
public class NewsFeedView extends FeedView
{
	private final HeaderContentView hcv;
	private final CollageView collage;

	public NewsFeedView(View itemView)
	{
		super(itemView);

		// The views are looked up once per holder. The casts require the news row layout to
		// contain these ids with these view types.
		hcv = (HeaderContentView) itemView.findViewById(R.id.feed_row_news_contentheader);
		collage = (CollageView) itemView.findViewById(R.id.feed_row_news_collage);
	}

	@Override
	public void init(FeedItem item)
	{
		hcv.init(item, true);

		// initCollage hides an empty collage but never shows it again, so a recycled row is made
		// visible first.
		collage.setVisibility(View.VISIBLE);
		collage.initCollage(item.getMediaItems());
	}
}
