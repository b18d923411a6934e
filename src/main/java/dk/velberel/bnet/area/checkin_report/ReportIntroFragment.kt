/*
 * Shows the introduction to a child report, with a localized description and a toolbar button that
 * moves on to ReportAcceptFragment. getRealView inflates the layout and then calls initViews,
 * which needs mMainView to be set first. initViews binds the views, registers the button, sets the
 * title and styles, and fills in the texts. The report model lives only in the fragment arguments,
 * so instances must come from newInstance.
 */
package dk.velberel.bnet.area.checkin_report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import dk.velberel.bnet.R
import dk.velberel.bnet.area.feed.models.ChildReportModel
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.style.NBStyle
import dk.velberel.bnet.utils.translation.TranslationManager

class ReportIntroFragment : BaseFragment() {
    /**
     * Cast from the arguments on each access, so requireArguments throws if newInstance was not
     * used.
     */
    val childReportModel: ChildReportModel get() = requireArguments().getSerializable("childReportModel") as ChildReportModel

    private lateinit var mMainView: View

    lateinit var mToolbar: MenuTopbar
    lateinit var mTxtExplanation: TextView
    lateinit var mTxtSubExplanation: TextView


    companion object {
        fun newInstance(childReportModel: ChildReportModel): ReportIntroFragment {
            // Stores the model under the key that the childReportModel getter reads.
            return ReportIntroFragment().apply { arguments = Bundle().apply { putSerializable("childReportModel", childReportModel) } }
        }
    }

    private fun initViews() {
        mToolbar = mMainView.findViewById(R.id.fragment_child_report_intro_topbar)
        mTxtExplanation = mMainView.findViewById(R.id.fragment_child_report_explanation)
        mTxtSubExplanation = mMainView.findViewById(R.id.fragment_child_report_subexplanation)

        mToolbar.registerRightButton(object : MenuTopbar.OnMenuRightClicked {
            override fun onMenuRightClick() {
                // The progress indicator is switched on just before the fragment is replaced, and
                // nothing in this fragment switches it off again.
                activityCallback.setProgressVisibility(true)
                activityCallback.replaceFragment(ReportAcceptFragment.newInstance(childReportModel))
            }
        }, MenuTopbar.MenuButtonType.READ_REPORT)

        mToolbar.setTitle(context.getString(R.string.accept_child_report_intro_header))

        val txtColor = NBStyle.Color.text_on_light_background

        NBStyle.textView(mTxtExplanation, NBStyle.Weight.light, NBStyle.Size.text_block, txtColor)
        NBStyle.textView(mTxtSubExplanation, NBStyle.Weight.regular, NBStyle.Size.text_title_medium, txtColor)

        // The description is not a fixed resource string. It is looked up through
        // TranslationManager using the key carried by the report model.
        mTxtExplanation.text = TranslationManager.getLokalisedString(childReportModel.lokaliseKeyReportDescription, context)
        mTxtSubExplanation.text = context.getString(R.string.accept_child_report_intro_sub_explanation)
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The non-null assertion throws on a null inflater. initViews must run after this
        // assignment.
        mMainView = inflater!!.inflate(R.layout.fragment_child_report_intro, container, false)
        initViews()
        return mMainView
    }

    override fun normalResume() {

    }
}
