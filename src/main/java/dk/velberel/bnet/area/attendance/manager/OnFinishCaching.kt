package dk.velberel.bnet.area.attendance.manager

/**
 * Told by AttendanceManager when the expanded schedule of the selected child has been fetched, or
 * when fetching it failed.
 */
interface OnFinishCaching {
    fun cachingSuccessful()
    /**
     * Called instead of cachingSuccessful when fetching fails.
     */
    fun cachingFailed()
}
