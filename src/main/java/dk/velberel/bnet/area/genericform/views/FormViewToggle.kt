/*
 * Describes an on/off switch row with a title, and writes the user's changes back to a
 * FormViewToggleModel. setupView first inflates the layout and styles it. It then copies the
 * model's on state and title into the widgets, and only then attaches the change listener. On
 * every flip, the listener stores the new state in the held model. If that model has an
 * onInputChanged callback, it also reports the state to that callback. The listener reads
 * toggleModel at the moment of each change, so a model assigned later through the setter receives
 * later flips.
 */
package dk.velberel.bnet.area.genericform.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType
import dk.velberel.bnet.area.genericform.views.base.FormElementView
import dk.velberel.bnet.area.genericform.views.models.FormViewToggleModel
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.utils.style.NBStyle

class FormViewToggle<T> :FormElementView {

    constructor(context: Context, model: FormViewToggleModel<T>): super(context) {
        this.formModel = model

    }

    /**
     * Backing store shared by toggleModel and the overridden model property, so both always return
     * the same instance.
     */
    private var formModel: FormViewToggleModel<T>;
    var toggleModel: FormViewToggleModel<T>
        get() = formModel
        /**
         * Gives Java callers the setter name setModel instead of the default name derived from
         * toggleModel.
         */
        @JvmName("setModel")
        set(model) {
            formModel = model
        }

    /**
     * Both views are assigned only in initView, so reading them before setupView has run throws.
     */
    private lateinit var switch : Switch;
    private lateinit var txtTitle : TextView


    override fun setupView(model:BaseViewContainerModel<*>) {
        if (model is FormViewToggleModel<*>) {
            // Must run first because switch and txtTitle are lateinit and get their values here.
            initView()

            // isOn() can yield null, which shows as unchecked.
            switch.isChecked = model.isOn() ?: false
            txtTitle.text = model.title
            // The listener is attached after isChecked is set, so showing the initial state
            // neither writes back to the model nor fires the callback.
            setupSwitch()

        }

    }

    override val model: BaseViewContainerModel<*>
        get() = formModel

    private fun initView() {
        // Clears the previous layout so that calling setupView again replaces the content instead
        // of stacking a second copy.
        removeAllViews()
        thisview = LayoutInflater.from(context).inflate(R.layout.form_view_toggle,this)

        switch = thisview.findViewById(R.id.form_view_toggle_switch)
        txtTitle = thisview.findViewById(R.id.form_view_toggle_title)

        NBStyle.textView(txtTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)

        NBStyle.swi(
            switch, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background
        )
    }
    private fun setupSwitch() {

        val toggleListener = object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                // The model is updated in both branches. When a callback exists, it receives the
                // state as text, for example "true" after switching on, tagged as a USER change.
                if (toggleModel.onInputChanged != null) {
                    toggleModel.setOn(isChecked)
                    var userinput = FormViewInputChangeType.USER
                    toggleModel.onInputChanged!!.onUserInputChanged(toggleModel, isChecked.toString(), userinput)

                } else {
                    toggleModel.setOn(isChecked)
                }
            }

        }
        switch.setOnCheckedChangeListener ( toggleListener)
    }

}
