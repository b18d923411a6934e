package dk.velberel.bnet.feed.views;

import dk.velberel.bnet.models.profile.Child;

/**
 * Clicks in the children pager of the feed header.
 */
public interface OnChildPagerItemClickListener
{
	/**
	 * The "add profile picture" button on a child's picture was tapped.
	 */
	void onCreatedProfileImage(Child child);

	/**
	 * A child's picture on the summary page was tapped; position is that child's own page.
	 */
	void selectPage(Child child, int position);
}
