/*
 * Lets the user pick, for each child, an access level for six contact fields. The levels are kept
 * in the default shared preferences under keys that end with the child id. onCreate fetches each
 * child's current permissions from the server and stores them, and the preference screen is built
 * only when every request has come back. Each list row writes its choice straight to shared
 * preferences and marks the fragment as changed. When the fragment is destroyed after a change,
 * postUpdate reads the stored values back for each remaining child and sends them to the server.
 */
package dk.velberel.bnet.fragments.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.settings.AccessLevel;
import dk.velberel.bnet.models.settings.ContactInfoPermissions;
import dk.velberel.bnet.utils.ConfigUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * This fragment lets the user set the access levels of the contact info
 * for each child.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactPermissionsPreferenceFragment extends PreferenceFragment {

    /**
     * Set by any list row change and checked in onDestroy to decide whether anything is uploaded.
     */
    private boolean hasChanged = false;
    private List<Child> childrenWithAccess;
    /**
     * Number of permission fetches still outstanding; each callback that gets past its detach
     * check lowers it by one.
     */
    private int childCount = 0;

    public ContactPermissionsPreferenceFragment() {
        // Read in the constructor; a child whose permissions fail to load is dropped from it later.
        childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHILD_CONTACT);
    }

    /**
     * Reverses what onCreate stored: each field key is parsed back to an AccessLevel, a missing or
     * empty value becomes None, and a missing id becomes 0.
     */
    private ContactInfoPermissions getContactInfoPermissions(int childId) {
        ContactInfoPermissions permissions = new ContactInfoPermissions();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        permissions.Adresse = getValue(sharedPreferences, "pref_address_" + childId);
        permissions.Email = getValue(sharedPreferences, "pref_email_" + childId);
        permissions.Email2 = getValue(sharedPreferences, "pref_email2_" + childId);
        permissions.Phone = getValue(sharedPreferences, "pref_phone_" + childId);
        permissions.Phone2 = getValue(sharedPreferences, "pref_phone2_" + childId);
        permissions.PhoneMobile = getValue(sharedPreferences, "pref_phonemobile_" + childId);
        permissions.Id = sharedPreferences.getInt("pref_id_" + childId, 0);

        return permissions;
    }

    /**
     * Builds one list row bound to a storage key. The row's selected index is the stored level's
     * enum ordinal, so the entry arrays must list levels in AccessLevel declaration order; for
     * example, a stored level with ordinal 2 selects the third entry.
     */
    private Preference getPreferenceItem(String title, final String storage) {
        final ListPreference pref = new ListPreference(getActivity());
        pref.setEntries(R.array.pref_permissions_levels);
        pref.setEntryValues(R.array.pref_permissions_levels_values);
        pref.setTitle(title);
        pref.setSummary(pref.getEntry());

        // retrieve existing value
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String storedVal = sp.getString(storage, null);

        // set current value as default from string
        int levelIndex = (storedVal != null)
                ? AccessLevel.valueOf(storedVal).ordinal()
                : 0;
        // With no stored value the first entry, index 0, is selected.
        pref.setValueIndex(levelIndex);
        pref.setSummary(pref.getEntry());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Finds the picked value's position and stores the AccessLevel constant at that
                // same position by name. This again depends on the value array and the enum
                // sharing one order, and the stored name is what getValue later parses with
                // valueOf.
                for (int i = 0; i < pref.getEntryValues().length; i++) {
                    if (pref.getEntryValues()[i].equals(newValue)) {
                        pref.setSummary(pref.getEntries()[i]);
                        final String json = String.valueOf(AccessLevel.values()[i]);
                        // store to sharedpreference
                        sp.edit().putString(storage, json).commit();
                        hasChanged = true;
                    }
                }
                // Always accepts the change, so the list shows the new choice.
                return true;
            }
        });

        return pref;
    }

    private AccessLevel getValue(SharedPreferences sharedPreferences, String key) {
        String level =  sharedPreferences.getString(key,null);
        // An empty string is treated the same as a missing key, giving None instead of letting
        // valueOf fail on it.
        return level != null && !level.equals("") ? AccessLevel.valueOf(level) : AccessLevel.None;
    }

    private static String levelName(AccessLevel level) {
        // Stores the enum's name, so AccessLevel.valueOf can read it back.
        return level != null ? String.valueOf(level) : null;
    }

    /**
     * Builds the whole screen in code: one category per remaining child, titled with the child's
     * display name, each with six rows. The rows' storage keys match those written in onCreate and
     * read in getContactInfoPermissions.
     */
    private void initView() {
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(getActivity());

        for (Child child : childrenWithAccess) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(getActivity());
            preferenceCategory.setTitle(child.getDisplayName());
            preferenceScreen.addPreference(preferenceCategory);

            preferenceCategory.addPreference(getPreferenceItem(getString(R.string.Adresse), "pref_address_" + child.id));
            preferenceCategory.addPreference(getPreferenceItem(getString(R.string.Email), "pref_email_" + child.id));
            preferenceCategory.addPreference(getPreferenceItem(getString(R.string.contact_subitem_email2), "pref_email2_" + child.id));
            preferenceCategory.addPreference(getPreferenceItem(getString(R.string.Phone), "pref_phone_" + child.id));
            preferenceCategory.addPreference(getPreferenceItem(getString(R.string.contact_subitem_phone2), "pref_phone2_" + child.id));
            preferenceCategory.addPreference(getPreferenceItem(getString(R.string.Mobile), "pref_phonemobile_" + child.id));
        }
        // Replaces the current screen. It is reached only from the fetch callback that brings the
        // count to zero.
        setPreferenceScreen(preferenceScreen);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends one request per child still in the list. The values come from shared preferences
     * rather than the rows, so they are whatever each row last stored.
     */
    private void postUpdate() {
        VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
        for (Child child: childrenWithAccess) {
            ContactInfoPermissions currentChildPermission = getContactInfoPermissions(child.id);
            feedHandles.putContactInfoPermissions(Profile.getInstance().id, child.id, currentChildPermission, new NetworkListener<JSONObject>() {
                @Override
                public void acceptResponse(JSONObject data) {

                }

                @Override
                public void onError(String errorMessage, int code, byte[] body) {

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before any request is sent, so it equals the number of callbacks to wait for.
        childCount = childrenWithAccess.size();
        VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
        for (Child child: childrenWithAccess) {
            // Callbacks can arrive after the fragment has left its activity. The null checks then
            // return before touching preferences or the counter, so a detached fragment never
            // builds its screen.
            feedHandles.getContactInfoPermissions(Profile.getInstance().id, child.id, new NetworkListener<ContactInfoPermissions>() {
                @Override
                public void acceptResponse(ContactInfoPermissions data) {
                    if (getActivity() == null) {
                        return;
                    }
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = sp.edit();
                    // A null field removes the key, which getValue reads as AccessLevel.None.
                    editor.putString("pref_address_" + child.id, levelName(data.Adresse));
                    editor.putString("pref_email_" + child.id, levelName(data.Email));
                    editor.putString("pref_email2_" + child.id, levelName(data.Email2));
                    editor.putString("pref_phone_" + child.id, levelName(data.Phone));
                    editor.putString("pref_phone2_" + child.id, levelName(data.Phone2));
                    editor.putString("pref_phonemobile_" + child.id, levelName(data.PhoneMobile));
                    // Kept so that getContactInfoPermissions can send the server's id back in
                    // postUpdate.
                    editor.putInt("pref_id_" + child.id, data.Id);
                    editor.commit();

                    // The screen appears only after every child answered or failed. With no children
                    // the count starts at zero and initView is never called.
                    childCount --;
                    if (childCount == 0) {
                        initView();
                    }
                }

                @Override
                public void onError(String errorMessage, int code, byte[] body) {
                    if (getActivity() == null) {
                        return;
                    }
                    // A child whose levels are unknown is neither shown nor uploaded on close.
                    childrenWithAccess.remove(child);
                    Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                    childCount --;
                    if (childCount == 0) {
                        initView();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Changes reach the server only here, once, when the fragment is destroyed and at least
        // one row was changed.
        if (hasChanged) {
            postUpdate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up button starts the settings activity again rather than popping the back stack.
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
