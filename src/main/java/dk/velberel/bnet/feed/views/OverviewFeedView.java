/*
 * Binds an overview feed item. The header gets a title built from the locale-pluralized display
 * name and an "updated at" time. The container gets one row view for the newest sub-entry, plus a
 * show-more link when there are more. Every bind clears the container first, so binding the same
 * view again replaces the row instead of adding to it.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.shared.HeaderContentView;
import dk.velberel.bnet.utils.NBToolbox.StringUtil;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OverviewFeedView extends FeedView
{
	private final LinearLayout container;
	private final TextView showMore;
	private final HeaderContentView hcv;
	private final Context mContext;

	public OverviewFeedView(View itemView, Context context)
	{
		super(itemView);

		mContext = context;

		hcv = (HeaderContentView) itemView.findViewById(R.id.feed_row_overview_contentheader);
		container = (LinearLayout) itemView.findViewById(R.id.feed_row_overview_container);
		showMore = (TextView) itemView.findViewById(R.id.feed_row_overview_show_more);
	}

	@Override
	public void init(FeedItem item)
	{
		OverviewFeedItem ofi = (OverviewFeedItem) item;

		String pluralizedTitle = "";
		String ofiTitle = ofi.getDisplayName();

		String language = mContext.getResources().getConfiguration().locale.getLanguage();
		if (ofiTitle != null && !ofiTitle.isEmpty())
		{
			pluralizedTitle = StringUtil.getPlurilizedName(ofiTitle, language);
		}

		// The title is set on the item before hcv.init reads it. An empty or null display name
		// fills the placeholder with an empty string.
		item.setTitle(String.format(mContext.getResources().getString(R.string.feed_overview_title_day), pluralizedTitle));
		hcv.init(item, true);
		
		DateFormat df = new SimpleDateFormat("HH:mm");
		// The time shown is the clock time at binding, not a time taken from the item.
		String dateString = String.format(mContext.getResources().getString(R.string.feed_overview_updated_at), df.format(new Date()));
		hcv.setDate(dateString);

		container.removeAllViews();



		// only the latest entry is shown
		if ( ofi.getItems() != null && ofi.getItems().size() > 0 )
		{
			OverviewRowView orv = new OverviewRowView(mContext);
			// The last list element is treated as the latest: with three items only index 2 is
			// rendered and showMore is made visible.
			orv.init((OverviewSubType) ofi.getItems().get(ofi.getItems().size() - 1), ofiTitle);
			container.addView(orv);
		}

		// set the text style
		showMore.setVisibility( (ofi.getItems() != null && ofi.getItems().size() > 1 ? View.VISIBLE : View.GONE));
		NBStyle.textView(showMore, NBStyle.Weight.light,
				NBStyle.Size.button_text_normal,
				NBStyle.Color.text_link);

	}
}
