/*
 * Holds a form field's string-picker choices and a single- or multiple-selection flag, and passes
 * itself to a new FormViewMultiplePicker when the view is requested. The selected flag on each
 * choice is the only selection state. getSelectedChoices filters on that flag, and both the
 * submitted value (getInputValue) and the required check (isRequiredfulfilled) are built from its
 * result.
 */
package dk.velberel.bnet.area.genericform.views.models

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog
import dk.velberel.bnet.area.genericform.models.GenericFormPickerValue
import dk.velberel.bnet.area.genericform.models.metadata.FormViewPresentationStyle
import dk.velberel.bnet.area.genericform.views.FormViewMultiplePicker
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

/**
 * View model for the multiple picker view.
 */
class FormViewMultiplePickerModel<T>(
    private var associatedDataModel: T,
    var context: Context,
    private var choices: List<FormPickerStringDialog.Choice>?,
    private var isSingleSelection: Boolean,
    val fragmentManager: FragmentManager,
    var headerTitle: String,
    var style: FormViewPresentationStyle
) : BaseViewContainerModel<T>() {

    fun getChoices(): List<FormPickerStringDialog.Choice>? {
        return choices
    }

    override fun getAssociatedDataModel(): T {
        return associatedDataModel
    }

    /**
     * Each call builds a new view instance bound to this model, so repeated calls do not reuse a
     * view.
     */
    override fun getAssociatedView(): View {
        return FormViewMultiplePicker(context, this)
    }

    /**
     * Only selected choices whose additionalObject is a GenericFormPickerValue with a non-null
     * value contribute. For example, selected values "a" and "b" join to "a,b", in the order of
     * the choices list.
     */
    override fun getInputValue(): String {
        // Comma-separated values of the selected picker values
        getSelectedChoices()
            .takeIf { it.isNotEmpty() }
            ?.map { it.additionalObject }
            ?.filterIsInstance<GenericFormPickerValue>()
            ?.mapNotNull { it.value }
            ?.fold("") { result, value -> if (result.isNotEmpty()) "${result},${value}" else value }
            ?.let { if (it.isNotEmpty()) return@getInputValue it }

        // Reached when nothing is selected or the joined string is empty, so callers get "" rather
        // than null.
        return ""
    }

    /**
     * Returns a new list on each call, in the same order as choices. It is empty when choices is
     * null or when no choice is selected.
     */
    fun getSelectedChoices(): List<FormPickerStringDialog.Choice> {
        val selectedList = mutableListOf<FormPickerStringDialog.Choice>()
        choices?.forEach {
            if (it.selected) selectedList.add(it)
        }
        return selectedList
    }

    fun getSingleSelection(): Boolean {
        return isSingleSelection
    }

    /**
     * A required picker counts as filled once at least one choice is selected, whatever values
     * those choices carry.
     */
    override fun isRequiredfulfilled(): Boolean {
        return getSelectedChoices().isNotEmpty()
    }

    fun isSingleSelection(): Boolean {
        return isSingleSelection
    }

    fun setAssociatedDataModel(model: T) {
        associatedDataModel = model
    }

    fun setChoices(list: List<FormPickerStringDialog.Choice>) {
        this.choices = list
    }

    fun setSingleSelection(isSingle: Boolean) {
        isSingleSelection = isSingle
    }
}
