/*
 * Runs the signed-in main screen: a navigation drawer, a floating action menu and one fragment
 * container. It routes drawer picks, FAB taps, notification follow-ups and back presses to
 * fragments or to other activities. Every screen change goes through switchFragment, which skips
 * repeated switches, records the shown fragment in fragmentList next to the support back stack and
 * points currentFragment at the top; onBackPressed and removeLastFragment unwind both together.
 * Setup runs once per instance, from onCreate, or from onResume when no user was signed in at
 * onCreate but one is by the time of resume; setupCalled guards it. On each resume, when GPS
 * check-in or beacons apply, a location receiver is registered and a version-specific permission
 * flow starts geofences and beacon monitoring, whose enter and exit events update check-in items
 * in a visible feed; onPause tears this down again.
 */
package dk.velberel.bnet.activities;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.navigation.NavigationView;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.Interfaces.OnBackgroundLocationProminentDisclaimerUserAction;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.activities.quickmenu.DailyMessageActivity;
import dk.velberel.bnet.activities.quickmenu.IllnessActivity;
import dk.velberel.bnet.activities.quickmenu.VacationActivity;
import dk.velberel.bnet.api.AppConfig;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.area.attendance.old.PickupFragment;
import dk.velberel.bnet.area.createuserinvitation.CreatedUserListFragment;
import dk.velberel.bnet.area.dataprotectionnotice.DataProtectionNoticeFragment;
import dk.velberel.bnet.area.dossier.DossierFragment;
import dk.velberel.bnet.area.dynamic_list.DynamicListFragment;
import dk.velberel.bnet.area.feedback.FeedbackListFragment;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningChildListFragment;
import dk.velberel.bnet.area.indexcard.IndexcardFormFragment;
import dk.velberel.bnet.area.nornerex.NorneRexListFragment;
import dk.velberel.bnet.area.moremenu.MoreMenuManager;
import dk.velberel.bnet.area.portfolio.PortfolioListFragment;
import dk.velberel.bnet.area.site_presentation.SitePresentationFormFragment;
import dk.velberel.bnet.area.termination.TerminationListFragment;
import dk.velberel.bnet.area.translationlanguage.TranslationLanguageFragment;
import dk.velberel.bnet.badges.CustomBadgeView;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;
import dk.velberel.bnet.fcm.NotificationFragmentHandler;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.fragments.BasisForInvoicingFragment;
import dk.velberel.bnet.fragments.BulletinFragment;
import dk.velberel.bnet.fragments.ChildReportFragment;
import dk.velberel.bnet.fragments.ContactFragment;
import dk.velberel.bnet.fragments.DailyMessageFragment;
import dk.velberel.bnet.fragments.DetailsFragment;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import dk.velberel.bnet.fragments.IllnessFragment;
import dk.velberel.bnet.fragments.NewGalleryFragment;
import dk.velberel.bnet.fragments.PlaydateFragment;
import dk.velberel.bnet.fragments.QuestionaireFragment;
import dk.velberel.bnet.fragments.RelaylogFragment;
import dk.velberel.bnet.fragments.SepaFragment;
import dk.velberel.bnet.fragments.VacationFragment;
import dk.velberel.bnet.fragments.VacationPeriodFragment;
import dk.velberel.bnet.fragments.accessmanagement.ChildAccessFragment;
import dk.velberel.bnet.fragments.accessmanagement.UserAccessManagementFragment;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.fragments.mail.PostComposerFragment;
import dk.velberel.bnet.fragments.nemplads.NotificationsFragment;
import dk.velberel.bnet.fragments.nemplads.SelfServiceFragment;
import dk.velberel.bnet.fragments.nemplads.TextFragment;
import dk.velberel.bnet.fragments.settings.ContactInfoFragment;
import dk.velberel.bnet.fragments.survey.BaseSurveyFragment;
import dk.velberel.bnet.fragments.survey.SurveyFreeTextFragment;
import dk.velberel.bnet.fragments.survey.SurveyMultipleChoiceFragment;
import dk.velberel.bnet.fragments.survey.SurveyRatingFragment;
import dk.velberel.bnet.fragments.survey.SurveySingleChoiceFragment;
import dk.velberel.bnet.fragments.vaccinationdocumentation.VaccinationDocumentationFormListFragment;
import dk.velberel.bnet.fragments.voucher.VoucherListFragment;
import dk.velberel.bnet.geofence.GeofenceController;
import dk.velberel.bnet.geofence.LocationIntentService;
import dk.velberel.bnet.geofence.NamedGeofence;
import dk.velberel.bnet.menu.helpcenter.HelpCenterFragment;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.cloudmessaging.CloudMessageType;
import dk.velberel.bnet.models.nemplads.NemPladsChild;
import dk.velberel.bnet.models.profile.BeaconModel;
import dk.velberel.bnet.models.profile.CheckinGPSRegion;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Institution;
import dk.velberel.bnet.models.profile.ParentBadgeCountModel;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.reuseable.ChildPickerListFragment;
import dk.velberel.bnet.reuseable.SitePickerListFragment;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementDialog;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.LocationCacheUtils;
import dk.velberel.bnet.utils.LocationUtils;
import dk.velberel.bnet.utils.NBToolbox.BeaconUtil;
import dk.velberel.bnet.utils.Permission.PermissionManager;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.PreferenceUtil;
import dk.velberel.bnet.utils.Security;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.OnDetailsSwitch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Region;
import org.jetbrains.annotations.NotNull;

/**
 * Implements the drawer item listener, the FAB click handler and the fragment callback interfaces,
 * so hosted fragments can ask it to switch or pop screens, show progress, hide the FAB or refresh
 * badges.
 */
public class BNetActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, FeedFragment.OnFragmentInteractionListener, OnDetailsSwitch, ActivityCallbackListener {

    /**
     * Request codes handled in onActivityResult: 200 expects an ActivityFeedItem in the "result"
     * extra, 201 a ConferenceFeedItem, and 202 restarts this activity whatever result code comes
     * back.
     */
    public static final int ACTIVITY_RESULT = 200;
    public static final int CONFERENCE_RESULT = 201;
    public static final int SETTINGS_REQUEST_CODE = 202;
    /**
     * The top of fragmentList, meaning what switchFragment last showed or what back handling
     * restored. Many branches decide by its class, so it must always change together with
     * fragmentList.
     */
    private Fragment currentFragment;
    /**
     * Set by childSwitch when a fragment reports a selected child, and passed as the "userid"
     * extra to the illness, vacation and daily message activities. It stays 0 until a fragment
     * reports one.
     */
    private int mSelectedChildId = 0;
    /**
     * True once setupOnCreate has finished. onResume reads it to run setup late when onCreate
     * skipped it, and otherwise only refreshes badge counts.
     */
    private boolean setupCalled = false;

    /**
     * Set only in initView, when the start fragment is a feed; onActivityResult pushes edited feed
     * items into it. The drawer's feed entry uses a local variable of the same name, so this field
     * is not changed there.
     */
    private FeedFragment feedFragment;
    /**
     * Record of shown fragments, oldest first. switchFragment appends to it and back handling
     * removes from it; after each pop, currentFragment is restored from its last entry.
     * replaceFragment does not touch it.
     */
    private List<Fragment> fragmentList;
    private ProgressBar mProgressBar;
    private FloatingActionsMenu fabMenu;
    private TextView badge;
    private NavigationView navigationView;
    private LinearLayout overlayContainer;
    /**
     * Created by setupBeaconMonitoring. An earlier instance is unbound before it is replaced, and
     * the last one is unbound in onDestroy.
     */
    private BeaconUtil beaconUtil;

