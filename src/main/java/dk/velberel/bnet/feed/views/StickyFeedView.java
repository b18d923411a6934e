/*
 * Binds a sticky feed item to a row with a title, one or two detail lines and a network-loaded
 * image; the item itself supplies the text and the image. The constructor records the details
 * view's layout margins once. init zeroes them when a second detail line is shown and puts them
 * back when it is not. The item is kept so getFragment can delegate to it after init.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.NBStyle;

public class StickyFeedView extends FeedView
{
	private final TextView text;
	private final TextView details;
	private final TextView detailsSecond;
	private final NetworkImageView image;
	private final Context mContext;
	private final int detailsMarginLeft, detailsMarginTop, detailsMarginRight, detailsMarginBottom;
	private StickyFeedItem sfi;

	public StickyFeedView(View itemView, Context context)
	{
		super(itemView);

		mContext = context;

		this.text = (TextView) itemView.findViewById(R.id.feed_row_sticky_text);
		this.details = (TextView) itemView.findViewById(R.id.feed_row_sticky_details);
		this.detailsSecond = (TextView) itemView.findViewById(R.id.feed_row_sticky_details_second);
		this.image = (NetworkImageView) itemView.findViewById(R.id.feed_row_sticky_image);

		// Read before any bind changes them. These are the layout's own margins and the only
		// source for restoring them.
		ViewGroup.MarginLayoutParams detailsLp = (ViewGroup.MarginLayoutParams) details.getLayoutParams();
		detailsMarginLeft = detailsLp.leftMargin;
		detailsMarginTop = detailsLp.topMargin;
		detailsMarginRight = detailsLp.rightMargin;
		detailsMarginBottom = detailsLp.bottomMargin;

		// set the text style
		NBStyle.textView(text, NBStyle.Weight.light,
				NBStyle.Size.text_title_medium,
				NBStyle.Color.text_on_light_background);

		NBStyle.textView(details, NBStyle.Weight.light,
				NBStyle.Size.text_medium,
				NBStyle.Color.text_less_important);

		NBStyle.textView(detailsSecond, NBStyle.Weight.light,
				NBStyle.Size.text_medium,
				NBStyle.Color.text_less_important);

	}

	public Fragment getFragment(Context context)
	{
		// sfi is null until init has run.
		return sfi.getFragment(context);
	}

	@Override
	public void init(FeedItem item)
	{
		sfi = (StickyFeedItem) item;

		text.setText(sfi.getStickyString(mContext));
		details.setText(sfi.getDetails(mContext));

		if (!ViewUtils.isNullOrEmpty(sfi.getDetailsSecond(mContext)))
		{
			detailsSecond.setVisibility(View.VISIBLE);
			detailsSecond.setText(sfi.getDetailsSecond(mContext));

			// Remove the margins of the details text
			ViewGroup.MarginLayoutParams lp = (RelativeLayout.LayoutParams) details.getLayoutParams();
			// Zeroed margins stay on the shared layout params until a later bind without a second
			// line restores them.
			lp.setMargins(0, 0, 0, 0);

			details.setLayoutParams(lp);

		}
		else
		{
			detailsSecond.setVisibility(View.GONE);
			// Clearing the text as well as hiding it keeps stale text from a previous item off the
			// view.
			detailsSecond.setText(null);

			// Restore the original margins of the details text
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) details.getLayoutParams();
			lp.setMargins(detailsMarginLeft, detailsMarginTop, detailsMarginRight, detailsMarginBottom);
			details.setLayoutParams(lp);
		}

		sfi.loadImageResource(image, mContext);

	}
}
