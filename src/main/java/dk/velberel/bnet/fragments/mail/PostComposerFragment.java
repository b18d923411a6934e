/*
 * Composes a new message, a reply or a forward and sends it. newInstance stores the source message
 * and the type; getRealView binds the fields and then locks some of them per type. normalResume
 * loads the address list, from the app cache or else from the network, and fills both the
 * autocomplete field and the contacts dialog from it. A send click validates the input, builds a
 * PostSend, and sends NEW messages through postSendPost and replies or forwards through
 * postReplyForward with the source MailId. Success closes the fragment, and each file picked
 * through the chooser is Base64 encoded into a list that every message built afterwards includes.
 */
package dk.velberel.bnet.fragments.mail;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PostAddress;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.PostSend;
import dk.velberel.bnet.models.PostSendAttachments;
import dk.velberel.bnet.models.PostSendMessage;
import dk.velberel.bnet.postutils.PostAddressAdapter;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.FileChooser;
import dk.velberel.bnet.utils.StringAdapterWithHeader;
import dk.velberel.bnet.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostComposerFragment extends BaseFragment implements View.OnClickListener {

    public enum messageType {
        NEW,
        REPLY,
        FORWARD,
    }

    private EditText subject;
    private EditText body;
    /**
     * Source message for replies and forwards; null for a new message. Sending a reply or forward
     * reads its MailId, so it has to be set for those types.
     */
    private PostMessage mReplySendMessage;
    private messageType mType;
    private ImageView sendButton;

    private ProgressBar progress;
    private ProgressBar contactSpinner;
    private Context mContext;
    private AutoCompleteTextView receiver;
    private PostAddressAdapter adapter;
    /**
     * Starts empty and is replaced with the loaded addresses in normalResume. Until then, no
     * receiver passes validation.
     */
    private List<PostAddress> contactsList = new ArrayList<>();
    private StringAdapterWithHeader contactsAdapter;
    private ImageView contactsButton;
    private ImageView attachmentButton;
    private VolleyFeedHandles volleyFeedHandles;
    /**
     * Grows by one entry for each file picked, and is copied into every message built by
     * getPostSend.
     */
    private final List<PostSendAttachments> attachments = new ArrayList<>();

    /**
     * Names are listed in contactsList order, so an index into this list matches the same index in
     * the contacts dialog.
     */
    private List<String> getContactStrings() {
        List<String> contactStrings = new ArrayList<>();
        for (PostAddress address : contactsList) {
            contactStrings.add(address.EmailName);
        }
        return contactStrings;
    }

    @NonNull
    private PostSend getPostSend() {
        // Get user from autocomplete field
        PostAddress user = adapter.getItem(receiver.getText().toString());

        // Create the things the PostSend class needs
        PostSend postSendObj = new PostSend();
        PostSendMessage message = new PostSendMessage();
        // Converting with a zero-length array yields a correctly sized array; with no attachments
        // the message carries an empty array.
        message.attachments = attachments.toArray(new PostSendAttachments[0]);

        postSendObj.message = message;

        // Fill out the PostSend class
        switch (mType) {
            // NEW leaves the operation at whatever default PostSend has; only reply and forward
            // set it.
            case NEW:
                // Action -> New Post and send it
                message.body = body.getText().toString();
                message.subject = subject.getText().toString();
                message.toEmail = user.Email;
                break;
            case REPLY:
                // Action -> Reply to a previous received message
                postSendObj.operation = 3; // Operation 3 is reply
                // Only the body is sent, since the reply targets the specific sent message
                message.toEmail = null;
                message.subject = null;
                message.body = body.getText().toString();
                break;
            case FORWARD:
                // Action -> Forward a mail to a new user
                postSendObj.operation = 2; // Operation 2 is forward
                message.toEmail = user.Email;
                message.subject = null;
                // The forwarded body comes from the source message, not from the body field, which
                // shows the same text but is disabled.
                message.body = mReplySendMessage.Body;
                break;
        }

        return postSendObj;
    }

    /**
     * Must run after the views are bound. REPLY pre-fills and locks the receiver, subject and
     * contacts button; FORWARD pre-fills and locks the subject and body. Without a source message,
     * no field is locked.
     */
    private void handleMessageType() {
        switch (mType) {
            case NEW:
                // Nothing else needs to be done in case of a new message
                break;
            case REPLY:
                // All fields except message body must be disabled
                if (mReplySendMessage != null) {
                    receiver.setText(mReplySendMessage.FromName);
                    receiver.setEnabled(false);
                    contactsButton.setEnabled(false);
                    subject.setText(mReplySendMessage.Subject);
                    subject.setEnabled(false);
                }
                break;
            case FORWARD:
                // Receiver field must be empty and allow user input
                if (mReplySendMessage != null) {
                    subject.setText(mReplySendMessage.Subject);
                    subject.setEnabled(false);
                    body.setText(mReplySendMessage.Body);
                    body.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    private void init(PostMessage sendMessage, messageType type) {
        mReplySendMessage = sendMessage;
        mType = type;
    }

    private boolean isMessageCorrectFormated(messageType type) {

        // The receiver must exactly equal a loaded contact name for NEW and FORWARD; typing "abc"
        // when no contact has that name shows the unknown-recipient toast and returns false. REPLY
        // skips this check because its receiver holds the sender's name, which may not be a
        // contact.
        if (!isReceiverLegal(receiver) && (type == messageType.NEW || type == messageType.FORWARD)) {
            Toast.makeText(mContext, mContext.getString(R.string.nempost_composer_unknown_recipient), Toast.LENGTH_LONG).show();
            return false;
        }

        switch (type) {
            case NEW:
                // All fields must be filled before sending new POST
                if (ViewUtils.isTextViewNullOrEmpty(receiver) || ViewUtils.isTextViewNullOrEmpty(subject) || ViewUtils.isTextViewNullOrEmpty(body)) {
                    Toast.makeText(mContext, mContext.getString(R.string.nempost_composer_all_fields_need_to_be_filled), Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            case REPLY:
                // Must make sure that a new POST isn't empty, pointless sending empty POST
                if (ViewUtils.isTextViewNullOrEmpty(body)) {
                    Toast.makeText(mContext, mContext.getString(R.string.nempost_composer_all_fields_need_to_be_filled), Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            case FORWARD:
                // To forward a POST the user only needs to have selected a new user
                if (ViewUtils.isTextViewNullOrEmpty(receiver)) {
                    Toast.makeText(mContext, mContext.getString(R.string.nempost_composer_all_fields_need_to_be_filled), Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive match against the contact display names, rebuilt from contactsList on
     * every call.
     */
    private boolean isReceiverLegal(AutoCompleteTextView receiverField) {
        return getContactStrings().contains(receiverField.getText().toString());
    }

    public static PostComposerFragment newInstance(PostMessage sendObject, messageType type) {
        PostComposerFragment f = new PostComposerFragment();
        f.init(sendObject, type);
        return f;
    }

    /**
     * On success the fragment is popped only when the attached context is a BNetActivity. On
     * failure the send button comes back with no message shown, so the user can try again.
     */
    private void sendPostMessage(PostSend sendobj) {
        setSendProgressVisibility(true);
        getVolleyFeedHandles().postSendPost(sendobj, new NetworkListener<String>() {
            @Override
            public void onError(String message, int statusCode, byte[] networkResponse) {
                setSendProgressVisibility(false);
            }

            @Override
            public void acceptResponse(String response) {
                if (mContext instanceof BNetActivity) {
                    ((BNetActivity) mContext).removeLastFragment();
                }
            }
        });
    }

    /**
     * Same flow as sendPostMessage, but the request is tied to the source message's id, which the
     * server needs for reply and forward.
     */
    private void sendPostMessageWithId(PostSend sendobj, int mailId) {
        setSendProgressVisibility(true);
        getVolleyFeedHandles().postReplyForward(sendobj, mailId, new NetworkListener<String>() {
            @Override
            public void onError(String message, int statusCode, byte[] networkResponse) {
                setSendProgressVisibility(false);
            }

            @Override
            public void acceptResponse(String response) {
                if (mContext instanceof BNetActivity) {
                    ((BNetActivity) mContext).removeLastFragment();
                }
            }
        });
    }

    /**
     * The contacts button and its spinner take turns, so the button cannot be pressed while
     * addresses are loading.
     */
    private void setContactProgressVisibility(boolean isOn) {
        contactsButton.setVisibility(isOn ? View.GONE : View.VISIBLE);
        contactSpinner.setVisibility(isOn ? View.VISIBLE : View.GONE);
    }

    private void setSendProgressVisibility(boolean isOn) {
        // INVISIBLE rather than GONE keeps the space reserved, so the layout does not shift when
        // the spinner and the button swap.
        progress.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
        sendButton.setVisibility(isOn ? View.INVISIBLE : View.VISIBLE);
    }

    private void showAttachmentDialog() {
        // The chooser offers only files with a pdf or png extension, and each file the user picks
        // is handed to convertToPdf.
        FileChooser fc = new FileChooser(mContext);
        ArrayList<String> acceptedExtensions = new ArrayList<>();
        acceptedExtensions.add("pdf");
        acceptedExtensions.add("png");
        fc.setExtension(acceptedExtensions);
        fc.setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
                convertToPdf(file);
            }
        }).showDialog();
    }

    /**
     * The encoded file is kept to be sent with the mail; read errors are only logged.
     */
    private void convertToPdf(File selectedFile) {
        try {
            byte[] rawfiledata = read(selectedFile);
            // The file's bytes are encoded unchanged, whatever their type. Base64.DEFAULT inserts
            // a line break every 76 output characters.
            String base64 = Base64.encodeToString(rawfiledata, Base64.DEFAULT);
            PostSendAttachments attachment = new PostSendAttachments();
            attachment.fileName = selectedFile.getName();
            attachment.data = base64;
            attachments.add(attachment);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory in 4096-byte chunks until read returns -1. Errors while
     * opening or reading propagate to the caller, but errors while closing are swallowed.
     */
    public byte[] read(File file) throws IOException {

        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read;
            while ((read = ios.read(buffer)) != -1)
                ous.write(buffer, 0, read);
        } finally {
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {

            }
            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }
        // Closing a ByteArrayOutputStream has no effect on its contents, so the bytes are still
        // available after the finally block.
        return ous.toByteArray();

    }

    private void showContacts() {
        // The returned adapter is kept so normalResume can fill the dialog if the addresses arrive
        // after it was opened.
        contactsAdapter = ViewUtils.createAndShowMailStringDialog(mContext, mContext.getString(R.string.nempost_composer_select_recipient), getContactStrings(), new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(int position) {
                // The position is looked up in a freshly built name list, which matches the
                // dialog's list as long as contactsList has not changed in between.
                String currentElement = getContactStrings().get(position);
                receiver.setText(currentElement);
            }
        });
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post_composer, container, false);
        receiver = (AutoCompleteTextView) v.findViewById(R.id.fragment_post_composer_receiver);
        // Tapping the receiver field also opens the contacts dialog, handled in onClick.
        receiver.setOnClickListener(this);
        subject = (EditText) v.findViewById(R.id.fragment_post_composer_subject);
        body = (EditText) v.findViewById(R.id.fragment_post_composer_body);

        sendButton = (ImageView) v.findViewById(R.id.fragment_post_composer_send);
        sendButton.setOnClickListener(this);
        attachmentButton = (ImageView) v.findViewById(R.id.fragment_post_composer_attachment);
        attachmentButton.setOnClickListener(this);
        contactsButton = (ImageView) v.findViewById(R.id.fragment_post_composer_contacts);
        contactsButton.setOnClickListener(this);
        contactSpinner = (ProgressBar) v.findViewById(R.id.fragment_post_composer_contacts_spinner);
        progress = (ProgressBar) v.findViewById(R.id.fragment_post_composer_spinner);

        // Runs only after all fields are bound, because it writes to them and disables them.
        handleMessageType();

        return v;
    }

    /**
     * Created lazily with mContext, so it must not be called before onAttach has stored the
     * context.
     */
    public VolleyFeedHandles getVolleyFeedHandles() {
        if (volleyFeedHandles == null)
            volleyFeedHandles = new VolleyFeedHandles(mContext);
        return volleyFeedHandles;
    }

    @Override
    public void normalResume() {
        // The contacts spinner stays visible until addresses are available; on a network error it
        // is never hidden.
        setContactProgressVisibility(true);
        VolleyFeedHandles volleyFeedHandles = getVolleyFeedHandles();
        // Addresses are downloaded only when the app cache holds none; a successful download is
        // stored so later screens skip the request.
        if (AppCacheUtils.getInstance(mContext).getPostAddresses() == null) {
            volleyFeedHandles.getPostAddresses(new NetworkListener<PostAddress[]>() {
                @Override
                public void acceptResponse(PostAddress[] response) {
                    int length = response.length;
                    AppCacheUtils.getInstance(mContext).setPostAddresses(response);
                    // Arrays.asList gives a fixed-size view of the array, while the adapter
                    // receives its own ArrayList copy.
                    contactsList = Arrays.asList(response);
                    // The autocomplete adapter is created only once, so later resumes update
                    // contactsList but leave the adapter's items unchanged.
                    if (adapter == null) {
                        adapter = new PostAddressAdapter(mContext, 0, new ArrayList<>(contactsList));
                        receiver.setAdapter(adapter);
                        if (contactsAdapter != null)
                            contactsAdapter.addAll(getContactStrings());
                    }
                    setContactProgressVisibility(false);
                }

                @Override
                public void onError(String message, int statusCode, byte[] networkResponse) {

                }
            });
        } else {
            contactsList = Arrays.asList(AppCacheUtils.getInstance(mContext).getPostAddresses());
            if (adapter == null) {
                adapter = new PostAddressAdapter(mContext, 0, new ArrayList<>(contactsList));
                receiver.setAdapter(adapter);
                if (contactsAdapter != null)
                    contactsAdapter.addAll(getContactStrings());
            }
            setContactProgressVisibility(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the toasts, the cache and the network calls; everything that reads mContext
        // has to run after attach.
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_post_composer_attachment:
                showAttachmentDialog();
                break;
            case R.id.fragment_post_composer_send:
                // NEW messages are sent as fresh mail. Every other type is validated with its own
                // rules and sent against the source message's MailId.
                if (mType == messageType.NEW) {
                    if (isMessageCorrectFormated(messageType.NEW)) {
                        sendPostMessage(getPostSend());
                    }
                } else {
                    if (isMessageCorrectFormated(mType)) {
                        sendPostMessageWithId(getPostSend(), mReplySendMessage.MailId);
                    }
                }
                break;
            case R.id.fragment_post_composer_contacts:
            case R.id.fragment_post_composer_receiver:
                showContacts();
                break;
        }
    }
}
