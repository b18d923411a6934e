package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The municipality's proposal for the child, with the actions that accept it. A child without a
 * proposal gets no description and no actions.
 */
public class MunicipalityPropose implements Serializable {
	@SerializedName("Description")
	private String description;
	/**
	 * Gson leaves this null when the response has no Actions key, so check it before iterating.
	 */
	@SerializedName("Actions")
	private Action[] actions;

	public String getDescription() {
		return description;
	}

	public Action[] getActions() {
		return actions;
	}
}
