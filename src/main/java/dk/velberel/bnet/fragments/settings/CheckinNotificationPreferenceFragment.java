/*
 * Settings screen for check-in notifications: it ticks or unticks rows for location permission,
 * device location mode and Bluetooth, and lists the regions watched for each child with their last
 * enter, exit and notification times. onCreateView builds the views and runs the status checks.
 * onResume repeats those checks only when the view was not just created, then always rebuilds the
 * region list from Profile and LocationCacheUtils and pushes it into the adapter. Row taps go
 * through CheckinClickListener, and the package-level static helpers at the end reach the private
 * handlers that open system settings or toggle Bluetooth.
 */
package dk.velberel.bnet.fragments.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.fragments.settings.Adapters.CheckinNotificationLocationRecycleAdapter;
import dk.velberel.bnet.fragments.settings.Models.RegionMetaModel;
import dk.velberel.bnet.models.profile.BeaconModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.BluetoothUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.LocationCacheUtils;
import dk.velberel.bnet.utils.LocationUtils;
import dk.velberel.bnet.utils.Permission.PermissionManager;
import dk.velberel.bnet.views.CustomIsItemTickedView;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CheckinNotificationPreferenceFragment extends PreferenceFragment  {
    private View mView;
    private RelativeLayout mBlueToothContainer;
    private CustomIsItemTickedView mLocationSettingsContainer;
    private CustomIsItemTickedView mPermissionSettingsContainer;
    private CheckinNotificationLocationRecycleAdapter mRecycleAdapter;
    private EmptyRecyclerView mRecyclerView;
    private Context mContext;
    private Switch mBluetoothStatus;
    private List<RegionMetaModel> mDataList;
    /**
     * True between onCreateView and the next onResume, so the status checks do not run twice when
     * the screen first appears; later resumes, such as returning from a settings screen, run them
     * again.
     */
    private boolean onCreateViewCalled = false;

    /**
     * An instance method that returns a new fragment without arguments; it uses nothing from the
     * instance it is called on.
     */
    public CheckinNotificationPreferenceFragment newInstance() {
        CheckinNotificationPreferenceFragment frag = new CheckinNotificationPreferenceFragment();
        return frag;
    }

    /**
     * Concatenates the three values with no separator: latitude 55.6, longitude 12.5 and child 7
     * give "55.612.57".
     */
    private String getCustomLocationIdentifier(double latitude, double longitude, int childId) {
        return String.valueOf(latitude)+String.valueOf(longitude)+String.valueOf(childId);
    }

    /**
     * The adapter is created once and reused; later calls hand it the list rebuilt by
     * setupAdapterData, so this must run after that method and after initViews has set
     * mRecyclerView.
     */
    private void initAdapter(){

        if (mRecycleAdapter == null) {
            mRecycleAdapter = new CheckinNotificationLocationRecycleAdapter(mDataList, mContext);
            mRecyclerView.setAdapter(mRecycleAdapter);
        } else {
            mRecycleAdapter.updateAdapter(mDataList);
        }
    }

    private void initViews(){
        mRecyclerView = (EmptyRecyclerView) mView.findViewById(R.id.fragment_checkin_notification_recycleview_location_data);

        mLocationSettingsContainer = (CustomIsItemTickedView) mView
                .findViewById(R.id.fragment_checkin_notification_location_settings_container);
        mPermissionSettingsContainer = (CustomIsItemTickedView) mView
                .findViewById(R.id.fragment_checkin_notification_permission_settings_container);
        mBlueToothContainer = (RelativeLayout) mView.findViewById(R.id.fragment_checkin_notification_bluetooth_container);

        String locationText = mContext.getResources().getString(R.string.settings_pref_header_checkin_notification_location);
        mLocationSettingsContainer.init(locationText);

       String permissionText = mContext.getResources().getString(R.string.settings_pref_header_checkin_notification_permission);
        mPermissionSettingsContainer.init(permissionText);
    }

    private void onAppSettingsClick(View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        mContext.startActivity(intent);
    }

    private void onLocationSettingsClick(View v) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Bluetooth is switched only when BLUETOOTH_CONNECT is granted, and the switch then shows the
     * state returned by switchBluetooth; without the permission, the switch is forced off.
     */
    private void onBluetoothClick(View v) {
        if (mContext != null) {
            Boolean isBluetoothPermissionGranted = PermissionManager.isPermissionGranted(mContext, Manifest.permission.BLUETOOTH_CONNECT);

            if (isBluetoothPermissionGranted) {
                mBluetoothStatus.setChecked(BluetoothUtils.switchBluetooth(mContext));
            } else {
                mBluetoothStatus.setChecked(false);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context for every later lookup, so the view-building methods
        // depend on this having run first.
        this.mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        onCreateViewCalled = true;
        mView = inflater.inflate(R.layout.fragment_checkin_notification, container, false);
        // initViews must run first because the setup methods use the views it finds; setupViews in
        // turn finds the Bluetooth switch that setupBluetoothStatus sets.
        initViews();
        setupViews();
        setupPermissionCheckStatus();
        setupLocationCheckStatus();
        setupBluetoothStatus();
        setupOnClickSettings();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!onCreateViewCalled) {
            setupPermissionCheckStatus();
            setupLocationCheckStatus();
            setupBluetoothStatus();
        }
        // The list is rebuilt on every resume so that the cached enter, exit and notification
        // times are current.
        setupAdapterData();
        initAdapter();
        onCreateViewCalled = false;
    }

    private void setupAdapterData() {
        mDataList = new ArrayList<>();
        List<Child> childList = Profile.getInstance().getChildList();
        LocationCacheUtils cacheUtils = LocationCacheUtils.getInstance(mContext);
        // Children without an institution add no rows at all. Each remaining child adds one row
        // per beacon region (flag true, with the beacon name as label) and one geofence row (flag
        // false, with a "lat - lon" label).
        for (Child child : childList) {
            if (child.institution == null) {
                continue;
            }

            List<BeaconModel> PlayroomList = child.institution.checkinBeaconRegions;

            if (PlayroomList != null && !PlayroomList.isEmpty()) {
                for (BeaconModel beaconModel : PlayroomList) {
                    String key = LocationUtils.getBeaconModelKey(beaconModel);
                    RegionMetaModel regionMetaModel = new RegionMetaModel(true, beaconModel.Name, key);
                    regionMetaModel.setDateEnterRegion(cacheUtils.getLocationEnteredTime(key));
                    regionMetaModel.setDateExitRegion(cacheUtils.getLocationExitTime(key));
                    regionMetaModel.setDateLastNotification(cacheUtils.getLocationNotificationTime(key));
                    mDataList.add(regionMetaModel);
                }
            }

            // Cached times are read under the geofence key from LocationUtils, while the row
            // itself is identified by customIdentifier; geofence rows get no notification time.
            String customerId = LocationUtils.getGeofenceKey(child.id, child.InstitutionId);
            String latLon = child.institution.Latitude + " - " + child.institution.Longitude;

            // Child id is added so the identifier differs per child,
            // even when two children share the same location.
            String customIdentifier = getCustomLocationIdentifier(
                    child.institution.Latitude,child.institution.Longitude,child.id );
            RegionMetaModel regionMetaModel = new RegionMetaModel(false, latLon, customIdentifier);
            regionMetaModel.setDateEnterRegion(cacheUtils.getLocationEnteredTime(customerId));
            regionMetaModel.setDateExitRegion(cacheUtils.getLocationExitTime(customerId));
            regionMetaModel.setLatitude(child.institution.Latitude);
            regionMetaModel.setLongitude(child.institution.Longitude);

            mDataList.add(regionMetaModel);
        }
    }

    private void setupViews() {
        // Nested scrolling is turned off so the list scrolls together with its parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mBluetoothStatus = mView.findViewById(R.id.fragment_checkin_notification_switch_bluetooth_status);
        // The Bluetooth row is made visible only when beacons are configured and the device
        // supports Bluetooth; otherwise its visibility stays as the layout sets it.
        if(Config.hasBeacons && BluetoothUtils.isBluetoothSupported(mContext)){
            mBlueToothContainer.setVisibility(View.VISIBLE);
        }
        // The region list is hidden entirely unless at least one child has the SETTINGS_CHECKIN
        // feature.
        mRecyclerView.setVisibility(Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.SETTINGS_CHECKIN) ? View.VISIBLE : View.GONE);
    }

    private void setupBluetoothStatus() {
        // On devices without Bluetooth, the switch is left untouched.
        if (BluetoothUtils.isBluetoothSupported(mContext)) {
            Boolean isBluetoothPermissionGranted = PermissionManager.isPermissionGranted(mContext, Manifest.permission.BLUETOOTH_CONNECT);

            if (isBluetoothPermissionGranted) {
                mBluetoothStatus.setChecked(BluetoothUtils.isBluetoothEnabled());
            } else {
                mBluetoothStatus.setChecked(false);
            }
        }
    }

    private void setupLocationCheckStatus() {
        try {
            int locationSettingsMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            // Only high-accuracy mode ticks the row; any other mode, or a setting that cannot be
            // found, leaves it unticked.
            if (locationSettingsMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                mLocationSettingsContainer.setChecked(true);
            } else {
                mLocationSettingsContainer.setChecked(false);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            mLocationSettingsContainer.setChecked(false);
        }
    }

    private void setupPermissionCheckStatus() {
        // From Android 10 (Q) the row needs background location permission; on older versions,
        // fine location is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mPermissionSettingsContainer.setChecked(true);
            } else {
                mPermissionSettingsContainer.setChecked(false);
            }
        } else {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mPermissionSettingsContainer.setChecked(true);
            } else {
                mPermissionSettingsContainer.setChecked(false);
            }
        }
    }

    private void setupOnClickSettings() {
        // Each row gets its own CheckinClickListener carrying a distinct code: 0, 1 or 2.
        mPermissionSettingsContainer.setOnClickListener(new CheckinClickListener(this, 0));
        mLocationSettingsContainer.setOnClickListener(new CheckinClickListener(this, 1));
        mBlueToothContainer.setOnClickListener(new CheckinClickListener(this, 2));
    }

    /**
     * These package-level helpers let other classes in this package call the private click
     * handlers.
     */
    static void openAppSettings(CheckinNotificationPreferenceFragment fragment, View v) {
        fragment.onAppSettingsClick(v);
    }

    static void openLocationSettings(CheckinNotificationPreferenceFragment fragment, View v) {
        fragment.onLocationSettingsClick(v);
    }

    static void toggleBluetooth(CheckinNotificationPreferenceFragment fragment, View v) {
        fragment.onBluetoothClick(v);
    }
}
