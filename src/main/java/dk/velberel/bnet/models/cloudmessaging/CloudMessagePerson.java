/*
 * Holds a person's name and user id. Create parses a JSON string into a new instance with a fresh
 * ObjectMapper, and its @JsonCreator mark lets Jackson use it as a factory.
 */
package dk.velberel.bnet.models.cloudmessaging;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class CloudMessagePerson {

	public String Name;
	public int UserId;

	@JsonCreator
	public static CloudMessagePerson Create(String jsonString) throws JsonParseException, JsonMappingException, IOException {
		ObjectMapper om = new ObjectMapper();
		return om.readValue(jsonString, CloudMessagePerson.class);
	}

}
