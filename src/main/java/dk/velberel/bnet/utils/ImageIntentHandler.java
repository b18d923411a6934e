/*
 * Builds a chooser intent that offers picking images through ACTION_GET_CONTENT and, as an extra
 * first option, a camera capture. The capture is written into a new MediaStore Pictures entry
 * named after mId. That entry's URI is kept for getCameraPhotoUri after the camera returns.
 * Separately, createImageFile makes a temporary JPEG in app-specific storage, and
 * cleanPhotoImageFile deletes it.
 */
package dk.velberel.bnet.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class ImageIntentHandler{

    private Context mContext;
    private String mCameraPhotoPath;
    private Uri mCameraPhotoUri;
    private int mId;
    private File imageFile;

    public ImageIntentHandler(Context mContext, int id){
        this.mContext = mContext;
        this.mId = id;
    }

    /**
     * Returns false when createImageFile has not yet produced a file. Otherwise it returns the
     * result of FileUtils.deleteFile.
     */
    public boolean cleanPhotoImageFile(){
        if(imageFile != null){
            String path = imageFile.getAbsolutePath();
            boolean deleted = FileUtils.deleteFile(imageFile);
            return deleted;
        }else{
            return false;
        }
    }

    public Intent openPhotoRequest(String chooserTitle, boolean multipleChoice){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        ContentResolver mContentResolver = mContext.getContentResolver();

// In ExternalStorage
        Uri mImageCaptureUri = null;
        ContentValues cv = new ContentValues();
        // The display name is the id plus ".jpg", so id 7 becomes "7.jpg" under the Pictures
        // relative path. RELATIVE_PATH needs API 29 or later.
        cv.put(MediaStore.Images.Media.DISPLAY_NAME, mId + ".jpg");
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // The MediaStore row is inserted before the user chooses anything, so the camera has a
        // target URI to write into. insert may return null.
        mImageCaptureUri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        mCameraPhotoUri = mImageCaptureUri;

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Lets the picker return several images when multipleChoice is true.
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multipleChoice);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        intentArray = new Intent[]{takePictureIntent};

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, chooserTitle);
        // EXTRA_INTENT holds the main picker intent. EXTRA_INITIAL_INTENTS places the camera
        // intent ahead of the resolved picker apps in the chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        return chooserIntent;


    }

    public File createImageFile(int requestCode) throws IOException {
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // File.createTempFile rejects prefixes shorter than three characters. requestCode
        // therefore needs to print as at least three characters, such as 100, or an
        // IllegalArgumentException is thrown. Random characters go between the prefix and ".jpg".
        imageFile = File.createTempFile(requestCode + "", ".jpg", storageDir);
        return imageFile;
    }

    public Uri getCameraPhotoUri() {
        return mCameraPhotoUri;
    }

    public String getCameraPhotoPath() {
        return mCameraPhotoPath;
    }

}
