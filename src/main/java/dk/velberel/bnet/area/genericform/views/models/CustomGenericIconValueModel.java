/*
 * Holds what an icon-with-value row needs: a title, an optional in-memory Bitmap, an image Uri
 * with a thumbnail Uri, a flag marking the image as local, a listener and a linked data object of
 * type T. The only logic is in setImageUri, which fills in the thumbnail from the image when no
 * thumbnail has been set yet. The row carries no input value and always reports itself fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

public class CustomGenericIconValueModel<T> extends BaseViewContainerModel {

    private Bitmap bitmap;

    private String title;
    private Uri imageUri;
    private Uri thumbnailUri;
    private boolean isLocal;

    private OnGetContainerModelListener containerModelListener;
    private T associatedDataModel;

    public CustomGenericIconValueModel(String title) {
        this.title = title;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public OnGetContainerModelListener getOnGetContainerModelListener() {
        return containerModelListener;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setContainerModelListener(OnGetContainerModelListener containerModelListener) {
        this.containerModelListener = containerModelListener;
    }

    /**
     * Call order matters. If setThumbnailUri runs first, its thumbnail is kept; if it runs after,
     * it overwrites the copied image. Once any thumbnail is set, a later setImageUri(B) after
     * setImageUri(A) leaves the thumbnail at A.
     */
    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;

        // default to using same image
        if (thumbnailUri == null) {
            setThumbnailUri(imageUri);
        }
    }

    public void setIsLocal(boolean isLocalImage) {
        this.isLocal = isLocalImage;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View getAssociatedView() {
        return null;
    }

    @Override
    public String getInputValue() {
        return "";
    }

    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }
}
