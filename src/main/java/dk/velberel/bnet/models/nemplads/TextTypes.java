package dk.velberel.bnet.models.nemplads;

/**
 * The nemplads text pages; the name is sent as the text type of the request.
 */
public enum TextTypes {
	/**
	 * Renaming a constant changes the text type sent in requests.
	 */
	Help,
	Contact,
	Rules
}
