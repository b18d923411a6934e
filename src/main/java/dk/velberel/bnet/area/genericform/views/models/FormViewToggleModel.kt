/*
 * Wraps a nullable on/off state for a form toggle field, where null means not yet answered. That
 * null makes the required check fail and makes the input value the string "null".
 */
package dk.velberel.bnet.area.genericform.views.models

import android.content.Context
import android.view.View
import dk.velberel.bnet.area.genericform.views.FormViewToggle
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

class FormViewToggleModel<T> (
    var title: String,
    private var isOn: Boolean?,
    private var associatedDataModel: T,
    var context: Context
) : BaseViewContainerModel<T>() {

    override fun getAssociatedDataModel(): T {
        return associatedDataModel
    }

    override fun getAssociatedView(): View {
        // Sets up the new toggle view with this model right after constructing it, so it reflects
        // the current isOn state.
        return FormViewToggle(context, this).also { it.setupView(this) }
    }

    override fun getInputValue(): String {
        // Yields "true", "false" or "null" depending on the nullable state.
        return isOn.toString()
    }

    fun isOn(): Boolean? {
        return isOn
    }

    override fun isRequiredfulfilled(): Boolean {
        return isOn != null
    }

    fun setOn(on: Boolean?) {
        isOn = on
    }
}
