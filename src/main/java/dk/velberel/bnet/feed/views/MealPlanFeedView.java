package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.shared.HeaderContentView;

/**
 * Meal plan row: the plan's title with today's meals as the teaser. The whole week is shown in the
 * details screen.
 */
public class MealPlanFeedView extends FeedView
{
	private final HeaderContentView hcv;
	private final Context mContext;

	public MealPlanFeedView(View itemView, Context context)
	{
		super(itemView);

		mContext = context;

		hcv = (HeaderContentView) itemView.findViewById(R.id.feed_row_mealplan_contentheader);
	}

	@Override
	public void init(FeedItem item)
	{
		// The cast requires this holder to be bound only to MealPlanFeedItem; any other item
		// throws ClassCastException.
		MealPlanFeedItem mealPlan = (MealPlanFeedItem) item;

		// Today's meals replace the teaser; a day without meals keeps the teaser that came with
		// the item.
		String todaysTeaser = mealPlan.getTodaysTeaser(mContext);
		if (!TextUtils.isEmpty(todaysTeaser))
		{
			// This writes into the item itself, so the teaser it came with is replaced, not only
			// the text shown.
			mealPlan.setTeaser(todaysTeaser);
		}

		hcv.init(mealPlan, true);
	}
}
