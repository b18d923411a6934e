/*
 * Holds a generated pin code with its type and creation time; the code and type are private while
 * Created is also public, and each has a getter and setter.
 */
package dk.velberel.bnet.pincode;

import java.util.Date;

public class GeneratePinCodeResponse {
    /**
     * Stored as a boxed Integer, so getPinCode can return null and the value carries no leading
     * zeros.
     */
    private Integer PinCode;
    private UserPinCodeType PinCodeType;
    public Date Created;

    public GeneratePinCodeResponse(Integer pinCode, UserPinCodeType pinCodeType, Date created) {
        PinCode = pinCode;
        PinCodeType = pinCodeType;
        Created = created;
    }

    public Date getCreated() {
        return Created;
    }

    public Integer getPinCode() {
        return PinCode;
    }

    public UserPinCodeType getPinCodeType() {
        return PinCodeType;
    }

    public void setCreated(Date created) {
        Created = created;
    }

    public void setPinCode(Integer pinCode) {
        PinCode = pinCode;
    }

    public void setPinCodeType(UserPinCodeType pinCodeType) {
        PinCodeType = pinCodeType;
    }
}
