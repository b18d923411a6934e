/*
 * Fills list rows from DialogItemModel items: each row, new or recycled, shows the item's name
 * drawn in the item's colour.
 */
package dk.velberel.bnet.views.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;

import java.util.ArrayList;

/**
 * Rows of CustomMultipleChoiceDialog: each item's name in its own colour.
 */
public class MultipleChoiceDialogAdapter extends ArrayAdapter<DialogItemModel> {

    public MultipleChoiceDialogAdapter(Context context, ArrayList<DialogItemModel> items) {
        super(context, R.layout.dialog_multiple_choice_item, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is; a layout is inflated only when the list offers none,
        // with attachToRoot false because the list adds the row itself.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_multiple_choice_item, parent, false);
        }
        DialogItemModel item = getItem(position);
        TextView name = view.findViewById(R.id.textview_dialog_item_name);
        name.setText(item.getName());
        // The colour is set on every bind, so a recycled row never keeps the previous item's
        // colour.
        name.setTextColor(item.getColorResource());
        return view;
    }
}
