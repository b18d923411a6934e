/*
 * Works with server-defined forms addressed by URL. Each call returns a LiveData of
 * RequestResponseResource that reports loading and then success or error.
 */
package dk.velberel.bnet.repositories.genericform;

import androidx.lifecycle.LiveData;

import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public interface IGenericFormRepository {

    LiveData<RequestResponseResource<GenericForm>> getGenericForm(String url);

    LiveData<RequestResponseResource<String>> getTestError(String url);

    /**
     * Both posts send the same multipart sections, but this one yields a String and
     * postGenericFormUpdate yields the resulting GenericForm.
     */
    LiveData<RequestResponseResource<String>> postGenericForm(String url, List<MultipartSection> multipartSections);

    LiveData<RequestResponseResource<GenericForm>> postGenericFormUpdate(String url, List<MultipartSection> multipartSections);
}
