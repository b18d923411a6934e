/*
 * Shows one file attachment of a message as a name row which, when tapped, opens a download dialog
 * and, on confirmation, downloads and launches the file. init creates a
 * FileAttachmentDownloadManager, stores the attachment, looks up the child views, wires the tap
 * handler, fills in the file name, and right-aligns the row for own messages. The dialog's
 * download choice leads to setupDownload, which wraps the stored file name in a BaseAttachment and
 * hands it, with the attachment's file path, to the manager.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.contactbook.models.ContactBookMessageAttachment;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;

public class ContactBookMessageFileView extends RelativeLayout {
    private TextView mFileName;
    private Button mDownloadButton;
    private LinearLayout mFileContainer;
    private ContactBookMessageAttachment mAttachment;

    private FileAttachmentDownloadManager attachmentManager;

    public ContactBookMessageFileView(Context context) {
        super(context);

        LayoutInflater.from(context)
                .inflate(R.layout.list_item_contact_book_file,this);
    }

    public ContactBookMessageFileView(Context context, AttributeSet attdrs) {
        super(context,attdrs);
        LayoutInflater.from(context)
                .inflate(R.layout.list_item_contact_book_file,this);
    }

    /**
     * Must run before the row can react to taps; the manager and attachment are set before any
     * click can reach setupDownload, and initVariables must precede initDownload because the
     * listener goes on the container found there.
     */
    public void init(ContactBookMessageAttachment attachment,boolean isMine){
        //Init attachmentManager
        attachmentManager = new FileAttachmentDownloadManager(getContext());
        mAttachment = attachment;

        initVariables();
        initDownload();

        mFileName.setText(attachment.getFileName());

        if(isMine){ //Right align
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFileContainer.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    private void initDownload(){

        mFileContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog title is taken from the text view, i.e. the file name set in init,
                // and it is given a fixed size string.
                ViewUtils.createAndShowFileDownloadDialog(
                        getContext(),
                        mFileName.getText().toString(),
                        "File size: 0.1 MB",
                        new ViewUtils.FileDownloadDialogResponds() {
                            @Override
                            public void onDownloadClick() {
                                // Runs only when the user chooses download in the dialog.
                                setupDownload();
                            }
                        }
                );
            }
        });
    }

    private void initVariables(){
        mFileName = (TextView) findViewById(R.id.contact_book_file_name);
        mDownloadButton = (Button) findViewById(R.id.button_contact_book_file_download);
        mFileContainer = (LinearLayout) findViewById(R.id.layout_contact_book_file_message);
    }

    /**
     * Downloads the attachment this view shows, under its file name, from its FilePath.
     */
    private void setupDownload(){
        //Create the attachment we want to download
        BaseAttachment attachmentToDownload = new BaseAttachment();
        // Only the file name is filled in; the file path is passed to the manager as a separate
        // argument.
        attachmentToDownload.FileName = mAttachment.getFileName();

        attachmentManager.downloadFileAndLaunch(attachmentToDownload, mAttachment.getFilePath());
    }
}
