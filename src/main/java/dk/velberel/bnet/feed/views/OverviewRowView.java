/*
 * Renders one overview sub-entry as a row with an icon, a main sentence, an optional location line
 * and an optional comment. init derives a location from the entry and trims its timestamp to hours
 * and minutes. It then asks getStringFromEntry for the sentence and getImageResourceFromEntry for
 * the icon. Both switch on the entry's Type and cast the entry to the matching model class. Each
 * call to init sets the visibility of the location and comment parts explicitly.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.model.overview.HealthStatusModel;
import dk.velberel.bnet.feed.model.overview.HealthStatusType;
import dk.velberel.bnet.feed.model.overview.NemTjekIndEntry;
import dk.velberel.bnet.feed.model.overview.SleepRegistration;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

public class OverviewRowView extends RelativeLayout
{
	private final Context mContext;
	private final TextView text;
	private final ImageView icon;
	private final TextView additional;
	private final TextView comment;
	private final LinearLayout additionalContainer;

	public OverviewRowView(Context context, AttributeSet attrs)
	{
		// The attributes are not used, so XML inflation ends in the same setup as construction
		// from code.
		this(context);
	}

	public OverviewRowView(Context context)
	{
		super(context);
		// The layout must be inflated into this view before the findViewById calls below, which
		// would otherwise return null.
		inflate(context,R.layout.feed_row_overview_row_entry,this);

		mContext = context;
		icon = (ImageView) findViewById(R.id.feed_row_overview_row_entry_icon);
		text = (TextView) findViewById(R.id.feed_row_overview_row_entry_text);
		comment = (TextView) findViewById(R.id.feed_row_overview_row_entry_comment_text);
		additional = (TextView) findViewById(R.id.feed_row_overview_additional_text);
		additionalContainer = (LinearLayout) findViewById(R.id.feed_row_overview_additional_container);
	}

	private String getAdditionalInfo(OverviewSubType entry)
	{
		// Prefers TripName over Location. When both are null the case falls through into default
		// and returns an empty string, as every other type does.
		switch (entry.Type)
		{
			case NemTjekIndEntry:
				NemTjekIndEntry ntie = (NemTjekIndEntry) entry;
				if (ntie.TripName != null) return ntie.TripName;
				if (ntie.Location != null) return ntie.Location;

			default:
				return "";
		}
	}

	private int getImageResourceFromEntry(OverviewSubType entry)
	{
		// Stays 0 for types or check-in events that no case handles.
		int retval = 0;
		switch (entry.Type)
		{
			case NemTjekIndEntry:
				NemTjekIndEntry ntie = (NemTjekIndEntry) entry;
				switch (ntie.Event)
				{
					case CheckedIn:
						retval = R.drawable.status_checkedin;
						break;
					case CheckedOut:
						retval = R.drawable.status_checkedout;
						break;
					case Returning:
						retval = R.drawable.status_returning;
						break;
					case BusCheckIn:
						retval = R.drawable.status_bus_checkedin;
						break;
					case BusCheckOut:
						retval = R.drawable.stauts_bus_checkedout;
						break;
				}
				break;
			case SleepRegistration:
				SleepRegistration sleepRegistration = (SleepRegistration) entry;
				// Any registration type other than Sleep gets the awake icon.
				retval = (sleepRegistration.RegistrationType == SleepRegistration.RegType.Sleep) ? R.drawable.status_sleeping : R.drawable.status_awake;
				break;
			case HealthStatus:
				HealthStatusModel healthStatusModel = (HealthStatusModel) entry;
				HealthStatusType statusType = healthStatusModel.getStatusType();
				// The health status type picks its icon from the entry's Quality.
				retval = statusType.getStateIcon(healthStatusModel.Quality);
				break;

		}
		return retval;
	}

	private String getMealTimeString(String mealTimeType)
	{
		// Matches the four known meal keys ignoring case, e.g. "LUNCH" maps to the lunch string;
		// any other value is shown as given.
		if (mealTimeType.equalsIgnoreCase("lunch"))
		{
			return mContext.getString(R.string.MealPlanLunch);
		}
		else if (mealTimeType.equalsIgnoreCase("breakfast"))
		{
			return mContext.getString(R.string.healthcare_meal_breakfast);
		}
		else if (mealTimeType.equalsIgnoreCase("dinner"))
		{
			return mContext.getString(R.string.healthcare_meal_dinner);
		}
		else if (mealTimeType.equalsIgnoreCase("snack"))
		{
			return mContext.getString(R.string.healthcare_meal_snack);
		}
		else
		{
			return mealTimeType;
		}
	}

	private String getStringFromEntry(OverviewSubType entry, String name, String time, String location)
	{
		// Stays null for types other than the three handled and for check-in events without a
		// case. init then leaves the text view as it was.
		String compiledEntry = null;
		switch (entry.Type)
		{
			case NemTjekIndEntry:
				NemTjekIndEntry ntie = (NemTjekIndEntry) entry;
				switch (ntie.Event)
				{
					case CheckedIn:
						compiledEntry = String.format(mContext.getResources().getString(R.string.person_checked_in_at), name, time);
						break;
					case CheckedOut:

						compiledEntry = String.format(mContext.getResources().getString(R.string.person_checked_out_at), name, time);
						break;
					case Returning:
						compiledEntry = String.format(mContext.getResources().getString(R.string.person_returning_from_at), name, location, time);
						break;
					case BusCheckIn:
						compiledEntry = String.format(mContext.getResources().getString(R.string.person_checked_in_bus_at), name, ntie.BusName, time);
						break;
					case BusCheckOut:
						compiledEntry = String.format(mContext.getResources().getString(R.string.person_checked_out_bus_at), name, ntie.BusName, time);
						break;
				}
				break;
			case SleepRegistration:
				SleepRegistration sleepRegistration = (SleepRegistration) entry;
				compiledEntry = (sleepRegistration.RegistrationType == SleepRegistration.RegType.Sleep)
						? String.format(mContext.getResources().getString(R.string.person_slept_from_time), name, time) :

						String.format(mContext.getResources().getString(R.string.person_woke_at_time), name, time);
				break;
			case HealthStatus:
				HealthStatusModel healthStatusModel = (HealthStatusModel) entry;
				// The child is looked up by id in the shared Profile, and its display name
				// replaces the passed-in name in the diaper, meal and temperature texts.
				Child child = Profile.getInstance().getChildById(healthStatusModel.ChildId);
				switch (healthStatusModel.getStatusType())
				{
					case DiaperChange:
						String diaperText = mContext.getString(R.string.healthcare_diaper_labeltext);
						String timeOfDiaper = healthStatusModel.TypeSpecificInformation;

						// The stored value holds English keywords, and each is swapped for its
						// localized string. For example "Urine, Stool" becomes the two localized
						// words with the separator kept.
						timeOfDiaper = timeOfDiaper.replace("Urine", getResources().getString(R.string.healthcare_urine));
						timeOfDiaper = timeOfDiaper.replace("Stool", getResources().getString(R.string.healthcare_stool));
						timeOfDiaper = timeOfDiaper.replace("Diarrhea", getResources().getString(R.string.healthcare_diarrhea));
						timeOfDiaper = timeOfDiaper.replace("DryDiaper", getResources().getString(R.string.healthcare_drydiaper));
						timeOfDiaper = timeOfDiaper.replace("Toilet", getResources().getString(R.string.healthcare_toilet));

						compiledEntry = String.format(diaperText, child.getDisplayName(), healthStatusModel.getTimeOfStatus(), timeOfDiaper);
						break;
					case MealTime:
						String mealTimeText = getMealTimeString(healthStatusModel.TypeSpecificInformation);
						compiledEntry = String.format(mContext.getString(R.string.child_ate_food_at_time), child.getDisplayName(), mealTimeText, healthStatusModel.getTimeOfStatus());
						break;
					case NapTime:
						// Nap time shows the type-specific text as is, with no template.
						compiledEntry = healthStatusModel.TypeSpecificInformation;
						break;
					case Temperature:
						String temperatureText = mContext.getString(R.string.healthcare_temperature_labeltext);

						compiledEntry = String.format(temperatureText, child.getDisplayName(), healthStatusModel.TypeSpecificInformation, healthStatusModel.getTimeOfStatus());
						break;
					case GeneralComment:
						// A null comment becomes an empty string, so the text view is cleared
						// instead of keeping old text.
						compiledEntry = healthStatusModel.Comment;
						if (compiledEntry == null)
						{
							compiledEntry = "";
						}

						break;
					default:
						compiledEntry = "";
						break;

				}

				break;
		}



		return compiledEntry;
	}

	public void init(OverviewSubType osi, String displayName)
	{

		// text
		// get the trip name or location of the entry.
		String location = getAdditionalInfo(osi);
		// Only the first five characters are kept, e.g. "14:35:12" becomes "14:35". A null
		// timestamp skips the text entirely, so no sentence is set.
		String timeStamp = osi.Timestamp;
		if (timeStamp != null)
		{
			if (timeStamp.length() > 5)
			{
				timeStamp = osi.Timestamp.substring(0, 5);
			}

			String timeString = getStringFromEntry(osi, displayName, timeStamp, location);
			if (timeString != null)
			{
				text.setText(timeString);
			}
		}
		// icon
		int resource = getImageResourceFromEntry(osi);

		// Only Location is shown in the extra line, even when the sentence used the trip name.
		if (osi.Type == OverviewSubType.OverviewType.NemTjekIndEntry)
		{
			NemTjekIndEntry ntei = (NemTjekIndEntry) osi;
			if (ntei.Location != null)
			{
				additionalContainer.setVisibility(View.VISIBLE);
				additional.setText(ntei.Location);
			}
			else
			{
				//Hide the additional text if there is no location
				additionalContainer.setVisibility(View.GONE);
			}

		}
		else
		{
			additionalContainer.setVisibility(View.GONE);
		}

		if (osi.Type == OverviewSubType.OverviewType.HealthStatus)
		{
			HealthStatusModel healthModel = (HealthStatusModel) osi;
			// A general comment is already the main text, so the separate comment line is shown
			// only for other health statuses that carry a comment.
			if (healthModel.getStatusType() != HealthStatusType.GeneralComment && healthModel.Comment != null)
			{
				comment.setVisibility(View.VISIBLE);
				comment.setText(healthModel.Comment);
			}
			else
			{
				comment.setVisibility(View.GONE);
			}
		}
		else
		{
			comment.setVisibility(View.GONE);
		}

		icon.setImageResource(resource);
	}
}
