/*
 * Fetches voucher entries for a year and month, and voucher types, through VolleyFeedHandles, and
 * exposes each result as LiveData wrapped in RequestResponseResource. Each call creates a new
 * LiveData that starts in the loading state and is returned at once. The network listener later
 * replaces that value with an error or a success. getInstance hands out one shared instance, and
 * that instance holds the single VolleyFeedHandles used by both requests.
 */
package dk.velberel.bnet.repositories.voucher;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.LoadingResourceHelperKt;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.Arrays;
import java.util.List;

public class VoucherRepository implements IVoucherRepository {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final IVoucherRepository ourInstance = new VoucherRepository();

    private VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles();

    public static IVoucherRepository getInstance() {
        return ourInstance;
    }

    @Override
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherItems(int year, int month) {
        // The loading value is set before the request starts, so observers see loading first.
        // setValue must run on the main thread, so the listener has to be called there.
        final MutableLiveData<RequestResponseResource<List<FormListItemModel>>> liveDataResponse = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.getVoucherItems(year, month, new NetworkListener<FormListItemModel[]>() {
            @Override
            public void onError(String name, int errorCode, byte[] data) {
                // The error carries the listener's name as its message, no data, and the error
                // code that was passed in.
                RequestResponseResource<List<FormListItemModel>> error = RequestResponseResource.Companion.error(name, null, errorCode);
                liveDataResponse.setValue(error);
            }

            @Override
            public void acceptResponse(FormListItemModel[] form) {
                // A null array causes no update, so the LiveData stays in the loading state.
                if (form != null) {
                    // Arrays.asList wraps the array in a fixed-size list. The status is always
                    // recorded as 200.
                    List<FormListItemModel> formItems = Arrays.asList(form);
                    RequestResponseResource<List<FormListItemModel>> success = RequestResponseResource.Companion.success(formItems, 200);
                    liveDataResponse.setValue(success);
                }
            }
        });
        return liveDataResponse;
    }

    @Override
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherTypes() {
        final MutableLiveData<RequestResponseResource<List<FormListItemModel>>> liveDataResponse = LoadingResourceHelperKt.getLoadingLiveData(null);
        // Same loading-then-result flow as getVoucherItems, but the request takes no parameters.
        volleyFeedHandles.getVoucherTypes(new NetworkListener<FormListItemModel[]>() {
            @Override
            public void onError(String name, int errorCode, byte[] data) {
                RequestResponseResource<List<FormListItemModel>> error = RequestResponseResource.Companion.error(name, null, errorCode);
                liveDataResponse.setValue(error);
            }

            @Override
            public void acceptResponse(FormListItemModel[] page) {
                if (page != null) {
                    List<FormListItemModel> formItems = Arrays.asList(page);
                    RequestResponseResource<List<FormListItemModel>> success = RequestResponseResource.Companion.success(formItems, 200);
                    liveDataResponse.setValue(success);
                }
            }
        });
        return liveDataResponse;
    }
}
