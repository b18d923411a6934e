/*
 * Binds a conference entry of the feed to its row. init fills the shared header, lists the slots
 * returned by getMyTimeSlots through getBookedText, and shows a button that opens
 * ConferenceActivity. Every branch of init sets the visibility of both the booked text and the
 * button, so a recycled row never keeps the state of the previous conference.
 */
package dk.velberel.bnet.feed.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.ConferenceActivity;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.Timeslot;
import dk.velberel.bnet.feed.shared.HeaderContentView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Conference row: header, the slots already booked for the user's children, and a button that
 * opens the booking screen while the conference has slots left in the future.
 */
public class ConferenceFeedView extends FeedView
{
	private final HeaderContentView hcv;
	private final TextView booked;
	private final Button book;
	/**
	 * Must be an Activity, because the booking button casts it to start ConferenceActivity for a
	 * result.
	 */
	private final Context mContext;

	public ConferenceFeedView(View itemView, Context context)
	{
		super(itemView);

		mContext = context;

		hcv = (HeaderContentView) itemView.findViewById(R.id.feed_row_conference_contentheader);
		booked = (TextView) itemView.findViewById(R.id.feed_row_conference_booked);
		book = (Button) itemView.findViewById(R.id.feed_row_conference_book);

		NBStyle.textView(booked, NBStyle.Weight.light, NBStyle.Size.feed_text_block, NBStyle.Color.text_less_important);
		NBStyle.button(book, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_link);
	}

	/**
	 * One line per booked slot, e.g. "Anna: 12. March 14:00 - 14:20".
	 */
	private String getBookedText(List<Timeslot> slots)
	{
		// Both formatters use the device's default locale, so month names follow the phone
		// language; the start shows day, month and time, the end only the time.
		SimpleDateFormat startFormat = new SimpleDateFormat("d. MMMM HH:mm");
		SimpleDateFormat endFormat = new SimpleDateFormat("HH:mm");
		StringBuilder text = new StringBuilder();
		for (Timeslot slot : slots)
		{
			Child child = Profile.getInstance().getChildById(slot.ChildId);
			// A slot whose child is not in the profile still gets a line, just with an empty name.
			String name = child != null ? child.getDisplayName() : "";
			// The newline goes before every line but the first, so there is no trailing break; two
			// slots give exactly two lines.
			if (text.length() > 0)
			{
				text.append("\n");
			}
			text.append(String.format(mContext.getString(R.string.feed_conference_booked_slot), name, startFormat.format(slot.SlotStart), endFormat.format(slot.SlotEnd)));
		}
		return text.toString();
	}

	@Override
	public void init(FeedItem item)
	{
		final ConferenceFeedItem conference = (ConferenceFeedItem) item;

		hcv.init(item, true);

		// Without a slot list there is nothing booked or bookable, so both parts are hidden before
		// returning.
		if (conference.Timeslots == null)
		{
			booked.setVisibility(View.GONE);
			book.setVisibility(View.GONE);
			return;
		}

		List<Timeslot> mySlots = conference.getMyTimeSlots();
		if (mySlots.isEmpty())
		{
			booked.setVisibility(View.GONE);
		}
		else
		{
			booked.setVisibility(View.VISIBLE);
			booked.setText(getBookedText(mySlots));
		}

		// Booking stays open until the last slot has ended.
		Date lastSlot = conference.getLastTimeslot();
		if (lastSlot != null && lastSlot.after(new Date()))
		{
			book.setVisibility(View.VISIBLE);
			// The label offers a change once the user holds at least one slot, and a first booking
			// otherwise.
			book.setText(mySlots.isEmpty() ? mContext.getString(R.string.feed_conference_book) : mContext.getString(R.string.feed_conference_change_booking));
			book.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The request code CONFERENCE_RESULT lets the hosting activity's
					// onActivityResult recognise the answer of the booking screen.
					Intent intent = new Intent(mContext, ConferenceActivity.class);
					intent.putExtra("item", conference);
					((Activity) mContext).startActivityForResult(intent, BNetActivity.CONFERENCE_RESULT);
				}
			});
		}
		else
		{
			// A missing last slot, or one not after the current time, hides the button, e.g. a
			// conference whose final slot was yesterday.
			book.setVisibility(View.GONE);
		}
	}
}
