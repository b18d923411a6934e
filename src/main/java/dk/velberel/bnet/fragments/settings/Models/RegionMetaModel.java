/*
 * Plain mutable record of one monitored region, either a beacon or a GPS region, with its name, an
 * identifier, coordinates, and the times of entering, exiting and the last notification. The
 * constructor sets only the beacon flag, name and identifier; the rest stay null or 0.0 until
 * their setters run. The check-in adapter shows a null date as no-info text and uses the
 * coordinates only for non-beacon regions.
 */
package dk.velberel.bnet.fragments.settings.Models;

import java.util.Date;

public class RegionMetaModel {

    /**
     * Null means the event has not been recorded, so readers check before formatting.
     */
    private Date  dateEnterRegion, dateExitRegion, dateLastNotification;
    private String regionName, customIdentifier;
    /**
     * Both default to 0.0 until set, so an unset region maps to the point 0,0.
     */
    private double latitude, longitude;
    private boolean isBeacon;

    public RegionMetaModel(boolean isBeacon, String regionName, String customIdentifier) {
        this.isBeacon = isBeacon;
        this.regionName = regionName;
        this.customIdentifier = customIdentifier;
    }

    public String getCustomIdentifier() {
        return customIdentifier;
    }

    public Date getDateEnterRegion() {
        return dateEnterRegion;
    }

    public Date getDateExitRegion() {
        return dateExitRegion;
    }

    public Date getDateLastNotification() {
        return dateLastNotification;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRegionName() {
        return regionName;
    }

    public boolean isBeacon() {
        return isBeacon;
    }

    public void setBeacon(boolean beacon) {
        isBeacon = beacon;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    public void setDateEnterRegion(Date dateEnterRegion) {
        this.dateEnterRegion = dateEnterRegion;
    }

    public void setDateExitRegion(Date dateExitRegion) {
        this.dateExitRegion = dateExitRegion;
    }

    public void setDateLastNotification(Date dateLastNotification) {
        this.dateLastNotification = dateLastNotification;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
