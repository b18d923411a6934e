/*
 * Carries the proxy object id and pin code type for a pin code generation request, as public
 * fields and through getters and setters.
 */
package dk.velberel.bnet.pincode;

public class GeneratePinCodeRequest {

    public GeneratePinCodeRequest(Integer proxyObjectId, UserPinCodeType pinCodeType) {
        ProxyObjectId = proxyObjectId;
        PinCodeType = pinCodeType;
    }

    /**
     * A boxed Integer, so the id may be null.
     */
    public Integer ProxyObjectId;
    public UserPinCodeType PinCodeType;

    public UserPinCodeType getPinCodeType() {
        return PinCodeType;
    }

    public Integer getProxyObjectId() {
        return ProxyObjectId;
    }

    public void setPinCodeType(UserPinCodeType pinCodeType) {
        PinCodeType = pinCodeType;
    }

    public void setProxyObjectId(Integer proxyObjectId) {
        ProxyObjectId = proxyObjectId;
    }
}
