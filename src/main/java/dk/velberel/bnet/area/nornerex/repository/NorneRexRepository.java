/*
 * Fetches form item lists and type lists over the network and exposes each result as LiveData
 * wrapped in a request resource. Each call creates its own LiveData already in a loading state,
 * starts the request and returns at once. The listener later replaces that value with a success
 * holding the array as a list, or with an error carrying the message and response code. Callers
 * share one instance obtained through getInstance.
 */
package dk.velberel.bnet.area.nornerex.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.LoadingResourceHelperKt;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.Arrays;
import java.util.List;

public class NorneRexRepository implements INorneRexRepository {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same request handler.
     */
    private static final INorneRexRepository ourInstance = new NorneRexRepository();

    private VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles();

    public static INorneRexRepository getInstance() {
        return ourInstance;
    }

    public LiveData<RequestResponseResource<List<FormListItemModel>>> getNorneRexItems(int userObjectId) {
        // Starts in the loading state so observers can show progress before the callback runs; a
        // new object per call keeps each request's result separate from earlier ones.
        MutableLiveData<RequestResponseResource<List<FormListItemModel>>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.getNorneRexList(userObjectId, new NetworkListener<FormListItemModel[]>() {

            @Override
            public void acceptResponse(FormListItemModel[] result) {
                // A null array sets nothing, so the LiveData stays in its loading state.
                if (result != null) {
                    // Arrays.asList gives a fixed-size list backed by the array, so adding or
                    // removing elements throws.
                    List<FormListItemModel> list = Arrays.asList(result);


                    // The status code is always reported as 200 here rather than taken from the
                    // response.
                    RequestResponseResource<List<FormListItemModel>> value = RequestResponseResource.Companion.success(list, 200);

                    mutableLiveData.setValue(value);
                }

            }

            @Override
            public void onError(String errorMessage, int responseCode, byte[] data) {
                // The raw response bytes are dropped; only the message and code reach observers.
                RequestResponseResource<List<FormListItemModel>> value = RequestResponseResource.Companion.error(errorMessage, null, responseCode);
                mutableLiveData.setValue(value);
            }

        });
        return mutableLiveData;
    }

    /**
     * Same loading, success and error flow as getNorneRexItems, but not scoped to a user
     * object.
     */
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getNorneRexTypes() {
        MutableLiveData<RequestResponseResource<List<FormListItemModel>>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.getNorneRexTypes(new NetworkListener<FormListItemModel[]>() {

            @Override
            public void acceptResponse(FormListItemModel[] result) {
                if (result != null) {
                    List<FormListItemModel> list = Arrays.asList(result);

                    RequestResponseResource<List<FormListItemModel>> value = RequestResponseResource.Companion.success(list, 200);

                    mutableLiveData.setValue(value);
                }

            }

            @Override
            public void onError(String errorMessage, int responseCode, byte[] data) {
                RequestResponseResource<List<FormListItemModel>> value = RequestResponseResource.Companion.error(errorMessage, null, responseCode);
                mutableLiveData.setValue(value);
            }

        });
        return mutableLiveData;
    }


}
