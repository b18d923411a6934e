package dk.velberel.bnet.area.genericform.views.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

/**
 * Base of the form row views. A row inflates its layout into itself, keeps the inflated root in
 * thisview, and is (re)bound to a field model through setupView.
 */
abstract class FormElementView : RelativeLayout {

    /**
     * The subclass sets this when it inflates; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var thisview: View

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The field model this row currently shows.
     */
    abstract val model: BaseViewContainerModel<*>

    /**
     * Also called when a row is rebound to another field, so it must overwrite everything set from
     * the previous model.
     */
    abstract fun setupView(model: BaseViewContainerModel<*>)
}
