package dk.velberel.bnet.models.usermanagement;

/**
 * Role types as the server names them; toString gives the name sent to and compared with the API.
 */
public enum UserRoleType {
    /**
     * Renaming Child changes the role type name that is sent and compared.
     */
    Child
}
