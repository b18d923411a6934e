/*
 * Builds the metadata object sent with requests, holding the platform, the app type, the version,
 * the language and a token, and serializes it to JSON with Gson. The constructor builds the model
 * at once, so it is non-null after construction, and createAppMetaModel can be called again to
 * replace it with a new token. The language comes from the stored context and the version from the
 * ApplicationContext singleton.
 */
package dk.velberel.bnet.api.requests;

import com.google.gson.Gson;

import dk.velberel.bnet.api.AppMetaModel;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.LocaleUtils;

import java.util.HashMap;

public class AppMetaManager {

	private static final String APP_TYPE = "parent";
	private static final String PLATFORM = "android";
	
	private AppMetaModel appMetaModel;
	private ApplicationContext context;
	
	public AppMetaManager(String token, ApplicationContext context){
		this.context = context;
		this.createAppMetaModel(token);
	}
	
	public void createAppMetaModel(String token){
		String lang = LocaleUtils.getAppLanguage(this.context);
		String version = GeneralUtils.getAppVersionName(ApplicationContext.getInstance()); 
	
		this.appMetaModel = new AppMetaModel(PLATFORM, APP_TYPE, version, lang);
		this.appMetaModel.setToken(token);
	}
	
	public String getAppMetaDataModelAsJsonString(){
		// Gives an empty string instead of JSON when there is no model.
		return this.appMetaModel != null ? (new Gson()).toJson(this.appMetaModel) : "";
	}
	
	public HashMap<String,String> getAppMetaDataModelAsMap(){
		HashMap<String,String> map = new HashMap<String, String>();
        new AppMetaManager(VolleySingleton.getInstance().getToken(), ApplicationContext.getInstance());
	    // One entry, keyed by the same header name that RequestUtils uses, holding this instance's
	    // model as JSON.
	    map.put("Assemble-Metadata", getAppMetaDataModelAsJsonString());
	    return map;
	}
	
	public AppMetaModel getAppMetaModel(){
		return this.appMetaModel;
	}
}
