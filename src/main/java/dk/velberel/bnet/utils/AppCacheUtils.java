/*
 * Keeps a process-wide in-memory cache: per-institution opening hours, pickup persons and pickup
 * buses keyed by institution id, plus post addresses and three flags, all filled by callers
 * through the put and set methods. loadLoginData starts the login chain. checkNotificationToken
 * tries to fetch the Firebase messaging token and post it together with the current profile id.
 * Then getCurrentAbsense calls doneLoading. Every branch reaches doneLoading with the same
 * fromNemId value, so the caller hears back whether the token step succeeds or not.
 */
package dk.velberel.bnet.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.PostAddress;
import dk.velberel.bnet.models.profile.Profile;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AppCacheUtils {

    /**
     * Held for the singleton's lifetime; only the context from the first getInstance call is kept.
     */
    private final Context mContext;

    private boolean futureMessages = false;
    private boolean illnessAbsense = false;
    private boolean vacationAbsense = false;

    /**
     * Created lazily by getInstance. The public constructor can still make separate instances that
     * don't share this cache.
     */
    private static AppCacheUtils self;

    private int checkInInstitutionId = 0;

    /**
     * A lookup for an id that was never put, or that was put before a clear, returns null.
     */
    private Map<Integer, InstitutionOpeningHours> openingHours = new HashMap<>();
    private Map<Integer, PickupPerson[]> pickupPersons = new HashMap<>();

    private Map<Integer, PickupBus[]> pickupBuses = new HashMap<>();

    private PostAddress[] postAddresses;

    public AppCacheUtils(Context context) {
        this.mContext = context;
    }

    public interface OnLoadListener {
        void doneLoading(boolean fromNemId);
    }

    /**
     * Without Play Services the token step is skipped and loading finishes straight away.
     */
    private void checkNotificationToken(OnLoadListener loadListener, boolean fromNemId) {

        if (!ViewUtils.isGooglePlayServicesAvailable(mContext)) {
            getCurrentAbsense(loadListener, fromNemId);
            return;
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull @NotNull Task<String> task) {
                    if (task.isSuccessful()) {
                        String token = task.getResult();
                        // A successful task with a null token still continues to doneLoading.
                        if(token != null) {
                            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(mContext);
                            // Both onError and acceptResponse continue, so a failed token post
                            // never stops the login flow.
                            volleyFeedHandles.postNotificationToken(token, Profile.getInstance().id, new NetworkListener<String>() {
                                @Override
                                public void onError(String errorMessage, int statusCode, byte[] errorResponseObject) {
                                    getCurrentAbsense(loadListener, fromNemId);
                                }

                                @Override
                                public void acceptResponse(String data) {
                                    getCurrentAbsense(loadListener, fromNemId);
                                }
                            });
                        } else {
                            getCurrentAbsense(loadListener, fromNemId);
                        }
                    } else {
                        getCurrentAbsense(loadListener, fromNemId);
                    }
                }
            });
    }

    private void getCurrentAbsense(OnLoadListener loadListener, boolean fromNemId) {
        // Only forwards fromNemId; a null loadListener throws here.
        loadListener.doneLoading(fromNemId);
    }

    /**
     * Replaces the whole map, so opening hours for every institution are dropped at once.
     */
    public void clearOpeningHours() { openingHours = new HashMap<>(); }

    public void clearPickupBuses() {
        pickupBuses = new HashMap<>();
    }

    public void clearPickupPersons() {
        pickupPersons = new HashMap<>();
    }

    /**
     * Later calls ignore their context argument once the instance exists.
     */
    public static AppCacheUtils getInstance(Context context) {
        if(self == null) {
            self = new AppCacheUtils(context);
        }
        return self;
    }

    public InstitutionOpeningHours getOpeningHours(Integer institutionId) {
        return openingHours.get(institutionId);
    }

    /**
     * The int is boxed to an Integer key: after putPickupBusses(5, arr), getPickupBuses(5) returns
     * arr and getPickupBuses(6) returns null.
     */
    public PickupBus[] getPickupBuses(int lastInstitutionId) {
        return pickupBuses.get(lastInstitutionId);
    }

    public PickupPerson[] getPickupPersons(int lastInstitutionId) {
        return pickupPersons.get(lastInstitutionId);
    }

    public PostAddress[] getPostAddresses() {
        return postAddresses;
    }

    public boolean hasFutureMessages() {
        return futureMessages;
    }

    public boolean hasIllnessAbsense() {
        return illnessAbsense;
    }

    public boolean hasVacationAbsense() {
        return vacationAbsense;
    }

    /**
     * Entry point of the login chain; the listener is notified asynchronously unless Play Services
     * is unavailable.
     */
    public void loadLoginData(OnLoadListener loadListener, boolean fromNemId) {
        checkNotificationToken(loadListener, fromNemId);
    }

    public void putOpeningHours(Integer institutionId, InstitutionOpeningHours institutionOpeningHours) {
        openingHours.put(institutionId, institutionOpeningHours);
    }

    /**
     * A second put for the same id replaces the earlier array.
     */
    public void putPickupBusses(int lastInstitutionId, PickupBus[] pickupBuses) {
        this.pickupBuses.put(lastInstitutionId, pickupBuses);
    }

    public void putPickupPersons(int lastInstitutionId, PickupPerson[] pickupPersons) {
        this.pickupPersons.put(lastInstitutionId, pickupPersons);
    }

    /**
     * Stored in futureMessages, which hasFutureMessages reads.
     */
    public void setFutureDailyMessages(boolean futureDailyMessages) {
        this.futureMessages = futureDailyMessages;
    }

    public void setIllnessAbsense(boolean illnessAbsense_) {
        this.illnessAbsense = illnessAbsense_;
    }

    public void setPostAddresses(PostAddress[] postAddresses) {
        // Stores the array as given, so later changes to it by the caller show up through
        // getPostAddresses.
        this.postAddresses= postAddresses;
    }

    public void setVacationAbsense(boolean vacationAbsense) {
        this.vacationAbsense = vacationAbsense;
    }

}
