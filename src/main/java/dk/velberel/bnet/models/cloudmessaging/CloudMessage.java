package dk.velberel.bnet.models.cloudmessaging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * The data map of a push message, converted with Jackson; the persons arrive as JSON strings
 * (see CloudMessagePerson.Create). Keys the app does not read are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudMessage {

	/**
	 * Fields match the data map keys. Unknown keys are ignored, so a renamed field is silently
	 * left unset.
	 */
	public CloudMessageType CloudMessageType;
	public CloudMessagePerson CloudMessageReceiver;
	public CloudMessagePerson CloudMessageSender;
	public int Count;
	public String ExtraInformation;
	public Date EventTimeStart;
	public Date EventTimeEnd;

}
