/*
 * Binds a plain text row in the history list. It styles its text once in the constructor, because
 * the holder is reused for many rows, and sets the text on each bind. It always reports itself as
 * not swipeable, so the touch callback gives it no swipe flags. It still hands out its containers
 * and resets the main container's offset when a gesture ends.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.IDualTouch;

/**
 * History row showing a TextItem; it cannot be swiped.
 */
public class TextItemView extends HistoryItemView implements IDualTouch {
    private final TextView text;
    private final RelativeLayout main;
    private final RelativeLayout negative;
    private final RelativeLayout positive;

    public TextItemView(View itemView, Context context) {
        super(itemView, context);
        text = itemView.findViewById(R.id.history_text_item_text);
        main = itemView.findViewById(R.id.history_text_item_main);
        negative = itemView.findViewById(R.id.history_text_item_negative_background);
        positive = itemView.findViewById(R.id.history_text_item_positive_background);
        NBStyle.textView(text, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    @Override
    public void init(ListItem item) {
        // Precondition: the adapter binds only TextItem instances here, or the cast throws
        // ClassCastException.
        text.setText(((TextItem) item).getText());
    }

    @Override
    public boolean isSwipeable() {
        // False means getMovementFlags returns no swipe direction for this row.
        return false;
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return negative;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return positive;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
        // Puts the main container back at its resting position after any gesture.
        main.setTranslationX(0f);
    }
}
