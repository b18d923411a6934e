package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.FeedMetaPagerAdapter;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.MetaFeedItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.utils.ViewUtils;

/**
 * The header on top of the feed: a pager with the children's pictures and status icons. With
 * several children page 0 shows all of them and filters nothing; paging to a child filters the
 * feed to that child.
 */
public class MetaFeedView extends FeedView implements OnChildPagerItemClickListener
{
	private final ViewPager pager;
	private final LinearLayout dotHolder;
	private final Context mContext;
	private final onFilterSwitch filterSwitch;
	private FeedMetaPagerAdapter adapter;
	/**
	 * Page last selected. It is kept across rebinds, so init redraws the dots for the page the
	 * user is on and onPageSelected knows the page that was left.
	 */
	private int currentPage = 0;

	/**
	 * Told when the header selects another child, and when a child's camera button is tapped.
	 */
	public interface onFilterSwitch
	{
		/**
		 * child is null for the summary page; currentPage is the page left, cacheIndex the page
		 * chosen.
		 */
		void filterSwitch(Child child, int currentPage, int cacheIndex);

		void cameraButtonPressed(Child child);
	}

	public MetaFeedView(View itemView, Context context, onFilterSwitch filterSwitch)
	{
		super(itemView);

		mContext = context;
		this.filterSwitch = filterSwitch;

		pager = (ViewPager) itemView.findViewById(R.id.feed_row_meta_pager);
		dotHolder = (LinearLayout) itemView.findViewById(R.id.feed_row_meta_dotholder);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// adapter is assigned before setAdapter in init, so it is set by the time a page
				// can be selected.
				ViewUtils.changeDot(adapter.getCount(), dotHolder, position, true);
				int previousPage = currentPage;
				currentPage = position;
				// Reselecting the page already shown does not filter the feed again.
				if (filterSwitch != null && previousPage != position)
				{
					filterSwitch.filterSwitch(adapter.getItemAtPosition(position), previousPage, position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	/**
	 * Fetches the status of every child again and updates the icons.
	 */
	public void checkStatus()
	{
		if (adapter != null)
		{
			adapter.checkStatus(mContext);
		}
	}

	@Override
	public void init(FeedItem item)
	{
		MetaFeedItem meta = (MetaFeedItem) item;

		// The pager is built once; a rebind of the same header keeps the page the user is on.
		if (adapter == null)
		{
			// meta.children is read only here, the first time; later binds do not change the
			// children in the pager.
			adapter = new FeedMetaPagerAdapter(mContext, meta.children);
			adapter.setPageClickListner(this);
			pager.setAdapter(adapter);
		}
		ViewUtils.changeDot(adapter.getCount(), dotHolder, currentPage, true);
	}

	@Override
	public void onCreatedProfileImage(Child child)
	{
		if (filterSwitch != null)
		{
			filterSwitch.cameraButtonPressed(child);
		}
	}

	@Override
	public void selectPage(Child child, int position)
	{
		// This only moves the pager. The filtering happens in onPageSelected, which the move
		// triggers.
		pager.setCurrentItem(position, true);
	}
}
