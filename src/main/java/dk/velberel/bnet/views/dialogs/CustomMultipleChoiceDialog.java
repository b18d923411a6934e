package dk.velberel.bnet.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dk.velberel.bnet.R;

import java.util.ArrayList;

/**
 * custom dialog showing a title and a list of selectable items
 */
public class CustomMultipleChoiceDialog extends Dialog {

    private ListView listView;

    private TextView tvTitle;
    private View mainView;

    /**
     * inits the dialog-object.
     * @see #init(ArrayList, String)
     * @param context
     */
    public CustomMultipleChoiceDialog(Context context) {
        super(context);
        setCancelable(true);
        initViews();
    }

    public CustomMultipleChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(true);
        initViews();
    }


    /**
     * inits the item-listview adapter
     * @see DialogItemModel
     * @param listView listView to add items to
     * @param items items to be included
     */
    private void initAdapter(final ListView listView, ArrayList<DialogItemModel> items) {
        // creates new adapter for listView, including right object type
        listView.setAdapter(new MultipleChoiceDialogAdapter(getContext(), items));
    }

    private void initViews () {
        mainView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_multiple_choice, null);
        // inflates all views
        listView = (ListView) mainView.findViewById(R.id.listview_select_dialog_item);
        tvTitle = (TextView) mainView.findViewById(R.id.textview_dialog_title_text);
    }

    /**
     * Must be called before show; the constructors only inflate the views and never attach them to
     * the dialog window.
     */
    public void init(ArrayList<DialogItemModel> data, String title) {
        tvTitle.setText(title);
        initAdapter(listView, data);

        // requestWindowFeature must run before setContentView, or Android throws; keep these two
        // lines in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(mainView);
    }

    /**
     * The listener is attached to the list, so it can be set before or after init.
     */
    public void setListViewListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

}
