/*
 * Contract for two loads of form list items, one for a user object id and one for the types, each
 * returned as LiveData holding the request's status and data.
 */
package dk.velberel.bnet.area.nornerex.repository;

import androidx.lifecycle.LiveData;

import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public interface INorneRexRepository {

    LiveData<RequestResponseResource<List<FormListItemModel>>> getNorneRexItems(int userObjectId);

    LiveData<RequestResponseResource<List<FormListItemModel>>> getNorneRexTypes();
}