    /**
     * Per-instance guard so the location-mode advice dialog appears at most once, even when
     * checkIfNotificationModeIsEnabled reaches handleSettingsDialog twice in one pass.
     */
    private boolean hasShownLocationSetupDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setActivityLanguage(this);
        // Only set up the activity when a user is logged in, otherwise forward a pending follow up to the login
        if (Profile.getInstance().id != 0) {
            // Prepares the menu manager lists and the geofence, beacon and settings flags before
            // setupOnCreate builds the drawer and the FAB menu from configuration.
            setupNavigationConfigParameters();
            if (Config.hasNewLogin) {
                // With the new login, the terms check runs before the layout is built. Its dialog
                // and server callbacks can later open the help center.
                checkTermsOfAgreementStatus();
            }
            setupOnCreate();
        } else {
            // No signed-in user: only the resume layout is shown. When the launching intent
            // carries a "followUpClass" extra, that value is copied to a login intent so the
            // target can still be opened after signing in. Without that extra nothing else happens
            // here.
            setContentView(R.layout.activity_resume);
            Intent incommingIntent = getIntent();
            if (incommingIntent != null) {
                Serializable followUpClass = incommingIntent.getSerializableExtra("followUpClass");
                if (followUpClass != null) {
                    Intent loginIntent = new Intent(this, NewLoginActivity.class);
                    loginIntent.putExtra("followUpClass", followUpClass);
                    // logUserOut receives the prepared login intent, so the follow-up travels with
                    // it to the login screen.
                    ViewUtils.logUserOut(this, loginIntent);
                }
            }
        }
    }

    /**
     * Public so callers can reapply the styled status bar. setupOnCreate calls it right after the
     * layout is inflated.
     */
    public void setStatusbarColor() {
        NBStyle.Companion.styleStatusBar(this);
    }

    /**
     * This method setup the content and navigation among other things
     */
    private void setupOnCreate() {
        // This must come first in setup, because every findViewById call below looks up views in
        // this layout.
        setContentView(R.layout.activity_bnet);
        setStatusbarColor();

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_main);
        badge = findViewById(R.id.contact_book_notification_badge);
        // Raises the progress bar above its sibling views, so that setProgressVisibility shows it
        // on top of the fragment content.
        mProgressBar.bringToFront();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle gets no toolbar, so it only tracks drawer state. Opening and closing is done
        // by the custom drawerButton below, and by closeDrawer after each navigation pick.
        drawer.setDrawerListener(toggle);
        ApplicationContext.initLocationListsWithChildren(Profile.getInstance().getChildList());

        toggle.syncState();

        ImageView drawerButton = findViewById(R.id.drawerButton);
        drawerButton.setOnClickListener(v -> {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);

            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        // Builds the drawer button background in code from the style colors: an oval filled with
        // the navigation-button color, with a 2 px outline in the text-on-colored-background
        // color.
        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setCornerRadii(new float[]{8, 8, 8, 8, 0, 0, 0, 0});
        gradientDrawable.setColor(NBStyle.Color.navigationbar_buttons.intValue());
        gradientDrawable.setStroke(2, NBStyle.Color.text_on_colored_backgroound.intValue());
        drawerButton.setBackground(gradientDrawable);

        //check if notification mode is enabled:
        checkIfNotificationModeIsEnabled();

        // Trims stored location entries to keys that belong to the current children and beacons,
        // before monitoring starts on the next resume.
        cleanGeofenceSharedPreference();

        // configNavData assigns navigationView. It has to run before the header lookups below and
        // before setupBadges, which reads the navigation menu once badge counts exist.
        configNavData();
        setupBadges();

        overlayContainer = findViewById(R.id.bnet_header_overlay_container);
        // The overlay is visible only while the FAB menu is expanded. Tapping it collapses the
        // menu, and the menu's collapse callback then hides the overlay again.
        overlayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.collapse();
            }
        });
        // The name text, profile picture and settings button all come from header view 0 of the
        // navigation view.
        TextView minorText = ((TextView) navigationView.getHeaderView(0).findViewById(R.id.drawerMinorText));

        NBStyle.textView(minorText, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_colored_backgroound);

        final RoundedNetworkImageView profileImage = ((RoundedNetworkImageView) navigationView.getHeaderView(0).findViewById(R.id.profile_picture));

        final ImageView settingsButton = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.profile_settings);

        // The settings button shows only when some child has the SETTINGS feature. Coming back
        // from SettingsActivity restarts this activity through SETTINGS_REQUEST_CODE.
        if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.SETTINGS)) {
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(BNetActivity.this, SettingsActivity.class);
                    startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                }
            });
        } else {
            settingsButton.setVisibility(View.GONE);
        }
        minorText.setText(Profile.getInstance().getDisplayName());
        profileImage.setImageUrl(Profile.getInstance().profileImageUrl, VolleySingleton.getInstance().getImageLoader());
        profileImage.setInitials(Profile.getInstance().getInitials());

        // initFab relies on overlayContainer, assigned above, because its expand and collapse
        // callbacks toggle it.
        initFab();

        // The "default" channel has to exist before sendNotification posts on that channel id on
        // Android 8 and later.
        initChannels();

        // Fingerprint storage is only offered with the old login
        if (!Config.hasNewLogin) {
            checkForPasswordStorage();
        }

        // initView shows the start fragment and handles any pending follow-up in the intent.
        // setupCalled is set only after all of setup has run.
        initView();

        setupCalled = true;
    }

    /**
     * Opens the help center page inside SettingsActivity when a help center URL is configured and
     * the saved shown-flag is not set. The flag is saved right after the start, so it counts as
     * shown even if the user backs out at once. Because the request code is SETTINGS_REQUEST_CODE,
     * returning from it restarts this activity.
     */
    private void handlePresentHelpcenter() {
        if (!TextUtils.isEmpty(Config.client_help_center_url)) {
            if (!PreferenceUtil.Companion.hasShowHelpCenter(this)) {
                //present helpcenter
                final Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, HelpCenterFragment.class.getName());
                startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                PreferenceUtil.Companion.saveHasShownHelpCenter(this);
            }
        }
    }

    /**
     * Sets the terms header entry in Config.headerBoolArray and decides whether the user must
     * accept terms first. The dialog appears only when the terms are not yet accepted and both the
     * terms id and the terms text are non-empty; the help center then waits for the server reply.
     * In the other two cases the flag is set at once, true when already accepted and false when no
     * terms exist, and the help center is offered directly.
     */
    private void checkTermsOfAgreementStatus() {
        TermsOfAgreementDialog agreement = new TermsOfAgreementDialog();
        final String termsOfServiceId = Profile.getInstance().termsOfServiceId;
        final String termsOfServiceText = Profile.getInstance().termsOfServiceText;
        final boolean conditionsOfUseAcceptedStatus = Profile.getInstance().conditionsOfUseAcceptedStatus;
        final int userId = Profile.getInstance().id;

        if (!conditionsOfUseAcceptedStatus) {
            if (termsOfServiceId != null && !termsOfServiceId.isEmpty() && termsOfServiceText != null && !termsOfServiceText.isEmpty()) {
                //STEP 1: present termsOfServiceText in a prompt
                agreement.showTermsOfServiceDialog(this, termsOfServiceText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //STEP 2: let user agree in prompt.
                        //if agree, then we have to call:
                        new VolleyFeedHandles(BNetActivity.this).postTermsOfAgreementAccept(userId, termsOfServiceId, new NetworkListener<String>() {
                            @Override
                            public void onError(String error, int statusCode, byte[] data) {
                                //handle error
                                //This will force the user to logout
                                agreement.dismissAlert();
                                ViewUtils.logUserOut(BNetActivity.this);
                                handlePresentHelpcenter();
                            }

                            @Override
                            public void acceptResponse(String response) {
                                //success
                                //STEP 3: after that call, then present helpcenter
                                Config.headerBoolArray.put(R.id.pref_header_terms, true);
                                // Marking the profile as accepted keeps a later
                                // checkTermsOfAgreementStatus in this session from showing the
                                // dialog again.
                                Profile.getInstance().conditionsOfUseAcceptedStatus = true;
                                agreement.dismissAlert();
                                handlePresentHelpcenter();
                            }
                        });
                    }
                });
            } else {
                //no terms of service are present, so the user does not have to agree
                Config.headerBoolArray.put(R.id.pref_header_terms, false);
                handlePresentHelpcenter();
            }
        } else {
            //terms has been accepted:
            Config.headerBoolArray.put(R.id.pref_header_terms, true);
            handlePresentHelpcenter();
        }
    }

    /**
     * Builds shared navigation and feature state from the profile's children: menu lists, geofence
     * and beacon status flags, and the settings header list, which starts from an empty
     * SparseBooleanArray.
     */
    private void setupNavigationConfigParameters() {
        MoreMenuManager.Companion.prepareNavigationLists();
        ConfigUtils.setGeofenceStatus(Profile.getInstance().childList);
        ConfigUtils.setBeaconStatus(Profile.getInstance().childList);
        ConfigUtils.prepareSettingsHeaderList(new SparseBooleanArray());
    }

    /**
     * Offers to store the login data for fingerprint login when the device supports it.
     */
    private void checkForPasswordStorage() {
        // The fingerprint classes used here exist only from Android 6 (API 23), so older devices
        // never get the offer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (keyguardManager != null) {
                // A lock screen that is not secure, a missing USE_FINGERPRINT permission, or no
                // detected hardware or enrolled fingerprint each end the method without asking.
                if (!keyguardManager.isKeyguardSecure()) return;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                    // The credentials are read from extras of the intent that started this
                    // activity, so the offer can only appear when the login screen passed both
                    // values along.
                    final String username = getIntent().getStringExtra("username");
                    final String password = getIntent().getStringExtra("password");
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    // fingerprintHasBeenAsked is set by either answer, so the question is asked
                    // once. hasBeenReset is only read here, never written.
                    boolean hasBeenAsked = prefs.getBoolean("fingerprintHasBeenAsked", false);
                    boolean hasBeenReset = prefs.getBoolean("hasBeenReset", false);
                    // If this user has not been asked to use fingerprint and it has not been reset, ask for storage.
                    if (!hasBeenAsked && !hasBeenReset && password != null && password.length() > 0 && username != null && username.length() > 0) {
                        ViewUtils.showQuestionDialog(this, String.format(getString(R.string.alert_dialog_save_fingerprint_login_data), username), new ViewUtils.QuestionResponse() {
                            @Override
                            public void positive() {
                                // The password is stored only after passing through
                                // Security.encryptString under the "password_key" name; the
                                // username is stored as entered. Each value is written with its
                                // own synchronous commit.
                                String encryptedPassword = Security.getInstance(BNetActivity.this).encryptString("password_key", password);
                                prefs.edit().putString("encrypted_password", encryptedPassword).commit();
                                prefs.edit().putString("username_storage", username).commit();
                                prefs.edit().putBoolean("fingerprintHasBeenAsked", true).commit();
                            }

                            @Override
                            public void negative() {
                                prefs.edit().putBoolean("fingerprintHasBeenAsked", true).commit();
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Static helper for any activity. It hides the soft keyboard using the window token of the
     * focused view, or of a newly created view when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Collects the keys that are still valid and hands them to LocationCacheUtils to clean stored
     * location entries against: one key per beacon of each child's institution, plus one geofence
     * key per child built from its id and institution id. Example: two children at the same
     * institution with three beacons give 3 + 1 + 3 + 1 = 8 keys, with each beacon key listed
     * twice.
     */
    private void cleanGeofenceSharedPreference() {
        ArrayList<String> geofenceKeys = new ArrayList<>();
        //Generate keys for all valid geofences and then pass it on for clean up:
        final List<Child> sharedChildList = Profile.getInstance().getChildList();
        for (Child child : sharedChildList) {
            //first add all the beacon keys from the institution:
            final List<BeaconModel> checkinBeaconRegions = child.institution != null ? child.institution.checkinBeaconRegions : null;
            if (checkinBeaconRegions != null && !checkinBeaconRegions.isEmpty()) {
                //There is beacons:
                for (BeaconModel beaconModel : checkinBeaconRegions) {
                    geofenceKeys.add(LocationUtils.getBeaconModelKey(beaconModel));
                }
            }

            //generate the child geofencekey and add it to the list :
            String childGeofenceKey = LocationUtils.getGeofenceKey(child.id, child.InstitutionId);
            geofenceKeys.add(childGeofenceKey);
        }
        LocationCacheUtils.getInstance(this).cleanLocationSharedPreference(geofenceKeys);
    }

    /**
     * Assigns navigationView and makes this activity its item listener. A null icon tint list
     * keeps each menu icon in its own colors. MoreMenuManager then localizes the item titles,
     * configures the view and styles the items, in that order.
     */
    private void configNavData() {
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        Menu menuItems = navigationView.getMenu();
        MoreMenuManager.Companion.lokaliseMenuItemTitles(menuItems, this);
        MoreMenuManager.Companion.configNavigation(navigationView);
        MoreMenuManager.Companion.changeStyle(menuItems, this);
    }

    /**
     * Shows the settings dialog for the given preference key only when some child has
     * SETTINGS_CHECKIN and this activity instance has not shown it yet. A new instance, for
     * example after the restart that follows SettingsActivity, can show it again.
     */
    private void handleSettingsDialog(String titleString, String messageString, String key) {
        if(Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.SETTINGS_CHECKIN)){
            if(!hasShownLocationSetupDialog)
            {
                ViewUtils.showSettingsDialog(BNetActivity.this, titleString, messageString, key);
                hasShownLocationSetupDialog = true;
            }
        }
    }

    /**
     * Advise the user to switch the location mode to high accuracy
     * when gps checkin or beacons are used.
     */
    private void checkIfNotificationModeIsEnabled() {
        // The check runs only when some child has GPS check-in or the profile has at least one
        // beacon; otherwise location mode does not matter.
        final Boolean doesAnyChildHasAccess = Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.GPS_CHECKIN);
        final int beaconCount = Profile.getInstance().getAllBeacons().size();
        Boolean hasBeacons = beaconCount > 0;
        //If there are no beacons and gps checkin is not enabled, return:
        if (!hasBeacons && !doesAnyChildHasAccess) {
            return;
        }
        final String messageString = getString(R.string.alert_dialog_location_not_set_up_correctly_message);
        final String titleString = getString(R.string.alert_dialog_location_not_set_up_correctly_header);

        // Starts at 0 (LOCATION_MODE_OFF), so when the setting is missing the mode check below
        // also fails. The guard in handleSettingsDialog still limits that double path to one
        // dialog.
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            handleSettingsDialog(titleString, messageString, "ask_gps_question_new");
        }
        // Any mode other than high accuracy, such as off, sensors only or battery saving, triggers
        // the advice dialog.
        if(locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        {
            handleSettingsDialog(titleString, messageString, "ask_gps_question_new");
        }
    }

    private boolean checkLocationPermission() {
        return PackageManager.PERMISSION_GRANTED == getBaseContext().checkCallingPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void buildPermissionDeniedDialog() {

        final String title = getString(R.string.permission_disabled_alert_title);
        final String content = getString(R.string.permission_disabled_alert_content);
        final String positiveBtnText = getString(R.string.permission_disabled_alert_confirm);
        final String negativeBtnText = getString(R.string.permission_disabled_alert_cancel);

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveBtnText, new TargetedDialogClickListener(this, 0))
                .setNegativeButton(negativeBtnText, new MultiDialogClickListener(0))
                .show();
    }

    /**
     * Package-level static entry that forwards to the private openAppSettings, so other code in
     * this package can open the app settings through an activity reference.
     */
    static void openAppSettingsFromDialog(BNetActivity activity, DialogInterface dialog, int which) {
        activity.openAppSettings(dialog, which);
    }

    /**
     * Opens the system app-details screen for this app, addressed by a package URI built from
     * getPackageName().
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Creates the "default" notification channel that sendNotification posts on. Channels exist
     * only from Android 8 (API 26), so older devices return early. Creating a channel with an
     * existing id does not add a second one, so running this on every setup does no harm.
     */
    private void initChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("default",
                "Channel name",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Channel description");
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }

    }

    /**
     * Routes each FAB action to onClick and styles its label, then removes buttons that are not
     * allowed. Calendar, mail, check-in, illness and vacation are removed when their view id is
     * missing from Config.itemIds; the message button is removed instead when no child has the
     * CHECKIN_MESSAGE feature.
     */
    private void initFab() {

        fabMenu = findViewById(R.id.multiple_actions);
        // Through setFabVisibility, the whole menu becomes GONE when its own id is missing from
        // Config.itemIds.
        setFabVisibility(View.VISIBLE);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                // Collapsing refreshes the options menu and hides the overlay; expanding does the
                // reverse and then calls expand once more on a handler.
                invalidateOptionsMenu();
                setOverlayVisibility(false);
            }

            @Override
            public void onMenuExpanded() {
                invalidateOptionsMenu();
                setOverlayVisibility(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fabMenu.expand();
                    }
                }, 50);
            }
        });
        FloatingActionButton fabCalendar = findViewById(R.id.bnet_header_fab_calendar);
        // Each button keeps its label TextView in its tag under R.id.fab_label; that tag is the
        // only way the labels get styled here.
        TextView fabLabel = (TextView) fabCalendar.getTag(R.id.fab_label);
        NBStyle.textView(fabLabel, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_link);
        fabCalendar.setOnClickListener(this);
        if (!AppConfig.hasItem(fabCalendar.getId(), Config.itemIds)) {
            fabMenu.removeButton(fabCalendar);
        }

        FloatingActionButton fabMail = findViewById(R.id.bnet_header_fab_composemail);
        TextView fabMailText = (TextView) fabMail.getTag(R.id.fab_label);
        NBStyle.textView(fabMailText, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_link);
        fabMail.setTitle(getString(R.string.nempost_toolbar_header));
        fabMail.setOnClickListener(this);
        if (!AppConfig.hasItem(fabMail.getId(), Config.itemIds)) {
            fabMenu.removeButton(fabMail);
        }


        FloatingActionButton fabMessage = findViewById(R.id.bnet_header_fab_dailymessage);
        TextView fabMessageText = (TextView) fabMessage.getTag(R.id.fab_label);
        NBStyle.textView(fabMessageText, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_link);
        fabMessage.setOnClickListener(this);
        fabMessage.setTitle(getString(R.string.Besked));
        if (!Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.CHECKIN_MESSAGE)) {
            fabMenu.removeButton(fabMessage);
        }

        FloatingActionButton fabCheck = findViewById(R.id.bnet_header_fab_pickup);
        TextView fabCheckText = (TextView) fabCheck.getTag(R.id.fab_label);
        NBStyle.textView(fabCheckText, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_link);
        fabCheck.setTitle(getString(R.string.tabbar_item_attendance));
        fabCheck.setOnClickListener(this);
        if (!AppConfig.hasItem(fabCheck.getId(), Config.itemIds)) {
            fabMenu.removeButton(fabCheck);
        }

        FloatingActionButton fabIllness = findViewById(R.id.bnet_header_fab_sickness);
        TextView fabIllnessText = (TextView) fabIllness.getTag(R.id.fab_label);
        NBStyle.textView(fabIllnessText, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_link);
        fabIllness.setTitle(getString(R.string.tabbar_item_sick));
        fabIllness.setOnClickListener(this);
        if (!AppConfig.hasItem(fabIllness.getId(), Config.itemIds)) {
            fabMenu.removeButton(fabIllness);
        }

        FloatingActionButton fabVacation = findViewById(R.id.bnet_header_fab_vacation);
        TextView fabVacationText = (TextView) fabVacation.getTag(R.id.fab_label);
        NBStyle.textView(fabVacationText, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_link);
        fabVacation.setOnClickListener(this);
        fabVacation.setTitle(getString(R.string.Vacation));
        if (!AppConfig.hasItem(fabVacation.getId(), Config.itemIds)) {
            fabMenu.removeButton(fabVacation);
        }

    }

    /**
     * The single switch for FAB menu visibility. The requested value applies only when the menu's
     * id is in Config.itemIds; otherwise the menu is forced to GONE. Calls made before initFab do
     * nothing, because fabMenu is still null then.
     */
    private void setFabVisibility(int visibility) {
        if (fabMenu != null) {
            fabMenu.setVisibility(!AppConfig.hasItem(fabMenu.getId(), Config.itemIds) ? View.GONE : visibility);
        }
    }

    /**
     * Starts a new fragmentList and shows the configured start fragment. A feed start is kept in
     * feedFragment and told through setFirstStart whether the "firstTime" extra is set; any other
     * start fragment gets its drawer item checked instead. handleIntent runs last, so a
     * notification follow-up is pushed on top of the start screen.
     */
    private void initView() {
        fragmentList = new ArrayList<>();
        Fragment setFragment = Config.getStartFragment(this);
        if (setFragment instanceof FeedFragment) {
            feedFragment = (FeedFragment) setFragment;
            if (getIntent() != null && getIntent().getExtras() != null) {
                boolean firstTime = getIntent().getExtras().getBoolean("firstTime", false);
                feedFragment.setFirstStart(firstTime);
            }
        } else {
            navigationView.setCheckedItem(MoreMenuManager.Companion.getSelectedMenuItem(setFragment));
        }

        // currentFragment is still null here, so switchFragment skips its duplicate checks and
        // always shows the start fragment.
        switchFragment(setFragment);
        handleIntent(getIntent());
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void switchFragment(Fragment fragment) {
        // Uses -1 for all four animation ids, which leaves the transaction's default animations in
        // place.
        switchFragment(fragment, -1, -1, -1, -1);
    }

    @Override
    public void switchToDetails(Fragment fragment) {
        // Detail screens hide the FAB first and then switch the same way switchFragment does.
        setFabVisibility(View.GONE);
        switchFragment(fragment, -1, -1, -1, -1);
    }

    @Override
    public void removeLastFragment(int popCount) {
        // With popCount 1, the last entry is removed and the new last entry becomes
        // currentFragment. The drawer selection follows it, and a feed brings the FAB back.
        // popBackStack is asynchronous, so the list is updated before the container shows the
        // change.
        fragmentList.remove(fragmentList.size() - popCount);
        currentFragment = fragmentList.get(fragmentList.size() - popCount);
        navigationView.setCheckedItem(MoreMenuManager.Companion.getSelectedMenuItem(currentFragment));
        if (currentFragment instanceof FeedFragment) {
            setFabVisibility(View.VISIBLE);
        }
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void removeLastFragment() {
        // Pops one screen. goBackToFragment calls this repeatedly until the wanted class is on
        // top.
        removeLastFragment(1);
    }

    /**
     * Turns a "followUpClass" extra, a CloudMessageType sent with a notification, into its
     * fragment through NotificationFragmentHandler. It checks the matching drawer item, shows the
     * fragment and hides the FAB. The extra is removed afterwards, so handling the same intent
     * again does nothing.
     */
    public void handleIntent(Intent incommingIntent) {
        if (incommingIntent != null) {
            Serializable followUpClass = incommingIntent.getSerializableExtra("followUpClass");
            if (followUpClass != null) {
                Fragment fragment = new NotificationFragmentHandler().getFragmentFromType((CloudMessageType) followUpClass);
                navigationView.setCheckedItem(MoreMenuManager.Companion.getSelectedMenuItem(fragment));
                switchFragment(fragment);
                setFabVisibility(View.GONE);
                incommingIntent.removeExtra("followUpClass");
            }
        }
    }

    /**
     * Switches to the given fragment, optionally with custom animations
     * (all four animation ids must differ from -1 to be used).
     */
    public void switchFragment(Fragment fragment, int enterAnimation, int exitAnimation, int popEnterAnimation, int popExitAnimation) {

        // Duplicate filter. When there is no current fragment, or a GenericFormFragment is on
        // either side, the filter is skipped and the switch always happens.
        if (currentFragment == null || fragment == null || currentFragment.getClass() == GenericFormFragment.class || fragment.getClass() == GenericFormFragment.class) {
            //Do nothing
        } else if (fragment.getClass() == PostBoxFragment.class && currentFragment.getClass() == fragment.getClass() && ((PostBoxFragment) currentFragment).getMailboxId() == ((PostBoxFragment) fragment).getMailboxId()) {
            return;
        } else if (fragment.getClass() == PostBoxFragment.class || fragment.getClass() == TextFragment.class || fragment.getClass() == SelfServiceFragment.class || fragment.getClass() == NotificationsFragment.class || currentFragment.getClass() != fragment.getClass() || fragment.getClass() == SurveyFreeTextFragment.class || fragment.getClass() == SurveyMultipleChoiceFragment.class || fragment.getClass() == SurveyRatingFragment.class || fragment.getClass() == SurveySingleChoiceFragment.class) {

        } else {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // When this runs before initView, fragmentList is still null; it is then filled with the
        // fragments the manager already holds.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
            fragmentList.addAll(fragmentManager.getFragments());
        }
        // Pending requests are cancelled through VolleySingleton on every switch that passes the
        // filter, before the new fragment takes over.
        VolleySingleton.getInstance().cancelPendingRequests();

        currentFragment = fragment;
        fragmentList.add(fragment);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (enterAnimation != -1 && exitAnimation != -1 && popEnterAnimation != -1 && popExitAnimation != -1) {
            fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation);
        }
        // Every switch adds one back stack entry named by the fragment's toString, matching the
        // single entry appended to fragmentList. commitAllowingStateLoss lets the commit happen
        // after onSaveInstanceState, with the cost that this change can be lost if state is
        // restored.
        fragmentTransaction.replace(R.id.fragmentHolder, fragment)
                .addToBackStack(fragment.toString())
                .commitAllowingStateLoss();
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentHolder, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_RESULT && resultCode == RESULT_OK) {
            // feedFragment is set only when the feed was the start fragment, so otherwise the feed
            // update is skipped. A visible details screen is detached and reattached to redraw
            // with the updated item.
            ActivityFeedItem activityFeedItem = (ActivityFeedItem) data.getSerializableExtra("result");
            if (feedFragment != null) {
                feedFragment.updateActivity(activityFeedItem);
            }
            if (currentFragment instanceof DetailsFragment) {
                ((DetailsFragment) currentFragment).updateActivity(activityFeedItem);
                getSupportFragmentManager().beginTransaction().detach(currentFragment).attach(currentFragment).commitAllowingStateLoss();
            }
        } else if (requestCode == CONFERENCE_RESULT && resultCode == RESULT_OK) {
            // A conference result only updates the feed; unlike the activity case, no details
            // screen is redrawn.
            ConferenceFeedItem result = (ConferenceFeedItem) data.getSerializableExtra("result");
            if (feedFragment != null) {
                feedFragment.updateConference(result);
            }
        } else if (requestCode == SETTINGS_REQUEST_CODE) {
            //recreate activity:
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (currentFragment instanceof FeedFragment || currentFragment == null) {
            checkForClose();
        } else if (BaseSurveyFragment.class.isAssignableFrom(currentFragment.getClass())) {
            //we have to save the current data:
            ((BaseSurveyFragment) currentFragment).UpdateUserAnswers();
            //save the current userAnswerModel list
            ArrayList<SurveyUserAnswerModel> userAnswers = ((BaseSurveyFragment) currentFragment).getmUserAnswers();

            //Then we grab the previous fragment in the list and hand the answers on if it is a survey fragment:
            Class surveyFragmentClass = BaseSurveyFragment.class;
            // Survey back handling needs at least two entries in fragmentList. The previous entry
            // receives the current answers only if it is a BaseSurveyFragment as well.
            Fragment parentFragment = fragmentList.get(fragmentList.size() - 2); //Click backwards. (-2)
            if (surveyFragmentClass.isAssignableFrom(parentFragment.getClass())) {
                ((BaseSurveyFragment) parentFragment).setmUserAnswers(userAnswers);
            }

            // The fragment manager pops first; then the list drops its last entry and
            // currentFragment becomes the new last one, so the two stay in step.
            super.onBackPressed();

            fragmentList.remove(fragmentList.size() - 1);
            currentFragment = fragmentList.get(fragmentList.size() - 1);
            navigationView.setCheckedItem(MoreMenuManager.Companion.getSelectedMenuItem(currentFragment));
            if (currentFragment instanceof FeedFragment) {
                setFabVisibility(View.VISIBLE);
            }

        } else {
            // A single entry means this is the root screen, so leaving asks for confirmation
            // rather than popping to an empty container.
            if (fragmentList.size() == 1) {
                checkForClose();
            } else {
                super.onBackPressed();
                fragmentList.remove(fragmentList.size() - 1);
                currentFragment = fragmentList.get(fragmentList.size() - 1);
                navigationView.setCheckedItem(MoreMenuManager.Companion.getSelectedMenuItem(currentFragment));
                // Returning to the feed brings back the FAB and the drawer button, which other
                // screens can hide through setMoreMenuButtonVisible.
                if (currentFragment instanceof FeedFragment) {
                    setFabVisibility(View.VISIBLE);
                    ImageView drawerButton = findViewById(R.id.drawerButton);
                    if (drawerButton != null) {
                        drawerButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Asks before closing. With the new login the message speaks of logging out, otherwise of
     * closing the app; in both cases only the positive button finishes the activity, and the
     * negative button just dismisses the dialog.
     */
    private void checkForClose() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish();
                }
            }
        };
        int messageId = R.string.alert_dialog_close_app_message;
        if (Config.hasNewLogin) {
            messageId = R.string.alert_dialog_log_out_confirm_message;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageId).setPositiveButton(R.string.alert_dialog_close_app_confirm, dialogClickListener)
                .setNegativeButton(R.string.alert_dialog_close_app_deny, dialogClickListener).show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        setFabVisibility(View.GONE);

        switch (id) {
            case R.id.nav_feed:
                // Reuses a feed already in fragmentList so its state is kept. If that feed is the
                // current fragment, switchFragment ignores the request because the class is
                // unchanged.
                FeedFragment feedFragment = getFeedFragment();
                setFabVisibility(View.VISIBLE);
                switchFragment(feedFragment);
                break;
            case R.id.nav_pickup:
                presentChildPicker(PickupFragment.newInstance(), ConfigUtils.CustomerFeatureType.CHECKIN_OUT, getString(R.string.CheckInAndOut));
                break;
            case R.id.nav_illness:
                switchFragment(IllnessFragment.newInstance());
                break;
            case R.id.nav_gallery:
                presentChildPicker(NewGalleryFragment.newInstance(), ConfigUtils.CustomerFeatureType.GALLERY, getString(R.string.title_gallery));
                break;
            case R.id.nav_site_presentation:
                // Site presentation picks an institution rather than a child. With a single site
                // the form opens straight away.
                presentSitePicker(getString(R.string.site_presentation_menu_title), new SitePickerListFragment.OnSitePicked() {
                    @Override
                    public void onSitePicked(Institution site) {
                        GenericFormFragment genericFormFragment = SitePresentationFormFragment.newInstance(site);
                        switchFragment(genericFormFragment);
                    }
                });
                break;
            case R.id.nav_relaylogs:
                switchFragment(RelaylogFragment.newInstance());
                break;
            case R.id.nav_portfolio:
                presentChildPicker(PortfolioListFragment.newInstance(), ConfigUtils.CustomerFeatureType.PORTFOLIO, getString(R.string.menu_item_title_portfolio));
                break;
            case R.id.nav_playdate:
                switchFragment(PlaydateFragment.newInstance());
                break;
            case R.id.nav_voucher:
                presentChildPicker(VoucherListFragment.newInstance(null), ConfigUtils.CustomerFeatureType.VOUCHER, getString(R.string.more_menu_voucher_title));
                break;
            case R.id.nav_holiday_periods:
                switchFragment(HolidayPeriodFragment.newInstance());
                break;
            case R.id.nav_contact_book:
                ContactBookChildListFragment contactBookChildListFragment = ContactBookChildListFragment.newInstance();
                setFabVisibility(View.GONE);
                switchFragment(contactBookChildListFragment);
                break;
            case R.id.nav_user_access_role_management:
                switchFragment(UserAccessManagementFragment.newInstance());
                break;
            case R.id.nav_child_access_management:
                switchFragment(ChildAccessFragment.newInstance());
                break;
            case R.id.nav_contract_signing:
                switchFragment(ContractSigningChildListFragment.newInstance());
                break;
            case R.id.nav_indexcard:
                // The index card form is created from the picked child's id, turned into a string.
                presentChildPicker(ConfigUtils.CustomerFeatureType.INDEXCARD, getString(R.string.IndexCardTitle), new ChildPickerListFragment.OnChildPicked() {
                    @Override
                    public void onChildPicked(Child child) {
                        new IndexcardFormFragment();
                        GenericFormFragment genericFormFragment = IndexcardFormFragment.newInstance("" + child.id);
                        switchFragment(genericFormFragment);
                    }
                });
                break;
            case R.id.nav_basis_invoice:
                BasisForInvoicingFragment basisForInvoicingFragment = BasisForInvoicingFragment.newInstance();
                setFabVisibility(View.GONE);
                presentChildPicker(basisForInvoicingFragment, ConfigUtils.CustomerFeatureType.TIME_MANAGEMENT, getString(R.string.basis_for_invoicing_toolbar_header));
                break;
            case R.id.nav_dossier:
                presentChildPicker(DossierFragment.Companion.newInstance(), ConfigUtils.CustomerFeatureType.DOSSIER_REPORT, getString(R.string.more_menu_dossier));
                break;
            case R.id.nav_vaccination_documentation:
                presentChildPicker(VaccinationDocumentationFormListFragment.newInstance(new UserObjectModel<>(0, "")), ConfigUtils.CustomerFeatureType.VACCINATION_DOCUMENTATION, getString(R.string.more_menu_vaccination_documentation_title));
                break;
            case R.id.nav_bulletin:
                presentChildPicker(BulletinFragment.newInstance(), ConfigUtils.CustomerFeatureType.BULLITIN, getString(R.string.Bulletin));
                break;
            case R.id.nav_dailymessages:
                switchFragment(DailyMessageFragment.newInstance());
                break;
            case R.id.nav_capacity_waiting_list:
                // The capacity entries list the profile's NemPladsChild entries instead of
                // feature-filtered children, and open a DynamicListFragment whose request path is
                // built for the chosen child.
                presentCapacityChildPicker(ConfigUtils.CustomerFeatureType.CAPACITY_WAITING_LIST, getString(R.string.capacity_waiting_list_menu_title), new ChildPickerListFragment.OnChildPicked() {
                    @Override
                    public void onChildPicked(Child child) {
                        String requestPath = UrlHandler.RequestPath.CAPACITY_WAITING_LIST.getPathWithChild(child);
                        DynamicListFragment dynamicListFragment = DynamicListFragment.newInstance(new DynamicListFragment.Model(requestPath));
                        switchFragment(dynamicListFragment);
                    }
                });
                break;
            case R.id.nav_capacity_enrollment:
                presentCapacityChildPicker(ConfigUtils.CustomerFeatureType.CAPACITY_ENROLLMENT, getString(R.string.capacity_enrollment_menu_title), new ChildPickerListFragment.OnChildPicked() {
                    @Override
                    public void onChildPicked(Child child) {
                        String requestPath = UrlHandler.RequestPath.CAPACITY_ENROLLMENT.getPathWithChild(child);
                        DynamicListFragment dynamicListFragment = DynamicListFragment.newInstance(new DynamicListFragment.Model(requestPath));
                        switchFragment(dynamicListFragment);
                    }
                });
                break;
            case R.id.nav_capacity_booking:
                presentCapacityChildPicker(ConfigUtils.CustomerFeatureType.CAPACITY_WAITING_LIST, getString(R.string.capacity_booking_menu_title), new ChildPickerListFragment.OnChildPicked() {
                    @Override
                    public void onChildPicked(Child child) {
                        String requestPath = UrlHandler.RequestPath.CAPACITY_BOOKING.getPathWithChild(child);
                        DynamicListFragment dynamicListFragment = DynamicListFragment.newInstance(new DynamicListFragment.Model(requestPath));
                        switchFragment(dynamicListFragment);
                    }
                });
                break;
            case R.id.nav_calendar_hub:
                // The calendar opens as a separate activity while this screen stays underneath, so
                // the FAB is turned back on.
                Intent calendarIntent = new Intent(this, CalendarHubActivity.class);
                setFabVisibility(View.VISIBLE);
                startActivity(calendarIntent);
                break;
            case R.id.nav_data_protection_notice:
                switchFragment(DataProtectionNoticeFragment.Companion.newInstance());
                break;
            case R.id.nav_user_feedback:
                presentChildPicker(FeedbackListFragment.newInstance(), ConfigUtils.CustomerFeatureType.USER_FEEDBACK, getString(R.string.more_menu_feedback_empty_view_title));
                break;
            case R.id.nav_questionnaire:
                switchFragment(QuestionaireFragment.newInstance());
                break;
            case R.id.nav_contact_info:
                switchFragment(ContactInfoFragment.newInstance(getString(R.string.drawer_nav_contact_info_prompt_message_success)));
                break;
            case R.id.nav_contacts:
                presentChildPicker(ContactFragment.newInstance(), ConfigUtils.CustomerFeatureType.CHILD_CONTACT, getString(R.string.contacts_toolbar_header));
                break;
            case R.id.nav_termination_contract:
                presentChildPicker(TerminationListFragment.newInstance(), ConfigUtils.CustomerFeatureType.TERMINATION_CONTRACT, getString(R.string.setting_menu_termination_contract_title));
                break;
            case R.id.nav_create_user_invitation:
                switchFragment(CreatedUserListFragment.newInstance());
                break;
            case R.id.nav_nemplads_self_service:
                final Bundle selfServiceBundle = new Bundle();
                // With exactly one NemPlads child, self-service opens at once with that child's id
                // and the first part of its name split on whitespace, so "X Y" becomes "X".
                // Otherwise a dialog of names chooses the child.
                if (Profile.getInstance().nemPladsChildList.size() == 1) {
                    selfServiceBundle.putInt("childId", Profile.getInstance().nemPladsChildList.get(0).Id);
                    selfServiceBundle.putString("childName", Profile.getInstance().nemPladsChildList.get(0).Name.split("\\s+")[0]);

                    Fragment temp = Fragment.instantiate(this, SelfServiceFragment.class.getName(), selfServiceBundle);
                    switchFragment(temp);
                } else {
                    // getStringNames keeps the order of nemPladsChildList, so the position chosen
                    // in the dialog indexes that same list.
                    ViewUtils.createAndShowStringDialog(this, getString(R.string.ChooseChild), getStringNames(), new ViewUtils.StringDialogResponds() {
                        @Override
                        public void onItemSelected(int position) {
                            selfServiceBundle.putInt("childId", Profile.getInstance().nemPladsChildList.get(position).Id);
                            selfServiceBundle.putString("childName", Profile.getInstance().nemPladsChildList.get(position).Name.split("\\s+")[0]);

                            Fragment temp = Fragment.instantiate(BNetActivity.this, SelfServiceFragment.class.getName(), selfServiceBundle);
                            switchFragment(temp);
                        }
                    });
                }
                break;
            case R.id.nav_nemplads_notification:
                // Notifications use the same single-child shortcut, but pass the full name instead
                // of the first part.
                final Bundle notificationsBundle = new Bundle();
                if (Profile.getInstance().nemPladsChildList.size() == 1) {
                    notificationsBundle.putInt("childId", Profile.getInstance().nemPladsChildList.get(0).Id);
                    notificationsBundle.putString("childName", Profile.getInstance().nemPladsChildList.get(0).Name);
                    Fragment temp = Fragment.instantiate(this, NotificationsFragment.class.getName(), notificationsBundle);
                    switchFragment(temp);
                } else {
                    ViewUtils.createAndShowStringDialog(this, getString(R.string.ChooseChild), getStringNames(), new ViewUtils.StringDialogResponds() {
                        @Override
                        public void onItemSelected(int position) {
                            notificationsBundle.putInt("childId", Profile.getInstance().nemPladsChildList.get(position).Id);
                            notificationsBundle.putString("childName", Profile.getInstance().nemPladsChildList.get(position).Name);
                            Fragment temp = Fragment.instantiate(BNetActivity.this, NotificationsFragment.class.getName(), notificationsBundle);
                            switchFragment(temp);
                        }

                    });
                }
                break;
            case R.id.nav_nemplads_guide:
                // The guide, contact and rules entries all show TextFragment and differ only in
                // the tab title and the "textType" value in the bundle.
                final Bundle guideBundle = new Bundle();
                guideBundle.putString("tabTitle", getString(R.string.drawer_nav_nemplads_group_item_guide));
                guideBundle.putString("textType", "Help");
                Fragment temp = Fragment.instantiate(this, TextFragment.class.getName(), guideBundle);
                switchFragment(temp);
                break;
            case R.id.nav_nemplads_contact:
                final Bundle contactBundle = new Bundle();
                contactBundle.putString("tabTitle", getString(R.string.drawer_nav_nemplads_group_item_contact_us));
                contactBundle.putString("textType", "Contact");

                temp = Fragment.instantiate(this, TextFragment.class.getName(), contactBundle);
                switchFragment(temp);
                break;
            case R.id.nav_nemplads_rules:
                final Bundle rulesBundle = new Bundle();
                rulesBundle.putString("tabTitle", getString(R.string.nemplads_rules));
                rulesBundle.putString("textType", "Rules");

                temp = Fragment.instantiate(this, TextFragment.class.getName(), rulesBundle);
                switchFragment(temp);
                break;

            case R.id.nav_child_report:
                switchFragment(ChildReportFragment.newInstance());
                break;
            case R.id.nav_translation_language:
                switchFragment(TranslationLanguageFragment.Companion.newInstance());
                break;
            case R.id.nav_vacation:
                switchFragment(VacationFragment.newInstance());
                break;
            case R.id.nav_vacation_periods:
                switchFragment(VacationPeriodFragment.newInstance());
                break;
            case R.id.nav_medical_result:
                presentChildPicker(NorneRexListFragment.newInstance(), ConfigUtils.CustomerFeatureType.MEDICAL_RESULT, getString(R.string.menu_item_title_medical_results));
                break;
            case R.id.nav_inbox:
                // The four mailbox views differ by slide action and mailbox id. switchFragment
                // ignores reopening the post box that already shows the same id.
                switchFragment(PostBoxFragment.newInstance(SlideType.ARCHIVE, 2));
                break;
            case R.id.nav_deleted:
                switchFragment(PostBoxFragment.newInstance(SlideType.RESTORE, 3));
                break;
            case R.id.nav_sendt:
                switchFragment(PostBoxFragment.newInstance(SlideType.NONE, 1));
                break;
            case R.id.nav_archive:
                switchFragment(PostBoxFragment.newInstance(SlideType.NONE, 4));
                break;
            case R.id.nav_sepa:
                switchFragment(SepaFragment.newInstance());
                break;
            case R.id.nav_logout:
                // Logout is handed to ViewUtils; the drawer is still closed below.
                ViewUtils.logUserOut(this);
                break;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Collapsing first also hides the overlay through the menu listener, before any screen
        // change.
        fabMenu.collapse();

        Intent intent;
        Fragment fragment;
        switch (view.getId()) {
            case R.id.bnet_header_fab_pickup:
                presentChildPicker(PickupFragment.newInstance(), ConfigUtils.CustomerFeatureType.CHECKIN_OUT, getString(R.string.CheckInAndOut));
                break;
            case R.id.bnet_header_fab_sickness:
                // With a cached illness absence the list screen is shown and the FAB hidden.
                // Without one, the creation activity opens directly with mSelectedChildId, which
                // stays 0 until a fragment calls childSwitch.
                if (AppCacheUtils.getInstance(this).hasIllnessAbsense()) {
                    fragment = IllnessFragment.newInstance();
                    setFabVisibility(View.GONE);
                    switchFragment(fragment);
                } else {
                    intent = new Intent(this, IllnessActivity.class);
                    intent.putExtra("userid", mSelectedChildId);
                    startActivity(intent);
                }
                break;
            case R.id.bnet_header_fab_vacation:
                // Vacation follows the same rule as illness; its activity also gets showPrevious
                // set to false.
                if (AppCacheUtils.getInstance(this).hasVacationAbsense()) {
                    fragment = VacationFragment.newInstance();
                    setFabVisibility(View.GONE);
                    switchFragment(fragment);
                } else {
                    intent = new Intent(this, VacationActivity.class);
                    intent.putExtra("showPrevious", false);
                    intent.putExtra("userid", mSelectedChildId);
                    startActivity(intent);
                }
                break;
            case R.id.bnet_header_fab_composemail:
                fragment = PostComposerFragment.newInstance(null, PostComposerFragment.messageType.NEW);
                setFabVisibility(View.GONE);
                switchFragment(fragment);
                break;
            case R.id.bnet_header_fab_dailymessage:
                //If the user has no future messages, forward to Dailymessageactivity instead.
                if (AppCacheUtils.getInstance(this).hasFutureMessages()) {
                    fragment = DailyMessageFragment.newInstance();
                    setFabVisibility(View.GONE);
                    switchFragment(fragment);
                } else {
                    intent = new Intent(this, DailyMessageActivity.class);
                    intent.putExtra("userid", mSelectedChildId);
                    startActivity(intent);
                }
                break;
            case R.id.bnet_header_fab_calendar:
                intent = new Intent(this, CalendarHubActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationContext.activityResumed();
        if (Profile.getInstance().id != 0) {
            triggerGeofencingUpdate();

            if (!setupCalled) {
                setupOnCreate();
            } else {
                fetchBadgeData();
            }
        }
    }

    @Override
    public void onPause() {
        // Undoes triggerGeofencingUpdate: unregisters the location receiver, removes all geofences
        // and stops location logging. unregisterReceiver throws IllegalArgumentException when the
        // receiver was never registered; the empty catch takes it, and the later steps in the try
        // are then not reached.
        super.onPause();
        ApplicationContext.activityPaused();
        try {
            unregisterReceiver(this.receiver);
            GeofenceController.getInstance().removeAllGeofences(new GeofenceController.GeofenceControllerListener() {
                @Override
                public void onGeofencesUpdated() {
                }

                @Override
                public void onError() {
                }
            });

            //stop logging locations
            GeofenceController.getInstance().stopLocationLogging();
        } catch (Exception e) {
        }
        // Save the token, in case the app is killed.
        if (VolleySingleton.getInstance() != null && VolleySingleton.getInstance().getToken() != null) {
            PrefUtils.saveToPrefs(this, "lastKnownToken", VolleySingleton.getInstance().getToken());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // beaconUtil is set only by setupBeaconMonitoring, so it is null when monitoring never
        // started.
        if (this.beaconUtil != null) {
            this.beaconUtil.unbind();
        }
    }

    /**
     * Runs on every resume. When some child has GPS check-in or the profile has any beacon, the
     * receiver is registered for LocationIntentService.update broadcasts and the permission flow
     * begins; otherwise nothing is registered.
     */
    private void triggerGeofencingUpdate() {
        final Boolean doesAnyChildHasGpsCheckin = Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.GPS_CHECKIN);
        final int hasBeaconRegionSize = Profile.getInstance().getAllBeacons().size();
        boolean hasBeacons = hasBeaconRegionSize > 0;
        if (doesAnyChildHasGpsCheckin || hasBeacons) {
            registerReceiver(this.receiver, new IntentFilter(LocationIntentService.update));
            beginMonitorRegions();
        }
    }

    /**
     * Picks the permission flow by Android version. Below 10 only fine location is needed. On 10
     * and 11 the background flow runs only if ACCESS_BACKGROUND_LOCATION is declared in the
     * manifest, and nothing starts without it. From 12 on, the flow runs without that manifest
     * check and also needs BLUETOOTH_SCAN.
     */
    private void beginMonitorRegions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            handleAndroid9LocationPermissions();

        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && PermissionManager.doesPermissionExistInManifest(this, Arrays.asList(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
            handleAndroid10LocationPermissions();

        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R && PermissionManager.doesPermissionExistInManifest(this, Arrays.asList(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
            handleAndroid11LocationPermissions();

        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            handleAndroid12LocationPermissions();
        }
    }

    /**
     * With fine location granted, geofences start from child index 0, and beacon monitoring starts
     * when Config.hasBeacons is set. When it is not granted and no rationale applies, the
     * disclaimer is shown, and accepting it requests the permission with code 558. When a
     * rationale applies, nothing happens.
     */
    private void handleAndroid9LocationPermissions() {
        if (PermissionManager.Companion.isPermissionGranted(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            startGeofencing(0);
            if (Config.hasBeacons) {
                setupBeaconMonitoring();
            }
        } else if (!PermissionManager.shouldShowRatinalForPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            AlertManager.showProminentDisclaimerForBackgroundLocation(this, new OnBackgroundLocationProminentDisclaimerUserAction() {

                @Override
                public void disclaimerAccepted() {
                    PermissionManager.checkLocationPermissionAPI28(BNetActivity.this, BNetActivity.this, 558);
                }

                @Override
                public void disclaimerRejected() {

                }
            });
        }


    }

    /**
     * The disclaimer is shown once, tracked by HAS_SHOWN_PROMINENTDISCLAIMER, which is saved
     * before showing. Accepting re-enters this method, which then takes the permission branch.
     * After a rejection the flag is already set, so a later resume goes straight to the permission
     * branch.
     */
    private void handleAndroid10LocationPermissions() {
        if (!Boolean.TRUE.equals(PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_PROMINENTDISCLAIMER, this))) {
            PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_PROMINENTDISCLAIMER, this);
            AlertManager.showProminentDisclaimerForBackgroundLocation(this, new OnBackgroundLocationProminentDisclaimerUserAction() {

                @Override
                public void disclaimerAccepted() {
                    handleAndroid10LocationPermissions();
                }

                @Override
                public void disclaimerRejected() {

                }
            });
        } else{
            //10 android
            Boolean showFineRatinal = PermissionManager.shouldShowRatinalForPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

            Boolean showBackgroundRatinal = PermissionManager.shouldShowRatinalForPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            Boolean fineIsGranted = PermissionManager.Companion.isPermissionGranted(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

            Boolean backgroundIsGranted = PermissionManager.Companion.isPermissionGranted(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);



            // Both granted: monitoring starts. Neither granted: both are requested with code 562
            // the first time (tracked by HAS_SHOWN_API29_PERMISSIONS), and afterwards only while a
            // rationale applies to either one. Exactly one granted: the background-location advice
            // is shown once, tracked by HAS_SHOWN_PERMISSION_ADVICE.
            if (fineIsGranted && backgroundIsGranted) {
                startGeofencing(0);
                if (Config.hasBeacons) {
                    setupBeaconMonitoring();
                }
            } else if (!backgroundIsGranted && !fineIsGranted) {
                //there is no background, and there is no fine -> request both
                if (!Boolean.TRUE.equals(PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_API29_PERMISSIONS, this))) {
                    PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_API29_PERMISSIONS, this);
                    PermissionManager.checkLocationPermissionAPI29(this, this, 562);
                }else if (showBackgroundRatinal || showFineRatinal){
                    PermissionManager.checkLocationPermissionAPI29(this, this, 562);
                }

            }else {
                if (!Boolean.TRUE.equals(PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_PERMISSION_ADVICE, this))) {
                    PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_PERMISSION_ADVICE, this);
                    AlertManager.showPermissionAdviceBackgroundLocation(this);
                }
            }
        }
    }

    /**
     * Uses the same one-time disclaimer step as Android 10. After it, fine plus background granted
     * starts monitoring; a background rationale shows the advice once; any other case requests
     * background location with code 561.
     */
    private void handleAndroid11LocationPermissions() {
        if (!Boolean.TRUE.equals(PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_PROMINENTDISCLAIMER, this))) {
            PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_PROMINENTDISCLAIMER, this);
            AlertManager.showProminentDisclaimerForBackgroundLocation(this, new OnBackgroundLocationProminentDisclaimerUserAction() {

                @Override
                public void disclaimerAccepted() {
                    handleAndroid11LocationPermissions();
                }

                @Override
                public void disclaimerRejected() {

                }
            });
        } else if (PermissionManager.Companion.isPermissionGranted(this, android.Manifest.permission.ACCESS_FINE_LOCATION) && PermissionManager.Companion.isPermissionGranted(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            startGeofencing(0);
            if (Config.hasBeacons) {
                setupBeaconMonitoring();
            }
        } else if (PermissionManager.shouldShowRatinalForPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            if (!Boolean.TRUE.equals(PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_PERMISSION_ADVICE, this))) {
                PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_PERMISSION_ADVICE, this);
                AlertManager.showPermissionAdviceBackgroundLocation(this);
            }
        } else {
            PermissionManager.checkBackgroundLocationPermissionAPI30(this, this, 561);
        }
    }

    /**
     * Works like Android 11, but starting also needs BLUETOOTH_SCAN. When location is settled and
     * only BLUETOOTH_SCAN is missing, it is requested with code 563. The shown-flag is read before
     * it is saved, so the first pass reads false and asks, and every later pass reads true and
     * skips the request.
     */
    private void handleAndroid12LocationPermissions() {
        if (!Boolean.TRUE.equals(PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_PROMINENTDISCLAIMER, this))) {
            PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_PROMINENTDISCLAIMER, this);
            AlertManager.showProminentDisclaimerForBackgroundLocation(this, new OnBackgroundLocationProminentDisclaimerUserAction() {

                @Override
                public void disclaimerAccepted() {
                    handleAndroid12LocationPermissions();
                }

                @Override
                public void disclaimerRejected() {

                }
            });

        } else if (PermissionManager.Companion.isPermissionGranted(this, android.Manifest.permission.ACCESS_FINE_LOCATION) && PermissionManager.Companion.isPermissionGranted(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) && PermissionManager.Companion.isPermissionGranted(this, Manifest.permission.BLUETOOTH_SCAN)) {
            startGeofencing(0);
            if (Config.hasBeacons) {
                setupBeaconMonitoring();
            }

        } else if (PermissionManager.shouldShowRatinalForPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            if (!Boolean.TRUE.equals(PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_PERMISSION_ADVICE, this))) {
                PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_PERMISSION_ADVICE, this);
                AlertManager.showPermissionAdviceBackgroundLocation(this);
            }

        } else if (!PermissionManager.Companion.isPermissionGranted(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            PermissionManager.checkBackgroundLocationPermissionAPI30(this, this, 561);

        } else if (!PermissionManager.Companion.isPermissionGranted(this, Manifest.permission.BLUETOOTH_SCAN)) {
            //only display this prompt once per installation:
            Boolean shownBluetoothPrompt = PreferenceUtil.Companion.getBool(PreferenceUtil.PreferenceType.HAS_SHOWN_ANDROID_12_BLUETOOTHSCAN, this);
            PreferenceUtil.Companion.saveBool(true, PreferenceUtil.PreferenceType.HAS_SHOWN_ANDROID_12_BLUETOOTHSCAN, this);
            if (!Boolean.TRUE.equals(shownBluetoothPrompt)) {
                //ask for permission
                PermissionManager.checkBluetoothScanPermission(this, this, 563);
            }
        }
    }

    /**
     * Returns the first part of each NemPlads child's name, split on whitespace, in list order.
     * The choose-child dialogs rely on that order to map a chosen position back to
     * nemPladsChildList.
     */
    private List<String> getStringNames() {
        List<String> stringArray = new ArrayList<>();
        for (NemPladsChild child : Profile.getInstance().nemPladsChildList) {
            stringArray.add(child.Name.split("\\s+")[0]);
        }
        return stringArray;
    }

    /**
     * Replaces any earlier BeaconUtil, unbinding it first so only one stays bound, then starts
     * monitoring. Its callbacks post the check-in notification, or refresh the feed's check-in
     * items using beaconUtil.getBeaconMap() together with the status map it reports.
     */
    public void setupBeaconMonitoring() {
        if (this.beaconUtil != null) {
            this.beaconUtil.unbind();
        }
        this.beaconUtil = new BeaconUtil(this, this, new BeaconUtil.OnBeaconActivity() {
            @Override
            public void sendNotification() {
                BNetActivity.this.sendNotification();
            }

            @Override
            public void updateCheckinItems(@NotNull Map<Integer, ? extends ArrayList<Region>> regionMap, @NotNull Map<String, Boolean> beaconStatusMap) {
                //update the currently visible beacon UI items
                Map<Integer, ArrayList<Region>> map = beaconUtil.getBeaconMap();
                updateCheckinItemsForBeacons(map, beaconStatusMap);
            }
        });
        beaconUtil.beginBeaconMonitoring();
    }

    /**
     * Posts the beacon check-in notice on the "default" channel created in initChannels; tapping
     * it opens this activity through a task stack. The notification id is always 1, so a new
     * notice replaces the one before. The vibration, lights and sound set here take effect before
     * Android 8; from Android 8 on, the channel settings decide.
     */
    private void sendNotification() {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default")
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.region_monitoring_local_notification_default))
                .setSmallIcon(R.drawable.beacon_checkin)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.GREEN, 3000, 3000)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent resultIntent = new Intent(this, BNetActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, builder.build());
    }

    // Start Geofencing
    private void startGeofencing(final int childIndex) {
        final Boolean hasGeofencing = Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.GPS_CHECKIN);
        if(hasGeofencing)
        {
            GeofenceController.getInstance().init(BNetActivity.this);
            if (childIndex < Profile.getInstance().getChildList().size()) {
                Child child = Profile.getInstance().getChildList().get(childIndex);
                if (child.institution == null || child.institution.InstitutionId == 0 || child.institution.getValidRegions().size() == 0) {
                    startGeofencing(childIndex + 1);
                    return;
                }
                for (CheckinGPSRegion region : child.institution.getValidRegions()) {
                    NamedGeofence geofence = new NamedGeofence();
                    geofence.child = child;
                    geofence.region = region;
                    GeofenceController.getInstance().addGeofence(geofence, new GeofenceController.GeofenceControllerListener() {
                        @Override
                        public void onGeofencesUpdated() {
                            startGeofencing(childIndex + 1);
                        }

                        @Override
                        public void onError() {
                            startGeofencing(childIndex + 1);
                        }
                    });
                }
            }

        }
    }

    /**
     * Handles LocationIntentService.update broadcasts that carry a "transition" and an
     * "institutionId". The enter or exit time is logged for every child at that institution.
     * Check-in items are updated only while the feed is current: for its selected child, or for
     * all children when selectedUserId is 0.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        synchronized public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                LocationIntentService.Transition transition = (LocationIntentService.Transition) bundle.getSerializable("transition");
                int institutionId = bundle.getInt("institutionId");

                handleGeofencingStatusTimeLog(transition, institutionId);

                if (currentFragment instanceof FeedFragment) {
                    if (((FeedFragment) currentFragment).selectedUserId != 0) {
                        Child activeChild = Profile.getInstance().getChildById(((FeedFragment) currentFragment).selectedUserId);
                        handleGeofenceCheckinItem(transition, activeChild, institutionId);
                    } else {
                        for (Child child : Profile.getInstance().getChildList()) {
                            handleGeofenceCheckinItem(transition, child, institutionId);

                        }
                    }
                }
            }
        }
    };

    /**
     * Records true for ENTER and false for EXIT under the geofence key of every child whose
     * InstitutionId matches. Other transitions change nothing.
     */
    private void handleGeofencingStatusTimeLog(LocationIntentService.Transition transition, int institutionId) {

        for (Child child : Profile.getInstance().childList) {

            if (child.InstitutionId == institutionId) {
                if (transition == LocationIntentService.Transition.ENTER) {
                    //save geofence status to application cache:
                    String key = LocationUtils.getGeofenceKey(child.id, child.InstitutionId);
                    ApplicationContext.addGeofencingTime(key, true);
                } else if (transition == LocationIntentService.Transition.EXIT) {
                    //save geofence status to application cache:
                    String key = LocationUtils.getGeofenceKey(child.id, child.InstitutionId);
                    ApplicationContext.addGeofencingTime(key, false);

                }
            }

        }

    }

    /**
     * Updates the cached geofence status and the feed's check-in item only for a child whose
     * institution matches. Matching here uses child.institution.InstitutionId, while the time log
     * above uses child.InstitutionId.
     */
    private void handleGeofenceCheckinItem(LocationIntentService.Transition transition, Child child, int institutionId) {

        // getChildById in the caller may return null.
        if (child.institution != null && child.institution.InstitutionId == institutionId) {
            if (transition == LocationIntentService.Transition.ENTER) {
                //save geofence status to application cache:
                ApplicationContext.addChildGeofencingStatus(child.id, true);
                insertCheckInItem(child);
            } else if (transition == LocationIntentService.Transition.EXIT) {
                //save geofence status to application cache:
                ApplicationContext.addChildGeofencingStatus(child.id, false);
                removeCheckInItem(child);
            }

        }
    }


    /**
     * Geofence handling
     **/
    public void insertCheckInItem(final Child childToInsert) {
        // Runs on the UI thread and casts currentFragment to FeedFragment at that moment. It
        // passes both the cached geofence status and the cached beacon status of the child, and
        // callers check for a feed before calling.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((FeedFragment) currentFragment).insertCheckInItem(childToInsert, ApplicationContext.getChildGeofencingStatus(childToInsert.id), ApplicationContext.getChildBeaconStatus(childToInsert.id));
            }
        });
    }

    public void removeCheckInItem(final Child childToRemove) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((FeedFragment) currentFragment).removeCheckInItem(childToRemove, ApplicationContext.getChildGeofencingStatus(childToRemove.id), ApplicationContext.getChildBeaconStatus(childToRemove.id));
            }
        });
    }

    /**
     * For the selected child, the first region reported inside marks the child inside and inserts
     * its item; each region checked before that marks it outside and removes the item. With no
     * child selected, a child counts as inside if any of its regions is. Example: regions [out,
     * in] give remove then insert for a selected child, but a single insert in the all-children
     * branch.
     */
    public void updateCheckinItemsForBeacons(Map<Integer, ArrayList<Region>> regionMap, Map<String, Boolean> beaconStatusMap) {
        if (currentFragment instanceof FeedFragment) {
            if (((FeedFragment) currentFragment).selectedUserId != 0) {
                Child child = Profile.getInstance().getChildById(((FeedFragment) currentFragment).selectedUserId);
                ArrayList<Region> list = regionMap.get(child.id);
                if (list != null && list.size() > 0) {
                    for (Region region : list) {
                        String key = beaconUtil.beaconStatusKeyBuilder(region);
                        Boolean status = beaconStatusMap.get(key);
                        if (status) {
                            ApplicationContext.addChildBeaconStatus(child.id, true);
                            insertCheckInItem(child);
                            break;
                        }
                        ApplicationContext.addChildBeaconStatus(child.id, false);
                        removeCheckInItem(child);
                    }
                }
            } else {
                for (Child child : Profile.getInstance().getChildList()) {
                    ArrayList<Region> list = regionMap.get(child.id);
                    if (list != null && list.size() > 0) {
                        Boolean isInside = false;
                        for (Region region : list) {
                            String key = beaconUtil.beaconStatusKeyBuilder(region);
                            Boolean status = beaconStatusMap.get(key);
                            if (status) {
                                isInside = true;
                            }
                        }
                        if (isInside) {
                            ApplicationContext.addChildBeaconStatus(child.id, true);
                            insertCheckInItem(child);
                        } else {
                            ApplicationContext.addChildBeaconStatus(child.id, false);
                            removeCheckInItem(child);
                        }
                    }
                }
            }
        }
    }

    /**
     * Static helper for dialog buttons that only dismisses the dialog.
     */
    static void dismissPermissionDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Requests badge counts for the user and every child id. A non-null response is stored on the
     * profile and the badges are redrawn; on error the stored counts stay as they were.
     */
    private void fetchBadgeData() {
        ArrayList<Integer> childIds = new ArrayList<>();
        for (Child child : Profile.getInstance().getChildList()) {
            childIds.add(child.id);
        }
        new VolleyFeedHandles(this).getBadgesCount(Profile.getInstance().id, childIds, new NetworkListener<ParentBadgeCountModel>() {
            @Override
            public void onError(String error, int statusCode, byte[] data) {
            }

            @Override
            public void acceptResponse(ParentBadgeCountModel response) {
                if (response != null) {
                    Profile.getInstance().setBadgeCounts(response);
                    BNetActivity.this.setupBadges();
                }

            }
        });
    }

    @Override
    public void setMoreMenuButtonVisible(boolean visible) {
        ImageView menu = findViewById(R.id.drawerButton);

        // INVISIBLE rather than GONE keeps the space of the drawer button in the layout.
        menu.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

    }

    public void setupBadges() {
        // Called after setup and after each badge fetch; it simply redraws from the stored counts.
        updateBadge();
    }

    @Override
    public void updateBadge() {
        // Does nothing until badge counts are loaded. The header badge shows messenger count plus
        // unread post count, for example 3 + 2 = 5; a total of 0 hides it.
        if (Profile.getInstance().badgeCounts != null) {

            int friendlyAppHeaderCount = Profile.getInstance().badgeCounts.getTotalCountForMessenger();
            int nemPostHeaderCount = Profile.getInstance().badgeCounts.getUnreadNemPostCount();
            int headerCount = friendlyAppHeaderCount + nemPostHeaderCount;

            if (headerCount > 0) {
                badge.setVisibility(View.VISIBLE);
                badge.setText(String.valueOf(headerCount));
            } else {
                badge.setVisibility(View.GONE);
                badge.setText("0");
            }

            Menu nav_Menu = navigationView.getMenu();
            MenuItem messageBadge = nav_Menu.findItem(R.id.nav_contact_book);
            MenuItem nempostBadge = nav_Menu.findItem(R.id.nav_inbox);
            // New badge views are created and set as action views on every update, replacing the
            // earlier ones instead of editing them.
            CustomBadgeView friendlyAppHeaderBadge = new CustomBadgeView(this);
            CustomBadgeView nemPostHeaderBadge = new CustomBadgeView(this);
            messageBadge.setActionView(friendlyAppHeaderBadge);
            nempostBadge.setActionView(nemPostHeaderBadge);
            styleTextViewAsBadge(friendlyAppHeaderBadge);
            styleTextViewAsBadge(nemPostHeaderBadge);

            if (nemPostHeaderCount > 0) {
                nemPostHeaderBadge.setText(String.valueOf(nemPostHeaderCount));
                nemPostHeaderBadge.setVisibility(View.VISIBLE);
            } else {
                nemPostHeaderBadge.setVisibility(View.GONE);
            }

            if (friendlyAppHeaderCount > 0) {
                friendlyAppHeaderBadge.setVisibility(View.VISIBLE);
                friendlyAppHeaderBadge.setText(String.valueOf(friendlyAppHeaderCount));
            } else {
                friendlyAppHeaderBadge.setVisibility(View.GONE);
            }

        }
    }

    private void styleTextViewAsBadge(CustomBadgeView badgeView) {
        badgeView.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Present a generic child picker that is automatically skipped if only one child exists
     *
     * @param list
     * @param featureType
     * @param title
     */
    private void presentChildPicker(ChildConsumer list, ConfigUtils.CustomerFeatureType featureType, String title) {
        List<Child> childrenWithFeature = Profile.getInstance().getAllChildrenWithAccess(featureType);
        // Children are sorted by name with String.compareTo, which is case-sensitive, so uppercase
        // names come before lowercase ones; for example "Zed" sorts before "ann".
        Collections.sort(childrenWithFeature, new Comparator<Child>() {
            @Override
            public int compare(Child child1, Child child2) {
                return child1.name.compareTo(child2.name);
            }
        });
        ChildPickerListFragment childPickerListFragment = ChildPickerListFragment.newInstance(new ChildPickerListFragment.OnChildPicked() {
            @Override
            public void onChildPicked(Child child) {
                list.setChild(child);
                switchFragment((Fragment) list);
            }
        }, title, childrenWithFeature);
        // When a single child comes back, the picker is skipped: the same list fragment gets that
        // child through setChild and is shown directly.
        Child onlyChild = childPickerListFragment.getChildIfOnlyOne();
        if (onlyChild != null) {
            list.setChild(onlyChild);
            switchFragment((Fragment) list);
        } else {
            switchFragment((Fragment) childPickerListFragment);
        }
    }

    private void presentCapacityChildPicker(ConfigUtils.CustomerFeatureType featureType, String title, final ChildPickerListFragment.OnChildPicked optionalOnChildPicked) {

        // Each NemPladsChild becomes a temporary Child holding only the id, name and display name.
        // The list is sorted by name, and the callback gets the chosen child either directly or
        // from the picker.
        final List<NemPladsChild> nemPladsChildList = Profile.getInstance().nemPladsChildList;

        final List<Child> childList = new ArrayList<>();

        for (NemPladsChild child : nemPladsChildList) {
            Child newChild = new Child();
            newChild.id = child.Id;
            newChild.name = newChild.displayName = child.Name;
            childList.add(newChild);
        }

        Collections.sort(childList, new Comparator<Child>() {
            @Override
            public int compare(Child child1, Child child2) {
                return child1.name.compareTo(child2.name);
            }
        });
        ChildPickerListFragment childPickerListFragment = ChildPickerListFragment.newInstance(new ChildPickerListFragment.OnChildPicked() {
            @Override
            public void onChildPicked(Child child) {

                if (optionalOnChildPicked != null) {
                    optionalOnChildPicked.onChildPicked(child);
                }
            }
        }, title, childList);
        Child onlyChild = childPickerListFragment.getChildIfOnlyOne();
        if (onlyChild != null) {
            if (optionalOnChildPicked != null) {
                optionalOnChildPicked.onChildPicked(onlyChild);
            }
        } else {
            switchFragment((Fragment) childPickerListFragment);
        }
    }

    /**
     * Present a generic child picker that is automatically skipped if only one child exists
     *
     * @param featureType
     * @param title
     * @param optionalOnChildPicked Method is called when picking finished, no matter if its the only child or picked from list.
     */
    private void presentChildPicker(ConfigUtils.CustomerFeatureType featureType, String title, final ChildPickerListFragment.OnChildPicked optionalOnChildPicked) {
        // Unlike the variant that takes a list fragment, these children are passed in profile
        // order, without sorting.
        List<Child> childrenWithFeature = Profile.getInstance().getAllChildrenWithAccess(featureType);

        ChildPickerListFragment childPickerListFragment = ChildPickerListFragment.newInstance(new ChildPickerListFragment.OnChildPicked() {
            @Override
            public void onChildPicked(Child child) {
                if (optionalOnChildPicked != null) {
                    optionalOnChildPicked.onChildPicked(child);
                }
            }
        }, title, childrenWithFeature);
        Child onlyChild = childPickerListFragment.getChildIfOnlyOne();
        if (onlyChild != null) {
            if (optionalOnChildPicked != null) {
                optionalOnChildPicked.onChildPicked(onlyChild);
            }
        } else {
            switchFragment((Fragment) childPickerListFragment);
        }
    }

    /**
     * Present a generic site picker that is automatically skipped if only one site exists
     *
     * @param title
     */
    private void presentSitePicker(String title, SitePickerListFragment.OnSitePicked optionalOnSitePicked) {

        SitePickerListFragment childPickerListFragment = SitePickerListFragment.newInstance(new SitePickerListFragment.OnSitePicked() {

            @Override
            public void onSitePicked(Institution site) {

                if (optionalOnSitePicked != null) {
                    optionalOnSitePicked.onSitePicked(site);
                }
            }
        }, title, Profile.getInstance().getAllUniqueSitesSorted());
        // With one unique site the callback runs at once; otherwise the site picker becomes the
        // next screen.
        Institution onlySite = childPickerListFragment.getSiteIfOnlyOne();
        if (onlySite != null) {
            if (optionalOnSitePicked != null) {
                optionalOnSitePicked.onSitePicked(onlySite);
            }
        } else {
            switchFragment((Fragment) childPickerListFragment);
        }
    }

    /**
     * Returns the existing feed fragment or a new one
     *
     * @return
     */
    private FeedFragment getFeedFragment() {
        // Searches oldest first, so the earliest feed in fragmentList is the one reused.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof FeedFragment) {
                return (FeedFragment) fragment;
            }
        }
        FeedFragment feedFragment = FeedFragment.newInstance();
        return feedFragment;
    }

    @Override
    public void childSwitch(int id) {
        // Fragments report the selected child here, and the FAB actions send it as their "userid"
        // extra.
        mSelectedChildId = id;
    }

    public void removeFab(Boolean remove) {
        if (remove) {
            setFabVisibility(View.GONE);
        } else {
            setFabVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setProgressVisibility(boolean isVisible) {

        // While progress shows, the window is made not touchable, so taps during loading are
        // ignored. Each show needs a matching hide, or the screen stays unresponsive.
        mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (isVisible) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

    }

    private void setOverlayVisibility(boolean visible) {
        overlayContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops back to and including the first entry, which empties the manager's back stack.
        // fragmentList and currentFragment are not changed here.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = getSupportFragmentManager().getBackStackEntryAt(0);
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void goBackToFragment(Class<?> fragClass) {
        // Pops one screen at a time until currentFragment is exactly of the given class;
        // subclasses do not match. An instance of that class must be somewhere below in
        // fragmentList, or the loop keeps popping until removal fails.
        while (currentFragment.getClass() != fragClass) {
            removeLastFragment();
        }
    }

}
