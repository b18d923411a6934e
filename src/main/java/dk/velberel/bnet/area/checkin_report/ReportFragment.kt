/*
 * Shows a signature pad for a child report, uploads the drawn signature and then moves on to the
 * accepted screen. getRealView inflates the layout and calls initViews, which binds the views,
 * sets and styles the texts and registers the toolbar's right button. Tapping that button with a
 * drawn signature shows the progress indicator and passes the bitmap to requestSaveSignature. That
 * method sends it as PNG bytes, with the report and child ids, through VolleyFeedHandles. Both
 * network callbacks hide the progress indicator, and only success replaces this screen with
 * ReportAcceptedFragment.
 */
package dk.velberel.bnet.area.checkin_report

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.volley.NetworkResponse
import com.github.gcacace.signaturepad.views.SignaturePad

import dk.velberel.bnet.R
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.feed.models.ChildReportModel
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.style.NBStyle

import java.io.ByteArrayOutputStream

class ReportFragment : BaseFragment() {
    /**
     * Read and cast from the arguments bundle on every access, so requireArguments throws unless
     * the fragment was built through newInstance.
     */
    val childReportModel: ChildReportModel get() = requireArguments().getSerializable("childReportModel") as ChildReportModel

    /**
     * Assigned in getRealView before initViews runs, because initViews looks up every view through
     * it.
     */
    private lateinit var mMainView: View

    lateinit var mToolbar: MenuTopbar
    lateinit var mTxtExplanation: TextView
    lateinit var mTxtTitle: TextView
    lateinit var signPad: SignaturePad


    companion object {
        fun newInstance(childReportModel: ChildReportModel): ReportFragment {
            // Stores the model under the same key the childReportModel getter reads back.
            return ReportFragment().apply { arguments = Bundle().apply { putSerializable("childReportModel", childReportModel) } }
        }
    }

    private fun initViews() {
        mToolbar = mMainView.findViewById(R.id.fragment_child_report_topbar)
        mTxtExplanation = mMainView.findViewById(R.id.fragment_child_report_sign_explanation)
        mTxtTitle = mMainView.findViewById(R.id.fragment_child_report_sign_title)
        signPad = mMainView.findViewById(R.id.fragment_child_report_sign_pad)

        mTxtExplanation.text = getString(R.string.accept_child_report_digital_signature_explanation)
        mTxtTitle.text = getString(R.string.accept_child_report_new_digital_signature_explanation)

        val txtColor = NBStyle.Color.text_on_light_background

        NBStyle.textView(mTxtExplanation, NBStyle.Weight.regular, NBStyle.Size.text_block, txtColor)
        NBStyle.textView(mTxtTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, txtColor)

        mToolbar.registerRightButton(object : MenuTopbar.OnMenuRightClicked {
            override fun onMenuRightClick() {
                // With an empty pad the tap does nothing: no progress indicator and no request.
                if (!signPad.isEmpty) {
                    val bm = signPad.signatureBitmap
                    activityCallback.setProgressVisibility(true)
                    requestSaveSignature(bm)
                }
            }
        }, MenuTopbar.MenuButtonType.SIGNED_REPORT)

    }

    private fun requestSaveSignature(signature: Bitmap) {
        val volley = VolleyFeedHandles()

        val stream = ByteArrayOutputStream()
        // PNG is lossless, so Bitmap.compress ignores the quality value of 90 here.
        signature.compress(Bitmap.CompressFormat.PNG, 90, stream)
        val byteArray = stream.toByteArray()

        // The report and child ids are both taken from the same argument model that the accepted
        // screen later receives.
        volley.saveSignature(childReportModel.reportId, childReportModel.childId, byteArray, object : NetworkListener<NetworkResponse?> {
            override fun onError(error: String?, statusCode: Int, responseData: ByteArray?) {
                // On failure only the progress indicator is hidden, so the user stays on this
                // screen with the signature still drawn and can tap again.
                activityCallback.setProgressVisibility(false)
            }

            override fun acceptResponse(data: NetworkResponse?) {
                activityCallback.setProgressVisibility(false)
                activityCallback.replaceFragment(ReportAcceptedFragment.newInstance(childReportModel))
            }
        })
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The non-null assertion throws if the framework passes a null inflater.
        mMainView = inflater!!.inflate(R.layout.fragment_child_report, container, false)
        initViews()
        return mMainView
    }

    /**
     * Nothing is refreshed on resume, so the pad keeps whatever was drawn.
     */
    override fun normalResume() {

    }
}
