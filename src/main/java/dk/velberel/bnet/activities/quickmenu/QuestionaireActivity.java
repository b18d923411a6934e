/*
 * Shows one questionnaire item passed in the intent extras and lets the user answer it with yes or
 * no and, if the item allows it, a comment. The topbar accept button sends the answer through
 * sendData, and the activity closes on success. handleDialogGallery splits the item's attachments:
 * those converted to media items go to the gallery, and the rest are written back into
 * questionaireItem for the attachment button. Tapping that button opens a filename dialog; the
 * chosen index is kept in lastWhich so that a download can be retried after a permissions result.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.dialoggallery.DialogGalleryView;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.PutQuestionaireAnswer;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.questionaire.YesNoItem;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionaireActivity extends BaseActivity {


    private FileAttachmentDownloadManager attachmentManager;
    private Questionnaire questionaireItem;
    private TextView header;
    private TextView info;
    private ImageView attachmentView;
    private YesNoItem yesNoItem;
    private EditText comment;
    private DialogGalleryView dialogGalleryView;
    /**
     * Each attachment's Id is appended to this base to form its download address.
     */
    private static final String BASE_DOWNLOAD_URL = "https://api.example/attachment/";
    private MenuTopbar menuTop;
    /**
     * Stays -1 until the user picks a file, so a permissions result before any pick does not start
     * a download.
     */
    private int lastWhich = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionaire);
        Bundle bundle = getIntent().getExtras();
        // The item is read from the serializable extra "item". setupViews uses it without a null
        // check, so the activity expects this extra to be present.
        questionaireItem = bundle != null ? (Questionnaire) bundle.getSerializable("item") : null;
        initTopbar();
        initViews();
        setupViews();
    }

    private void initTopbar() {
        // The topbar buttons are only registered when an item was received.
        if (questionaireItem != null) {
            menuTop = findViewById(R.id.activity_questionaire_activity_top);
            menuTop.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
                @Override
                public void onMenuRightClick() {
                    sendData();
                }
            }, MenuTopbar.MenuButtonType.ACCEPT);
            menuTop.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
                @Override
                public void onMenuLeftClick() {
                    finish();
                }
            }, MenuTopbar.MenuButtonType.CANCEL);
        }
    }

    private void initViews() {
        yesNoItem = findViewById(R.id.activity_questionaire_yes_no);
        header = findViewById(R.id.activity_questionaire_header);
        comment = findViewById(R.id.activity_questionaire_comment);
        info = findViewById(R.id.activity_questionaire_info);
        attachmentView = findViewById(R.id.activity_questionaire_attachments);
        dialogGalleryView = findViewById(R.id.questionaire_dialog_galleryview);
    }

    private void setupViews() {
        // The yes/no control shows the image of the child whose user id is on the item. This
        // assumes that child is found in the profile.
        yesNoItem.init(Profile.getInstance().getChildById(questionaireItem.getUserId()).profileImageUrl);
        attachmentManager = new FileAttachmentDownloadManager(this);
        if (questionaireItem.Question != null) {
            // The question is HTML. It is converted to plain text and trimmed for the header. The
            // title is used unchanged only when there is no question.
            String headerString = Html.fromHtml(questionaireItem.Question).toString().trim();
            header.setText(headerString);
        } else if (questionaireItem.Title != null) {
            header.setText(questionaireItem.Title);
        }
        if (questionaireItem.ContentHtml != null) {
            info.setText(Html.fromHtml(questionaireItem.ContentHtml));
        }

        if (questionaireItem.Answer != null) {
            comment.setText(questionaireItem.Answer.Comment);
            // An answer value of 1 means yes. Any other value shows as not yes.
            yesNoItem.setYes(questionaireItem.Answer.Answer == 1);
        }
        if(questionaireItem.UserComment){
            comment.setVisibility(View.VISIBLE);
        }else{
            comment.setVisibility(View.GONE);
            // The hidden comment is also cleared, so getAnswer sends an empty comment when the
            // item does not allow comments.
            comment.setText(null);
        }
        // The button is shown for any attachment here. handleDialogGallery may then hide it or
        // narrow the list it offers. The click handler reads the list only when tapped, so it sees
        // the narrowed list.
        if (questionaireItem.getAttachments() != null && questionaireItem.getAttachments().length != 0) {
            attachmentView.setVisibility(View.VISIBLE);
            attachmentView.setOnClickListener( v-> {
                showDownloadDialog(this,v);
            });
        }
        handleDialogGallery();
    }




    /**
     * Example: with three attachments of which two convert to media items, the gallery shows two
     * and the item keeps only the third for the download dialog. If all three convert, the
     * download button is hidden and the item's list is left unchanged.
     */
    private void handleDialogGallery() {
        if (questionaireItem.getAttachments() != null) {
            BaseAttachment[] src = questionaireItem.getAttachments();
            if (src.length > 0) {
                dialogGalleryView.setVisibility(View.VISIBLE);
                MediaItem[] attachments = new MediaUtil().convertBaseAttachmentsToMediaItems(src);
                dialogGalleryView.addMediaItems(attachments);
                List<BaseAttachment> toRemove = new ArrayList<>();
                for (BaseAttachment item : questionaireItem.getAttachments()) {
                    for (MediaItem baseToRemove : attachments) {
                        // Attachments and media items are matched by Id, so an attachment counts
                        // as shown in the gallery when any converted item has its id.
                        if (item.Id == baseToRemove.Id) {
                            toRemove.add(item);
                        }
                    }
                }
                // The attachment button is hidden when every attachment is shown as media in the
                // gallery. Otherwise the button offers the attachments the gallery does not show.
                if (toRemove.size() == src.length) {
                    attachmentView.setVisibility(View.GONE);
                } else {
                    List<BaseAttachment> files = new ArrayList<>(java.util.Arrays.asList(src));
                    files.removeAll(toRemove);
                    // This overwrites the item's attachments, so buildDialog and setupDownload
                    // index into this reduced array.
                    questionaireItem.setAttachments(files.toArray(new BaseAttachment[files.size()]));
                }

                // If no attachment converts to a media item, the gallery is hidden again after
                // being made visible above.
                if(attachments != null && attachments.length == 0){
                    dialogGalleryView.setVisibility(View.GONE);
                }
            } else {
                dialogGalleryView.setVisibility(View.GONE);
            }

        } else {
            dialogGalleryView.setVisibility(View.GONE);
        }

    }

    private PutQuestionaireAnswer getAnswer() {
        PutQuestionaireAnswer answer = new PutQuestionaireAnswer();
        // The answer comes from the yes/no control's current state and the comment from the text
        // field, tied to the item's user id as the child.
        answer.Answer = yesNoItem.getAnswer();
        answer.text = comment.getText().toString();
        answer.ChildId = questionaireItem.getUserId();
        return answer;
    }

    private void sendData() {
        VolleyFeedHandles sender = new VolleyFeedHandles(this);
        // The item's Id identifies the questionnaire on the server. The activity finishes only
        // when the server accepts the answer; on error a toast is shown and the form stays open.
        sender.putQuestionaireAnswer(questionaireItem.Id, getAnswer(), new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject response) {
                finish();
            }

            @Override
            public void onError(String error, int statusCode, byte[] errorResponse) {
                Toast.makeText(QuestionaireActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onAttachmentClicked(View v) {
        buildDialog();
    }

    private void buildDialog() {
        // Filenames are built from the item's current, possibly reduced, attachment list, so a
        // dialog position matches an index in getAttachments().
        List<String> filenames = attachmentManager.getFileNames(questionaireItem.getAttachments());
        ViewUtils.createAndShowStringDialog(this, getString(R.string.questionaire_dialog_download_file), filenames, new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(int selected) {
                // The index is stored before downloading so onRequestPermissionsResult can retry
                // the same file.
                lastWhich = selected;
                setupDownload(selected);
            }
        });

    }

    private void setupDownload(int index) {
        BaseAttachment attachment = questionaireItem.getAttachments()[index];
        String url = BASE_DOWNLOAD_URL + attachment.Id;
        attachmentManager.downloadFileAndLaunch(attachment, url);
    }


    /**
     * The static helper simply forwards to the given activity's attachment click handling.
     */
    public static void showDownloadDialog(QuestionaireActivity activity,View v){
        activity.onAttachmentClicked(v);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permissions result retries the last chosen download. The request code and grant
        // results are not checked here.
        if (lastWhich != -1) {
            setupDownload(lastWhich);
        }
    }
}
