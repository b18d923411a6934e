/*
 * Holds platform, app type, version, language and token under the JSON names given by the Gson
 * annotations. The token is null until setToken is called, so objects built before login carry
 * none.
 */
package dk.velberel.bnet.api;

import com.google.gson.annotations.SerializedName;

/**
 * Metadata sent with every request in the "Assemble-Metadata" header.
 */
public class AppMetaModel {

    @SerializedName("Platform")
    private String platform;
    @SerializedName("AppType")
    private String appType;
    @SerializedName("Version")
    private String version;
    @SerializedName("Language")
    private String lang;
    @SerializedName("Token")
    private String token;

    public AppMetaModel(String platform, String appType, String version, String lang) {
        this.platform = platform;
        this.appType = appType;
        this.version = version;
        this.lang = lang;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
