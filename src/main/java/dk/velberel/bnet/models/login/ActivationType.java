package dk.velberel.bnet.models.login;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the two-factor challenge (auth/challengev2): how the one-time code was sent. The server
 * answers with the bare type name, which JsonObjectRequestWithNull wraps as {"ActivationType": ..}.
 */
public class ActivationType {

    public enum TwoFactorType {
        Sms,
        Email
    }

    /**
     * The key must match what JsonObjectRequestWithNull wraps the bare reply in, or the type stays
     * null.
     */
    @SerializedName("ActivationType")
    private TwoFactorType twoFactorType;

    public TwoFactorType getTwoFactorType() {
        return twoFactorType;
    }
}
