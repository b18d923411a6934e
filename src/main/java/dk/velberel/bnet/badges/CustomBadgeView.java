/*
 * Badge view that inflates its layout into itself and shows text in one inner TextView. Both
 * constructors inflate and then look up that TextView, so setText works once either has run.
 */
package dk.velberel.bnet.badges;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dk.velberel.bnet.R;

public class CustomBadgeView extends LinearLayout {

	private TextView mBadgeTextView;

	public CustomBadgeView(Context context) {
		super(context);
		View.inflate(context, R.layout.badge_layout, this);
		initViews();
	}

	private void initViews() {
		// Must run after inflation, since this id exists only in the inflated layout.
		mBadgeTextView = findViewById(R.id.messages_badge);
	}

	public void setText(String text) {
		mBadgeTextView.setText(text);
	}

	public CustomBadgeView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.badge_layout, this);
		initViews();
	}
}
