package dk.velberel.bnet.calendar.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.models.CalendarItemType;

public class BaseFilterButton extends LinearLayout {

	private TextView textView;

	private ImageView imageView;

	private LinearLayout overlay;

	private String mText;

	public CalendarItemType type;

	private Drawable mRes;

	private boolean toggled;


	/**
	 *  The BaseFilterButton class hold the reference of a the switch button corresponding to a key type, and its state
	 */
	public BaseFilterButton(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		handleAttributes(context, attrs);

		// Attributes are read before inflating so mText and mRes are set when setupFilterButton
		// copies them into the child views.
		View.inflate(context, R.layout.filter_button, this);

		setupFilterButton(context);

		// Buttons start toggled on, so the overlay is never hidden here; the first click is what
		// shows it.
		this.toggled = true;
	}


	private void handleAttributes(Context context, AttributeSet attrs) {

		// Obtain a TypedArray with the custom style attributes
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BaseFilterButton, 0, 0);

		try {
			// Index 1 holds the text, index 0 the image
			mText = ta.getString(1);
			mRes = ta.getDrawable(0);

		} finally {
			ta.recycle();
		}

	}


	private void handleToggleGrapichs() {

		if (overlay != null) {
			// The overlay marks the untoggled state: hidden while toggled, visible after the
			// button is switched off.
			overlay.setVisibility(this.toggled ? View.GONE : View.VISIBLE);
		}

	}


	/**
	 *  The setupFilterButton method initializes the class variables with the right values
	 */
	private void setupFilterButton(Context context) {

		textView = findViewById(R.id.filter_button_text);
		imageView = findViewById(R.id.filter_button_image);
		overlay = findViewById(R.id.filter_button_overlay);

		// Set image and text
		textView.setText(mText);
		imageView.setImageDrawable(mRes);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the state locally only; nothing outside this view is notified,
				// so callers must poll isToggled.
				toggled = !toggled;
				handleToggleGrapichs();
			}
		});

	}

	public boolean isToggled() {
		return this.toggled;
	}


	public void setToggle(boolean active) {
		this.toggled = active;
		handleToggleGrapichs();
	}

}
