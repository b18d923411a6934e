/*
 * Shows the app's settings as a list of preference headers loaded from an XML resource. Before
 * display the list is pruned of entries the config marks hidden, of the security entry when no
 * usable fingerprint setup exists, and of category headers left with no members. onBuildHeaders
 * builds and prunes the list and stores it in mHeaders, which setListAdapter wraps in a custom
 * adapter; onResume rebuilds the headers each time the screen returns. On create, a profile id of
 * 0 starts ResumeActivity with the last stored token, otherwise contact info is fetched into
 * default shared preferences. onActivityResult either restarts the activity after a successful
 * resume or uploads a picked image as PNG and restarts once the upload succeeds.
 */
package dk.velberel.bnet.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkResponse;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.settings.AboutPreferenceFragment;
import dk.velberel.bnet.fragments.settings.CheckinNotificationPreferenceFragment;
import dk.velberel.bnet.fragments.settings.CheckinPinCodePreferenceFragment;
import dk.velberel.bnet.fragments.settings.ContactPermissionsPreferenceFragment;
import dk.velberel.bnet.fragments.settings.FaqPreferenceFragment;
import dk.velberel.bnet.fragments.settings.GeneralPreferenceFragment;
import dk.velberel.bnet.fragments.settings.HotlinePreferenceFragment;
import dk.velberel.bnet.fragments.settings.NotificationPreferenceFragment;
import dk.velberel.bnet.fragments.settings.PicturePreferenceFragment;
import dk.velberel.bnet.fragments.settings.PrivacyPolicyPreferenceFragment;
import dk.velberel.bnet.fragments.settings.ProfilePreferenceFragment;
import dk.velberel.bnet.fragments.settings.SecurityPreferenceFragment;
import dk.velberel.bnet.fragments.settings.TermsOfAgreementPreferenceFragment;
import dk.velberel.bnet.menu.helpcenter.HelpCenterFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.settings.ContactInfo;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.PreferenceHeaderAdapter;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.NBStyle;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Returns true when any header's summaryRes equals summaryId. Member headers are recognised by
     * carrying a category string as their summary, while the category header itself carries the
     * same string as its title.
     */
    private static boolean containsSummary(List<Header> headers, int summaryId) {
        for(Header header : headers) {
            if(header.summaryRes == summaryId) return true;
        }
        return false;
    }

    /**
     * Works in two passes: first by index for config-hidden headers and the security header, then
     * by object for empty categories. The category check therefore sees the list as it is after
     * the first pass.
     */
    private void hideNoneConfigMenus(List<Header> headers) {
        // The hide map is read from Config.headerBoolArray right after this call, not from the
        // array passed in. Its keys are header ids, and a false value marks that header for
        // removal.
        ConfigUtils.prepareSettingsHeaderList(new SparseBooleanArray());
        SparseBooleanArray hiddenItems = Config.headerBoolArray;

        ArrayList<Integer> itemsToRemove = new ArrayList<>();
        for(int i=0;i<headers.size(); i++) {
            for(int j=0;j<hiddenItems.size();j++) {
                // The header id is a long and keyAt returns an int, so the int is widened before
                // the comparison.
                long idToRemove = headers.get(i).id;
                if(idToRemove == hiddenItems.keyAt(j) && !hiddenItems.valueAt(j)) {
                    itemsToRemove.add(i);
                }
            }

            //Remove fingerprint, if no device fingerprintsensor
            if( headers.get(i).id == R.id.pref_header_security && !this.hasFingerPrint() && !itemsToRemove.contains(i)) {
                itemsToRemove.add(i);
            }
        }

        //Sort list descending, so not to recalculate index after removing objects whilst looping
        Collections.sort(itemsToRemove, new Comparator<Integer>() {
            @Override
            public int compare(Integer first, Integer second) {
                // Plain subtraction cannot overflow here because the values are non-negative list
                // positions.
                return second - first;
            }
        });

        for(int headerIndexToRemove : itemsToRemove) {
            // headerIndexToRemove is a primitive int, so this calls List.remove(int), which
            // removes by position rather than by object.
            headers.remove(headerIndexToRemove);
        }

        List<Header> toRemove = new ArrayList<>();

        //Remove category of removed items
        boolean hasProfile = containsSummary(headers, R.string.settings_pref_header_category_profile);
        boolean hasInfo = containsSummary(headers, R.string.settings_pref_header_category_info);
        for(Header header: headers) {
            if(!hasProfile && header.titleRes == R.string.settings_pref_header_category_profile) {
                toRemove.add(header);
            }
            if(!hasInfo && header.titleRes == R.string.settings_pref_header_category_info) {
                toRemove.add(header);
            }
        }

        // Collected first and removed afterwards, because removing inside the for-each loop above
        // would throw ConcurrentModificationException.
        for(Header removeThis : toRemove) {
            headers.remove(removeThis);
        }
    }

    /**
     * Returns true only on API 23 or higher with a secure keyguard, USE_FINGERPRINT granted,
     * fingerprint hardware detected and at least one fingerprint enrolled. Any failed check
     * returns false.
     */
    private boolean hasFingerPrint() {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }else {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                //Fingerprint scannning enabled in settings
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Fetches contact info for the current profile id and stores the phone under
     * pref_profile_phone and the mail under pref_profile_email. commit() writes synchronously. If
     * the call fails, nothing is written and the previously stored values stay as they were.
     */
    private void loadData() {
        VolleyFeedHandles api = new VolleyFeedHandles(this);
        api.getContactInfo(Profile.getInstance().id, new NetworkListener<ContactInfo>() {
            @Override
            public void acceptResponse(ContactInfo response) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("pref_profile_phone", response.Phone);
                editor.putString("pref_profile_email", response.Mail);
                editor.commit();
            }

            @Override
            public void onError(String serverMessage, int statuscode, byte[] data) {

            }
        });
    }

    private static boolean isXLargeTablet(Context context) {
        // Masks screenLayout down to its size bits, so only the xlarge size class or above returns
        // true; this decides multi-pane layout.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private void startResume() {
        // ResumeActivity is launched only when a token was saved under lastKnownToken; with none,
        // nothing starts. Request code 71 is matched in onActivityResult.
        String token = PrefUtils.getFromPrefs(this, "lastKnownToken", null);
        if(token != null) {
            Intent resumeIntent = new Intent(this,ResumeActivity.class);
            resumeIntent.putExtra("token", token);
            startActivityForResult(resumeIntent,71);
        }
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Only the listed fragment class names may be instantiated from a header.
        // PreferenceActivity throws when this returns false, so a new settings fragment must be
        // added here.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || ProfilePreferenceFragment.class.getName().equals(fragmentName)
                || ContactPermissionsPreferenceFragment.class.getName().equals(fragmentName)
                || NotificationPreferenceFragment.class.getName().equals(fragmentName)
                || PicturePreferenceFragment.class.getName().equals(fragmentName)
                || CheckinNotificationPreferenceFragment.class.getName().equals(fragmentName)
                || CheckinPinCodePreferenceFragment.class.getName().equals(fragmentName)
                || SecurityPreferenceFragment.class.getName().equals(fragmentName)
                || HotlinePreferenceFragment.class.getName().equals(fragmentName)
                || AboutPreferenceFragment.class.getName().equals(fragmentName)
                || PrivacyPolicyPreferenceFragment.class.getName().equals(fragmentName)
                || FaqPreferenceFragment.class.getName().equals(fragmentName)
                || TermsOfAgreementPreferenceFragment.class.getName().equals(fragmentName)
                || HelpCenterFragment.class.getName().equals(fragmentName);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful resume finishes the activity and starts it again with the same intent.
        // onCreate then runs again and, if the profile id is no longer 0, loads the contact data.
        if(requestCode == 71) {
            if(resultCode == RESULT_OK) {
                finish();
                startActivity(getIntent());
            }
        }
        else {
            //Fullsize
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (data != null && data.getData() != null) {
                String path = MediaUtil.Companion.getPathFromImagePicker(this, data.getData());
                if (path == null) {
                    return;
                }
                Uri imageUri = Uri.parse(path);
                Bitmap original = BitmapFactory.decodeFile(imageUri.getPath());
                if (original == null) {
                    return;
                }
                // PNG is lossless and ignores the quality value, so the full-size image is
                // uploaded unchanged in resolution.
                original.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                byte[] bitmapdata = bytes.toByteArray();
                VolleyFeedHandles api = new VolleyFeedHandles(this);
                api.putPicture(requestCode, bitmapdata, new NetworkListener<NetworkResponse>() {
                    @Override
                    public void acceptResponse(NetworkResponse response) {
                        // The resource returned by success(...) is not kept. Only the restart
                        // below has an effect.
                        RequestResponseResource.Companion.success("", 200);
                        finish();
                        Intent intent = getIntent();
                        startActivity(intent);
                    }

                    @Override
                    public void onError(String serverMessage, int statuscode, byte[] data) {


                    }
                });
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shared between onBuildHeaders, which fills it with the pruned list, and setListAdapter,
     * which displays it.
     */
    private List<Header> mHeaders;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);

        hideNoneConfigMenus(target);
        // Kept so that setListAdapter shows this pruned list instead of copying the adapter's
        // items.
        mHeaders = target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setActivityLanguage(this);

        // A profile id of 0 is treated as no profile being loaded, so a resume is attempted
        // instead of fetching contact info.
        if(Profile.getInstance().id == 0) {
            startResume();
        }
        else {
            loadData();
        }
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        super.onHeaderClick(header, position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // permissions and grantResults are parallel arrays, so index i refers to the same
        // permission in both.
        for(int i = 0 ; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    LocationManager service = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
                    // When a location permission is granted but the GPS provider is off, the
                    // system location settings screen opens. The storage branch below shows its
                    // toast whatever the grant result was.
                    if(!service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }
            }
            else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, getResources().getString(R.string.permission_enable_storage_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Triggers onBuildHeaders again, so config or fingerprint changes made elsewhere are
        // applied when the screen returns.
        invalidateHeaders();
        NBStyle.Companion.actionbar(getSupportActionBar());
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        // Copies the adapter's items only when onBuildHeaders has not yet set mHeaders. In every
        // case the adapter is replaced by a PreferenceHeaderAdapter over mHeaders.
        if (mHeaders == null) {
            mHeaders = new ArrayList<Header>();
            int len = adapter.getCount();
            for (int i = 0; i < len; i++) {
                Header header = (Header)adapter.getItem(i);
                mHeaders.add(header);
            }
        }

        super.setListAdapter(new PreferenceHeaderAdapter(this, mHeaders));
    }
}
