package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An institution that can be searched or watched for a place; shown by its name in pickers.
 */
public class Institution implements Serializable {
	@SerializedName("ObjectId")
	public int objectId;
	@SerializedName("Name")
	public String name;

	public int getObjectId() {
		return objectId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Pickers call toString, so the name is what appears in their rows.
	 */
	@Override
	public String toString() {
		return name;
	}
}
