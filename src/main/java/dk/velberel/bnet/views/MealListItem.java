/*
 * Meal plan row with a header and optional lunch and afternoon lines; both constructors inflate
 * the layout and bind the three text views, and init fills them.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class MealListItem extends RelativeLayout {

    private final TextView afternoon;
    private final TextView header;
    private final TextView lunch;
    private final Context mContext;

    public MealListItem(Context context) {
        super(context);
        mContext = context;
        View.inflate(context, R.layout.meal_list_item, this);
        header = (TextView) findViewById(R.id.meal_plan_item_header);
        lunch = (TextView) findViewById(R.id.meal_plan_item_lunch);
        afternoon = (TextView) findViewById(R.id.meal_plan_item_afternoon);
    }

    public MealListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View.inflate(context, R.layout.meal_list_item, this);
        header = (TextView) findViewById(R.id.meal_plan_item_header);
        lunch = (TextView) findViewById(R.id.meal_plan_item_lunch);
        afternoon = (TextView) findViewById(R.id.meal_plan_item_afternoon);
    }

    /**
     * Null or empty text hides the view with GONE so it takes no space; otherwise it is shown
     * again, which undoes an earlier hide when init is called again.
     */
    private void initString(String str, TextView tw) {
        if (str == null || str.equals("")) {
            tw.setVisibility(View.GONE);
        } else {
            tw.setVisibility(View.VISIBLE);
            tw.setText(str);
        }
    }

    /**
     * A null header becomes empty text, but the header stays visible, unlike the two meal lines.
     */
    public void init(String head, String lunch, String aftern) {
        header.setText((head == null) ? "" : head);
        initString(lunch, this.lunch);
        initString(aftern, afternoon);
    }
}
