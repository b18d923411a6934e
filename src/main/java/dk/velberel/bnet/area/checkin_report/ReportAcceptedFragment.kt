/*
 * Confirms that a report signature was sent and shows when. getRealView inflates the layout, and
 * initViews binds four text views and styles each one through NBStyle. It then fills them with
 * fixed strings and the current time. The close text acts as a button that removes this fragment
 * through the activity callback.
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

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * As in ReportAcceptFragment, the model is passed through newInstance and kept in the fragment
 * arguments.
 */
class ReportAcceptedFragment : BaseFragment() {
    /**
     * Same rule as in ReportAcceptFragment: this throws if the fragment was not built by
     * newInstance.
     */
    val childReportModel: ChildReportModel get() = requireArguments().getSerializable("childReportModel") as ChildReportModel
    //region Variable
    private lateinit var mMainView:View

    lateinit var mToolbar:MenuTopbar

    lateinit var mTxtHeader:TextView

    lateinit var mTxtExplanation:TextView

    lateinit var mTxtTimeOfApproval:TextView
    lateinit var mBtnClose:TextView


    //endregion

    companion object{
        fun newInstance(childReportModel: ChildReportModel):  ReportAcceptedFragment{
            // Stores the model under the key that childReportModel reads.
            val fragment = ReportAcceptedFragment().apply { arguments = Bundle().apply { putSerializable("childReportModel", childReportModel) } }
            return fragment
        }
    }

    //region Init Views

    private fun initViews() {
        // The toolbar id is the intro screen's topbar id, so the layout inflated below must
        // contain a view with that id.
        mToolbar=mMainView.findViewById(R.id.fragment_child_report_intro_topbar)
        mTxtHeader=mMainView.findViewById(R.id.fragment_child_report_accepted_complete_header)
        mTxtExplanation=mMainView.findViewById(R.id.fragment_child_report_accepted_explanation)
        mTxtTimeOfApproval=mMainView.findViewById(R.id.fragment_child_report_accepted_time_of_approval)
        mBtnClose=mMainView.findViewById(R.id.fragment_child_report_accept)

        // The header and time are title-sized, the explanation is normal text, and the close label
        // is styled as a bold link.
        NBStyle.textView(mTxtHeader,NBStyle.Weight.regular, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background)
        NBStyle.textView(mTxtExplanation,NBStyle.Weight.regular, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
        NBStyle.textView(mTxtTimeOfApproval,NBStyle.Weight.bold, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background)
        NBStyle.textView(mBtnClose,NBStyle.Weight.bold, NBStyle.Size.text_normal, NBStyle.Color.text_link)

        // The approval time is the device's current time when the view is built, not a value from
        // the model. A recreated view therefore shows a later time. SimpleDateFormat() with no
        // arguments uses the default pattern and locale.
        val currentCalender=Calendar.getInstance()
        val format = SimpleDateFormat()
        val time=format.format(currentCalender.time)
        mTxtHeader.text=getString(R.string.accept_child_incident_report_signature_sent_header)
        mTxtExplanation.text=getString(R.string.accept_child_incident_report_signature_sent_body_title)
        mTxtTimeOfApproval.text=time
        mBtnClose.text=getString(R.string.accept_child_incident_report_signature_sent_button_close_title)

        mBtnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closing pops this fragment through the activity callback instead of opening
                // another screen.
                activityCallback.removeLastFragment()
            }

        })


    }
    //endregion

    //region Base Methods
    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflater is force-unwrapped, so a null inflater throws before initViews runs.
        mMainView = inflater!!.inflate(R.layout.fragment_child_report_accepted, container, false)
        initViews()

        return mMainView
    }

    /**
     * Nothing is refreshed on resume. The time shown stays the one captured when the view was
     * created.
     */
    override fun normalResume() {
    }
    //endregion
}
