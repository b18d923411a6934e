/*
 * Holds the selected user object in LiveData and forwards voucher queries to the repository
 * singleton. The item query passes that object's user id and institution id, while the type query
 * needs no arguments. init must run before any getter, because both the LiveData holder and the
 * repository are only assigned there.
 */
package dk.velberel.bnet.viewmodels.voucher;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.repositories.voucher.IVoucherRepository;
import dk.velberel.bnet.repositories.voucher.VoucherRepository;

import java.util.List;

/**
 * ViewModel for filling a Voucher for a user
 */
public class VoucherViewModel extends ViewModel {

    private MutableLiveData<UserObjectModel> userObjectLiveData;
    private IVoucherRepository voucherRepository;

    /**
     * Creates the holder lazily on first use, so a repeated init reuses the same LiveData and
     * anything observing it sees the new value instead of being left on an old holder.
     */
    private void setUserObjectLiveData(UserObjectModel userObjectModel) {
        if(userObjectLiveData == null) {
            userObjectLiveData = new MutableLiveData<>();
        }
        userObjectLiveData.setValue(userObjectModel);
    }

    public void init(UserObjectModel userObjectModel) {
        voucherRepository = VoucherRepository.getInstance();
        setUserObjectLiveData(userObjectModel);
    }

    /**
     * Throws a NullPointerException if init has not run yet, because userObjectLiveData is still
     * null then.
     */
    public UserObjectModel getSelectedUserObject() {
        return userObjectLiveData.getValue();
    }


    /**
     * Both ids come from the object stored by the latest init call.
     */
    public LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherItems(){
        return voucherRepository.getVoucherItems(getSelectedUserObject().getUserObjectId(), getSelectedUserObject().getInstitutionObjectId());
    }

    public LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherTypes() {
        return voucherRepository.getVoucherTypes();
    }
}
