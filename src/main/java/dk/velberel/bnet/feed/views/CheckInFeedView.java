package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ResponseListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.api.models.RequestError;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.area.feed.interfaces.CheckinFeedViewInterface;
import dk.velberel.bnet.area.feed.models.ChildReportModel;
import dk.velberel.bnet.feed.model.CheckInFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.models.Status;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.style.NBStyle;

import java.nio.charset.StandardCharsets;

/**
 * Row shown while a child's institution is in range (geofence or beacon): tapping it checks the
 * child in, or out when it is already checked in. A check-out the institution holds back for a
 * report to be signed hands that report to the feed.
 */
public class CheckInFeedView extends FeedView
{
	private final RoundedNetworkImageView picture;
	private final TextView text;
	private final ProgressBar progress;
	private final Context mContext;
	private final CheckinFeedViewInterface onChildReport;
	private CheckInFeedItem item;
	/**
	 * Blocks a second tap while a request for this row is still running.
	 */
	private boolean busy = false;

	/**
	 * Told after a successful check-in or check-out, so the row can be replaced by a fresh one.
	 */
	public interface OnRemoveItem
	{
		void onRemove();
	}

	public CheckInFeedView(View itemView, Context context, CheckinFeedViewInterface onChildReport)
	{
		super(itemView);

		mContext = context;
		this.onChildReport = onChildReport;

		picture = (RoundedNetworkImageView) itemView.findViewById(R.id.feed_row_checkin_picture);
		text = (TextView) itemView.findViewById(R.id.feed_row_checkin_text);
		progress = (ProgressBar) itemView.findViewById(R.id.feed_row_checkin_progress);

		NBStyle.textView(text, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);
	}

	public CheckInFeedItem getItem()
	{
		return item;
	}

	private boolean isCheckedIn(Child child)
	{
		// Only a CheckedIn status counts. No status or any other type makes the row offer a
		// check-in.
		return child.getStatus() != null && child.getStatus().status != null
				&& child.getStatus().getStatusType() == Status.StatusType.CheckedIn;
	}

	@Override
	public void init(FeedItem feedItem)
	{
		item = (CheckInFeedItem) feedItem;
		// Reset on rebind so a recycled row is not locked by a request started for its previous
		// item.
		busy = false;
		progress.setVisibility(View.GONE);

		Child child = Profile.getInstance().getChildById(item.getChildId());
		// Child not in the profile: the text is emptied and changeStatus does nothing for this
		// item.
		if (child == null)
		{
			text.setText("");
			return;
		}

		picture.setInitials(child.getInitials());
		picture.setImageUrl(child.profileImageUrl, VolleySingleton.getInstance().getImageLoader());

		String name = child.getDisplayName();
		text.setText(String.format(mContext.getString(isCheckedIn(child) ? R.string.feed_checkin_check_out_child : R.string.feed_checkin_check_in_child), name));
	}

	/**
	 * Checks the child in or out at its institution. On success the child's status is updated,
	 * which refreshes the status icons of the feed header, and onRemoveItem is told.
	 */
	public void changeStatus(final OnRemoveItem onRemoveItem)
	{
		// Ignores taps before init and while a request is running.
		if (item == null || busy)
		{
			return;
		}
		final Child child = Profile.getInstance().getChildById(item.getChildId());
		// Both calls need the institution id, so a child without an institution cannot change
		// status.
		if (child == null || child.institution == null)
		{
			return;
		}

		busy = true;
		progress.setVisibility(View.VISIBLE);

		// Decided once before sending. Both callbacks use this value, not the child's status when
		// the answer arrives.
		final boolean checkOut = isCheckedIn(child);
		ResponseListener<String> listener = new ResponseListener<String>()
		{
			@Override
			public void acceptResponse(String response)
			{
				busy = false;
				progress.setVisibility(View.GONE);

				// The new status is set from the request that was made; the answer body is not
				// read.
				Status status = new Status();
				status.setStatus(checkOut ? Status.StatusType.CheckedOut : Status.StatusType.CheckedIn);
				child.setStatus(status);

				Toast.makeText(mContext, String.format(mContext.getString(checkOut ? R.string.feed_checkin_checked_out : R.string.feed_checkin_checked_in), child.getDisplayName()), Toast.LENGTH_SHORT).show();
				// Called last, so whoever replaces the row already sees the updated status.
				onRemoveItem.onRemove();
			}

			@Override
			public void onError(RequestError error)
			{
				busy = false;
				progress.setVisibility(View.GONE);

				// The answer body of a refused check-out may hold a report that must be signed
				// first.
				ChildReportModel report = readReport(error.getMetadata());
				// Without a listener the report cannot be shown, so the failure toast is used
				// instead.
				if (report != null && onChildReport != null)
				{
					// The child id is set here so the receiver knows whose report it is.
					report.setChildId(child.id);
					onChildReport.checkinReportAvaliable(report);
				}
				else
				{
					Toast.makeText(mContext, mContext.getString(R.string.feed_checkin_failed), Toast.LENGTH_LONG).show();
				}
			}
		};

		VolleyFeedHandles feedHandles = new VolleyFeedHandles(mContext);
		if (checkOut)
		{
			feedHandles.postCheckOut(child.id, child.institution.InstitutionId, listener);
		}
		else
		{
			feedHandles.postCheckIn(child.id, child.institution.InstitutionId, listener);
		}
	}

	/**
	 * Null when the body is empty or is not a report.
	 */
	private ChildReportModel readReport(byte[] body)
	{
		// A missing or empty body means there is no report. Error answers without a body go
		// straight to the failure toast.
		if (body == null || body.length == 0)
		{
			return null;
		}
		try
		{
			ChildReportModel report = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), ChildReportModel.class);
			// Other JSON objects parse to a model with a null report id. This check keeps them
			// from being taken as reports.
			return (report != null && report.getReportId() != null) ? report : null;
		}
		catch (Exception e)
		{
			// Any parse failure counts as no report, so malformed bodies also end in the failure
			// toast.
			return null;
		}
	}
}
