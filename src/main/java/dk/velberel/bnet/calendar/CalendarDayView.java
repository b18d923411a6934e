/*
 * Shows one calendar day as a weekday letter above a two-digit day number, with a dot view and
 * absence icon exposed for callers to toggle. The constructor inflates the layout and styles both
 * texts; setDate then stores the date and fills the texts using the context's locale.
 */
package dk.velberel.bnet.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarDayView extends LinearLayout {
	private final Context mContext;
	private Date dateContent;
	private TextView txtDay;
	private TextView txtDate;
	/**
	 * Public so callers can show or hide the dot and the absence icon directly.
	 */
	public View dotView;
	public ImageView imgAbsence;

	public CalendarDayView(Context context) {
		super(context);
		mContext = context;
		View.inflate(context, R.layout.feed_meta_day_item, this);
		initFields();
	}

	private void initFields() {
		txtDay = findViewById(R.id.feed_meta_day_letter);
		txtDate = findViewById(R.id.feed_meta_day_number);
		dotView = findViewById(R.id.feed_meta_day_dotholder);
		imgAbsence = findViewById(R.id.feed_meta_day_absence_icon_holder);

		NBStyle.textView(txtDay, NBStyle.Weight.light, NBStyle.Size.text_very_small, NBStyle.Color.text_on_light_background);
		NBStyle.textView(txtDate, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
	}

	public Date getDate() {
		return dateContent;
	}


	public void setDate(Date date) {
		dateContent = date;
		SimpleDateFormat sdf = new SimpleDateFormat("E", mContext.getResources().getConfiguration().locale);
		// Formats the short weekday name and keeps its first character upper-cased, for example a
		// Monday in an English locale gives "Mon" and then "M".
		txtDay.setText(sdf.format(date).substring(0, 1).toUpperCase());

		sdf = new SimpleDateFormat("dd", mContext.getResources().getConfiguration().locale);
		// The "dd" pattern pads to two digits, so the 5th of a month shows as 05.
		txtDate.setText(sdf.format(date));
	}

	/**
	 * The number's background can be set by resource id or by drawable; each call replaces
	 * whatever background was set before.
	 */
	public void setNumberBackground(int resource) {
		txtDate.setBackgroundResource(resource);
	}
	public void setNumberTextColor(int color){
		txtDate.setTextColor(color);
	}
	public void setNumberBackground(Drawable drawable){
		txtDate.setBackground(drawable);
	}

}
