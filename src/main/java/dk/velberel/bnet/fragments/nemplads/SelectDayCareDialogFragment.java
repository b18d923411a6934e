/*
 * Shows a list dialog of daycare names and reports the chosen Institution to the listener.
 * setDayCares builds the labels, with an optional "all" entry placed first when setAllOption has
 * supplied one. The labels must be set before the dialog is created, since onCreateDialog reads
 * them then.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.nemplads.Institution;

import java.util.List;

/**
 * A dialog to let the user select a daycare
 */
public class SelectDayCareDialogFragment extends DialogFragment {
    public SelectDayCareListener listener;
    private List<Institution> dayCares;
    private CharSequence[] strDayCares;
    private String allOption;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.nemplads_notifications_create_select_daycare_prompt)
                .setItems(strDayCares, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Institution daycare;
                        if (allOption == null) {
                            daycare = dayCares.get(which);
                        } else {
                            // With the all entry, row 0 is that entry, so row 3 maps to daycare
                            // index 2 and row 0 gives -1, which reports null.
                            int index = which - 1;
                            daycare = (index >= 0) ? dayCares.get(index) : null;
                        }
                        SelectDayCareListener listener = SelectDayCareDialogFragment.this.listener;
                        if (listener != null)
                            listener.onDayCareSelected(daycare);
                    }
                });

        return builder.create();
    }

    public void setAllOption(String allOption) {
        this.allOption = allOption;
        // Rebuilds the labels when the daycares are already set, so the two setters can be called
        // in either order.
        if (dayCares != null)
            setDayCares(dayCares);
    }

    public void setCallback(SelectDayCareListener listener) {
        this.listener = listener;
    }

    public void setDayCares(List<Institution> dayCares) {
        this.dayCares = dayCares;
        if (this.allOption == null) {
            strDayCares = new String[dayCares.size()];
            for (int i = 0; i < dayCares.size(); i++) {
                // Each label is the institution's toString.
                strDayCares[i] = dayCares.get(i).toString();
            }
        } else {
            strDayCares = new String[dayCares.size() + 1];
            strDayCares[0] = this.allOption;
            for (int i = 1; i < dayCares.size() + 1; i++) {
                strDayCares[i] = dayCares.get(i - 1).toString();
            }
        }
    }

    public interface SelectDayCareListener {
        public void onDayCareSelected(Institution daycare);
    }
}
