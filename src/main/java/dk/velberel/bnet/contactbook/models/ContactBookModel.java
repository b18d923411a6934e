/*
 * Gson model for a child's contact book, holding the child's id and name, the list of posts, and
 * the views of the latest comment. Both lists start null and stay null when the JSON lacks them.
 * ViewersOfLatestMessageString has no annotations and is a display string that callers set;
 * nothing here builds it from the viewer list.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactBookModel {

    @SerializedName("ChildObjectId")
    @Expose
    public int childObjectId;

    @SerializedName("ChildName")
    @Expose
    private String childName;

    @SerializedName("Posts")
    @Expose
    private List<ContactBookMessagePost> contactBookMessagePosts = null;


    @SerializedName("ViewsOfLatestComment")
    @Expose
    private List<ViewsOfLatestComment> viewsOfLatestComment = null;

    public String getViewersOfLatestMessageString() {
        return ViewersOfLatestMessageString;
    }

    public void setViewersOfLatestMessageString(String viewersOfLatestMessageString) {
        ViewersOfLatestMessageString = viewersOfLatestMessageString;
    }

    private String ViewersOfLatestMessageString;
    /**
     * Empties the viewer list in place instead of replacing it, so any other holder of that same
     * list sees it cleared. A null list is left null.
     */
    public void clearViewsOfLatestComment() {
        if (viewsOfLatestComment != null) {
            viewsOfLatestComment.clear();
        }
    }
    public ContactBookModel() {
    }

    /**
     * Keeps the given lists as they are without copying them.
     */
    public ContactBookModel(int childObjectId, String childName, List<ContactBookMessagePost> contactBookMessagePosts, List<ViewsOfLatestComment> viewersOfLatestMessage) {
        super();
        this.childObjectId = childObjectId;
        this.childName = childName;
        this.contactBookMessagePosts = contactBookMessagePosts;
        this.viewsOfLatestComment = viewersOfLatestMessage;
    }

    public String getChildName() {
        return childName;
    }

    public int getChildObjectId() {
        return childObjectId;
    }

    public List<ContactBookMessagePost> getContactBookMessagePosts() {
        return contactBookMessagePosts;
    }

    public List<ViewsOfLatestComment> getViewsOfLatestComment() {
        return viewsOfLatestComment;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setChildObjectId(int childObjectId) {
        this.childObjectId = childObjectId;
    }

    public void setContactBookMessagePosts(List<ContactBookMessagePost> contactBookMessagePosts) {
        this.contactBookMessagePosts = contactBookMessagePosts;
    }

    public void setViewsOfLatestComment(List<ViewsOfLatestComment> viewersOfLatestMessage) {
        this.viewsOfLatestComment = viewersOfLatestMessage;
    }
}
