/*
 * Binds a DailyMessage to a list row showing its date, its text and the child's picture or
 * initials. The child is found in the Profile singleton by the message's UserId. Messages dated
 * today or later can be swiped. During a swipe the negative background is shown, and onItemClear
 * hides it again and moves the main layer back to its start.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.api.VolleySingleton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DailyMessageItem extends HistoryItemView {
    private final Context mContext;
    private final TextView date;
    private final TextView message;
    private final RoundedNetworkImageView picture;
    private final RelativeLayout main;
    private final RelativeLayout negative;

    /**
     * Null until init runs; isSwipeable treats null as not swipeable.
     */
    private DailyMessage dailyMessageItem;

    public DailyMessageItem(View itemView, Context context) {
        super(itemView, context);
        mContext = context;
        date = itemView.findViewById(R.id.history_dailymessage_date);
        message = itemView.findViewById(R.id.history_dailymessage_message);
        picture = itemView.findViewById(R.id.history_dailymessage_picture);
        main = itemView.findViewById(R.id.history_dailymessage_main);
        negative = itemView.findViewById(R.id.history_dailymessage_negative_background);
        style();
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    /**
     * Also makes the negative background visible as it is returned, so calling this method is
     * enough to show it.
     */
    @Override
    public RelativeLayout getNegativeBackground() {
        negative.setVisibility(View.VISIBLE);
        return negative;
    }

    @Override
    public void init(ListItem listItem) {
        dailyMessageItem = (DailyMessage) listItem;
        // Formats with the default locale; for example, the fifth of March becomes "05. March" in
        // English.
        final DateFormat df = new SimpleDateFormat("dd. MMMM");
        date.setText(df.format(dailyMessageItem.Date));
        message.setText(dailyMessageItem.Message);
        // Looks up the child twice: once for the initials and once for the image URL, which loads
        // through the shared Volley image loader.
        picture.setInitials(Profile.getInstance().getChildById(dailyMessageItem.UserId).getInitials());
        picture.setImageUrl(Profile.getInstance().getChildById(dailyMessageItem.UserId).profileImageUrl, VolleySingleton.getInstance().getImageLoader());
    }

    @Override
    public boolean isSwipeable() {
        if (dailyMessageItem == null) {
            return false;
        }

        // Both calendars use Config.locale, so they count days the same way.
        final Calendar now = Calendar.getInstance(Config.locale);
        final Calendar calendar = Calendar.getInstance(Config.locale);
        calendar.setTime(dailyMessageItem.Date);
        // True on the same calendar day or when the message lies in the future; a message from
        // yesterday gives false.
        return (
                (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                 now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) ||
                now.before(calendar)
        );
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {
        // Undoes the swipe: hides the negative layer and puts the main layer back at zero offset.
        negative.setVisibility(View.GONE);
        main.setTranslationX(0f);
    }

    private void style() {
        NBStyle.textView(message, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(date, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);
    }
}
