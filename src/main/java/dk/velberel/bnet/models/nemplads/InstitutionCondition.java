package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A special condition of an institution, for example a profile or an admission rule.
 */
public class InstitutionCondition implements Serializable {
	/**
	 * The description is the only thing a condition carries.
	 */
	@SerializedName("Description")
	public String description;
}
