/*
 * Shows one contact-book message thread for a child and lets the user reply with text plus image
 * or file attachments. getRealView inflates the layout once, takes the thread from newInstance or
 * from saved state, wires the input controls and calls fetchData. fetchData loads the thread,
 * prepareData sorts it by date, and then initAdapter builds the list the first time or
 * updateAdapter refreshes it after a send. sendUserMessage posts the text first and then uploads
 * each pending attachment against the returned comment id. The thread is fetched again once all
 * uploads have finished. messengerChild must be set before getRealView runs, because initViews and
 * fetchData read it straight away.
 */
package dk.velberel.bnet.contactbook.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ckdroid.dynamicpermissions.PermissionResult;
import com.ckdroid.dynamicpermissions.PermissionUtils;
import com.github.dhaval2404.imagepicker.ImagePicker;
import dk.velberel.bnet.api.VolleySingleton;
import com.google.gson.Gson;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.badges.BadgeHelper;
import dk.velberel.bnet.contactbook.adapters.ContactBookMessageRecycleAdapter;
import dk.velberel.bnet.contactbook.customviews.ContactBookImageAttachmentView;
import dk.velberel.bnet.contactbook.models.ContactBookChildItem;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePost;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePostDtm;
import dk.velberel.bnet.contactbook.models.ContactBookModel;
import dk.velberel.bnet.contactbook.models.FileUploadAttachment;
import dk.velberel.bnet.contactbook.models.ThreadIdContainer;
import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.FileChooser;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment for a single message thread; create it through newInstance so the thread is known
 * before the view is built.
 */
public class ContactBookMessagesFragment extends BaseFragment {

    private static final int INTENT_REQUEST_CHOOSE_MEDIA = 1;

    /**
     * Assigned in getRealView, while initAdapter gives the recycler a separate local manager that
     * stacks from the end.
     */
    public LinearLayoutManager mLayoutManager;
    private EmptyRecyclerView mRecycleView;
    private ContactBookMessageRecycleAdapter mRecycleAdapter;
    private ContactBookModel mContactBookItem;
    private View mView;
    private LayoutInflater mInflater;
    private EditText mMessageEditText;
    private ImageView mSendMessageIcon;
    private ImageView mUploadFileIcon;
    private ImageView mUploadImageIcon;
    private LinearLayout mFileUploadContainer;
    /**
     * Attachments waiting to be sent, filled by sendFileWithThumbnail and drained one by one by
     * the upload callbacks; an empty list after a removal means every upload has finished.
     */
    private List<FileUploadAttachment> mMessageUploadFileAttachments = new ArrayList<>();
    private ProgressBar mLoadDataProgressBar;
    /**
     * Reset to false each time getRealView runs and set to true before each post-send refresh, so
     * later fetches in the same view show no loading notice.
     */
    private boolean mUpdatingAdapterList; //Becomes true after a successful sent message to prevent Loading Data notice to be displayed.
    private TextView mLoadDataProgressText;
    private ProgressBar mSendMessageProgressBar;
    /**
     * Holds the camera output location with a "file:" prefix, set by openPhotoRequest.
     */
    private String mCameraPhotoPath;
    private String threadId;
    /**
     * The thread being shown; set by init for a new fragment or looked up through the profile by
     * threadId after recreation.
     */
    private ContactBookChildItem messengerChild;

    public ContactBookMessagesFragment() {

    }

    @Override
    public View getRealView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final Profile profile = Profile.getInstance();
        final int userId = profile.id;

