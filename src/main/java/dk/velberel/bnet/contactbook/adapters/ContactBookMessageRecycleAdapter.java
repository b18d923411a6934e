/*
 * Shows a contact book's posts in a RecyclerView, with one row per post followed by a single "seen
 * by" row. getItemViewType picks one of two post layouts by comparing each post's publisher with
 * the current profile. onCreateViewHolder inflates the holder for that type and onBindViewHolder
 * fills it. Holders build their content by adding child views on each bind, and onBindViewHolder
 * marks every holder as not recyclable. The holder for other people's posts can switch between
 * original and translated text through TranslationManager, keeping the translation on the post
 * object itself.
 */
package dk.velberel.bnet.contactbook.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.contactbook.customviews.ContactBookImageView;
import dk.velberel.bnet.contactbook.customviews.ContactBookMessageBubbleView;
import dk.velberel.bnet.contactbook.customviews.ContactBookMessageFileView;
import dk.velberel.bnet.contactbook.customviews.ContactBookMessageProgressView;
import dk.velberel.bnet.contactbook.customviews.ContactBookSeenByView;
import dk.velberel.bnet.contactbook.models.ContactBookMessageAttachment;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePost;
import dk.velberel.bnet.contactbook.models.ContactBookModel;
import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.translation.Translated;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.NBToolbox.StringUtil;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.utils.translation.TranslationManager;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ContactBookMessageRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; each must stay distinct.
     */
    private static final int VIEW_TYPE_USER_MESSAGE_ME = 0;
    private static final int VIEW_TYPE_USER_MESSAGE_OTHER = 1;
    private static final int VIEW_TYPE_SEEN_BY = 3;

    /**
     * Number of rows appended after the posts. With 5 posts, getItemCount gives 6 and position 5
     * (5 - 5 = 0 < 1) becomes the seen-by row.
     */
    private static final int EXTRA_RECYCLE_VIEW_LIST_OBJECTS = 1;
    /**
     * Reassigned each time an own post flagged isLastMessage is bound, so it refers to the
     * progress view created most recently.
     */
    public ContactBookMessageProgressView mProgressView;
    private ContactBookModel mContactBook;
    private Context context;

    public ContactBookMessageRecycleAdapter(ContactBookModel contactBook, Context c) {
        mContactBook = contactBook;
        context = c;

    }

    /**
     * Tests the ranges in order and returns at the first match. A post from earlier today shows
     * only "HH:mm". One from yesterday gets the localized yesterday word before the time. Within 7
     * days it shows the full weekday name and time. Older posts in the current year show an
     * abbreviated day, date and month, and posts from other years add the year.
     */
    private String getDateStringToPresent(Date datetime) {
        if (DateUtil.isSameDay(new Date(), datetime)) {
            return DateUtil.datePickerDateString(datetime, "HH:mm", false);
        } else if (DateUtil.isYesterday(datetime)) {
            return context.getString(R.string.date_yesterday) + " " + DateUtil.datePickerDateString(datetime, "HH:mm", false);
        } else if (DateUtil.daysAgo(datetime) <= 7) {
            return DateUtil.datePickerDateString(datetime, "EEEE HH:mm", false);
        } else if (DateUtil.isSameYear(new Date(), datetime)) {
            return DateUtil.datePickerDateString(datetime, "EEE d MMM HH:mm", false);
        } else if (!DateUtil.isSameYear(new Date(), datetime)) {
            return DateUtil.datePickerDateString(datetime, "d MMM yyyy. HH:mm", false);
        } else {
            return "";
        }

    }

    @Override
    public int getItemCount() {
        // The post count plus the extra trailing rows, so the list has one row even when there are
        // no posts.
        return mContactBook.getContactBookMessagePosts().size() + EXTRA_RECYCLE_VIEW_LIST_OBJECTS;

    }

    @Override
    public int getItemViewType(int position) {

        // Positions below the post count map to posts; the next EXTRA_RECYCLE_VIEW_LIST_OBJECTS
        // positions map to the seen-by row.
        if (position < mContactBook.getContactBookMessagePosts().size()) {
            ContactBookMessagePost message = mContactBook.getContactBookMessagePosts().get(position);

            // A post counts as "me" only when the publisher id matches the current profile and the
            // publisher is not an employee. An employee post carrying the same id is drawn with
            // the other-person layout.
            if (message.getPublishedById() == Profile.getInstance().id && !message.getPublisherIsEmployee()) {
                return VIEW_TYPE_USER_MESSAGE_ME;
            } else {
                return VIEW_TYPE_USER_MESSAGE_OTHER;
            }
        } else if (position - mContactBook.getContactBookMessagePosts().size() < EXTRA_RECYCLE_VIEW_LIST_OBJECTS) {

            return VIEW_TYPE_SEEN_BY;
        } else {
            // Only reached for positions past the seen-by rows; onCreateViewHolder has no case for
            // this value and returns null.
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders add views to their containers on every bind, and MyMessageHolder never clears
        // them. Marking holders non-recyclable keeps RecyclerView from reusing one for another
        // post and stacking old content under the new.
        holder.setIsRecyclable(false);
        if (position < mContactBook.getContactBookMessagePosts().size()) {
            ContactBookMessagePost message = (ContactBookMessagePost) mContactBook.getContactBookMessagePosts().get(position);

            // The holder type decides the cast. It must agree with getItemViewType for the same
            // position, or the cast fails.
            switch (holder.getItemViewType()) {

                case VIEW_TYPE_USER_MESSAGE_ME:
                    ((MyMessageHolder) holder).bind(message);
                    break;

                case VIEW_TYPE_USER_MESSAGE_OTHER:
                    ((OtherMessageHolder) holder).bind(message);
                    break;
            }
            // Stores the bound post as the row view's tag so it can be read from the view later.
            holder.itemView.setTag(message);
        } else if (position - mContactBook.getContactBookMessagePosts().size() < EXTRA_RECYCLE_VIEW_LIST_OBJECTS) {
            ((SeenByUserHolder) holder).bind(mContactBook.getViewsOfLatestComment());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case VIEW_TYPE_USER_MESSAGE_ME:
                View myMessageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact_book_message_me, parent, false);
                return new MyMessageHolder(myMessageView);
            case VIEW_TYPE_USER_MESSAGE_OTHER:
                View otherMessageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact_book_message_other, parent, false);
                return new OtherMessageHolder(otherMessageView);
            case VIEW_TYPE_SEEN_BY:
                View seenByText = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contactbook_seen_by, parent, false);
                return new SeenByUserHolder(seenByText);
        }
        // Reached for any view type without a case, such as the -1 from getItemViewType.
        return null;
    }

    /**
     * Replaces the whole model reference and redraws every row. Nothing is diffed, so all holders
     * are created and bound again.
     */
    public void updateMessages(ContactBookModel contactBook) {
        mContactBook = contactBook;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes whenever rows are inserted above
        // it.
        return position;
    }

    public class SeenByUserHolder extends RecyclerView.ViewHolder {
        private RoundedNetworkImageView imageView;
        private LinearLayout seenByText;

        public SeenByUserHolder(View itemView) {
            super(itemView);
            imageView = new RoundedNetworkImageView(context);
            seenByText = (LinearLayout) itemView.findViewById(R.id.contactbook_seen_layout);
        }

        /**
         * An empty list adds nothing. Otherwise each call appends a new ContactBookSeenByView to
         * the layout, initialized with the views list and the value 10, without removing earlier
         * ones.
         */
        public void bind(List<ViewsOfLatestComment> viewsOfLatestComment) {
            if (viewsOfLatestComment.size() != 0) {
                ContactBookSeenByView seenByView = new ContactBookSeenByView(context);
                seenByView.init(viewsOfLatestComment, 10);
                seenByText.addView(seenByView);
            }
        }
    }

    public class MyMessageHolder extends RecyclerView.ViewHolder {

        private RoundedNetworkImageView messageOwnerProfilePicture;
        private TextView messageOwnerName;
        private TextView messageBubble;
        private TextView messageDate;

        private LinearLayout messangeContent;
        private LinearLayout messageContentContainer;
        public MyMessageHolder(View itemView) {
            super(itemView);
            messageContentContainer = (LinearLayout) itemView.findViewById(R.id.layout_contact_book_message_content);
            messageDate = (TextView) itemView.findViewById(R.id.contactbook_message_datetime);
            messageOwnerName = (TextView) itemView.findViewById(R.id.contact_book_message_person_name);
            messageOwnerProfilePicture = (RoundedNetworkImageView) itemView.findViewById(R.id.contact_book_profile_picture);
            messageBubble = (TextView) itemView.findViewById(R.id.contact_book_message);

            NBStyle.textView(messageOwnerName, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_less_important);
            NBStyle.textView(messageDate, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_less_important);
        }

        public void bind(ContactBookMessagePost message) {
            // Initials are set before the portrait is requested, so they remain whenever the post
            // has no portrait.
            messageOwnerProfilePicture.setInitials(GeneralUtils.getInitials(message.getPublisherName()));
            if (message.portrait != null) {
                message.portrait.presentMedia(messageOwnerProfilePicture);
            }

            // The name is set only when a first name can be extracted; otherwise the label keeps
            // the text from its layout.
            String firstName = StringUtil.getFirstName(message.getPublisherName());
            if (firstName != null) {
                messageOwnerName.setText(firstName);
            }
            // The formatted date is written back onto the post and then read from it, so the
            // post's stored string follows the current day at bind time.
            message.setPublishDateString(getDateStringToPresent(message.getPublishDateTime()));
            messageDate.setText(message.getPublishDateString());

            // Posts with empty text get no bubble and show only their attachments; getMessage must
            // not return null here.
            if (!message.getMessage().isEmpty()) {
                ContactBookMessageBubbleView messageView = new ContactBookMessageBubbleView(context, true, message.getMessage());
                messageContentContainer.addView(messageView);
            }

            // Each attachment is appended after the bubble, as an image view when its extension is
            // an image type and as a file view otherwise. Both receive true, like the bubble,
            // where OtherMessageHolder passes false.
            for (ContactBookMessageAttachment attachment : message.getAttachments()) {
                if (GeneralUtils.isFileAnImage(attachment.getFileExtension())) {
                    ContactBookImageView imageView = new ContactBookImageView(context);
                    imageView.init(attachment, true);
                    messageContentContainer.addView(imageView);
                } else {
                    ContactBookMessageFileView fileView = new ContactBookMessageFileView(context);
                    fileView.init(attachment, true);
                    messageContentContainer.addView(fileView);
                }
            }

            // Only the post flagged isLastMessage gets a progress view, set to the sent state. It
            // is also stored in the adapter's public mProgressView field.
            if (message.isLastMessage) {
                mProgressView = new ContactBookMessageProgressView(context);
                mProgressView.messageSent();
                messageContentContainer.addView(mProgressView);
            }

        }

    }

    public class OtherMessageHolder extends RecyclerView.ViewHolder {

        private RoundedNetworkImageView messageOwnerProfilePicture;
        private TextView messageOwnerName;
        private TextView messageBubble;
        private TextView messageDate;
        private TextView btnTranslate;
        private LinearLayout messangeContent;
        private ViewGroup messageContentContainer;
        private LinearLayout messageContainer;

        public OtherMessageHolder(View itemView) {
            super(itemView);
            messageContentContainer = (ViewGroup) itemView.findViewById(R.id.layout_contact_book_message_content);
            messangeContent = (LinearLayout) itemView.findViewById(R.id.messenger_message_content);
            messageContainer = (LinearLayout) itemView.findViewById(R.id.messenger_message_container);
            messageDate = (TextView) itemView.findViewById(R.id.contactbook_message_datetime);
            messageOwnerName = (TextView) itemView.findViewById(R.id.contact_book_message_person_name);
            messageOwnerProfilePicture = (RoundedNetworkImageView) itemView.findViewById(R.id.contact_book_profile_picture);
            messageBubble = (TextView) itemView.findViewById(R.id.contact_book_message);
            btnTranslate = (TextView) itemView.findViewById(R.id.messenger_messege_tbn_translate);

            NBStyle.textView(messageOwnerName, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_less_important);
            NBStyle.textView(messageDate, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_less_important);
            NBStyle.textView(btnTranslate, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_link);
        }

        /**
         * Shows the button only when some child profile has the auto-translation feature, and
         * hides it otherwise. The label reflects whether the post currently holds a translation.
         * The click listener is set again on each call, so it always acts on the post passed most
         * recently.
         */
        private void activateTranslationButton(final ContactBookMessagePost message) {
            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.AUTO_TROANSLATION)) {
                if (message.translated != null) {
                    btnTranslate.setText(context.getString(R.string.feed_cell_button_original));
                } else {
                    btnTranslate.setText(context.getString(R.string.feed_cell_button_translate));
                }
                btnTranslate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        translateMessage(message, message.getMessage());
                    }
                });
                btnTranslate.setVisibility(View.VISIBLE);

            } else {
                btnTranslate.setVisibility(View.GONE);
            }
        }

        /**
         * Uses the translated content when present and the raw message otherwise. messangeContent
         * is emptied first, so toggling translation replaces the bubble instead of adding a second
         * one. The outer container is hidden when the chosen text is empty, though the empty
         * bubble is still added.
         */
        private void addBubble(ContactBookMessagePost message) {

            String text = "";
            if (message.translated != null) {
                text = message.translated.getContent();
            } else {
                text = message.getMessage();
            }
            messangeContent.removeAllViews();
            ContactBookMessageBubbleView messageView = new ContactBookMessageBubbleView(context, false, text);
            messangeContent.addView(messageView);

            if (TextUtils.isEmpty(text)) {
                messageContainer.setVisibility(View.GONE);
            } else {
                messageContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Redraws the bubble from the post's current translated state, showing the original text
         * when translated is null.
         */
        private void showTranslatedText(ContactBookMessagePost message, String originalText) {
            addBubble(message);
        }

        /**
         * Works as a toggle on message.translated. When it is null, the single message string is
         * sent for translation and the result is stored on the post. When it is set, it is cleared
         * to return to the original text.
         */
        private void translateMessage(final ContactBookMessagePost message, final String originalText) {
            if (message.translated == null) {

                List<String> stringsToTranslate = Arrays.asList(message.getMessage());

                TranslationManager translationManager = TranslationManager.Companion.getInstance(context);
                translationManager.handleTranslation(stringsToTranslate, new TranslationManager.OnTranslationFinished() {
                    @Override
                    public void onError() {
                        // On failure an error alert is shown; message.translated stays null, so
                        // the next click tries again.
                        AlertManager.showErrorCode(context, "405");
                    }

                    @Override
                    public void onFinished() {
                        // The result is read back from the manager by the original message text
                        // after handleTranslation reports completion, not passed to the callback.
                        // It is wrapped in a Translated with an empty first argument.
                        TranslationManager translationManager = TranslationManager.Companion.getInstance(context);
                        String newText = translationManager.getTranslation(message.getMessage()).getTranslated();
                        Translated tempTanslated = new Translated("", newText);
                        message.translated = tempTanslated;
                        // The bubble is redrawn before the button is relabeled; both read the
                        // newly set translated field.
                        addBubble(message);

                        activateTranslationButton(message);
                    }
                });

            } else {
                // translated is cleared first so that the button label and the redrawn bubble both
                // reflect the original text.
                message.translated = null;
                activateTranslationButton(message);
                showTranslatedText(message, originalText);

            }
        }

        /**
         * Because translated lives on the post, a post translated earlier shows its translated
         * text again when rebound, and the button offers the original.
         */
        public void bind(ContactBookMessagePost message) {
            messageOwnerProfilePicture.setInitials(GeneralUtils.getInitials(message.getPublisherName()));
            if (message.portrait != null) {
                message.portrait.presentMedia(messageOwnerProfilePicture);
            }
            message.setPublishDateString(getDateStringToPresent(message.getPublishDateTime()));
            messageDate.setText(message.getPublishDateString());

            String firstName = StringUtil.getFirstName(message.getPublisherName());
            if (firstName != null) {
                messageOwnerName.setText(firstName);
            }
            activateTranslationButton(message);
            showTranslatedText(message, message.getMessage());

            // Attachments go into messageContentContainer, which addBubble does not clear, so only
            // the text bubble is replaced when the translation toggles.
            for (ContactBookMessageAttachment attachment : message.getAttachments()) {
                if (GeneralUtils.isFileAnImage(attachment.getFileExtension())) {
                    ContactBookImageView imageView = new ContactBookImageView(context);
                    imageView.init(attachment, false);
                    messageContentContainer.addView(imageView);
                } else {
                    ContactBookMessageFileView fileView = new ContactBookMessageFileView(context);
                    fileView.init(attachment, false);
                    messageContentContainer.addView(fileView);
                }
            }

        }
    }


}
