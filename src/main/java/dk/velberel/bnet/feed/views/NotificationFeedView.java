/*
 * Binds a playdate notification feed item to a row's two text views. init picks one of three
 * localized message templates from the item's Host and HasAnswered flags and fills it with
 * children's first names. It then writes the start date with either the end time or the full end
 * date below. The item is kept so getFragment can delegate to it, so init must run before
 * getFragment.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.NotificationFeedItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationFeedView extends FeedView
{
	private final TextView text;
	private final TextView details;
	private final Context mContext;
	private NotificationFeedItem nfi;

	public NotificationFeedView(View itemView, Context context)
	{
		super(itemView);

		mContext = context;

		this.text = (TextView) itemView.findViewById(R.id.feed_row_sticky_text);
		this.details = (TextView) itemView.findViewById(R.id.feed_row_sticky_details);
	}

	private String capitalize(String line)
	{
		// Upper-cases only the first character, e.g. "mandag 3. juni ..." becomes "Mandag 3. juni
		// ...", since SimpleDateFormat writes day names in lower case in locales such as Danish.
		return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}

	private boolean checkIfSameDay(Date startDate, Date endDate)
	{
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(startDate);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(endDate);

		// Both Calendars use the default time zone and locale, so two dates count as the same day
		// when their year and day-of-year match there.
		return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
	}

	private String getFirstName(String name)
	{
		// Splits on single spaces and keeps the first token, e.g. "Anna Marie Hansen" gives
		// "Anna".
		String[] splitString = name.split(" ");
		String firstName = splitString[0];
		return firstName;
	}

	private String getPlurilizedFirstName(String name)
	{
		name = getFirstName(name);
		String lastChar = name.isEmpty() ? "" : name.substring(name.length() - 1);

		// Builds the possessive form: a name ending in s or S gets an apostrophe ("Jonas" becomes
		// "Jonas'"), any other name gets an s ("Emma" becomes "Emmas"), and an empty name becomes
		// "s".
		if (lastChar.equalsIgnoreCase("s"))
		{
			name += "'";
		}
		else
		{
			name += "s";
		}

		return name;
	}

	public Fragment getFragment()
	{
		return nfi.getFragment();
	}

	@Override
	public void init(FeedItem item)
	{
		nfi = (NotificationFeedItem) item;

		String textString;

		String invitee;
		String invitedChild;

		// A guest with an answer gets the reminder with the invitee's possessive name, and a guest
		// without an answer gets the missing-answer prompt. The host gets the hosting reminder,
		// which names only the host child.
		if (!nfi.Host)
		{
			if (nfi.HasAnswered)
			{
				invitee = getPlurilizedFirstName(nfi.InviteeChildName);
				invitedChild = getFirstName(nfi.HostChildName);
				textString = String.format(mContext.getString(R.string.feed_notification_child_has_playdate_reminder), invitee, invitedChild);
			}
			else
			{
				invitee = getFirstName(nfi.HostChildName);
				invitedChild = getFirstName(nfi.InviteeChildName);
				textString = String.format(mContext.getString(R.string.feed_notification_child_missing_playdate_invitation_answer), invitee, invitedChild);
			}
		}
		else
		{
			invitedChild = getFirstName(nfi.HostChildName);
			textString = String.format(mContext.getString(R.string.feed_notification_child_hosting_playdate_reminder), invitedChild);
		}


		text.setText(textString);

		DateFormat dayDate = new SimpleDateFormat("EEEE d. MMMM HH:mm");
		DateFormat timeFormat = new SimpleDateFormat("HH:mm");

		// Same day: only the end time is shown; otherwise the full end date
		String dateString;

		if (checkIfSameDay(nfi.DateFrom, nfi.DateTo))
		{
			dateString = dayDate.format(nfi.DateFrom) + " " + mContext.getString(R.string.feed_notification_details_time) + " " + timeFormat.format(nfi.DateTo);
		}
		else
		{
			dateString = dayDate.format(nfi.DateFrom) + " " + mContext.getString(R.string.feed_notification_details_time) + " " + dayDate.format(nfi.DateTo);
		}

		details.setText(capitalize(dateString));
	}
}
