/*
 * Holds the institution detail as public fields, each mapped to its JSON key by SerializedName.
 * The nested AddressInfo groups the address parts, and the opening hours come as an open and a
 * close string for each weekday.
 */
package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Everything the institution detail screen shows: contact data, address with street view, opening
 * hours per weekday and special conditions. Opening hours are display texts such as "06:30".
 */
public class InstitutionDetails implements Serializable {

	/**
	 * Parsed from the nested AddressInfo object; the house number and zip are strings, not
	 * numbers.
	 */
	public static class AddressInfo implements Serializable {
		@SerializedName("Street")
		public String street;
		@SerializedName("HouseNumber")
		public String houseNumber;
		@SerializedName("Zip")
		public String zip;
		@SerializedName("City")
		public String city;
	}

	@SerializedName("ObjectId")
	public int objectId;
	@SerializedName("Name")
	public String name;
	@SerializedName("Leader")
	public String leader;
	@SerializedName("Phone")
	public String phone;
	@SerializedName("Email")
	public String email;
	/**
	 * Null when the key is missing from the JSON.
	 */
	@SerializedName("AddressInfo")
	public AddressInfo addressInfo;
	@SerializedName("AddressStreetViewImageSrc")
	public String addressStreetViewImageSrc;
	@SerializedName("AddressStreetViewHref")
	public String addressStreetViewHref;
	/**
	 * Null, not empty, when the key is missing from the JSON.
	 */
	@SerializedName("SpecialConditions")
	public InstitutionCondition[] specialConditions;
	/**
	 * False when the key is missing.
	 */
	@SerializedName("OpenOnWeekends")
	public boolean openOnWeekends;
	/**
	 * Each weekday has an open and a close string as a pair; when a key is missing, that string
	 * stays null.
	 */
	@SerializedName("MondayOpen")
	public String mondayOpen;
	@SerializedName("MondayClose")
	public String mondayClose;
	@SerializedName("TuesdayOpen")
	public String tuesdayOpen;
	@SerializedName("TuesdayClose")
	public String tuesdayClose;
	@SerializedName("WednesdayOpen")
	public String wednesdayOpen;
	@SerializedName("WednesdayClose")
	public String wednesdayClose;
	@SerializedName("ThursdayOpen")
	public String thursdayOpen;
	@SerializedName("ThursdayClose")
	public String thursdayClose;
	@SerializedName("FridayOpen")
	public String fridayOpen;
	@SerializedName("FridayClose")
	public String fridayClose;
	@SerializedName("SaturdayOpen")
	public String saturdayOpen;
	@SerializedName("SaturdayClose")
	public String saturdayClose;
	@SerializedName("SundayOpen")
	public String sundayOpen;
	@SerializedName("SundayClose")
	public String sundayClose;
}
