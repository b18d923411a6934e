package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * An invited child's answer to a playdate, given by its parent. Id 0 creates a new answer, an
 * existing Id updates it.
 */
public class PlaydateAnswer implements Serializable {

	public enum AnswerType {
		Attending,
		NotAttending
	}

	/**
	 * The default, 0, makes the server create a new answer.
	 */
	public int Id;
	public int InviteeId;
	public int InviteeParentId;
	public AnswerType Answer;
	public String Comment;
}
