package dk.velberel.bnet.models.singleton

/**
 * Base for companion objects of singletons that need an argument (a Context) to be created:
 * the first getInstance call creates the instance, later calls return it.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    /**
     * Makes an instance stored under the lock visible to threads that read it without the lock.
     */
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val existing = instance
        if (existing != null) {
            return existing
        }
        // Checked again under the lock, so two threads that both pass the first check create only
        // one instance.
        return synchronized(this) {
            val again = instance
            if (again != null) {
                again
            } else {
                val created = creator!!(arg)
                instance = created
                // Dropped after use, so the creator and anything it captures, such as a Context,
                // can be collected.
                creator = null
                created
            }
        }
    }
}
