/*
 * Declares the three invitation operations, each returning LiveData that starts in a loading state
 * and later carries the result; CreateUserViewModel calls them through this type.
 */
package dk.velberel.bnet.area.createuserinvitation.repositoty;

import androidx.lifecycle.LiveData;

import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public interface ICreateUserRepository {
	LiveData<RequestResponseResource<String>> deleteUserInvitation(String inviationIdentifier);
	LiveData<RequestResponseResource<List<FormListItemModel>>> getFormTypes();
	LiveData<RequestResponseResource<List<FormListItemModel>>> getListItems();
}
