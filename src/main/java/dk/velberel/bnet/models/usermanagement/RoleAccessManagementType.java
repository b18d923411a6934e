package dk.velberel.bnet.models.usermanagement;

/**
 * Which access form is shown: a child's own login (CHILD_ACCESS) or another user's role for a
 * child (USER_ROLE_ACCESS).
 */
public enum RoleAccessManagementType {
    /**
     * With CHILD_ACCESS, the RoleUserModel object id is the child's own id.
     */
    CHILD_ACCESS,
    USER_ROLE_ACCESS
}
