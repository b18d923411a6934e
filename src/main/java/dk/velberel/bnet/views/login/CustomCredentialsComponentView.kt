/*
 * Wraps a username field, a password field and a forgot-password link in one inflated layout that
 * reports credentials as the user types. The constructor inflates, binds and styles the child
 * views, then attaches text watchers. Each edit is copied into one shared CredentialsModel, which
 * is then handed to the registered listener. setOnContainerGetListener must be called before any
 * text changes, because both watchers read the lateinit listener. The password's emptiness decides
 * whether the visibility toggle or the forgot link is shown.
 */
package dk.velberel.bnet.views.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.forgotpassword.ForgotPasswordDialog
import dk.velberel.bnet.utils.style.NBStyle

class CustomCredentialsComponentView @JvmOverloads constructor(
    context: Context?,
    attr: AttributeSet
) : LinearLayout(context, attr) {
    /**
     * A single instance is mutated and passed on every edit, so the listener receives the same
     * object each time.
     */
    private var containerModel = CredentialsModel()
    private lateinit var etPassword: TextInputEditText
    private lateinit var etUsername: TextInputEditText
    private lateinit var layoutTextInputPassword: TextInputLayout
    private lateinit var layoutTextInputUsername: TextInputLayout
    private lateinit var forgotPassword: TextView
    private lateinit var listener: OnGetContainerModelListener

    init {
        inflate(context, R.layout.custom_view_credentials_container, this)
        initViews()
        setupListeners()
    }

    private fun initViews() {
        etPassword = findViewById(R.id.edittext_login_password)
        // Runs before setupListeners, so this clear does not reach the listener.
        etPassword.text?.clear()
        etUsername = findViewById(R.id.edittext_clearable)
        layoutTextInputPassword = findViewById(R.id.textinputlayout_login_password)
        layoutTextInputUsername = findViewById(R.id.textinputlayout_clearablecontainer)
        forgotPassword = findViewById(R.id.textview_login_forgot_password)
        // Starts disabled to match the empty password; togglePasswordControl switches it once text
        // arrives.
        layoutTextInputPassword.isPasswordVisibilityToggleEnabled = false
        styleUI()
    }

    private fun setupListeners() {
        etPassword.afterTextChanged {
            // For example, typing "a" enables the toggle and hides the link, and deleting back to
            // "" shows the link again.
            togglePasswordControl(it)
            containerModel.password = it
            listener.onContainerModelGet(containerModel)
        }
        etUsername.afterTextChanged {
            containerModel.username = it
            listener.onContainerModelGet(containerModel)
        }
        forgotPassword.setOnClickListener {
            // Passes the username text as it is at click time, not at setup.
            ForgotPasswordDialog().showForgottenPasswordDialog(context, etUsername.text.toString())
        }
    }

    fun styleUI() {
        NBStyle.textView(forgotPassword, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.login_forgot_button)
        NBStyle.textView(etPassword, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
        NBStyle.textView(etUsername, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background)
        NBStyle.textView(layoutTextInputUsername)
        NBStyle.textView(layoutTextInputPassword)
    }

    /**
     * Shows the forgot-password link and hides the visibility toggle while the password is empty.
     */
    private fun togglePasswordControl(text: String) {
        if (text.isEmpty()) {
            layoutTextInputPassword.isPasswordVisibilityToggleEnabled = false
            forgotPassword.visibility = View.VISIBLE
        } else {
            layoutTextInputPassword.isPasswordVisibilityToggleEnabled = true
            forgotPassword.visibility = View.GONE
        }
    }
    
    /**
     * An extension function visible only through this class; it forwards just the post-change
     * text. A null Editable becomes the string "null" through Kotlin's nullable toString.
     */
    fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                afterTextChanged.invoke(editable.toString())
            }
        })
    }
    
    /**
     * Clears only the password; the clear fires the password watcher, so the listener gets an
     * empty password and the forgot link reappears.
     */
    fun clearTextValues(){
        etPassword.text?.clear()
        etPassword.clearFocus()
    }

    /**
     * Re-reads the hints and link text from resources so they follow the current configuration.
     */
    fun refreshText() {
        layoutTextInputUsername.hint = context.getString(R.string.USER_NAME)
        layoutTextInputPassword.hint = context.getString(R.string.PASSWORD)
        forgotPassword.text = context.getString(R.string.login_button_forgot)
    }

    fun setContainerOnClickListener(listener: View.OnClickListener){
        // Replaces the dialog-opening click handler set in setupListeners, since a view holds one
        // click listener.
        forgotPassword.setOnClickListener(listener)
    }

    fun setOnContainerGetListener(listener: OnGetContainerModelListener) {
        this.listener = listener

    }

    fun setUsername(username: String)  {
        // Goes through the username watcher, so the model and listener update as if typed.
        etUsername.setText(username)
    }
}
