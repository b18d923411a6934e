/*
 * Gender held by RoleUserModel; Gson maps each constant by its name.
 */
package dk.velberel.bnet.models.usermanagement;

public enum Gender {
    Unknown,
    Male,
    Female
}
