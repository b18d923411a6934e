package dk.velberel.bnet.pincode;

/**
 * Kind of server-issued pin code; the name is sent in the request body and in the generation-date
 * path.
 */
public enum UserPinCodeType {
    /**
     * Renaming this changes both the value in the request body and the URL path.
     */
    PickUpPerson
}
