/*
 * Binds form row models to a RecyclerView and reports taps on rows. Every position reports the
 * same ROW view type, so one RowHolder kind serves all rows. onBindViewHolder hands the model at
 * each position to the holder's FormElementView. A tap forwards that view's model through
 * OnFormClicked.
 */
package dk.velberel.bnet.area.genericform

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormStringPickerAdaptor
import dk.velberel.bnet.area.genericform.views.base.FormElementView
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

/**
 * rowModels is a var, so the list can be replaced; getItemCount reads the size of whichever list
 * is current.
 */
class FormAdaptor(val context: Context, var rowModels: ArrayList<BaseViewContainerModel<*>>, val listener: OnFormClicked): RecyclerView.Adapter<FormAdaptor.RowHolder>() {
	override fun getItemCount(): Int {
		return rowModels.size
	}

	override fun getItemViewType(position: Int): Int {
		val data = rowModels[position]
		return FormStringPickerAdaptor.ROWTYPES.ROW.identifier
	}

	override fun onBindViewHolder(holder: RowHolder, position: Int) {
		val rowModel = rowModels[position]
		holder.bindRow(rowModel)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
		return RowHolder(parent, listener)
	}

	class RowHolder(var v: View,
	                val listener: OnFormClicked) : RecyclerView.ViewHolder(v), View.OnClickListener {
		/**
		 * Assigned only when the holder's view is a FormElementView. Otherwise bindRow and onClick
		 * throw UninitializedPropertyAccessException.
		 */
		private lateinit var rowView: FormElementView
		init {
			if(v is FormElementView){
				rowView = v as FormElementView
			}
			this.v.setOnClickListener(this)
		}

		fun bindRow(model: BaseViewContainerModel<*>) {
			rowView.setupView(model)
		}

		/**
		 * Sends the view's own model instead of looking up rowModels by adapter position.
		 */
		override fun onClick(v: View?) {
			listener.onFormClicked(rowView.model)
		}
	}

	interface OnFormClicked{
		fun onFormClicked(model: BaseViewContainerModel<*>)
	}
}
