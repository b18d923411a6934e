/*
 * Downloads the URL in the first argument and saves it under the file name given in the second,
 * showing percent progress in an optional ProgressDialog and reporting the result to a listener.
 * onPreExecute resolves the context, taking it from the fragment when built with one, and takes a
 * partial wake lock for up to 10 minutes, which onPostExecute or onCancelled releases. On API 29
 * and up, images and videos are inserted into MediaStore and written through the content resolver;
 * everything else goes to a File from PathUtils. doInBackground returns the saved path, a
 * DownloadTaskException on failure, or null when cancelled, and onPostExecute dispatches on that.
 */
package dk.velberel.bnet.utils;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.requests.AppMetaManager;
import dk.velberel.bnet.imagemanipulation.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Object> {

    private final ProgressDialog mProgressDialog;
    private final onDownloadDoneListener mDownloadDoneListener;
    private PowerManager.WakeLock mWakeLock;
    private String fileLocation;

    private Context context;
    private Fragment fragment;



    public DownloadTask(Context context, ProgressDialog mProgressDialog, onDownloadDoneListener listener) {
        this.context = context;
        this.mProgressDialog = mProgressDialog;
        this.mDownloadDoneListener = listener;
    }

    public DownloadTask(Fragment fragment, ProgressDialog mProgressDialog, onDownloadDoneListener listener) {
        this.fragment = fragment;
        this.mProgressDialog = mProgressDialog;
        this.mDownloadDoneListener = listener;
    }

    /**
     * Removes a partial download: the file at the path and, for MediaStore downloads, the inserted
     * row; a null argument skips that part.
     */
    private void cleanFile(String filePath, ContentResolver resolver, Uri uri) {
        if(filePath != null) {
            GeneralUtils.deleteFileByUrl(filePath);
        }
        if(resolver != null && uri != null) {
            resolver.delete(uri, null, null);
        }
    }

    @Override
    public void onPostExecute(Object object) {
        // Pairs with the acquire in onPreExecute, which must have run first.
        mWakeLock.release();

        if(mProgressDialog != null)
            mProgressDialog.dismiss();

        // A null result, as from a cancelled download, reaches neither callback.
        if(object instanceof  DownloadTaskException) {
            mDownloadDoneListener.onError((DownloadTaskException) object);
        }
        else if(object != null && object instanceof String) {
            String filePath = (String) object;

            // scan new file
            try {
                MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // fileLocation is a file path on the plain file branch and a content URI for
            // MediaStore downloads on API 29 and up.
            mDownloadDoneListener.onDownloadDone(fileLocation);
        }
    }

    /**
     * After cancel(), AsyncTask calls this in place of onPostExecute, so the lock and dialog are
     * released here and the listener is not called.
     */
    @Override
    protected void onCancelled(Object object) {
        mWakeLock.release();

        if(mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        PowerManager pm;
        if(context != null) {
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        else {
            // With the fragment constructor, context is null until this point, and doInBackground
            // depends on it being set here.
            context = fragment.getContext();
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire(10*60*1000L /*10 minutes*/);
        if(mProgressDialog != null)
            mProgressDialog.show();
    }

    @Override
    public Object doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        // Android 10 needs uri and filepath
        Uri uri = null;
        String filePath = null;
        ContentResolver resolver = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "NemDialogApp/0.4 (Foobar)");
            // Sends app metadata as JSON, built from the Volley token and the application context.
            connection.setRequestProperty("Assemble-Metadata", new AppMetaManager(VolleySingleton.getInstance().getToken(), ApplicationContext.getInstance()).getAppMetaDataModelAsJsonString());
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The HTTP status is passed on, for example 404 for a missing file, and nothing is
                // written.
                return new DownloadTaskException(connection.getResponseCode());
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // Both conditions are needed: on API 29 and up, non-media files still take the plain
            // file branch.
            if(Build.VERSION.SDK_INT >= 29 && (PathUtils.isFileAnImage(sUrl[1]) || PathUtils.isFileAVideo(sUrl[1]))) {
                resolver = context.getContentResolver();
                ContentValues cv = GeneralUtils.getContentValuesForMediaFile(resolver, sUrl[1]);
                if (PathUtils.isFileAnImage(sUrl[1])) {
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                } else if (PathUtils.isFileAVideo(sUrl[1])) {
                    uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
                }

                filePath = uri.getPath();
                // The listener gets this content URI string, while filePath holds only its path
                // part.
                fileLocation = uri.toString();
                output = resolver.openOutputStream(uri);
            }
            else {
                File fileObject;
                if (PathUtils.isFileAnImage(sUrl[1]) || PathUtils.isFileAVideo(sUrl[1])) {
                    fileObject = PathUtils.getDirectoryProcessedMedia(sUrl[1]);
                } else {
                    // Non-media files go to the directory chosen for the Download type.
                    fileObject = PathUtils.getDirectoryProcessedFile(sUrl[1], context, DownloadDirectoryType.Download);
                }
                filePath = fileObject.getAbsolutePath();
                fileObject.getAbsolutePath();
                fileLocation = fileObject.getAbsolutePath();
                output = new FileOutputStream(fileObject);
            }

            // total is a long, so total * 100 cannot overflow on large files: for a
            // 30,000,000-byte file the product reaches 3,000,000,000, above the int range. With
            // fileLength 10,000 and 4,096 bytes read, progress is 40.
            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    cleanFile(filePath, resolver, uri);
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure without an HTTP status (network or file) has -1, as getResponseCode gives
            // for a reply that is not valid HTTP; onPostExecute passes it to onError.
            return new DownloadTaskException(-1);
        } finally {
            try {
                // The finally block runs on every exit, including the early HTTP error return,
                // when output and input are still null.
                if (isCancelled()) {
                    cleanFile(filePath, resolver, uri);
                    // a cancelled download returns no path
                    filePath = null;
                }
                if (output != null) {
                    // Flushing before close makes sure buffered bytes reach the file or content
                    // provider.
                    output.flush();
                    output.close();
                }
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return filePath;
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        if(mProgressDialog != null) {
            // Progress arrives only when the content length is known, so the dialog switches from
            // indeterminate to a 0 to 100 scale here.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }
    }

    /**
     * onDownloadDone gets a file path or a content URI string, depending on which branch saved the
     * file.
     */
    public interface onDownloadDoneListener {

        void onDownloadDone(String location);
        void onError(DownloadTaskException downloadTaskException);

    }


}
