package dk.velberel.bnet.repositories.helpers

import androidx.lifecycle.MutableLiveData

/**
 * A LiveData that starts in the loading state, holding [data] until the request answers.
 */
fun <T> getLoadingLiveData(data: T?): MutableLiveData<RequestResponseResource<T>> {
    val liveData = MutableLiveData<RequestResponseResource<T>>()
    // Set synchronously through value, so this must be called on the main thread.
    liveData.value = RequestResponseResource.loading(data)
    return liveData
}
