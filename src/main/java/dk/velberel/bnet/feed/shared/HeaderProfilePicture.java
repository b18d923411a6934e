/*
 * Shows avatars for the children a feed item is addressed to, looked up from the shared Profile by
 * the item's recipient ids. One child uses only the first picture and two children fill both.
 * Three or more show the first child, with a "+N" count over a cleared second picture.
 */
package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.List;

public class HeaderProfilePicture  extends RelativeLayout {

	private RoundedNetworkImageView one;
	private RoundedNetworkImageView two;
	private TextView overlay;

	/**
	 * Binds the child views here as well, since onFinishInflate is called for views inflated from
	 * XML.
	 */
	public HeaderProfilePicture(Context context) {
		super(context);
		View.inflate(context, R.layout.feed_shared_profile_picture, this);
		this.one = findViewById(R.id.feed_profile_picture_one);
		this.two = findViewById(R.id.feed_profile_picture_two);
		this.overlay = findViewById(R.id.feed_profile_picture_overlay);
	}

	public HeaderProfilePicture(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.feed_shared_profile_picture, this);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		this.one = findViewById(R.id.feed_profile_picture_one);
		this.two = findViewById(R.id.feed_profile_picture_two);
		this.overlay = findViewById(R.id.feed_profile_picture_overlay);
	}

	private void initPictures(FeedItem item) {

		// The result is read with size(), so it must not be null. An empty list leaves both
		// pictures and the overlay as they were.
		List<Child> children = Profile.getInstance().getChildListById(item.recipientUserIds);

		if (children.size() > 0) {
			one.setInitials(children.get(0).getInitials());
			one.setImageUrl(children.get(0).profileImageUrl, VolleySingleton.getInstance().getImageLoader());

			if (children.size() == 1) {
				two.setVisibility(View.GONE);
				overlay.setVisibility(View.GONE);
			} else if (children.size() == 2) {
				two.setInitials(children.get(1).getInitials());
				two.setImageUrl(children.get(1).profileImageUrl, VolleySingleton.getInstance().getImageLoader());
				two.setVisibility(View.VISIBLE);
				overlay.setVisibility(View.GONE);
			} else {
				// The second slot becomes a plain backdrop for the overlay count; for example, 5
				// children give "+3".
				two.setImageDrawable(null);
				two.setBackground(null);
				two.setVisibility(View.VISIBLE);
				overlay.setVisibility(View.VISIBLE);
				overlay.setText(new StringBuilder("+").append((children.size() - 2)).toString());

				NBStyle.textView(overlay, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_colored_backgroound);
			}
		}
	}

	/**
	 * Entry point used by HeaderContentView when a header shows pictures; it rebinds on each call.
	 */
	public void init(FeedItem item) {
		initPictures(item);
	}
}
