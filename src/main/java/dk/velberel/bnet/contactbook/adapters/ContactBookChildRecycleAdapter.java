package dk.velberel.bnet.contactbook.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.contactbook.models.ContactBookChildItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.DateTimeUtils;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.List;

/**
 * Adapter for the list of children in the contact book. Each row shows a name, a message preview,
 * the last message date, an unread marker and a badge count.
 */
public class ContactBookChildRecycleAdapter extends RecyclerView.Adapter<ContactBookChildRecycleAdapter.ChildItem> {

    private List<ContactBookChildItem> items;
    private Context context;

    private final ContactBookChildRecycleAdapter.OnItemClickListener listener;
    
    public ContactBookChildRecycleAdapter(List<ContactBookChildItem> items, Context context, ContactBookChildRecycleAdapter.OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the whole list and redraws every row. No diffing is done, so scroll-stable
     * animations are lost.
     */
    public void updateAdapter(List<ContactBookChildItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ChildItem childItem, final int position) {

        // The click listener is set again on every bind, so a recycled row always reports the item
        // it currently shows.
        childItem.bind(items.get(position),listener);
        ContactBookChildItem itemAtPosition = items.get(position);

        // The badge count comes from the shared Profile singleton, looked up by the item's thread
        // id. A count of zero or less hides the badge.
        int badgeCount = Profile.getInstance().getBadgeCounts().getCountForThread(itemAtPosition.threadId);
        if(badgeCount>0){
            childItem.badgeIcon.setText(badgeCount + "");
            childItem.badgeIcon.setVisibility(View.VISIBLE);
        }else{
            childItem.badgeIcon.setVisibility(View.GONE);
        }

            // The picture view gets the portrait URL before the initials are
            // set.
            childItem.profilePicture.setImageUrl(itemAtPosition.getPortraitUrl(), VolleySingleton.getInstance().getImageLoader());
            // Set the first letter of the name as initial on the profile picture
        if(!itemAtPosition.getName(context).equals(null) && itemAtPosition.getName(context).length()>0) {
            childItem.profilePicture.setInitials(itemAtPosition.getName(context).substring(0, 1));
        }
            // Set the child name text-field
            childItem.childName.setText(itemAtPosition.getName(context));
            // Set the message preview text-field
            childItem.messageTeaser.setTypeface(childItem.messageTeaser.getTypeface(), Typeface.NORMAL);

            childItem.messageTeaser.setText(itemAtPosition.subtitle.getText(context));
            // The date is only made visible here and is never hidden. A row without a date keeps
            // whatever visibility its view already had.
            if (itemAtPosition.getLastMessageDate() != null) {
                childItem.messageDate.setVisibility(View.VISIBLE);
                childItem.messageDate.setText(DateTimeUtils.getDateAsString("MMM dd", itemAtPosition.getLastMessageDate()));
            }
            if (itemAtPosition.getHasUnreadMessage()) {
                childItem.unreadMessageIcon.setVisibility(View.VISIBLE);
            } else {
                childItem.unreadMessageIcon.setVisibility(View.GONE);

            }

        // The tag lets code that only has the row view get back to the item it shows.
        childItem.itemView.setTag(itemAtPosition);

    }

    @Override
    public ChildItem onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.contactbook_child_list_item, parent, false);

        return new ChildItem(view);
    }


    /**
     * Each position gets its own view type, so rows are only recycled for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    /**
     *  This class holds the elements on each row in the adapters listview of childnames
     */
    public class ChildItem extends RecyclerView.ViewHolder {

        private TextView childName;
        private TextView messageTeaser;
        private TextView messageDate;
        private RoundedNetworkImageView profilePicture;
        private ImageView unreadMessageIcon;
        private TextView badgeIcon;


        public ChildItem(View itemView) {
            super(itemView);
            // Initialization of the items (defined in the contactbook_child_list_item xml-file)
            childName = (TextView) itemView.findViewById(R.id.contactbook_child_name);
            messageTeaser = (TextView) itemView.findViewById(R.id.contactbook_message_teaser);
            messageDate = (TextView) itemView.findViewById(R.id.contactbook_message_date);
            unreadMessageIcon = (ImageView) itemView.findViewById(R.id.ic_contactbook_unread_message);
            profilePicture = (RoundedNetworkImageView) itemView.findViewById(R.id.contact_book_profile_picture);
            badgeIcon = (TextView) itemView.findViewById((R.id.contact_book_notification_badge));

            NBStyle.textView(childName, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
            NBStyle.textView(messageTeaser, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_less_important);
            NBStyle.textView(messageDate, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_less_important);


        }

        /**
         * The listener is captured together with this item. A null listener would only fail when
         * the row is clicked.
         */
        public void bind(final ContactBookChildItem item, final ContactBookChildRecycleAdapter.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ContactBookChildItem item);
    }

}
