package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a place search from a start date can offer: the institutions the child may search among.
 */
public class SearchInfo implements Serializable {
	/**
	 * Null, not empty, when the response has no Institutions key.
	 */
	@SerializedName("Institutions")
	private Institution[] institutions;

	public Institution[] getInstitutions() {
		return institutions;
	}
}
