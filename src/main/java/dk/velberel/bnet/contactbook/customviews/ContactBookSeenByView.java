/*
 * Builds a read-by row: a label, up to a given number of round viewer portraits, and a "+N" count
 * for the rest. init finds the container and appends views to it, so each call adds another full
 * set. The number of portraits is capped by the list size: 5 viewers with 3 slots give 3 portraits
 * and "+2", while 2 viewers with 3 slots give 2 portraits and no count.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.List;

public class ContactBookSeenByView extends LinearLayout {
    private RoundedNetworkImageView mSeenByPortrait;
    private LinearLayout mSeenByContainer;
    private TextView mExtraViewersTextView;

    public ContactBookSeenByView(Context context) {
        super(context);
        LayoutInflater.from(context)
                .inflate(R.layout.list_item_contactbook_seen_by, this);

    }

    /**
     * Returns null until init has run, since the container is looked up only there.
     */
    public LinearLayout getSeenByLayoutContainer(){
        return mSeenByContainer;
    }

    public void init(List<ViewsOfLatestComment> seenBy, int numberOfShownPortrait){
        mSeenByContainer = (LinearLayout) findViewById(R.id.contactbook_seen_layout);
        // Negative when there are fewer viewers than slots; zero when they match, in which case no
        // count is added.
        int extraViewers = seenBy.size() - numberOfShownPortrait;
        int portraitNumber = numberOfShownPortrait;
        if(extraViewers < 0){
            portraitNumber = seenBy.size();
        }

        // 4dp in pixels
        int marginInPixels = (int) (getContext().getResources().getDisplayMetrics().density * 4);

        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, marginInPixels, 0);

        TextView tV = new TextView(getContext());
        tV.setLayoutParams(layoutParams);
        tV.setText(getContext().getResources().getText(R.string.contact_book_read_by));
        NBStyle.textView(tV, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_less_important);
        mSeenByContainer.addView(tV);

        // portraitNumber never exceeds the list size, so get(index) stays in range; the first
        // viewers in list order are the ones shown.
        for (int index = 0; index < portraitNumber; index++) {
            // The field is overwritten on each pass and ends up holding the last portrait added.
            mSeenByPortrait = new RoundedNetworkImageView(getContext());
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            mSeenByPortrait.setLayoutParams(params);
            // The params were already set on the view but are the same object, so these sizes
            // still apply; the 80 and the margins below are raw pixels, not scaled by density as
            // the label margin is.
            params.width = 80;
            params.height = 80;
            params.setMargins(4,0,3,0);
            mSeenByPortrait.setInitials(GeneralUtils.getInitials(seenBy.get(index).getUserName()));
            // A viewer without a portrait keeps only the initials set above.
            if (seenBy.get(index).portrait != null) {
                seenBy.get(index).portrait.presentMedia(mSeenByPortrait);
            }
            mSeenByContainer.addView(mSeenByPortrait);

        }

        // Only when there are more viewers than slots.
        if (extraViewers > 0) {
            mExtraViewersTextView = new TextView(getContext());
            int extraViewersTextLeftMargin = (int) (getContext().getResources().getDisplayMetrics().density * 4);
            // Created as LinearLayout params to suit the container, and held through their
            // MarginLayoutParams type to set the margins.
            ViewGroup.MarginLayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(extraViewersTextLeftMargin, 0, 0, 0);
            mExtraViewersTextView.setLayoutParams(lp);
            mExtraViewersTextView.setText("+" + extraViewers);
            mSeenByContainer.addView(mExtraViewersTextView);
        }
    }
}
