/*
 * Model for a display-only row that shows an icon, a title and an optional subtitle.
 * getAssociatedView builds a FormViewIconTitleSubtitle, passing this model both to its constructor
 * and to setupView. The row contributes an empty input value and always counts as fulfilled.
 */
package dk.velberel.bnet.area.genericform.views.models

import android.content.Context
import android.view.View

import dk.velberel.bnet.area.genericform.models.IconDefinition
import dk.velberel.bnet.area.genericform.views.FormViewIconTitleSubtitle
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

class FormViewIconTitleSubtitleModel<T> : BaseViewContainerModel<T> {

    var iconDefinition: IconDefinition
    var title: String
    /**
     * Nullable, so a row can be built without a subtitle.
     */
    var subTitle: String?
    private val dataModel: T
    override fun getAssociatedDataModel(): T = dataModel
    var context:  Context
    constructor(iconDefinition: IconDefinition, title: String, subTitle: String?, associatedDataModel: T, context: Context) : super() {
        this.title = title
        this.subTitle = subTitle
        this.dataModel = associatedDataModel
        this.iconDefinition = iconDefinition
        this.context = context
    }

    override fun getAssociatedView(): View {

        // Creates a fresh view on every call.
        var v = FormViewIconTitleSubtitle(context, this)
        v.setupView(this)

        return v
    }

    override fun getInputValue(): String {
        // Display-only, so it submits no value.
        return ""
    }

    /**
     * Never blocks form completion because there is nothing to fill in.
     */
    override fun isRequiredfulfilled(): Boolean {
        return true
    }
}
