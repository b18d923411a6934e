/*
 * A tappable form row showing a header text, a hint text and an arrow, filled either from a
 * CustomFormSelectableTextHintModel or from a plain string. Every constructor and setupView first
 * runs initViews, which inflates a layout chosen by the model's style and looks up the three child
 * views. Only after that can setButtonText and setButtonHint fill them. Taps go either to a
 * supplied View.OnClickListener or, for a model that is not read-only, to the model's listener
 * through onContainerModelGet. An empty hint shows the model's placeholder text as the TextView
 * hint.
 */
package dk.velberel.bnet.area.genericform.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.metadata.FormViewPresentationStyle
import dk.velberel.bnet.area.genericform.views.base.FormElementView
import dk.velberel.bnet.area.genericform.views.models.CustomFormSelectableTextHintModel
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.utils.style.NBStyle

class CustomFormSelectableTextHintView : FormElementView {
    /**
     * Returns containerModel, which only the model constructors and setupView assign; after the
     * String or context-only constructors it is unset, and reading this lateinit field then
     * throws.
     */
    override val model: BaseViewContainerModel<*>
        get() = containerModel

    /**
     * Nullable because it is assigned only inside initViews, after inflation, and is replaced on
     * every re-inflation.
     */
    private var mTvButtonText: TextView? = null
    private var mTvButtonHint: TextView? = null
    private lateinit var mIvHintArrow: ImageView
    private lateinit var containerModel: CustomFormSelectableTextHintModel<*>

    /**
     * The supplied listener is attached whether or not the model is read-only.
     */
    constructor(context: Context, containerModel: CustomFormSelectableTextHintModel<*>, listener: View.OnClickListener?) : super(context) {
        this.containerModel = containerModel
        initViews()
        val buttonText = containerModel.buttonText
        setButtonText(buttonText)
        setButtonHint(containerModel.buttonHint)
        this.setOnClickListener(listener)
    }

    /**
     * Without an external listener, taps are forwarded to the model's own listener, but only for
     * editable models.
     */
    constructor(context: Context, containerModel: CustomFormSelectableTextHintModel<*>) : super(context) {
        this.containerModel = containerModel
        initViews()
        val buttonText = containerModel.buttonText
        setButtonText(buttonText)
        setButtonHint(containerModel.buttonHint)
        if (!containerModel.isReadOnly) {
            this.setOnClickListener { onContainerModelClicked(containerModel, it) }
        }
    }

    private fun onContainerModelClicked(model: CustomFormSelectableTextHintModel<*>, view: View) {
        model.listener.onContainerModelGet(model)
    }

    /**
     * Used by setupView; it reads the model from the view so the click reports whichever model was
     * set last.
     */
    private fun onSetupViewClicked(view: CustomFormSelectableTextHintView, clicked: View) {
        val listener = view.containerModel.listener
        listener.onContainerModelGet(view.containerModel)
    }

    /**
     * Builds the row from text alone, with no model, so initViews falls back to the multi-line
     * layout.
     */
    constructor(context: Context, buttonText: String, listener: View.OnClickListener?) : super(context) {
        initViews()
        setButtonText(buttonText)
        setOnClickListener(listener)
    }

    constructor(context: Context) : super(context) {
        initViews()
    }

    /**
     * The model's style, when a model is set, chooses between the multi-line and single-line
     * layout; without one the multi-line layout is used. Both layouts must define the same three
     * ids looked up below.
     */
    private fun initViews() {
        // Clears the previous layout so that calling setupView again does not stack a second
        // inflated layout inside this container.
        removeAllViews()
        // The isInitialized check lets the model-less constructors run; for them the style
        // defaults to multipleLines.
        when (if (::containerModel.isInitialized) containerModel.style else FormViewPresentationStyle.multipleLines) {
            FormViewPresentationStyle.multipleLines -> View.inflate(context, R.layout
                    .form_selector_view, this)
            FormViewPresentationStyle.singleLine -> View.inflate(context, R.layout
                    .form_selector_view_singleline, this)
        }
        mTvButtonText = findViewById(R.id.textview_header_form_selector_view)
        mTvButtonHint = findViewById(R.id.textview_hint_form_selector_view)
        mIvHintArrow = findViewById(R.id.imageview_arrow_form_selector_view)
        setupUI()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    private fun setButtonText(buttonText: String) {
        mTvButtonText!!.setText(buttonText)
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both cases show placeholderText as a greyed
     * hint and leave the text empty; for example "abc" becomes the text itself.
     */
    fun setButtonHint(buttonHint: String?) {
        if (TextUtils.isEmpty(buttonHint)) {
            mTvButtonHint?.hint = containerModel.placeholderText
        } else {
            mTvButtonHint!!.text = buttonHint
        }
    }

    /**
     * Public and null-tolerant, so it can be called before inflation without effect; the header
     * gets the normal text colour and the hint gets the less important colour.
     */
    fun setupUI() {
        mTvButtonText?.let {
            NBStyle.textView(it, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background)
        }
        mTvButtonHint?.let {
            NBStyle.textView(it, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_less_important)
        }
    }

    /**
     * Other model types are ignored and the view stays unchanged. Each call replaces the layout
     * with a fresh one in the model's style.
     */
    override fun setupView(model: BaseViewContainerModel<*>) {
        if (model is CustomFormSelectableTextHintModel<*>) {
            this.containerModel = model
            initViews()
            val buttonText = containerModel.buttonText
            setButtonText(buttonText)
            setButtonHint(containerModel.buttonHint)

            // The listener is set on this container itself, so it survives the re-inflation done
            // by initViews above.
            if (!containerModel.isReadOnly) {
                this.setOnClickListener { onSetupViewClicked(this, it) }
            }
        }
    }
}
