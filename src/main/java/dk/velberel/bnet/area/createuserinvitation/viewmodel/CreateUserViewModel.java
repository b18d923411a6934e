/*
 * Holds the selected user object for the invitation screens and forwards delete, list and type
 * requests to the shared CreateUserRepository. init must run before any other method, since it
 * sets the repository and creates the user LiveData.
 */
package dk.velberel.bnet.area.createuserinvitation.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.area.createuserinvitation.repositoty.CreateUserRepository;
import dk.velberel.bnet.area.createuserinvitation.repositoty.ICreateUserRepository;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public class CreateUserViewModel extends ViewModel {

	private ICreateUserRepository listRepository;
	private MutableLiveData<UserObjectModel> userObjectLiveData;

	private void setUserObjectLiveData(UserObjectModel model) {
		// Created lazily so repeated init calls reuse one LiveData and only replace its value.
		if (userObjectLiveData == null) {
			userObjectLiveData = new MutableLiveData<>();
		}
		userObjectLiveData.setValue(model);
	}

	public LiveData<RequestResponseResource<String>> deleteUserInvitation(
			String stringResource) {
		// Each call starts a new network request and returns a fresh LiveData.
		return listRepository.deleteUserInvitation(stringResource);
	}

	public LiveData<RequestResponseResource<List<FormListItemModel>>> getList() {
		return listRepository.getListItems();
	}

	public UserObjectModel getSelectedUserObject() {
		// Reads the current value synchronously; it is null if init was given null.
		return userObjectLiveData.getValue();
	}

	public LiveData<RequestResponseResource<List<FormListItemModel>>>
	getTypes() {
		return listRepository.getFormTypes();
	}

	public void init(UserObjectModel model) {
		this.listRepository = CreateUserRepository.getInstance();
		setUserObjectLiveData(model);

	}
}
