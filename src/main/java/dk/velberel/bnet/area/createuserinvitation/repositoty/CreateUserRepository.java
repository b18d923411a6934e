/*
 * Wraps VolleyFeedHandles calls for user invitations in LiveData: each method returns a loading
 * resource at once, and the network callback later replaces its value with a success or error
 * resource. One shared instance is exposed through getInstance, and its three methods share a
 * single VolleyFeedHandles.
 */
package dk.velberel.bnet.area.createuserinvitation.repositoty;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.repositories.helpers.LoadingResourceHelperKt;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.Arrays;
import java.util.List;

public class CreateUserRepository implements ICreateUserRepository {

	/**
	 * Built eagerly when the class loads; the public constructor still allows further instances,
	 * each with its own VolleyFeedHandles.
	 */
	private static final ICreateUserRepository ourInstance = new CreateUserRepository();

	public static ICreateUserRepository getInstance() {
		return ourInstance;
	}

	private VolleyFeedHandles volleyFeedHandles;

	public CreateUserRepository() {
		volleyFeedHandles = new VolleyFeedHandles();
	}

	@Override
	public LiveData<RequestResponseResource<String>> deleteUserInvitation(
			String inviationIdentifier
	) {
		// Observers see the loading state until the delete call answers.
		MutableLiveData<RequestResponseResource<String>> mutableLiveData =
				LoadingResourceHelperKt.getLoadingLiveData(null);

		volleyFeedHandles.getDeleteUser(
				inviationIdentifier,
				new NetworkListener<String>() {
					@Override
					public void onError(String s, int i, byte[] bytes) {
						// Failures are still reported as success, with data "false" and the status
						// code from the error, so callers tell outcomes apart by the data string
						// and not by the resource state.
						RequestResponseResource<String> response =
								RequestResponseResource.Companion.success("false",  i);
						mutableLiveData.setValue(response);
					}

					@Override
					public void acceptResponse(String s) {
						RequestResponseResource<String> response =
								RequestResponseResource.Companion.success("true",  200);
						mutableLiveData.setValue(response);
					}
				}
		);

		return mutableLiveData;
	}

	@Override
	public LiveData<RequestResponseResource<List<FormListItemModel>>> getFormTypes() {
		MutableLiveData<RequestResponseResource<List<FormListItemModel>>>
				loadingLiveDataAll =
				LoadingResourceHelperKt.getLoadingLiveData(null);

		NetworkListener<FormListItemModel[]> feedListHandler =
				new NetworkListener<FormListItemModel[]>() {
					@Override
					public void onError(String s, int i, byte[] bytes) {
						loadingLiveDataAll.setValue(
								RequestResponseResource.Companion.error(
										s, null, i)
						);
					}

					@Override
					public void acceptResponse(FormListItemModel[] items) {
						// A null array posts nothing, so the value stays in the loading state.
						if (items != null) {
							// Arrays.asList gives a fixed-size list backed by the received array.
							List<FormListItemModel> rolModels =
									Arrays.asList(items);
							RequestResponseResource<List<FormListItemModel>> response =
									RequestResponseResource.Companion.success(rolModels,  200);
							loadingLiveDataAll.setValue(response);
						}
					}
				};

		volleyFeedHandles.getCreateUserTypes(feedListHandler);
		return loadingLiveDataAll;
	}

	@Override
	public LiveData<RequestResponseResource<List<FormListItemModel>>> getListItems() {
		MutableLiveData<RequestResponseResource<List<FormListItemModel>>>
				loadingLiveDataAll =
				LoadingResourceHelperKt.getLoadingLiveData(null);

		NetworkListener<FormListItemModel[]> feedListHandler =
				new NetworkListener<FormListItemModel[]>() {
					@Override
					public void onError(String s, int i, byte[] bytes) {
						loadingLiveDataAll.setValue(
								RequestResponseResource.Companion.error(
										s, null, i)
						);
					}

					@Override
					public void acceptResponse(FormListItemModel[] items) {
						// Same null handling as in getFormTypes: only a non-null array replaces
						// the loading value.
						if (items != null) {
							List<FormListItemModel> rolModels =
									Arrays.asList(items);
							RequestResponseResource<List<FormListItemModel>> response =
									RequestResponseResource.Companion.success(rolModels,  200);
							loadingLiveDataAll.setValue(response);
						}
					}
				};

		// Differs from getFormTypes only in the feed it requests.
		volleyFeedHandles.getUserInvitationList(feedListHandler);
		return loadingLiveDataAll;
	}
}
