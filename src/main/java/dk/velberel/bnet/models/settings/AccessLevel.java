package dk.velberel.bnet.models.settings;

/**
 * Who may see a piece of the user's contact information. The order matches the entries of
 * R.array.pref_permissions_levels.
 */
public enum AccessLevel {
    /**
     * Reordering these breaks the mapping, by ordinal, to the entries of the preference list.
     */
    None, Staff, Parents
}
