/*
 * Shows one mail message from the fragment arguments and lets the user delete, archive, restore,
 * forward or reply to it, or download its attachments. getRealView binds the views and hides the
 * root, then fetchAdresses loads the owner's addresses before initComponents fills the fields and
 * reveals the view; the reply button depends on those addresses. Mail actions go through the
 * lazily created VolleyFeedHandles, and a successful move or restore closes the screen through
 * finish. Attachment downloads share lastWhich with the permission callback, so a choice can be
 * replayed once permission is granted.
 */
package dk.velberel.bnet.fragments.mail;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PostAddress;
import dk.velberel.bnet.models.PostAttachment;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

public class PostMessageDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * setupDownload appends an attachment's Id directly to this prefix to form the download
     * address.
     */
    private static final String BASE_DOWNLOAD_URL = "https://api1.mailhost.example/mailattachments?id=";
    private TextView content, dateHolder, sender, receiver, subject;


    /**
     * Read from the "item" argument in getRealView; almost every other method reads its fields, so
     * it must be set before any of them run.
     */
    private PostMessage postMessage;
    private ImageView attachmentButton, deleteButton, replyButton, moreButton;
    /**
     * Filled before initComponents runs; set to an empty array when the request fails, so
     * isInAdresses then returns false for any sender.
     */
    private PostAddress[] postAdresses;
    private VolleyFeedHandles volleyFeedHandles;
    /**
     * Copied from postMessage only when it has attachments, so it stays null for a mail without
     * any; its indexes line up with the dialog's name list.
     */
    private PostAttachment[] attachments;
    private FileAttachmentDownloadManager attachmentManager;


    /**
     * Index of the attachment last picked in the dialog, kept so onRequestPermissionsResult can
     * retry it; -1 means nothing is pending.
     */
    private int lastWhich = -1;


    private void archiveMail() {
        // Moves the mail to folder 4 and closes the screen only on success; errors are ignored, so
        // on failure the screen stays open.
        getVolleyFeedHandles().putMailMove(postMessage.MailId, 4, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject jsonObject) {
                finish();
            }

            @Override
            public void onError(String s, int i, byte[] bytes) {

            }
        });
    }

    private void buildDialog() {
        // The names are used in dialog order, so the selected position is used directly as an
        // index into attachments.
        final List<String> liste = attachmentManager.getFileNames(attachments);
        ViewUtils.createAndShowStringDialog(getActivity(), getString(R.string.nempost_details_download_file), liste, new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(int which) {
                // Stored before the download starts, so a permission prompt raised by it can
                // replay this same choice.
                lastWhich = which;
                setupDownload(which);
            }
        });

    }

    private void deleteMail() {
        // Same flow as archiveMail, but the mail is moved to folder 3.
        getVolleyFeedHandles().putMailMove(postMessage.MailId, 3, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject jsonObject) {
                finish();
            }

            @Override
            public void onError(String s, int i, byte[] bytes) {

            }
        });

    }


    /**
     * Loads the owner's addresses from the app cache, or from the network when the cache holds
     * none, and only then calls initComponents; if the request fails the mail is shown without
     * the owner's addresses, so no reply is offered.
     */
    private void fetchAdresses(final View v) {

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only a null cache triggers the request, so an empty cached array is reused as it is and
        // no request is made.
        if (AppCacheUtils.getInstance(getActivity()).getPostAddresses() == null) {
            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
            volleyFeedHandles.getPostAddresses(new NetworkListener<PostAddress[]>() {
                @Override
                public void acceptResponse(PostAddress[] postAddresses) {
                    AppCacheUtils.getInstance(getActivity()).setPostAddresses(postAddresses);
                    PostMessageDetailsFragment.this.postAdresses = postAddresses;
                    initComponents(v);

                }

                @Override
                public void onError(String s, int i, byte[] bytes) {
                    PostMessageDetailsFragment.this.postAdresses = new PostAddress[0];
                    initComponents(v);
                }
            });
        } else {
            this.postAdresses = AppCacheUtils.getInstance(getActivity()).getPostAddresses();
            initComponents(v);
        }

    }

    private void finish() {
        // The fragment is removed only when hosted by BNetActivity; in any other host nothing
        // happens.
        if (getActivity() instanceof BNetActivity) {
            ((BNetActivity) getActivity()).removeLastFragment();
        }
    }

    private void initAttachmentButton() {
        // Reached only when AttachmentCount is non-zero.
        this.attachments = postMessage.Attachments;
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildDialog();
            }
        });


    }

    private void initComponents(View v) {
        content.setText(ViewUtils.replaceBrTags(postMessage.Body));
        subject.setText(postMessage.Subject);
        sender.setText(postMessage.FromName);
        receiver.setText(postMessage.ToName);
        // Gives day, full month name, year and 24-hour time, separated by the literal word kl;
        // month names follow the device's default locale.
        SimpleDateFormat date = new SimpleDateFormat("dd. MMMM yyyy 'kl' HH:mm");
        dateHolder.setText(date.format(postMessage.TimeStamp));
        // INVISIBLE keeps the button's layout space, so the other icons do not shift.
        if (postMessage.AttachmentCount == 0) {
            attachmentButton.setVisibility(View.INVISIBLE);
        } else {
            initAttachmentButton();
        }
        deleteButton.setOnClickListener(this);

        // An unopened mail is reported as read when shown; the result is ignored and MailOpened is
        // not changed locally.
        if (!postMessage.MailOpened) {
            readMail();
        }
        // Reply is offered only when the sender address is one of the owner's own addresses.
        if (isInAdresses(postMessage.FromEmail)) {
            replyButton.setVisibility(View.VISIBLE);
            replyButton.setOnClickListener(this);
        } else {
            replyButton.setVisibility(View.GONE);
        }

        moreButton.setOnClickListener(this);


        // Revealed only after every field is filled, so the layout is never seen half-bound.
        v.setVisibility(View.VISIBLE);
    }


    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.post_item_details, container, false);
        this.postMessage = (PostMessage) getArguments().getSerializable("item");
        this.content = (TextView) v.findViewById(R.id.post_item_details_content);
        this.dateHolder = (TextView) v.findViewById(R.id.post_item_details_date);
        this.sender = (TextView) v.findViewById(R.id.post_item_details_sender);
        this.receiver = (TextView) v.findViewById(R.id.post_item_details_receiver);
        this.subject = (TextView) v.findViewById(R.id.post_item_details_subject);
        this.attachmentButton = (ImageView) v.findViewById(R.id.post_item_details_attachment);
        this.deleteButton = (ImageView) v.findViewById(R.id.post_item_details_delete_icon);
        this.replyButton = (ImageView) v.findViewById(R.id.post_item_details_reply_icon);
        this.moreButton = (ImageView) v.findViewById(R.id.post_item_details_more_icon);
        // Stays hidden until initComponents runs, which may happen later, after the asynchronous
        // address request.
        v.setVisibility(View.INVISIBLE);


        fetchAdresses(v);


        return v;
    }

    /*
    returns the volley feedhandles and makes a new, if its null.
     */
    public VolleyFeedHandles getVolleyFeedHandles() {
        if (volleyFeedHandles == null) {
            this.volleyFeedHandles = new VolleyFeedHandles(getActivity());
        }
        return volleyFeedHandles;
    }


    private void init() {


    }


    private boolean isInAdresses(String fromEmail) {
        // Linear scan with an exact, case-sensitive string comparison.
        for (PostAddress address : this.postAdresses) {
            if (address.Email.equals(fromEmail)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onClick(View v) {
        // One listener serves the delete, more and reply icons; reply is registered only when it
        // is shown.
        switch (v.getId()) {
            case R.id.post_item_details_delete_icon:


                deleteMail();
                break;

            case R.id.post_item_details_more_icon:
                PopupMenu menu = new PopupMenu(getActivity(), v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.post_menu_restore:
                                restoreMail();
                                break;
                            case R.id.post_menu_archive:
                                archiveMail();
                                break;
                            case R.id.post_menu_forward:
                                PostComposerFragment composerFragment = PostComposerFragment.newInstance(postMessage, PostComposerFragment.messageType.FORWARD);
                                ((BNetActivity) getActivity()).switchFragment(composerFragment);
                                break;

                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });

                // The menu is picked from the mail's folder: 3 gives the restore menu, 1 or 4 the
                // delete menu, and any other folder keeps the archive menu.
                int menuRes = R.menu.post_details_menu_archive;

                switch (postMessage.MailFolder) {
                    case 3:
                        menuRes = R.menu.post_details_menu_restore;
                        break;
                    case 1:
                    case 4:
                        menuRes = R.menu.post_details_menu_delete;
                }
                getActivity().getMenuInflater().inflate(menuRes, menu.getMenu());
                menu.show();
                break;

            case R.id.post_item_details_reply_icon:
                PostComposerFragment fragment = PostComposerFragment.newInstance(postMessage, PostComposerFragment.messageType.REPLY);
                ((BNetActivity) getActivity()).switchFragment(fragment);
                break;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before getRealView runs, so it exists by the time the attachment
        // dialog can be opened.
        this.attachmentManager = new FileAttachmentDownloadManager(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Retries the last chosen attachment once a permission is granted.
        if (this.lastWhich != -1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupDownload(this.lastWhich);
        }
        // Cleared even when permission is denied, so a later unrelated permission result does not
        // restart a download.
        this.lastWhich = -1;
    }

    private void readMail() {
        getVolleyFeedHandles().putMailRead(postMessage.MailId, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject jsonObject) {

            }

            @Override
            public void onError(String s, int i, byte[] bytes) {

            }
        });
    }

    private void restoreMail() {

        // On success the screen closes, the same as after a move.
        getVolleyFeedHandles().putMailUndo(postMessage.MailId, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject jsonObject) {
                finish();
            }

            @Override
            public void onError(String s, int i, byte[] bytes) {

            }
        });
    }

    private void setupDownload(int which) {
        // which comes from the dialog built over this same array, so it is within its bounds.
        PostAttachment at = attachments[which];
        String url = BASE_DOWNLOAD_URL + at.Id;
        attachmentManager.downloadFileAndLaunch(at, url);
    }


    public static PostMessageDetailsFragment newInstance() {

        PostMessageDetailsFragment fragment = new PostMessageDetailsFragment();
        // Sets no arguments; getRealView reads the message from the "item" argument, so callers
        // must supply it before the view is created.
        fragment.init();
        return fragment;
    }
}
