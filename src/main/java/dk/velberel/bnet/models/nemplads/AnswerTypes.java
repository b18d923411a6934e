package dk.velberel.bnet.models.nemplads;

/**
 * Outcome of a nemplads request: Yes when it was carried out.
 */
public enum AnswerTypes {
	Yes,
	/**
	 * No covers every request that was not carried out; Answer's errorMessage says why.
	 */
	No
}
