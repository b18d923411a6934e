/*
 * Holds mutable username and password strings, empty by default; as a form container it reports an
 * empty input value and a null data model, and it always counts as fulfilled.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers

import android.view.View
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

class CredentialsModel(var username: String = "",
                       var password: String = ""): BaseViewContainerModel<Any>() {

    override fun getInputValue(): String = ""
    override fun getAssociatedView(): View = TODO("Not yet implemented")
    override fun getAssociatedDataModel(): Any? = null

    override fun isRequiredfulfilled(): Boolean {
        return true
    }
}
