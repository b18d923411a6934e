package dk.velberel.bnet.utils.NBToolbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.RemoteException
import androidx.preference.PreferenceManager
import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.models.profile.Profile
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.InternalBeaconConsumer
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.Region

/**
 * A wrapper class to contain all the beacon handling, using the region-enter,
 * region-exit and region-state callbacks.
 *
 */
class BeaconUtil(
    private var context: Context,
    private val activity: Activity,
    onBeaconActivity: OnBeaconActivity
) : InternalBeaconConsumer {
    private var beaconCoolDownPeriod: Handler? = null
    private var beaconManager: BeaconManager
    private var beaconMap: MutableMap<Int, ArrayList<Region>> = mutableMapOf()

    private var beaconStatus = mutableMapOf<String, Boolean>()

    private var monitorNotifier: MonitorNotifier? = null

    private val coolDownPeriodInSeconds: Long = 300 // delay before the checkin items are refreshed after a region exit

    /**
     * 15 minutes in milliseconds, 900000.
     */
    private val maxTimeBetweenBeaconNotifications = TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES)
    private var callback: OnBeaconActivity = onBeaconActivity

    init {
        beaconManager = BeaconManager.getInstanceForApplication(activity)
        // Disables persisting region state, so states start fresh each time monitoring begins.
        beaconManager.setRegionStatePersistenceEnabled(false)
    }

    /**
     * check the time since last location notification for a region.
     * @param region the region for which the notification cooldown timer should be checked
     * @return return whether it has been a while between notifications.
     */
    private fun beaconNotificationCooldown(region: Region): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val referenceTime = preferences.getLong(beaconStatusKeyBuilder(region), 0L)
        val now = Date(System.currentTimeMillis())
        return if (referenceTime != 0L) {
            val time = Date(referenceTime)
            if (now.time - time.time < maxTimeBetweenBeaconNotifications) {
                false
            } else {
                preferences.edit().putLong(beaconStatusKeyBuilder(region), now.time).apply()
                true
            }
        } else {
            preferences.edit().putLong(beaconStatusKeyBuilder(region), now.time).apply()
            true
        }
    }

    /**
     * sets up the beacon parser and binds to the beacon service.
     */
    private fun setupBecons(context: Context) {
        // The Handler is created here, so didExitRegion depends on setupBecons having run first.
        beaconCoolDownPeriod = Handler()
        try {
            val iBeaconParser =
                BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
            beaconManager.beaconParsers.add(iBeaconParser)
            // Binding leads to onBeaconServiceConnect, where the regions are registered.
            beaconManager.bindInternal(this)
        } catch (ignore: Exception) {
        }
    }

    /**
     * returns a unique key-string from the region and parameters.
     *
     * @param region the region the status is to be checked of
     * @return the unique ID
     */
    fun beaconStatusKeyBuilder(region: Region): String {
        // Used both as a preference key for the notification cooldown and as the key in
        // beaconStatus, so both must keep the same format.
        return region.uniqueId + "_" + region.id1 + "_" + region.id2 + "_" + region.id3
    }

    private fun runBeaconSim() {
    }

    fun beginBeaconMonitoring() {
        setupBecons(context)
    }

    override fun bindService(intent: Intent, serviceConnection: ServiceConnection, i: Int): Boolean {
        return this.activity.bindService(intent, serviceConnection, i)
    }

    override fun getApplicationContext(): Context? {
        return this.activity.applicationContext
    }

    fun getBeaconMap(): Map<Int, ArrayList<Region>> {
        // Exposes the mutable map as a read-only Map.
        return beaconMap as? Map<Int, ArrayList<Region>> ?: emptyMap()
    }

    override fun onBeaconServiceConnect() {
        val regions = HashSet<Region>() // consolidated region list for beaconManager

        // Builds one region per configured beacon, grouped by child id, and seeds every region's
        // status as false so callers see all regions before any state arrives.
        val children = Profile.getInstance().childList
        for (child in children) {
            val beaconRegions = child.institution?.checkinBeaconRegions
            if (beaconRegions != null) {
                if (beaconRegions.size > 0) {
                    // Replaces any earlier list for this child, so calling this again does not
                    // duplicate regions within a child.
                    beaconMap[child.id] = arrayListOf()
                    beaconRegions.forEach { beaconRegion ->

                        val region = Region(
                            beaconRegion.Name,
                            Identifier.parse(beaconRegion.Uuid.toString()),
                            Identifier.parse(beaconRegion.Major.toString()),
                            Identifier.parse(beaconRegion.Minor.toString())
                        )
                        regions.add(region)

                        // add the newly created region to the beaconMap for its child
                        beaconMap[child.id]!!.add(region)

                        // Add status so that all regions will exist in the status board
                        beaconStatus[beaconStatusKeyBuilder(region)] = false
                    }//end region lists of beacon
                }

            }//end beacon regions exist for child
        }//end loop through child list
        beaconManager.addMonitorNotifier(object : MonitorNotifier {
            override fun didDetermineStateForRegion(state: Int, region: Region) {
                // Any state other than INSIDE records false.
                beaconStatus[beaconStatusKeyBuilder(region)] = state == MonitorNotifier.INSIDE
                if (state == MonitorNotifier.INSIDE) {
                    callback.updateCheckinItems(beaconMap, beaconStatus)
                }
            }

            override fun didEnterRegion(region: Region) {
                ApplicationContext.addLocationTime(true, beaconStatusKeyBuilder(region))
                // Notifications are sent only while the app is not visible and the per-region
                // cooldown allows it; the location time is always recorded.
                if (!ApplicationContext.isActivityVisible()) {
                    val now = Date(System.currentTimeMillis())
                    Calendar.getInstance().time = now
                    if (beaconNotificationCooldown(region)) {
                        ApplicationContext.addLocationNotification(
                            beaconStatusKeyBuilder(region)
                        )
                        callback.sendNotification()
                    }
                }
            }

            override fun didExitRegion(region: Region) {
                ApplicationContext.addLocationTime(false, beaconStatusKeyBuilder(region))
                // Each exit schedules one more delayed refresh; nothing removes earlier ones, so
                // several exits give several refreshes after 300 seconds.
                beaconCoolDownPeriod!!.postDelayed(
                    beaconCoolDownPeriodRunnable,
                    coolDownPeriodInSeconds * 1000
                )
            }
        }.also { monitorNotifier = it })

        try {
            for (region in regions) {
                beaconManager.startMonitoring(region)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }


        runBeaconSim()    // Run once on startup
    }

    fun unbind() {
        monitorNotifier?.let { beaconManager.removeMonitorNotifier(it) }
        beaconCoolDownPeriod?.removeCallbacks(beaconCoolDownPeriodRunnable)
        beaconManager?.unbindInternal(this)
    }

    override fun unbindService(serviceConnection: ServiceConnection) {
        this.activity.unbindService(serviceConnection)
    }

    // refreshes the checkin items once the cooldown after a region exit has passed
    private val beaconCoolDownPeriodRunnable = Runnable {
        callback.updateCheckinItems(beaconMap, beaconStatus)
    }

    interface OnBeaconActivity {
        fun sendNotification()
        fun updateCheckinItems(beaconMap: Map<Int, ArrayList<Region>>, beaconStatus: Map<String, Boolean>)
    }
}
