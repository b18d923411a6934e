package dk.velberel.bnet.feed.model.overview;

/**
 * How a health status registration went; picks the icon colour.
 */
public enum HealthStatusQualityType {
    /**
     * Gson matches constant names, and an unlisted value parses to null.
     */
    Good,
    Ok,
    Bad
}
