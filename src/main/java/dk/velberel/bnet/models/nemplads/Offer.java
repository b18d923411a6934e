/*
 * Carries one offered institution place: its institution, availability window, distance from the
 * child, coordinates, address and street-view links. An instance is filled in one of three ways:
 * by Gson through the SerializedName keys, by the JSONObject constructor reading the same keys, or
 * by the all-fields constructor. It can be passed between Android components as a Parcelable or
 * Serializable. writeToParcel and the Parcel constructor form a pair that must write and read the
 * fields in one fixed order.
 */
package dk.velberel.bnet.models.nemplads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.utils.NBToolbox.DateUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

public class Offer implements Serializable, Parcelable{

	/**
	 * The key ends in a lowercase "id". Gson matches keys exactly, so the JSONObject constructor
	 * uses the same spelling.
	 */
	@SerializedName("InstitutionObjectid")
	private int institutionObjectId;
	@SerializedName("InstitutionName")
	private String institutionName;
	@SerializedName("AvailableFromDate")
	private Date availableFromDate;
	@SerializedName("AvailableToDate")
	private Date availableToDate;
	/**
	 * The JSON key says DistanceFromChildInKilometers while the field adds Home; both parsers map
	 * that key onto this field.
	 */
	@SerializedName("DistanceFromChildInKilometers")
	private double distanceFromChildHomeInKilometers;
	@SerializedName("Latitude")
	private String latitude;
	@SerializedName("Longitude")
	private String longitude;
	@SerializedName("DistanceCalculated")
	private boolean distanceCalculated;
	@SerializedName("Address")
	private String address;
	@SerializedName("StreetViewImageSource")
	private String streetViewImageSource;
	@SerializedName("StreetViewLink")
	private String streetViewLink;

	public Offer(int institutionObjectId, String institutionName,
			Date availableFromDate, Date availableToDate,
			double distanceFromChildInKilometers, String latitude,
			String longitude, boolean distanceCalculated, String address,
			String streetViewImageSource, String streetViewLink) {
		super();
		this.institutionObjectId = institutionObjectId;
		this.institutionName = institutionName;
		this.availableFromDate = availableFromDate;
		this.availableToDate = availableToDate;
		this.distanceFromChildHomeInKilometers = distanceFromChildInKilometers;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distanceCalculated = distanceCalculated;
		this.address = address;
		this.streetViewImageSource = streetViewImageSource;
		this.streetViewLink = streetViewLink;
	}
	
	/**
	 * Missing keys fall back to org.json defaults: 0 for ints, an empty string for strings, NaN
	 * for the distance and false for DistanceCalculated.
	 */
	public Offer(JSONObject json) throws ParseException {
		this.institutionObjectId = json.optInt("InstitutionObjectid");
		this.institutionName = json.optString("InstitutionName");
		// A missing date key hands an empty string to DateUtil.ParseJSONDate. Any ParseException
		// it throws leaves the constructor, and no Offer is built.
		this.availableFromDate = DateUtil.ParseJSONDate(json.optString("AvailableFromDate"));
		this.availableToDate = DateUtil.ParseJSONDate(json.optString("AvailableToDate"));
		this.distanceFromChildHomeInKilometers = json.optDouble("DistanceFromChildInKilometers");
		this.latitude = json.optString("Latitude");
		this.longitude = json.optString("Longitude");
		this.distanceCalculated = json.optBoolean("DistanceCalculated");
		this.address = json.optString("Address");
		this.streetViewImageSource = json.optString("StreetViewImageSource");
		this.streetViewLink = json.optString("StreetViewLink");
	}

	public String getAddress() {
		return address;
	}

	public Date getAvailableFromDate() {
		return availableFromDate;
	}

	public Date getAvailableToDate() {
		return availableToDate;
	}

	public double getDistanceFromChildHomeInKilometers() {
		return distanceFromChildHomeInKilometers;
	}

	public String getInstitutionName() {
		return institutionName;
	}

	public int getInstitutionObjectId() {
		return institutionObjectId;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getStreetViewImageSource() {
		return streetViewImageSource;
	}

	public String getStreetViewLink() {
		return streetViewLink;
	}

	public boolean isDistanceCalculated() {
		return distanceCalculated;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAvailableFromDate(Date availableFromDate) {
		this.availableFromDate = availableFromDate;
	}

	public void setAvailableToDate(Date availableToDate) {
		this.availableToDate = availableToDate;
	}

	public void setDistanceCalculated(boolean distanceCalculated) {
		this.distanceCalculated = distanceCalculated;
	}

	public void setDistanceFromChildHomeInKilometers(
			double distanceFromChildInKilometers) {
		this.distanceFromChildHomeInKilometers = distanceFromChildInKilometers;
	}

	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	public void setInstitutionObjectId(int institutionObjectId) {
		this.institutionObjectId = institutionObjectId;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setStreetViewImageSource(String streetViewImageSource) {
		this.streetViewImageSource = streetViewImageSource;
	}

	public void setStreetViewLink(String streetViewLink) {
		this.streetViewLink = streetViewLink;
	}

	/**
	 * Returning 0 tells Android the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields go out in declaration order. Offer(Parcel) must read them back in exactly this order
	 * and with matching types, or later fields are read from the wrong positions.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(institutionObjectId);
		out.writeString(institutionName);
		// Parcel has no Date writer, so each Date is written as a Serializable, which also carries
		// a null date.
		out.writeSerializable(availableFromDate);
		out.writeSerializable(availableToDate);
		out.writeDouble(distanceFromChildHomeInKilometers);
		out.writeString(latitude);
		out.writeString(longitude);
		// writeValue boxes the boolean and tags it with its type. Offer(Parcel) reads it back
		// through readValue and casts it to Boolean.
		out.writeValue(distanceCalculated);
		out.writeString(address);
		out.writeString(streetViewImageSource);
		out.writeString(streetViewLink);
	}
	
	/**
	 * This is a static field, so the platform can reach it without an existing Offer.
	 */
	public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
	
		@Override
		public Offer createFromParcel(Parcel in) {
			return new Offer(in);
		}

		@Override
		public Offer[] newArray(int size) {
			return new Offer[size];
		}
	};
	
	/**
	 * Mirrors writeToParcel step for step, so a new field must be added at the same position in
	 * both methods.
	 */
	public Offer(Parcel in){
		institutionObjectId = in.readInt();
		institutionName = in.readString();
		availableFromDate = (Date) in.readSerializable();
		availableToDate = (Date) in.readSerializable();
		distanceFromChildHomeInKilometers = in.readDouble();
		latitude = in.readString();
		longitude = in.readString();
		// readValue with a null class loader uses the default loader, which is enough for a
		// Boolean. The cast then unboxes it into the primitive field.
		distanceCalculated = (Boolean) in.readValue(null);
		address = in.readString();
		streetViewImageSource = in.readString();
		streetViewLink = in.readString();
	}
}
