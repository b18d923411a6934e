/*
 * Base fragment that builds a form screen from models supplied by a subclass. getRealView inflates
 * fragment_form and locates the topbar and the container. It then calls, in a fixed order,
 * defineMenu, defineForm, defineOnInput for each model, and loadForm. loadForm turns the models
 * into views through GenericFormBuilderEngine and adds them to the container. reloadForm repeats
 * the last three steps on the existing layout, so it needs getRealView to have run first, because
 * formView is lateinit.
 */
package dk.velberel.bnet.area.genericform.views.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.GenericFormBuilderEngine
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.area.genericform.views.models.FormViewIconTitleSubtitleModel
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.sharedmenu.MenuTopbar

abstract class FormFragment : BaseFragment(), OnGetContainerModelListener {


    lateinit var menu: MenuTopbar;
    lateinit var formView: LinearLayout;
    private lateinit var thisView: View

    /**
     * Holds the list from the most recent defineForm call; it stays empty until the view is
     * created.
     */
    private var formModels: List<BaseViewContainerModel<*>> = emptyList()
    override fun normalResume() {

    }

    /**
     * Must run before defineMenu, which receives the menu found here.
     */
    private fun initViews() {
        menu = thisView.findViewById(R.id.form_topbar)
        formView = thisView.findViewById(R.id.form_container)
    }

    /* Subclasses define the topbar, the form models and the input handling - layout inflation and basic setup of views are shared here*/
    abstract fun defineMenu(menu: MenuTopbar)
    abstract fun defineForm(): List<BaseViewContainerModel<*>>
    abstract fun defineOnInput(model: BaseViewContainerModel<*>)

    private fun loadForm(formmodels: List<BaseViewContainerModel<*>>) {
        // Clearing first makes a reload replace the previous rows instead of appending to them.
        formView.removeAllViews()
        // The engine is given this fragment. Each returned item is cast to View, and anything else
        // fails with a ClassCastException.
        var viewlist = GenericFormBuilderEngine(context, this).getViewForModels(formmodels)

        for (view in viewlist) {
            formView.addView(view as View)
        }
    }
    private fun setupInputCallback(formmodels: List<BaseViewContainerModel<*>>) {
        for (x in formmodels) {
            defineOnInput(x)
        }
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A null inflater throws here. attachToRoot is false because the fragment returns the view
        // itself.
        var v = inflater!!.
                inflate(R.layout.fragment_form,container,false)
        thisView = v

        initViews()
        defineMenu(menu)
        formModels = defineForm()
        // Input handling is wired up before the views are built from the same model list.
        setupInputCallback(formModels)
        loadForm(formModels)
        return thisView;
    }

    fun reloadForm() { //Rebuilds the form models and reloads the form
        formModels = defineForm()
        setupInputCallback(formModels)
        loadForm(formModels)
    }
    /**
     * Reacts only to FormViewIconTitleSubtitleModel instances; null and every other model type are
     * ignored.
     */
    override fun onContainerModelGet(containerModel: BaseViewContainerModel<*>?) {
        if (containerModel is FormViewIconTitleSubtitleModel<*>) {
            System.out.print("check")
        }
    }
}
