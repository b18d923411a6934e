package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.HeaderContentView;

/**
 * Album row: header and a collage of the album's photos and videos. The row itself opens nothing;
 * tapping a picture opens the gallery or the player.
 */
public class MediaAlbumFeedView extends FeedView
{
	private final HeaderContentView hcv;
	private final CollageView collage;

	public MediaAlbumFeedView(View itemView, Context context)
	{
		super(itemView);

		hcv = (HeaderContentView) itemView.findViewById(R.id.feed_row_mediaalbum_contentheader);
		collage = (CollageView) itemView.findViewById(R.id.feed_row_mediaalbum_collage);
	}

	@Override
	public void init(FeedItem item)
	{
		hcv.init(item, true);

		// Made visible on every bind, so a recycled row shows the collage again whatever the
		// previous item left.
		collage.setVisibility(View.VISIBLE);
		collage.initCollage(item.getMediaItems());
	}
}
