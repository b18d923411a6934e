/*
 * Downloads attachments through DownloadTask, then either opens the downloaded file in a system
 * viewer chooser or hands the saved path to a caller's callback. It also builds display-name lists
 * for attachment arrays. The instance keeps one Context and one ProgressDialog for all calls.
 * downloadFileAndLaunch creates the dialog before starting the task and wires cancelling the
 * dialog to cancelling the download. downloadFile passes whatever dialog the field holds, which is
 * null until downloadFileAndLaunch has run at least once.
 */
package dk.velberel.bnet.utils;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.imagemanipulation.PathUtils;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAttachmentDownloadManager{

    private Context mContext;
    /**
     * Set only by setupProgressDialog, and replaced with a new dialog on each
     * downloadFileAndLaunch call.
     */
    private ProgressDialog mProgressDialog;

    public FileAttachmentDownloadManager(Context context) {
        mContext = context;
    }

    /**
     * launches the file in an intent
     */
    private void setupFileIntents(BaseAttachment mainfile) {
        try {
            // The downloaded file is found again from the attachment's FileName in the Download
            // directory type, rather than from the path DownloadTask reports.
            File fileDirectory = PathUtils.getDirectoryProcessedFile(mainfile.FileName, mContext, DownloadDirectoryType.Download);

            Intent fileViewIntent = new Intent(Intent.ACTION_VIEW);
            // FileProvider gives the viewer a content URI instead of a raw file path. The
            // authority string has to match a provider the app declares, or getUriForFile throws
            // IllegalArgumentException, which the catch below does not handle.
            Uri mainDocumentUri = FileProvider.getUriForFile(mContext.getApplicationContext(), "dk.velberel.bnet.adelby1.provider", fileDirectory);

            // The MIME type comes from the path's extension, and falls back to the text after the
            // last dot in the file name.
            String mime = GeneralUtils.getMimeType(fileDirectory.getPath(), fileDirectory.getName());
            fileViewIntent.setDataAndType(mainDocumentUri, mime);
            // The read grant lets the chosen viewer open the content URI. NO_HISTORY keeps the
            // viewer activity off the back stack once it is left.
            fileViewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
            Intent intent = Intent.createChooser(fileViewIntent, "Open File");
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "No application available to view PDF", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog is indeterminate and cancelable, and the task decides when it is shown. The
     * cancel listener attached in downloadFileAndLaunch turns a user cancel into a task cancel.
     */
    private void setupProgressDialog(){
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.file_attachment_manager_downloading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
    }

    public void downloadFileAndLaunch(final BaseAttachment mainfile, String urlpath){
        // The dialog has to exist before DownloadTask is constructed, because the task receives
        // the dialog reference here.
        setupProgressDialog();
        //download the attachment
        final DownloadTask downloadTask;
        downloadTask = new DownloadTask(mContext, mProgressDialog, new DownloadTask.onDownloadDoneListener() {
            @Override
            public void onDownloadDone(String path) {
                    // The reported path is ignored. setupFileIntents looks the file up again by
                    // attachment name.
                    setupFileIntents(mainfile);
            }

            @Override
            public void onError(DownloadTaskException e) {
                e.getStatusCode();
            }
        });
        // The task arguments are the source URL first and the target file name second.
        downloadTask.execute(new String[]{urlpath, mainfile.FileName });
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Passing true lets cancel interrupt the running download thread.
                downloadTask.cancel(true);
            }
        });
    }

    /**
     * The caller's listener receives either the saved path or the DownloadTaskException. No
     * chooser is launched here.
     */
    public void downloadFile(String url, BaseAttachment attachment, OnAttachmentDownloaded onAttachmentDownloaded) {
        //download the attachment
        DownloadTask downloadTask;
        downloadTask = new DownloadTask(mContext, mProgressDialog, new DownloadTask.onDownloadDoneListener() {
            @Override
            public void onDownloadDone(String path) {
                // pass on download path
                onAttachmentDownloaded.onAttachmentDownloaded(path);
            }

            @Override
            public void onError(DownloadTaskException e) {
                onAttachmentDownloaded.onAttachmentDownloadedError(e);
            }
        });
        downloadTask.execute(new String[]{url, attachment.FileName });

    }

    /**
     * Returns one entry per attachment, in input order. The entry is the Title, or the FileName
     * when the Title is null or empty. A null array throws in the for-each loop.
     */
    public List<String> getFileNames(BaseAttachment[] fileAttachments){
        ArrayList<String> filenames = new ArrayList<String>();
        for(BaseAttachment fileAttachment : fileAttachments){
            if(fileAttachment.Title == null || fileAttachment.Title.isEmpty()){
                filenames.add(fileAttachment.FileName);
            }else{
                filenames.add(fileAttachment.Title);
            }
        }
        return filenames;
    }

    /**
     * Media detection runs on the display names from getFileNames, so an attachment with a Title
     * is classified by its Title rather than by its FileName.
     */
    public List<String> getNoneMediaFilenames(BaseAttachment[] fileAttachments){
        List<String> attachmentsList = getFileNames(fileAttachments);
        ArrayList<String> noneMediaFiles = new ArrayList<String>();
        MediaUtil mediaUtil = new MediaUtil();
        for(String filename : attachmentsList){
            if(mediaUtil.isFileMedia(filename)){
                //nothing happens
            }else{
                noneMediaFiles.add(filename);
            }
        }
        return noneMediaFiles;
    }

    /**
     * Callback for downloadFile. Exactly one of its two methods is called per download, depending
     * on how DownloadTask ends.
     */
    public interface OnAttachmentDownloaded{
        void onAttachmentDownloaded(String path);
        void onAttachmentDownloadedError(DownloadTaskException e);
    }
}
