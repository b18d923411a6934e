/*
 * Voucher lists come back as generic form list items inside RequestResponseResource. Items are
 * fetched per user and institution; the types take no arguments.
 */
package dk.velberel.bnet.repositories.voucher;

import androidx.lifecycle.LiveData;

import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public interface IVoucherRepository {

    LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherItems(int userObjectId, int institutionObjectId);

    LiveData<RequestResponseResource<List<FormListItemModel>>> getVoucherTypes();
}
