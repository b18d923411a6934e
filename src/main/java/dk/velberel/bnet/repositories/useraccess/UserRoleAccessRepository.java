/*
 * Singleton repository for user role requests that turns VolleyFeedHandles callbacks into LiveData
 * of RequestResponseResource. Each method creates its own loading MutableLiveData, starts one
 * request and returns that LiveData. The listener later sets success with code 200, or error with
 * the listener's message and code. String responses pass through, the JSONObject from ending a
 * role is turned into text, and array responses become lists. Because setValue is used, callbacks
 * must come on the main thread.
 */
package dk.velberel.bnet.repositories.useraccess;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.usermanagement.AddAdditionalRelationToUserRequest;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.repositories.helpers.LoadingResourceHelperKt;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class UserRoleAccessRepository implements IUserRoleAccessRepository {

    /**
     * Built eagerly at class load, so every caller shares this instance and its VolleyFeedHandles.
     */
    private static final IUserRoleAccessRepository ourInstance = new UserRoleAccessRepository();

    /**
     * Shared by all methods; the class holds no other per-call state, so calls do not depend on
     * each other's order.
     */
    private VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles();

    public static IUserRoleAccessRepository getInstance() {
        return ourInstance;
    }


    @Override
    public LiveData<RequestResponseResource<String>> attachRoleUserRelationToChild(AddAdditionalRelationToUserRequest request) {
        MutableLiveData<RequestResponseResource<String>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        // The request object is handed on unchanged; the String listener type means the response
        // arrives as text.
        volleyFeedHandles.postRoleRelationToUser(request, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String response) {
                // The server's response text is passed through as the success data.
                mutableLiveData.setValue(RequestResponseResource.Companion.success(response, 200));
            }


            @Override
            public void onError(String error, int errorCode, byte[] errorBody) {
                // Every onError in this class drops errorBody and sets null as the error data,
                // keeping only the message and the code.
                mutableLiveData.setValue(RequestResponseResource.Companion.error(error, null, errorCode));
            }
        });
        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<String>> createUserRoleWithRelationToChildUser(CreateUserRoleRequest request) {
        MutableLiveData<RequestResponseResource<String>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.postUserRole(request, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String response) {
                // Same mapping as attachRoleUserRelationToChild, but for the request that creates
                // a new role.
                mutableLiveData.setValue(RequestResponseResource.Companion.success(response, 200));
            }


            @Override
            public void onError(String error, int errorCode, byte[] errorBody) {
                mutableLiveData.setValue(RequestResponseResource.Companion.error(error, null, errorCode));
            }
        });
        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<String>> endUserRole(final int childId, final int userRoleId, final String endDate) {
        MutableLiveData<RequestResponseResource<String>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        // The end date is passed on as given; this method does no parsing or checking of it.
        volleyFeedHandles.putEndUserRole(childId, userRoleId, endDate, new NetworkListener<JSONObject>() {

            @Override
            public void acceptResponse(final JSONObject response) {
                // A null JSONObject becomes an empty string, so the success data is never null
                // here; otherwise the object's JSON text is used.
                final String data = response != null ? response.toString() : "";
                // The success code is fixed at 200 here too, whatever status the server returned.
                mutableLiveData.setValue(RequestResponseResource.Companion.success(data, 200));
            }


            @Override
            public void onError(final String error, final int errorCode, final byte[] errorBody) {
                mutableLiveData.setValue(RequestResponseResource.Companion.error(error, null, errorCode));
            }
        });
        return mutableLiveData;
    }


    @Override
    public LiveData<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> getAvailableUserRoles() {
        MutableLiveData<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.getAvailableUserRoles(new NetworkListener<TranslatedUserRoleTypeModel[]>() {
            @Override
            public void acceptResponse(TranslatedUserRoleTypeModel[] response) {
                // On a null array no value is set, so observers keep seeing the loading state from
                // the start of the call.
                if(response != null)
                    mutableLiveData.setValue(
                            RequestResponseResource.Companion.success(
                                    Arrays.asList(response), 200));
            }


            @Override
            public void onError(String error, int errorCode, byte[] errorBody) {
                mutableLiveData.setValue(RequestResponseResource.Companion.error(error, null, errorCode));
            }
        });

        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<List<RoleUserModel>>> getChildCreatedRolesByChildId(int childId) {
        MutableLiveData<RequestResponseResource<List<RoleUserModel>>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.getChildCreatedRoles(childId, new NetworkListener<RoleUserModel[]>() {
            @Override
            public void acceptResponse(RoleUserModel[] response) {
                // Same null rule as getAvailableUserRoles: a null array leaves the loading state
                // in place.
                if(response != null)
                    mutableLiveData.setValue(
                            RequestResponseResource.Companion.success(
                                    Arrays.asList(response), 200));
            }
            @Override
            public void onError(String error, int errorCode, byte[] errorBody) {
                mutableLiveData.setValue(RequestResponseResource.Companion.error(error, null, errorCode));
            }
        });

        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<List<RoleUserModel>>> getExistingRoleUsersByProxyId(int proxyId) {
        MutableLiveData<RequestResponseResource<List<RoleUserModel>>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        volleyFeedHandles.getExistingUserRoles(proxyId, new NetworkListener<RoleUserModel[]>() {
            @Override
            public void acceptResponse(final RoleUserModel[] response) {
                    // Expects a non-null array, as Arrays.asList needs one; the list it returns is
                    // fixed-size and backed by the array.
                    mutableLiveData.setValue(
                            RequestResponseResource.Companion.success(
                                    Arrays.asList(response), 200));
            }


            @Override
            public void onError(String error, int errorCode, byte[] errorBody) {
                mutableLiveData.setValue(RequestResponseResource.Companion.error(error, null, errorCode));
            }
        });

        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<List<BasicRoleUserModel>>> getSuggestedAccessRoleUsers(int userId, int organizationId) {
        MutableLiveData<RequestResponseResource<List<BasicRoleUserModel>>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);

        // Both ids go to the request unchanged. The response is mapped as in
        // getExistingRoleUsersByProxyId, with the same non-null expectation.
        volleyFeedHandles.getSuggestedAccessRoleUsers(userId, organizationId, new NetworkListener<BasicRoleUserModel[]>() {
            @Override
            public void acceptResponse(final BasicRoleUserModel[] response) {
                mutableLiveData.setValue(
                        RequestResponseResource.Companion.success(
                                Arrays.asList(response), 200));
            }


            @Override
            public void onError(String error, int errorCode, byte[] errorBody) {
                mutableLiveData.setValue(RequestResponseResource.Companion.error(error, null, errorCode));
            }
        });

        return mutableLiveData;
    }

}
