/*
 * Feeds FormPickerStringDialogRow models into a RecyclerView. onCreateViewHolder builds one row
 * view per holder, and onBindViewHolder binds the model at each position. A tap anywhere on a row
 * reports that row's bound model to the listener. rowModels is replaced from outside, followed by
 * notifyDataSetChanged.
 */
package dk.velberel.bnet.area.genericform.dialogs.stringpicker

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class FormStringPickerAdaptor(
        val context: Context,
        var rowModels: ArrayList<FormPickerStringDialogRow.Model>,
        val listener: OnFormStringPickerAdaptorClick,
) : RecyclerView.Adapter<FormStringPickerAdaptor.RowHolder>() {
    /**
     * The holder is the click listener for the whole item view, so the whole row reacts to taps.
     */
    class RowHolder(var v: View, val listener: OnFormStringPickerAdaptorClick) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private lateinit var rowView: FormPickerStringDialogRow

        init {
            // Only row views can be bound; any other view leaves rowView unset
            if (v is FormPickerStringDialogRow) {
                rowView = v as FormPickerStringDialogRow
            }
            v.setOnClickListener(this)
        }

        fun bindRow(model: FormPickerStringDialogRow.Model) {
            rowView.setupView(model)
        }

        override fun onClick(v: View ?) {
            // Reports the model last bound to this row view rather than looking it up by adapter
            // position.
            listener.OnClick(rowView.model)
        }
    }

    interface OnFormStringPickerAdaptorClick {
        fun OnClick(model: FormPickerStringDialogRow.Model)
    }

    /**
     * There is one row type, so getItemViewType always returns 1 and onCreateViewHolder always
     * builds a new row view.
     */
    enum class ROWTYPES(val identifier: Int) {
        ROW(1)
    }

    override fun getItemCount(): Int {
        return rowModels.size
    }

    override fun getItemViewType(position: Int): Int {
        return ROWTYPES.ROW.identifier
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val model = rowModels[position]
        holder.bindRow(model)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        if (viewType == ROWTYPES.ROW.identifier) {
            val row = FormPickerStringDialogRow(context)
            return RowHolder(row, listener)
        }
        return RowHolder(parent, listener)
    }
}
