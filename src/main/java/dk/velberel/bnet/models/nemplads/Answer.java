package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of the nemplads enrollment and notification calls: the outcome, a description of what was
 * done, and the reason when it was not.
 */
public class Answer implements Serializable {
	/**
	 * This is null if the reply lacks the key or holds a name that is not in AnswerTypes.
	 */
	@SerializedName("AnswerType")
	private AnswerTypes answerType;
	@SerializedName("Description")
	private String description;
	@SerializedName("ErrorMessage")
	private String errorMessage;

	public AnswerTypes getAnswerType() {
		return answerType;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * This holds the reason when answerType is No.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
