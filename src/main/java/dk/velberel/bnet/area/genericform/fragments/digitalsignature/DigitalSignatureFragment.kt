/*
 * Signature capture screen: getRealView inflates the layout, initViews looks up the pad, two text
 * fields and two buttons and styles them through NBStyle, and setupViews fills their texts from
 * string resources and wires the buttons. Clicks go through DigitalSignatureClickListener to the
 * companion's onSaveClick or onClearClick, which either pass the pad's bitmap to the stored
 * OnSignatureDone or wipe the pad.
 */
package dk.velberel.bnet.area.genericform.fragments.digitalsignature

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.github.gcacace.signaturepad.views.SignaturePad

import dk.velberel.bnet.R
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.utils.style.NBStyle
import signature.DigitalSignatureClickListener

/**
 * Screen that captures a signature and hands the drawn bitmap to the callback given at
 * construction. The callback is held only in this instance's field, so a fragment the system
 * recreates has none and removes itself.
 */
class DigitalSignatureFragment() : BaseFragment() {
    /**
     * Read by buttonActionAccept; getRealView checks isInitialized before building any view, since
     * reading it unset would throw UninitializedPropertyAccessException.
     */
    private lateinit var onSignatureDone: OnSignatureDone

    /**
     * Only this constructor sets the callback; the no-argument primary constructor leaves it
     * unset.
     */
    constructor(onSignatureDone: OnSignatureDone) : this() {
        this.onSignatureDone = onSignatureDone
    }
    
    /**
     * Set in getRealView before initViews runs, because initViews resolves every child view from
     * it.
     */
    private var mMainView: View? = null
    private var mSignaturePad: SignaturePad? = null
    private var mTxtDescription: EditText? = null
    private var mTxtTitle: EditText? = null
    private var mBtnAccept: Button? = null
    private var mBtClear: Button? = null

    companion object {
        @JvmStatic
        fun newInstance(onSignatureDone: OnSignatureDone): DigitalSignatureFragment {
            return DigitalSignatureFragment(onSignatureDone)
        }

        /**
         * Targets of signature.DigitalSignatureClickListener: the done and clear buttons.
         */
        @JvmStatic
        fun onSaveClick(fragment: DigitalSignatureFragment, view: View?) = fragment.buttonActionAccept()

        @JvmStatic
        fun onClearClick(fragment: DigitalSignatureFragment, view: View?) = fragment.buttonActionClear()
    }

    private fun buttonActionAccept() {
        // If the pad view was not found, the callback receives null instead of a bitmap.
        onSignatureDone.onSignatureAccepted(mSignaturePad?.signatureBitmap)
    }

    private fun buttonActionClear() {
        mSignaturePad?.clearView()
    }

    private fun initViews() {
        // Nothing is looked up or styled when no view has been inflated.
        mMainView?.run {
            mSignaturePad = findViewById<SignaturePad>(R.id.signature_pad)
            mTxtDescription = findViewById<EditText>(R.id.digital_signature_description)
            mTxtTitle = findViewById<EditText>(R.id.digital_signature_title)
            mBtnAccept = findViewById<Button>(R.id.buttonAccept)
            mBtClear = findViewById<Button>(R.id.digital_signature_button_clear)
            
            mBtClear?.run {
                NBStyle.button(this, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_link)
            }
            mBtnAccept?.run {
                NBStyle.button(this, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_link)
            }
            mTxtTitle?.run {
                NBStyle.textView(this, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
            }
            mTxtDescription?.run {
                NBStyle.textView(this, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
            }
        }
    }

    private fun setupViews() {
        mTxtTitle?.setText(getString(R.string.digital_signature_view_title))
        mTxtDescription?.setText(getString(R.string.digital_signature_view_description))
        mBtnAccept?.setText(getString(R.string.digital_signature_view_button_done))
        mBtClear?.setText(getString(R.string.digital_signature_view_button_clear))
        // The integer tells the two buttons apart: 1 for clear, 0 for accept.
        mBtClear?.setOnClickListener(DigitalSignatureClickListener(this, 1))
        mBtnAccept?.setOnClickListener(DigitalSignatureClickListener(this, 0))
    }

    override fun normalResume() { }

    override fun getRealView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Removal uses commitAllowingStateLoss so it does not throw when state was already saved;
        // returning null leaves the fragment without a view.
        if (!::onSignatureDone.isInitialized) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            return null
        }
        // Order matters: initViews needs mMainView, and setupViews needs the fields that initViews
        // fills.
        return inflater.inflate(R.layout.fragment_digital_signature, container, false).apply {
            mMainView = this
            initViews()
            setupViews()
        }
    }

    interface OnSignatureDone {
        /**
         * Receives null when the pad view is missing.
         */
        fun onSignatureAccepted(signature: Bitmap?)
    }
}
