/*
 * Singleton repository that turns VolleyFeedHandles callbacks for generic forms into LiveData
 * holding RequestResponseResource values. Each method makes a new MutableLiveData in the loading
 * state, starts the request and returns at once. The listener later replaces the value with
 * success or error. Values are set with setValue, so the callbacks must arrive on the main thread.
 * One VolleyFeedHandles instance is shared by all calls.
 */
package dk.velberel.bnet.repositories.genericform;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.repositories.helpers.LoadingResourceHelperKt;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public class GenericFormRepository implements IGenericFormRepository {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final IGenericFormRepository ourInstance = new GenericFormRepository();

    private VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles();

    public static IGenericFormRepository getInstance() {
        return ourInstance;
    }


    @Override
    public LiveData<RequestResponseResource<GenericForm>> getGenericForm(String uuid) {
        MutableLiveData<RequestResponseResource<GenericForm>> mutableLiveData = new MutableLiveData<>();
        // Set before the request starts so observers see loading at once; any later setValue
        // replaces it.
        mutableLiveData.setValue(RequestResponseResource.Companion.loading(null));

        volleyFeedHandles.getGenericForm(uuid, new NetworkListener<GenericForm>() {
            @Override
            public void acceptResponse(GenericForm response) {
                // The success code is fixed at 200 rather than taken from the response.
                mutableLiveData.setValue(RequestResponseResource.Companion.success(response, 200));
            }


            @Override
            public void onError(String error, int errorCode, byte[] errorBody) {
                // The error body bytes are not passed on; only the message and the code reach the
                // resource.
                mutableLiveData.setValue(RequestResponseResource.Companion.error(error, null, errorCode));
            }
        });

        return mutableLiveData;
    }


    @Override
    public LiveData<RequestResponseResource<String>> getTestError(final String url) {
        // Like getGenericForm, this and the methods below create a fresh LiveData per call, so
        // concurrent requests do not overwrite each other.
        MutableLiveData<RequestResponseResource<String>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.getTestError(new NetworkListener<NetworkResponse>() {
            @Override
            public void acceptResponse(NetworkResponse response) {
                // Only the fact of success is reported, as an empty string with code 200; the
                // response itself is dropped.
                mutableLiveData.setValue(RequestResponseResource.Companion.success("", 200));
            }


            @Override
            public void onError(String error, int errorCode, byte[] errorBody) {
                mutableLiveData.setValue(RequestResponseResource.Companion.error(error, null, errorCode));
            }
        });

        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<String>> postGenericForm(final String url, final List<MultipartSection> multipartSections) {
        MutableLiveData<RequestResponseResource<String>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.postGenericFormMultiPart(url, multipartSections, new NetworkListener<NetworkResponse>() {
            @Override
            public void acceptResponse(NetworkResponse response) {

                // A delivered response still counts as failure unless its status is in
                // successCodes. The real status is both checked here and passed to success.
                if(VolleyFeedHandles.successCodes.contains(response.statusCode))
                    mutableLiveData.setValue(RequestResponseResource.Companion.success("", response.statusCode));
                else {
                    // Decodes the body with the platform default charset so the server's text can
                    // travel as the error's second argument, with the message err.
                    final String responseStr = new String(response.data);
                    mutableLiveData.setValue(RequestResponseResource.Companion.error(
                            "err", responseStr, response.statusCode));
                }
            }

            @Override
            public void onError(String error, int errorCode, byte[] errorBody) {
                mutableLiveData.setValue(RequestResponseResource.Companion.error(error, null, errorCode));
            }
        });

        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<GenericForm>> postGenericFormUpdate(String url, List<MultipartSection> multipartSections) {
        MutableLiveData<RequestResponseResource<GenericForm>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.postGenericFormMultiPartUpdate(url, multipartSections, new NetworkListener<GenericForm>() {
            @Override
            public void acceptResponse(final GenericForm response) {
                // Unlike postGenericForm, this returns the form parsed from the response, with a
                // fixed 200 code.
                mutableLiveData.setValue(RequestResponseResource.Companion.success(response, 200));
            }


            @Override
            public void onError(String error, int errorCode, byte[] errorBody) {
                mutableLiveData.setValue(RequestResponseResource.Companion.error(error, null, errorCode));
            }
        });

        return mutableLiveData;
    }
}
