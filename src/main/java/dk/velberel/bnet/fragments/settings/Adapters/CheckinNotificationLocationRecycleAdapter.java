/*
 * Shows one row per RegionMetaModel in a RecyclerView: the region name, a beacon or GPS icon, and
 * three labelled dates for entering, exiting and the last notification. The adapter holds the list
 * and the Context. Each row's holder reads its label strings from that Context when it is created,
 * and fills its views in bind. Tapping a non-beacon row builds a geo URI from the region's
 * coordinates and starts an ACTION_VIEW activity for it. updateAdapter swaps the whole list and
 * redraws every row.
 */
package dk.velberel.bnet.fragments.settings.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.settings.Models.RegionMetaModel;
import dk.velberel.bnet.utils.DateTimeUtils;
import dk.velberel.bnet.views.CustomDisplayInfoView;

import java.util.List;
import java.util.Locale;

public class CheckinNotificationLocationRecycleAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows are read from this list by position, so getItemCount and onBindViewHolder both index
     * the same reference until updateAdapter replaces it.
     */
    private List<RegionMetaModel> mDataList;
    /**
     * Every holder shares this Context: it supplies the label strings and starts the map intent.
     */
    private Context mContext;


    public CheckinNotificationLocationRecycleAdapter(List<RegionMetaModel> list, Context context){
        mDataList = list;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final RegionMetaModel regionMetaModel = mDataList.get(position);
        ((ChildCheckInLocationItem)holder).bind(regionMetaModel);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkin_notification_location_item, parent, false);
        ChildCheckInLocationItem groupItem = new ChildCheckInLocationItem(view);
        return groupItem;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each position its own view type, so RecyclerView only hands
        // a recycled holder back to that same position.
        return position;
    }

    public void updateAdapter(List<RegionMetaModel> list) {
        // The reference is replaced rather than copied, and notifyDataSetChanged rebinds all
        // visible rows because no finer change is reported.
        mDataList = list;
        notifyDataSetChanged();
    }

    /**
     * Being a non-static inner class lets the holder reach the adapter's mContext, both for the
     * label strings and for startActivity.
     */
    public class ChildCheckInLocationItem extends RecyclerView.ViewHolder {

        private CustomDisplayInfoView lastNotification, regionEntered, regionExited;
        private TextView regionName;
        private ImageView locationIcon;

        private String noInfoText, regionEnteredTitle,regionExitTitle, regionNotificationTitle;


        public ChildCheckInLocationItem(View itemView) {
            super(itemView);
            // The strings are loaded before the views are looked up, and bind relies on them, with
            // noInfoText as the fallback for each missing date.
            initTextResources();
            lastNotification = (CustomDisplayInfoView)itemView.findViewById(R.id.fragment_checkin_notification_last_notification);
            regionEntered = (CustomDisplayInfoView)itemView.findViewById(R.id.fragment_checkin_notification_region_entered);
            regionExited = (CustomDisplayInfoView)itemView.findViewById(R.id.fragment_checkin_notification_region_exited);
            regionName = (TextView)itemView.findViewById(R.id.fragment_checkin_notification_textview_region_name);
            locationIcon = (ImageView)itemView.findViewById(R.id.fragment_checkin_notification_imageview_gps_location);

        }

        private void bind(final RegionMetaModel regionMetaModel) {
            regionName.setText(regionMetaModel.getRegionName());

            // Only a non-beacon region gets a listener here, and the lambda captures the model
            // bound in this call.
            if(!regionMetaModel.isBeacon())
                itemView.setOnClickListener(v -> openRegionInMaps(regionMetaModel, v));

            // Each date starts as the no-info text and is formatted only when present, so a null
            // date is never passed to DateTimeUtils.
            String enterDate = noInfoText;
            if(regionMetaModel.getDateEnterRegion() != null) {
                enterDate = DateTimeUtils.getDateAsString("dd MMM yyyy - HH:mm:ss", regionMetaModel.getDateEnterRegion());
            }
            String exitDate = noInfoText;
            if(regionMetaModel.getDateExitRegion() != null) {
                exitDate = DateTimeUtils.getDateAsString("dd MMM yyyy - HH:mm:ss", regionMetaModel.getDateExitRegion());
            }
            String notificationDate = noInfoText;
            if(regionMetaModel.getDateLastNotification() != null) {
                notificationDate = DateTimeUtils.getDateAsString("dd MMM yyyy - HH:mm:ss", regionMetaModel.getDateLastNotification());
            }

            regionEntered.init(regionEnteredTitle, enterDate);
            regionExited.init(regionExitTitle, exitDate);
            lastNotification.init(regionNotificationTitle, notificationDate);


            // The icon follows the same beacon flag as the click listener: the beacon drawable for
            // beacons, the GPS drawable otherwise.
            if(regionMetaModel.isBeacon()) {
                locationIcon.setImageResource(R.drawable.ic_beacon);
            } else
                locationIcon.setImageResource(R.drawable.ic_gps);
        }

        private void initTextResources() {
            noInfoText = mContext.getResources().getString(R.string.settings_beacon_notification_section_date_exited_no_info);
            regionEnteredTitle = mContext.getResources().getString(R.string.settings_beacon_notification_section_date_entered);
            regionExitTitle = mContext.getResources().getString(R.string.settings_beacon_notification_section_date_exited);
            regionNotificationTitle = mContext.getResources().getString(R.string.settings_beacon_notification_section_date_notification);
        }

        private void openRegionInMaps(RegionMetaModel regionMetaModel, View v) {
            // Locale.ENGLISH keeps a dot as the decimal separator in %f, which a geo URI needs; a
            // default locale that writes commas would break it. For latitude 55.6761 and longitude
            // 12.5683 this gives geo:55.676100,12.568300?z=18&q=55.676100,12.568300, centring at
            // zoom 18 with a marker query on the same point.
            String uriString = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f", regionMetaModel.getLatitude(), regionMetaModel.getLongitude(), 18, regionMetaModel.getLatitude(), regionMetaModel.getLongitude());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            mContext.startActivity(intent);
        }
    }
}
