/*
 * Gson model for one view of the latest comment, recording the post, the viewer's id, name,
 * employee flag and portrait, and the time of the view. userObjectId is a primitive int, so it
 * reads 0 when the JSON omits it, while the boxed userIsEmployee reads null.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.reuseable.GenericMedia;

import java.util.Date;

public class ViewsOfLatestComment {
    @SerializedName("PostId")
    @Expose
    private String postId;

    @SerializedName("UserObjectId")
    @Expose
    private int userObjectId;

    @SerializedName("UserName")
    @Expose
    private String userName;

    /**
     * Parsed by Gson's date handling, so the JSON value must match the date format the Gson
     * instance is configured with.
     */
    @SerializedName("TimeOfView")
    @Expose
    private Date timeOfView;

    @SerializedName("UserIsEmployee")
    @Expose
    private Boolean userIsEmployee;
    @SerializedName("Portrait")
    @Expose
    public GenericMedia portrait;

    public String getPostId() {
        return postId;
    }

    public Date getTimeOfView() {
        return timeOfView;
    }

    /**
     * Returns the boxed value, so unboxing the result throws when the JSON had no UserIsEmployee.
     */
    public Boolean getUserIsEmployee() {
        return userIsEmployee;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserObjectId() {
        return userObjectId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setTimeOfView(Date timeOfView) {
        this.timeOfView = timeOfView;
    }

    public void setUserIsEmployee(Boolean userIsEmployee) {
        this.userIsEmployee = userIsEmployee;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserObjectId(int userObjectId) {
        this.userObjectId = userObjectId;
    }

}
