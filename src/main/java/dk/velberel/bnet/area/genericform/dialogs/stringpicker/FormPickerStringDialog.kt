/*
 * Shows a picker whose rows mirror the Model's choices and keeps both in step on every tap. The
 * secondary constructor supplies the context, Model and listener. onCreateView inflates the layout
 * and styles the two buttons. onStart then sizes the window, wires the buttons and fills the list.
 * Each row tap edits the shared Choice objects, rebuilds every row model from them and hands the
 * adapter a fresh list before the listener's onChange runs.
 */
package dk.velberel.bnet.area.genericform.dialogs.stringpicker

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.velberel.bnet.R
import dk.velberel.bnet.utils.style.NBStyle

/**
 * Dialog that lists a Model's choices as rows and reports each toggle, Done and Cancel to the
 * listener. The Choice objects are changed in place, so the caller's Model reflects the selection.
 * A dialog the system recreates has no Model or listener and dismisses itself.
 */
class FormPickerStringDialog() : androidx.fragment.app.DialogFragment() {
    /**
     * Passed to the row adapter for building row views, while the layout manager uses the
     * fragment's own context.
     */
    lateinit var ctx: Context
    lateinit var model: Model
    lateinit var listener: OnStringPickerEvent

    /**
     * The only way to fill the lateinit fields; the no-argument constructor leaves them unset,
     * which onStart detects through listener.
     */
    constructor(ctx: Context, model: Model, listener: OnStringPickerEvent) : this() {
        this.ctx = ctx
        this.model = model
        this.listener = listener
    }

    private lateinit var adapterPickerDialogRow: FormStringPickerAdaptor
    private lateinit var btnCancel: TextView
    private lateinit var btnDone: TextView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var recyclePickerItems: RecyclerView

    private fun cancelClicked() {
        listener.OnCancel(model, this)
    }

    private fun doneClicked() {
        listener.OnDone(model, this)
    }

    /**
     * Row models hold a copy of each Choice's selected flag, so this list must be rebuilt after
     * any change to the choices. The Choice itself rides along as additionalObject so a click can
     * find it again. No choices give an empty list.
     */
    private fun makeDataForRecycleView(): List<FormPickerStringDialogRow.Model> {
        val models = ArrayList<FormPickerStringDialogRow.Model>()
        if (model.choices.size > 0) {
            for (choice in model.choices) {
                models.add(FormPickerStringDialogRow.Model(choice.title, choice.selected, choice.mediaId, choice.mediaSource, choice))
            }
        }
        return models
    }

    /**
     * In single-selection mode every choice is cleared before the toggle. Example: A selected, tap
     * B, so A and B become false and then B becomes true. Tapping the already selected A clears it
     * and toggles it back, so it stays selected. In multi-selection only the tapped choice flips.
     * Rows whose model carries no Choice are ignored.
     */
    private fun rowClicked(model: FormPickerStringDialogRow.Model?) {
        if (model is FormPickerStringDialogRow.Model && model.additionalObject is Choice) {
            if (this.model.isSingleSelection) {
                for (choice in this.model.choices) {
                    choice.selected = false
                }
            }
            val choice: Choice = model.additionalObject as Choice
            choice.selected = !choice.selected
            val list = makeDataForRecycleView()
            // The adapter gets its own copy of the list, so later rebuilds never alias an older
            // list.
            adapterPickerDialogRow.rowModels = ArrayList<FormPickerStringDialogRow.Model>(list)
            adapterPickerDialogRow.notifyDataSetChanged()
            listener.onChange(this.model, this)
        }
    }

    /**
     * Needs recyclePickerItems from onCreateView; each call creates a new adapter, replacing any
     * earlier one.
     */
    private fun setupRecycleView(rowModels: List<FormPickerStringDialogRow.Model>) {
        linearLayoutManager = LinearLayoutManager(getContext())
        recyclePickerItems.setLayoutManager(linearLayoutManager)
        adapterPickerDialogRow = FormStringPickerAdaptor(ctx, ArrayList<FormPickerStringDialogRow.Model>(rowModels), object : FormStringPickerAdaptor.OnFormStringPickerAdaptorClick {
            override fun OnClick(model: FormPickerStringDialogRow.Model) {
                rowClicked(model)
            }
        })
        recyclePickerItems.setAdapter(adapterPickerDialogRow)
    }

    /**
     * Keeps the order of model.choices and returns an empty list when nothing is selected.
     */
    fun getSelectedChoices(): ArrayList<Choice> {
        val selectedChoices = ArrayList<Choice>()
        for (choice in model.choices) {
            if (choice.selected) {
                selectedChoices.add(choice)
            }
        }
        return selectedChoices
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The window gets a transparent background, so no window background is drawn around the
        // inflated layout.
        if (getDialog() != null && getDialog()!!.getWindow() != null) getDialog()!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val view: View = inflater.inflate(R.layout.form_picker_string_dialog, container, false)
        recyclePickerItems = view.findViewById<RecyclerView>(R.id.form_string_picker_dialog_recycleview)
        btnCancel = view.findViewById<TextView>(R.id.txtCancel)
        btnDone = view.findViewById<TextView>(R.id.txtDone)
        NBStyle.textView(btnCancel, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.navigationbar_buttons)
        NBStyle.textView(btnDone, NBStyle.Weight.regular, NBStyle.Size.button_text_normal, NBStyle.Color.navigationbar_buttons)
        return view
    }

    override fun onStart() {
        super.onStart()
        // A dialog created without the secondary constructor has no listener, so it closes before
        // touching any unset field.
        if (!::listener.isInitialized) {
            dismiss()
            return
        }
        // The dialog takes 85% of the screen width and wraps its content in height
        val width: Int = (getResources().getDisplayMetrics().widthPixels * 0.85).toInt()
        val height: Int = getResources().getDisplayMetrics().heightPixels
        getDialog()!!.getWindow()?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        setupView()
    }

    /**
     * Runs on every onStart, so the button listeners and the adapter are set again each time the
     * dialog becomes visible.
     */
    fun setupView() {
        btnDone.setOnClickListener { View ->
            doneClicked()
        }
        btnCancel.setOnClickListener { View ->
            cancelClicked()
        }
        setupRecycleView(makeDataForRecycleView())
    }

    class Model(
            var isSingleSelection: kotlin.Boolean,
            var choices: List<Choice>,
            var additionalObject: Any
    )

    class Choice(
            var title: String,
            var selected: kotlin.Boolean,
            val mediaId: String?,
            val mediaSource: String?,
            var additionalObject: Any,
    )

    /**
     * None of the three handlers in this dialog dismisses it; each callback receives the dialog,
     * so the listener can close it itself.
     */
    interface OnStringPickerEvent {
        fun OnDone(model: Model, dialog: FormPickerStringDialog)
        fun OnCancel(model: Model, dialog: DialogFragment)
        fun onChange(model: Model, dialog: DialogFragment)
    }
}
