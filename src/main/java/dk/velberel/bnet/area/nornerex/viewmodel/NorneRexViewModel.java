/*
 * Holds the selected user object for the list screen and forwards list and type requests to the
 * shared repository. init must run before any other call, because it sets the repository and
 * creates the LiveData that getSelectedUserObject reads.
 */
package dk.velberel.bnet.area.nornerex.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.area.nornerex.repository.INorneRexRepository;
import dk.velberel.bnet.area.nornerex.repository.NorneRexRepository;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public class NorneRexViewModel extends ViewModel {
    private INorneRexRepository norneRexRepository;

    private MutableLiveData<UserObjectModel> userObjectLiveData;

    /**
     * Creates the LiveData lazily on first use, so a second init reuses it and only replaces the
     * stored value.
     */
    private void setUserObjectLiveData(UserObjectModel userObjectModel) {
        if (this.userObjectLiveData == null) {
            this.userObjectLiveData = new MutableLiveData<>();
        }

        // LiveData.setValue must run on the main thread, so init has to be called from it.
        this.userObjectLiveData.setValue(userObjectModel);
    }

    public LiveData<RequestResponseResource<List<FormListItemModel>>> getNorneRexList(){
        // Each call starts a new request and returns a new LiveData, so calling it again repeats
        // the network fetch.
        return norneRexRepository.getNorneRexItems(getSelectedUserObject().getUserObjectId());
    }

    public LiveData<RequestResponseResource<List<FormListItemModel>>> getNorneRexTypes(){
        return norneRexRepository.getNorneRexTypes();
    }

    public UserObjectModel getSelectedUserObject() {
        // Returns null when init received a null model, which makes getNorneRexList throw.
        return this.userObjectLiveData.getValue();
    }

    public void init(UserObjectModel userObjectModel){
        this.norneRexRepository = NorneRexRepository.getInstance();
        setUserObjectLiveData(userObjectModel);

    }

}
