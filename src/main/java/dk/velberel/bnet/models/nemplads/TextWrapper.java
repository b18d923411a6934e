package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A nemplads text page as HTML.
 */
public class TextWrapper implements Serializable {
	/**
	 * Server markup that is meant to be rendered as HTML, not shown as plain text.
	 */
	@SerializedName("Html")
	private String html;

	public String getHtml() {
		return html;
	}
}
