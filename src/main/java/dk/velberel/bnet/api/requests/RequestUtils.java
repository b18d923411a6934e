/*
 * Fills a request's header map with a User-Agent and the JSON app metadata, each only when the key
 * is absent, so values the caller already set are kept. The metadata is rebuilt on every call from
 * the current token and language.
 */
package dk.velberel.bnet.api.requests;

import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.VolleySingleton;

import java.util.Map;

public class RequestUtils {

	public static void addStandartHeaders(Map<String, String> headers){
        ApplicationContext context = ApplicationContext.getInstance();
		
        if(!headers.containsKey("User-Agent"))	    	
            headers.put("User-Agent", "NemDialogApp/0.4 (Foobar)");
	   
        if (!headers.containsKey("Assemble-Metadata"))
    	    headers.put("Assemble-Metadata", new AppMetaManager(VolleySingleton.getInstance().getToken(), context).getAppMetaDataModelAsJsonString());
	}
	
}