        // Resizing the window for the soft keyboard keeps the input row visible above the
        // keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Keeping the first inflater and view means a later call to this method returns the same
        // layout and views.
        if (mInflater == null) {
            mInflater = inflater;
        }

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_contact_book_messages, container, false);
        }

        // The child given to newInstance lives only in fields, so after recreation the thread id
        // saved by onSaveInstanceState is read back under the same key.
        if (savedInstanceState != null) {
            threadId = savedInstanceState.getString("child_object_id");
            messengerChild = profile.getMessengerThred(threadId);
        }


        this.mLayoutManager = new LinearLayoutManager(getActivity());
        mUpdatingAdapterList = false;

        // initViews must run first because fetchData shows its loading notice through the progress
        // views that initViews looks up.
        initViews();
        fetchData();

        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send icon follows the text length, so clearing the field after a send (for
                // example "Hi" down to "") disables it again.
                if (s.length() > 0) {
                    mSendMessageIcon.setEnabled(true);
                }
                else {
                    mSendMessageIcon.setEnabled(false);
                }
            }
        });

        // The icon starts disabled; sendFileWithThumbnail enables it, so a message made only of
        // attachments can be sent with empty text.
        mSendMessageIcon.setEnabled(false);
        mSendMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = mMessageEditText.getText().toString();
                sendUserMessage(message);
                // Clearing the field triggers afterTextChanged, which disables the icon until new
                // text or an attachment is added.
                mMessageEditText.setText("");
            }
        });

        mUploadFileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileChooser fileFileChooser = new FileChooser(getActivity());
                // The chosen file becomes a one-element list of file URIs and goes through the
                // same preview and attachment path as picked images.
                fileFileChooser.setFileListener(file -> sendFileWithThumbnail(new ArrayList<>(Collections.singletonList(Uri.fromFile(file)))));
                fileFileChooser.showDialog();
            }
        });

        mUploadImageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beginAddingImageAttachment();
            }
        });

        return mView;
    }

    /**
     * Asks for storage permission, which differs by Android version, and opens the picker only if
     * permission is already granted. Below Android 13 it checks WRITE_EXTERNAL_STORAGE; from 13 on
     * it checks READ_MEDIA_IMAGES and READ_MEDIA_VIDEO, with request code 123. A permanent denial
     * shows the media and files advice. Any other status does nothing, so the user has to tap the
     * icon again once permission is granted.
     */
    private void beginAddingImageAttachment() {
        PermissionResult permissionResult;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionResult = PermissionUtils.Companion.checkAndRequestPermissions(getActivity(),
                                                          Manifest.permission.WRITE_EXTERNAL_STORAGE,
                         123, false);
        } else {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            permissionResult = PermissionUtils.Companion.checkAndRequestPermissions(getActivity(),
                                                         permissions, 123,  false);
        }
        switch (permissionResult.getFinalStatus()) {
            case ALLOWED:
                // The picker result comes back through onActivityResult.
                ImagePicker.with(this).start();
                break;
            case DENIED_PERMANENTLY:
                AlertManager.showPermissionAdviceMediaAndFiles(context);
                break;
            default:
                break;
        }
    }

    /**
     * Treats any OK result, whatever its request code, as a picked image. The picker URI is
     * resolved to a file path, and a null path is dropped. The path is wrapped in a Uri whose
     * getPath gives back the same path for sendFileWithThumbnail.
     */
    @Override
    public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
        if (pResultCode == Activity.RESULT_OK) {
            String path = MediaUtil.Companion.getPathFromImagePicker(context, pData.getData());
            if (path == null) {
                return;
            }
            Uri imageFileUri = Uri.parse(path);
            if (imageFileUri != null) {
                ArrayList<Uri> parcelableUris = new ArrayList<>();
                parcelableUris.add(imageFileUri);
                sendFileWithThumbnail(parcelableUris);
            }
        }
    }

    /**
     * Called only from newInstance; stores the thread id and the child before the view exists.
     */
    private void init(ContactBookChildItem child) {
        this.threadId = child.threadId;
        this.messengerChild = child;
    }

    @Override
    public void normalResume() {
        // Runs on each resume and clears the unread badge for this thread.
        BadgeHelper.removeBadgeCountFromChildMessage(threadId, activityCallback);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outstate) {

        // The id is stored only when the thread is known, and getRealView reads it back under the
        // same key.
        if (messengerChild != null && messengerChild.threadId != null) {
            outstate.putString("child_object_id", messengerChild.threadId);
        }

        super.onSaveInstanceState(outstate);
    }

    /**
     * Loads the thread from the server for the current child's site and thread id. The loading
     * notice is shown only while no send has happened in this view.
     */
    private void fetchData() {
        if (!mUpdatingAdapterList) {
            setProgressVisibility(getString(R.string.contact_book_fetching_data), true, false);
        }

        // messengerChild must already be set here, either by init or by the restore in
        // getRealView.
        final String siteId = messengerChild.siteId;

        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
        volleyFeedHandles.getContactBookMessages(siteId, messengerChild.threadId, new NetworkListener<ContactBookModel>() {
            @Override
            public void onError(String errorMessage, int errorCode, byte[] errorBody) {
                // A failed load hides the loading notice; the error toast is skipped when the
                // fragment is no longer attached.
                setProgressVisibility("", false, true);
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), getContext().getResources().getText(R.string.general_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void acceptResponse(ContactBookModel response) {
                // The response can arrive after the fragment has left its context; it is then
                // ignored.
                if (getContext() == null) {
                    return;
                }
                mContactBookItem = response;
                // An empty thread still goes on to build the adapter, so the list exists for later
                // sends.
                if (mContactBookItem.getContactBookMessagePosts().size() == 0) {
                    Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_no_messages), Toast.LENGTH_SHORT).show();
                }

                prepareData();

                // The null check also covers a send that completes before the first load
                // succeeded: the first refresh then builds the adapter instead of updating one
                // that does not exist.
                if (!mUpdatingAdapterList || mRecycleAdapter == null) {
                    //Hides the progress bar as the data is fetched
                    setProgressVisibility("", false, true);
                    initAdapter();
                }
                else {
                    //Is called when a message is successfully sent and no errors in the deliver process is encountered
                    updateAdapter();
                }
            }
        });
    }


    /**
     * Looks up all views in mView and styles the heading and text fields. The portrait is loaded
     * through the shared Volley image loader, or hidden when its URL is empty.
     */
    private void initViews() {
        mRecycleView = (EmptyRecyclerView) mView.findViewById(R.id.contactbook_message_recycle_container);
        mSendMessageIcon = (ImageView) mView.findViewById(R.id.ic_contactbook_message_send);
        mUploadFileIcon = (ImageView) mView.findViewById(R.id.ic_contactbook_message_file_upload);
        mUploadImageIcon = (ImageView) mView.findViewById(R.id.ic_contactbook_message_image_upload);
        mMessageEditText = (EditText) mView.findViewById(R.id.contactbook_edittext);
        mFileUploadContainer = (LinearLayout) mView.findViewById(R.id.contactbook_file_upload_container);
        mSendMessageProgressBar = (ProgressBar) mView.findViewById(R.id.contactbook_message_send_progress);
        mLoadDataProgressBar = (ProgressBar) mView.findViewById(R.id.fragment_contactbook_progress);
        mLoadDataProgressText = (TextView) mView.findViewById(R.id.fragment_contactbook_progress_text);

        TextView heading = (TextView) mView.findViewById(R.id.fragment_contactbook_message_topbar);
        RoundedNetworkImageView image  = (RoundedNetworkImageView) mView.findViewById(R.id.messenger_topbar_profileImg);

        NBStyle.textView(heading, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.navigationbar_buttons);
        if (TextUtils.isEmpty(messengerChild.getPortraitUrl()) == false) {
            image.setImageUrl(messengerChild.getPortraitUrl(), VolleySingleton.getInstance().getImageLoader());
        } else {
            image.setVisibility(View.GONE);
        }

        if (messengerChild != null) {
            heading.setText(messengerChild.getName(context));
        }

        NBStyle.textView(mMessageEditText, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);
        NBStyle.textView(mLoadDataProgressText, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_on_light_background);
    }

    /**
     * Creates the fragment for one child thread. The child is kept only in fields, which is why
     * onSaveInstanceState stores its thread id.
     */
    public static ContactBookMessagesFragment newInstance(ContactBookChildItem child) {
        ContactBookMessagesFragment fragment = new ContactBookMessagesFragment();
        fragment.init(child);
        return fragment;
    }

    /**
     * Sorts the message posts and the views of the latest comment by date
     */
    private void prepareData() {
        // Posts are ordered oldest first by publish time, for example 10:05 and 09:30 become 09:30
        // then 10:05, so the newest post sits at the bottom of the list. Pairs with a missing time
        // compare as equal.
        Collections.sort(mContactBookItem.getContactBookMessagePosts(), new Comparator<ContactBookMessagePost>() {
            @Override
            public int compare(ContactBookMessagePost messagePost1, ContactBookMessagePost messagePost2) {
                if (messagePost1.getPublishDateTime() != null && messagePost2.getPublishDateTime() != null) {
                    return messagePost1.getPublishDateTime().compareTo(messagePost2.getPublishDateTime());
                }
                return 0;
            }
        });

        // Views of the latest comment are ordered by view time, oldest first, in the same way as
        // the posts.
        Collections.sort(mContactBookItem.getViewsOfLatestComment(), new Comparator<ViewsOfLatestComment>() {
            @Override
            public int compare(ViewsOfLatestComment comment1, ViewsOfLatestComment comment2) {
                if (comment1.getTimeOfView() != null && comment2.getTimeOfView() != null) {
                    return comment1.getTimeOfView().compareTo(comment2.getTimeOfView());
                }

                return 0;
            }
        });

        for (ContactBookMessagePost cbmpi : mContactBookItem.getContactBookMessagePosts()) {
            String message = cbmpi.getMessage();
            cbmpi.setMessage(message);
        }
    }

    /**
     * Called after the initial adapter is created, when a message has been sent
     */
    private void updateAdapter() {
        // Drops any attachments still listed, hands the refreshed model to the existing adapter
        // and scrolls to its last item. The delivered toast shows only here, because this path
        // runs only after a send.
        if (mContactBookItem != null) {
            mMessageUploadFileAttachments.clear();
            mRecycleAdapter.updateMessages(mContactBookItem);
            //Scrolls to the end of the recycle view
            mRecycleView.smoothScrollToPosition(mRecycleAdapter.getItemCount() - 1);
            Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_delivered), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Called once as a new fragment is init
     */
    private void initAdapter() {
        // Stacking from the end makes the list open at the bottom, where prepareData places the
        // newest post.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setStackFromEnd(true);
        mRecycleAdapter = new ContactBookMessageRecycleAdapter(mContactBookItem, getContext());
        mRecycleView.setLayoutManager(mLayoutManager);
        // Scrolls toward the last item, index getItemCount() - 1; for example 20 items give index
        // 19.
        mRecycleView.smoothScrollToPosition(mRecycleAdapter.getItemCount() - 1);
        mRecycleView.setAdapter(mRecycleAdapter);
    }

    /**
     * Shows the user progress in the fragment
     */
    private void setProgressVisibility(String text, boolean showProgress, boolean showText) {
        // The progress bar and the text both appear or hide together according to showProgress.
        mLoadDataProgressText.setText(text);
        mLoadDataProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        mLoadDataProgressText.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    private File createImageFile(int userId) throws IOException {
        // Create an image file name
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters between the user-id prefix and ".jpg", so repeated
        // captures do not overwrite each other.
        File imageFile = File.createTempFile(String.valueOf(userId), ".jpg", storageDir);
        return imageFile;
    }

    /**
     * Handles the intent which is used to open camera to take a picture
     */
    public Intent openPhotoRequest() {
        // Builds a chooser whose main option is picking one or more images. A camera capture is
        // added as an extra choice only when a camera app resolves and the output file could be
        // created.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooserIntent;

        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile(Profile.getInstance().id);
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Stores the capture location with a "file:" prefix, while EXTRA_OUTPUT receives
                // the plain file URI of the same file.
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                // Without an output file the camera option is dropped, and intentArray becomes
                // empty so the chooser offers only image selection.
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        return chooserIntent;
    }

    /**
     * Method to create a "preview" image
     */

    private void sendFileWithThumbnail(ArrayList<Uri> uris) {
        // For each URI, reads the whole file into memory and queues it as an attachment, passing
        // the ".jpg" extension argument, then adds a preview view to the attachment row. The
        // remove callback removes that preview and that exact attachment object, so other queued
        // files stay. The send icon is enabled even when the text field is empty.
        for (final Uri u : uris) {
            String filePath = u.getPath();
            File fileToUpload = new File(filePath);
            String fileName = fileToUpload.getName();
            byte[] fileContent = GeneralUtils.ConvertFileToByteArray(fileToUpload);
            final FileUploadAttachment fua = new FileUploadAttachment(fileName, ".jpg", fileContent);
            mMessageUploadFileAttachments.add(fua);

            final ContactBookImageAttachmentView imageAttachmentView = new ContactBookImageAttachmentView(getActivity());
            imageAttachmentView.init(filePath);
            mFileUploadContainer.addView(imageAttachmentView);
            mSendMessageIcon.setEnabled(true);
            imageAttachmentView.removeImageAttachmentView(new ContactBookImageAttachmentView.RemoveAttachmentCallback() {
                @Override
                public void removedView(View view) {
                    mFileUploadContainer.removeView(imageAttachmentView);
                    mMessageUploadFileAttachments.remove(fua);
                }
            });
        }
        // The attachment row is shown once the previews have been added; sendUserMessage hides and
        // empties it again.
        mFileUploadContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Helper method to send content to the delivered message post to thread id and site id
     */
    private void sendUserMessage(String messageContent) {
        //Uses the already set siteId and threadId to post a comment to the message thread
        ContactBookMessagePostDtm dtm = new ContactBookMessagePostDtm(messageContent,
                messengerChild.threadId,
                messengerChild.siteId);

        // Only the previews are cleared here; the attachment list is kept because it is uploaded
        // only after the text post returns its comment id.
        mFileUploadContainer.setVisibility(View.GONE);
        mFileUploadContainer.removeAllViews();
        // Input is locked while sending and unlocked by setMessageViewAsDefault on error or once
        // everything has finished.
        setMessageViewAsSending();

        final VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());

        vfh.postContactBookMessage(dtm, new NetworkListener<NetworkResponse>() {
            @Override
            public void onError(String errorMessage, int errorCode, byte[] errorBody) {
                // A failed text post drops all queued attachments, whose previews are already
                // gone, so they must be picked again.
                mMessageUploadFileAttachments.clear();
                Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_error_not_delivered), Toast.LENGTH_SHORT).show();
                setMessageViewAsDefault();
            }

            @Override
            public void acceptResponse(NetworkResponse response) {
                String resultString = "";
                try {
                    // Decodes the body with the charset from the response headers; resultString
                    // stays empty if that charset is not supported.
                    resultString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                // The returned ThreadCommentId of the new post links each attachment upload to it.
                final ThreadIdContainer tic = gson.fromJson(resultString, ThreadIdContainer.class);

                if (!mMessageUploadFileAttachments.isEmpty()) {
                    for (final FileUploadAttachment fua : mMessageUploadFileAttachments) {
                        // Each attachment goes in its own request, with no message text but the
                        // same thread and site, tagged with the new comment id.
                        ContactBookMessagePostDtm postAttachment = new ContactBookMessagePostDtm(null,
                                messengerChild.threadId,
                                messengerChild.siteId);

                        postAttachment.setThreadCommentId(tic.ThreadCommentId);
                        vfh.putContactBookAttachment(postAttachment, fua, new NetworkListener<NetworkResponse>() {
                            @Override
                            public void onError(String errorMessage, int errorCode, byte[] errorBody) {
                                // A failed upload has finished too.
                                acceptResponse(null);
                            }

                            @Override
                            public void acceptResponse(NetworkResponse response) {
                                //Remove finished file attachment from list
                                mMessageUploadFileAttachments.remove(fua);
                                // The thread is refreshed and the input restored when an upload,
                                // successful or failed, leaves the list empty, which means every
                                // upload has finished.
                                if (mMessageUploadFileAttachments.isEmpty()) {
                                    // Only the last upload to finish gets here; for example, with
                                    // two files the first callback leaves one entry and does
                                    // nothing, and the second leaves none, refreshes the thread
                                    // once and unlocks the input.
                                    mUpdatingAdapterList = true;
                                    fetchData();
                                    setMessageViewAsDefault();
                                }
                            }
                        });
                    }
                } else {
                    // A post without attachments refreshes the thread and unlocks the input
                    // straight away.
                    mUpdatingAdapterList = true;
                    fetchData();
                    setMessageViewAsDefault();
                }
            }
        });
    }

    /**
     * Returns the send message view back to its default state
     */
    private void setMessageViewAsDefault() {
        // Reverses every change made by setMessageViewAsSending: input enabled, spinner hidden,
        // send icon shown and the normal hint restored.
        mMessageEditText.setFocusableInTouchMode(true);
        mMessageEditText.setClickable(true);
        mMessageEditText.setEnabled(true);
        mSendMessageProgressBar.setVisibility(View.GONE);
        mSendMessageIcon.setVisibility(View.VISIBLE);
        mMessageEditText.setHint(getContext().getString(R.string.contact_book_write_message));
    }

    /**
     * Sets the message view to an sending a message state
     */
    private void setMessageViewAsSending() {
        // The send icon is swapped for a spinner and the field is disabled, so no second message
        // can be started while one is in flight.
        mSendMessageIcon.setVisibility(View.GONE);
        mSendMessageProgressBar.setVisibility(View.VISIBLE);
        mMessageEditText.setFocusableInTouchMode(false);
        mMessageEditText.setEnabled(false);
        mMessageEditText.setClickable(false);
        mMessageEditText.setHint(getContext().getString(R.string.contact_book_sending));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only passes the result on to the base class, so the picker does not open by itself after
        // permission is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
