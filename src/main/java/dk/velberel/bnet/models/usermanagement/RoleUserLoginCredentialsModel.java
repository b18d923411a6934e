/*
 * Username and password of a role user, nested in RoleUserModel under LoginCredentials. Gson
 * writes and reads them under the Username and Password keys, and the constructor sets both.
 */
package dk.velberel.bnet.models.usermanagement;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoleUserLoginCredentialsModel implements Serializable {
    @SerializedName("Username")
    private String username;
    @SerializedName("Password")
    private String password;

    public RoleUserLoginCredentialsModel(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
