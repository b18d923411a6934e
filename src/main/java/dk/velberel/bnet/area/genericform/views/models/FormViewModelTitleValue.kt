/*
 * Model for a read-only row that pairs a title with a value string. getAssociatedView builds a
 * FormViewTitleValue and sets it up from this model. The shown value is not submitted:
 * getInputValue returns an empty string, and the row always counts as fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models

import android.content.Context
import android.view.View

import dk.velberel.bnet.area.genericform.views.FormViewTitleValue
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

class FormViewModelTitleValue<T> : BaseViewContainerModel<T> {
    var title: String
    /**
     * Shown in the row only; it is not returned by getInputValue.
     */
    var value: String
    private val dataModel: T
    override fun getAssociatedDataModel(): T = dataModel
    var context: Context
    constructor( context: Context, title: String, value: String, associatedDataModel: T) : super() {
        this.dataModel = associatedDataModel
        this.context = context
        this.title = title
        this.value = value
    }

    override fun getAssociatedView(): View {

        // A new view is created and configured on every call.
        var v = FormViewTitleValue(context, this)
        v.setupView(this)

        return v
    }

    override fun getInputValue(): String {
        return ""
    }

    override fun isRequiredfulfilled(): Boolean {
        return true
    }
}
