/*
 * Backs a screen that manages which role users have access to a selected child. init must run
 * first to fetch the repository singleton. setSelectedChild must run before attachUserRoleToChild,
 * endUserRole or getSelectedChild, since the child's LiveData is created only by that setter and
 * those methods read its value. Repository calls return LiveData of RequestResponseResource for
 * the caller to observe, and the two filter methods strip the Child role type from the role lists
 * the screen gets back.
 */
package dk.velberel.bnet.viewmodels.usermanagement;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.usermanagement.AddAdditionalRelationToUserRequest;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.UserRoleType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.repositories.useraccess.IUserRoleAccessRepository;
import dk.velberel.bnet.repositories.useraccess.UserRoleAccessRepository;

import java.util.ArrayList;
import java.util.List;

public class UserAccessViewModel extends ViewModel {
    /**
     * Null until init runs, so every repository-backed method depends on init having been called.
     */
    private IUserRoleAccessRepository userRoleAccessRepository;

    /**
     * Both LiveData fields are created lazily by their setters, and the matching getters throw if
     * read before the setter has run.
     */
    private MutableLiveData<Child> mSelectedChildLiveData;
    private MutableLiveData<List<RoleUserModel>> mChildAssociatedRoles;


    /**
     * Builds the request from the given proxy and role ids, the role type string and the selected
     * child's id, and returns the repository's LiveData unchanged.
     */
    public LiveData<RequestResponseResource<String>> attachUserRoleToChild(int proxyId, int userRoleId, String userRoleType){
        int childId = getSelectedChild().id;
        AddAdditionalRelationToUserRequest additionalRelationToUserRequest = new AddAdditionalRelationToUserRequest(proxyId, userRoleId, childId, userRoleType);
        return userRoleAccessRepository.attachRoleUserRelationToChild(additionalRelationToUserRequest);
    }

    public LiveData<RequestResponseResource<String>> endUserRole(RoleUserModel model) {
        // Ends the role user's relation to the selected child, passing the model's object id cast
        // to int and its role type.
        return userRoleAccessRepository.endUserRole((int)model.getObjectId(), getSelectedChild().id, model.getRoleType());
    }

    /**
     * Returns a new list and leaves the input unchanged; an empty input gives an empty list. Role
     * types are compared as strings against UserRoleType.Child.toString(), so every entry's type
     * must be non-null.
     */
    public List<BasicRoleUserModel> getBasicFilteredUserRoleData(List<BasicRoleUserModel> resourceData){
        List<BasicRoleUserModel> filteredData = new ArrayList<>();

        for (BasicRoleUserModel basicRoleUserModel:resourceData
        ) {
            //Roles includes 'Child' role as well, we filter this role out
            if (!basicRoleUserModel.getUserRoleyType().equals(UserRoleType.Child.toString())) {
                filteredData.add(basicRoleUserModel);
            }
        }
        return filteredData;
    }

    public List<RoleUserModel> getChildAssociatedRoles() {
        // Throws if setChildAssociatedRoles has never been called, because the LiveData is created
        // there.
        return mChildAssociatedRoles.getValue();
    }

    public LiveData<RequestResponseResource<List<RoleUserModel>>> getChildCreatedUserRoles(int childId){
        return userRoleAccessRepository.getChildCreatedRolesByChildId(childId);
    }

    public LiveData<RequestResponseResource<List<RoleUserModel>>> getExistingRoleUsers(int userId){
        return userRoleAccessRepository.getExistingRoleUsersByProxyId(userId);
    }

    /**
     * Same filtering as getBasicFilteredUserRoleData, but reads the type through getRoleType.
     */
    public List<RoleUserModel> getFilteredUserRoleData(List<RoleUserModel> resourceData){
        List<RoleUserModel> filteredData = new ArrayList<>();

        for (RoleUserModel roleUserModel:resourceData
        ) {
            //Roles includes 'Child' role as well, we filter this role out
            if(!roleUserModel.getRoleType().equals(UserRoleType.Child.toString())){
                filteredData.add(roleUserModel);
            }
        }
        return filteredData;
    }

    public Child getSelectedChild() {
        return mSelectedChildLiveData.getValue();
    }

    public LiveData<RequestResponseResource<List<BasicRoleUserModel>>> getSuggestedUserRoles(int userId, int childId){
        return userRoleAccessRepository.getSuggestedAccessRoleUsers(userId, childId);
    }

    public void init(){
        this.userRoleAccessRepository = UserRoleAccessRepository.getInstance();
    }

    public void setChildAssociatedRoles(List<RoleUserModel> roles){
        // Creating the LiveData on the first set and reusing it afterwards keeps any observers
        // attached across later updates.
        if(mChildAssociatedRoles == null){
            mChildAssociatedRoles = new MutableLiveData<>();
        }
        mChildAssociatedRoles.setValue(roles);
    }

    public void setSelectedChild(Child data) {
        if (mSelectedChildLiveData == null){
            mSelectedChildLiveData = new MutableLiveData<>();
        }
        mSelectedChildLiveData.setValue(data);
    }
}
