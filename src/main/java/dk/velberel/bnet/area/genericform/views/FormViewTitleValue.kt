/*
 * A form row that shows the model's title and value in two text views, with the value in the less
 * important colour. setupView inflates the layout, then fills and styles both views from the
 * constructor's model.
 */
package dk.velberel.bnet.area.genericform.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.views.base.FormElementView
import dk.velberel.bnet.area.genericform.views.models.FormViewModelTitleValue
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.utils.style.NBStyle

class FormViewTitleValue<T>(context: Context, override var model: FormViewModelTitleValue<T>) : FormElementView(context) {

    private lateinit var txtTitle: TextView
    private lateinit var txtValue: TextView

    private fun initView() {
        val inflater = LayoutInflater.from(context)
        thisview = inflater.inflate(R.layout.form_view_titlevalue, this)
        txtTitle = thisview.findViewById(R.id.form_view_title_value_title)
        txtValue = thisview.findViewById(R.id.form_view_title_value_value)
    }

    private fun setupUI() {
        // Both texts come from the constructor's model, which can be replaced through the public
        // var before setupView runs.
        txtTitle.text = model.title
        txtValue.text = model.value

        NBStyle.textView(txtTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
        NBStyle.textView(txtValue, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_less_important)
    }

    /**
     * The argument is ignored; initView must run first because setupUI uses the lateinit text
     * views that initView assigns.
     */
    override fun setupView(model: BaseViewContainerModel<*>) {
        initView()
        setupUI()
    }
}
