/*
 * Supplies a pager of round child avatars. There is either one page per child, or, when
 * hasAllChildItem is set and there is more than one child, an extra first page showing all
 * children side by side, followed by one page per child. instantiateItem picks one of two builders
 * by that flag. Each builder inflates a container, fills it through setupRoundedImageView, adds it
 * to the ViewPager and returns that same view, which isViewFromObject and destroyItem rely on.
 * getItemPosition maps a child to its page index under the same layout.
 */
package dk.velberel.bnet.area.attendance.old.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Converter;

import java.util.List;

public class PickupChildPager extends PagerAdapter {

	/**
	 * Page count in combined mode: one child gives 1, and n children give n + 1 (the combined page
	 * plus each child). An empty list also gives 1.
	 */
	private final int count;
	private final List<Child> childList;
	private final boolean hasAllChildItem;
	private Context context;
	/**
	 * Available width in pixels for the combined page; 0 means the display width is used instead.
	 */
	private int showWidth;

	public PickupChildPager(Context context, List<Child> childList, boolean hasAllChildItem, int width) {
		this.count = childList.size() == 1 ? 1 : childList.size() + 1;
		this.childList = childList;
		this.context = context;
		this.hasAllChildItem = hasAllChildItem;
		showWidth = width;
	}

	/**
	 * With no children, the inflated container is returned empty and is not added to the pager.
	 */
	private View handleWithAllChildItem(View root, int position) {
		LayoutInflater inflater = (LayoutInflater)root.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.feed_meta_image_container, null);

		if (childList.size() == 0)
			return view;

		LinearLayout imageContainer = (LinearLayout)view.findViewById(R.id.feed_meta_image_container);
		imageContainer.removeAllViews();
		if (position == 0 && count != 1) {
			int size = childList.size();
			for (int i = 0; i < size; i++) {
				View imageItem = inflater.inflate(R.layout.feed_meta_image_layout, null);
				imageItem.findViewById(R.id.feed_meta_icon).setVisibility(View.GONE);
				Child child = childList.get(i);
				RoundedNetworkImageView pagerImageView = (RoundedNetworkImageView)imageItem.findViewById(R.id.pagerImageView);
				Point size1 = new Point();
				if (showWidth != 0)
					size1 = new Point(showWidth, 0);
				else
					((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size1);

				// Avatars are shrunk only when the estimated row, 180 dp per child (160 dp image
				// plus 20 dp margin), is wider than the available width. The 5 dp side margins are
				// set in every case.
				int itemMargins = Converter.dpToPx(context, 20);
				int totalMargin = itemMargins * childList.size();
				int singleWidth = Converter.dpToPx(context, 160);
				int width = singleWidth * childList.size() + totalMargin;
				LinearLayout.LayoutParams layoutParams;
				if (imageItem.getLayoutParams() != null) {
					layoutParams = (LinearLayout.LayoutParams)imageItem.getLayoutParams();
				} else {
					layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				int margin = Converter.dpToPx(context, 5);
				layoutParams.setMargins(margin, 0, margin, 0);
				if (width > size1.x) {
					// Suppose 5 dp were 10 px, the width were 1000 px and there were three
					// children. The row would be 1080 px, so each avatar becomes square at (1000 -
					// 20 * 3) / 3 = 313 px.
					int widthAndHeight = (size1.x - (margin * 2) * childList.size()) / childList.size();
					layoutParams.width = widthAndHeight;
					layoutParams.height = widthAndHeight;
				}
				imageItem.setLayoutParams(layoutParams);

				setupRoundedImageView(pagerImageView, child.profileImageUrl, child.getInitials());

				imageContainer.addView(imageItem);
			}
			((ViewPager)root).addView(view, 0);

			for (int i = 0; i < imageContainer.getChildCount(); i++) {
				View child = imageContainer.getChildAt(i);
				RoundedNetworkImageView pagerImageView = (RoundedNetworkImageView)child.findViewById(R.id.pagerImageView);
				if (pagerImageView == null)
					continue;
				// Here the URL comes from childList by index, matching the order the images were added.
				pagerImageView.setImageUrl(childList.get(i).profileImageUrl, VolleySingleton.getInstance().getImageLoader());
			}
		} else {
			View imageItem = inflater.inflate(R.layout.feed_meta_image_layout, null);
			imageItem.findViewById(R.id.feed_meta_icon).setVisibility(View.GONE);
			// A single child has only page 0. Otherwise page p shows child p - 1, because page 0
			// is the combined one.
			Child child = childList.get(count == 1 ? 0 : position - 1);
			RoundedNetworkImageView pagerImageView = (RoundedNetworkImageView)imageItem.findViewById(R.id.pagerImageView);
			setupRoundedImageView(pagerImageView, child.profileImageUrl, child.getInitials());

			imageContainer.addView(imageItem);
			((ViewPager)root).addView(view, 0);
			pagerImageView.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());
		}

		return view;
	}

	/**
	 * One page per child at the same index, with no combined page and no width adjustment.
	 */
	private View handleWithOutAllChildItem(View root, int position) {
		LayoutInflater inflater = (LayoutInflater)root.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.feed_meta_image_container, null);

		if (childList.size() == 0)
			return view;

		LinearLayout imageContainer = (LinearLayout)view.findViewById(R.id.feed_meta_image_container);
		imageContainer.removeAllViews();
		View imageItem = inflater.inflate(R.layout.feed_meta_image_layout, null);
		imageItem.findViewById(R.id.feed_meta_icon).setVisibility(View.GONE);
		Child child = childList.get(position);
		RoundedNetworkImageView pagerImageView = (RoundedNetworkImageView)imageItem.findViewById(R.id.pagerImageView);
		setupRoundedImageView(pagerImageView, child.profileImageUrl, child.getInitials());

		imageContainer.addView(imageItem);
		((ViewPager)root).addView(view, 0);

		return view;
	}

	/**
	 * Shared styling: a 5 dp white border, an image loaded through the shared Volley image loader,
	 * and the child's initials.
	 */
	private void setupRoundedImageView(RoundedNetworkImageView imageView, String url, String initials) {
		imageView.setBorderWidth(Converter.dpToPx(context, 5));
		imageView.setBorderColor(Color.WHITE);
		imageView.setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
		imageView.setInitials(initials);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public int getCount() {
		// With hasAllChildItem set the page count follows count, so one child gives a single page.
		return hasAllChildItem ? count : childList.size();
	}

	public int getItemPosition(Child child) {
		int i = childList.indexOf(child);
		// Unknown children map to page 0. The index is shifted by one for the combined page.
		return i >= 0 ? (hasAllChildItem && count != 1 ? i + 1 : i) : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		return hasAllChildItem ? handleWithAllChildItem(container, position) : handleWithOutAllChildItem(container, position);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
