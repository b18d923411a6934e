/*
 * A form row that shows the model's title as a bold, large heading. setupView inflates the layout
 * into this view and then sets and styles the title from the constructor's model.
 */
package dk.velberel.bnet.area.genericform.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.views.base.FormElementView
import dk.velberel.bnet.area.genericform.views.models.FormViewModelSubheader
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.utils.style.NBStyle

class FormViewSubheader<T>(context: Context, override var model: FormViewModelSubheader<T>) : FormElementView(context) {

    private lateinit var txtTitle: TextView

    private fun initView() {
        val inflater = LayoutInflater.from(context)
        thisview = inflater.inflate(R.layout.form_view_subheader, this)
        txtTitle = thisview.findViewById(R.id.form_view_subheader_title)
    }

    private fun setupUI() {
        txtTitle.text = model.title
        NBStyle.textView(txtTitle, NBStyle.Weight.bold, NBStyle.Size.text_title_large, NBStyle.Color.text_on_light_background)
    }

    /**
     * The argument is ignored; setupUI must follow initView because txtTitle is lateinit and only
     * found there.
     */
    override fun setupView(model: BaseViewContainerModel<*>) {
        initView()
        setupUI()
    }
}
