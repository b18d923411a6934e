/*
 * Model for a section subheader that carries only a title and an associated data object.
 * getAssociatedView builds a FormViewSubheader from this model. It holds no input, so its value is
 * empty and its required check always passes.
 */
package dk.velberel.bnet.area.genericform.views.models

import android.content.Context
import android.view.View

import dk.velberel.bnet.area.genericform.views.FormViewSubheader
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

class FormViewModelSubheader<T> : BaseViewContainerModel<T> {
    var title: String
    private val dataModel: T
    override fun getAssociatedDataModel(): T = dataModel
    var context: Context
    constructor( context: Context, title: String, associatedDataModel: T) : super() {
        this.dataModel = associatedDataModel
        this.context = context
        this.title = title
    }

    override fun getAssociatedView(): View {

        // A new view is built and set up from this model on every call.
        var v = FormViewSubheader(context, this)
        v.setupView(this)

        return v
    }

    override fun getInputValue(): String {
        return ""
    }

    /**
     * Nothing to fill in, so it never blocks the form.
     */
    override fun isRequiredfulfilled(): Boolean {
        return true
    }
}
