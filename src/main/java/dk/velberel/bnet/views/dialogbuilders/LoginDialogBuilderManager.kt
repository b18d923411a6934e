/*
 * Builds and shows the login flow's dialogs and turns their button presses and list clicks into
 * calls on an ILoginDialogCallback. A Context and a callback must be set first, because both are
 * lateinit and every build method reads them. Some buttons call back directly from inline
 * listeners, others go through listener objects that carry this manager and reach its private
 * handlers via the companion's static methods. Text typed into the credentials dialog arrives
 * through onContainerModelGet and waits in one shared CredentialsModel until the user accepts it.
 */
package dk.velberel.bnet.views.dialogbuilders

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import dk.velberel.bnet.R
import dk.velberel.bnet.activities.MultiDialogClickListener
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.models.login.ActivationType
import dk.velberel.bnet.utils.ViewUtils
import dk.velberel.bnet.views.dialogs.CustomCredentialsDialogBuilder
import dk.velberel.bnet.views.dialogs.CustomInputDialogBuilder
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog
import dk.velberel.bnet.views.dialogs.DialogItemModel
import login.LoginCustomInputClickListener
import login.LoginDialogClickListener

/**
 * Serves as the OnGetContainerModelListener handed to CustomCredentialsDialogBuilder, so
 * credential input flows back into this instance rather than being read from the dialog.
 */
class LoginDialogBuilderManager : OnGetContainerModelListener {

    /**
     * Must be set via setContext before any build method runs, or the first getString call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Must be set via setDialogInterfaceCallback before any button or list click fires, since
     * every handler forwards to it.
     */
    private lateinit var loginDialogCallback: ILoginDialogCallback
    /**
     * One instance for the manager's lifetime: onContainerModelGet overwrites its fields in place,
     * so the object passed to createUserCredentials holds the most recent input.
     */
    private var credentialsModel = CredentialsModel()
    /**
     * Assigned only by buildUserChoiceDialog, and replaced on each call; the credentials dialog
     * checks isInitialized before dismissing it.
     */
    private lateinit var userChoiceDialog: CustomMultipleChoiceDialog

    fun setContext(context: Context) {
        this.context = context
    }

    fun setDialogInterfaceCallback(loginDialogCallback: ILoginDialogCallback) {
        this.loginDialogCallback = loginDialogCallback
    }

    /**
     * Builds the two-factor "challenge" dialog shown after the user has entered the login
     * credentials.
     */
    fun buildChallengeDialog(avtivationType: ActivationType.TwoFactorType?): CustomInputDialogBuilder {
        val title = context.getString(R.string.login_twofactor_smsvalidation_alert_title)
        var message = context.getString(R.string.login_twofactor_smsvalidation_alert_content)
        val inputHint = context.getString(R.string.login_twofactor_activation_title)
        val positiveButtonText = context.getString(R.string.login_twofactor_button_approve)
        val negativeButtonText = context.getString(R.string.login_twofactor_button_cancel)
        val neutralButtonText = context.getString(R.string.login_activation_button_resend_by_email)

        // Only the Email type swaps in the email body text; null or any other type keeps the SMS
        // message.
        if (avtivationType == ActivationType.TwoFactorType.Email) {
            message = context.getString(R.string.login_twofactor_email_activation_text_body)
        }

        val challengeDialog =
                CustomInputDialogBuilder(
                        context,
                        R.style.StackedAlertDialogStyle,
                        title,
                        message,
                        inputHint
                )
        // Restricts the answer field to numeric input, which matches a numeric one-time code.
        challengeDialog.inputType = InputType.TYPE_CLASS_NUMBER

        challengeDialog.setPositiveButton(positiveButtonText, LoginCustomInputClickListener(this, challengeDialog, 0))
        challengeDialog.setNeutralButton(neutralButtonText, MultiDialogClickListener(13))
        challengeDialog.setNegativeButton(negativeButtonText, MultiDialogClickListener(14))

        val dialog = challengeDialog.create()
        dialog.show()
        // These tweaks run after show() because getButton only returns views once the dialog is
        // shown; if the parent cast or a button lookup fails, the exception is swallowed and the
        // dialog stays as built, with the neutral button still on its MultiDialogClickListener.
        try {
            val positiveBtnView = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val parent = positiveBtnView.parent as LinearLayout
            // Switching the button bar to vertical stacks the three buttons instead of squeezing
            // them onto one row.
            parent.orientation = LinearLayout.VERTICAL

            val neutralBtnView = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            // Replacing the listener on the shown button skips AlertDialog's automatic dismiss, so
            // requesting the email code keeps the dialog open for the answer to be typed.
            neutralBtnView.setOnClickListener {
                loginDialogCallback.sendEmailChallengeRequest()
            }
        } catch (npe: Exception) {
        }

        // Returns the builder, not the shown dialog, so the caller can still read the builder's
        // input value later.
        return challengeDialog
    }

    fun buildNemIdFingerprintInfoDialog() {
        val title = context.getString(R.string.login_activate_biometric_help_text_title)
        val message = context.getString(R.string.login_activate_biometric_help_text_message)
        val infoText =
                context.getString(R.string.login_activate_biometric_help_text_message_fingerprint_login_format_text)
        // The same explanatory text fills every placeholder; String.format ignores unused
        // arguments, so a message with two placeholders still works, but one with more than five
        // would throw.
        val messageWithLinksText = String.format(
                message,
                infoText,
                infoText,
                infoText,
                infoText,
                infoText
        )
        val messageText = TextView(context)
        messageText.text = messageWithLinksText
        messageText.gravity = Gravity.CENTER_HORIZONTAL
        val dialog = AlertDialog.Builder(context).create()
        // Neither back nor an outside touch closes it, leaving OK as the only way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setTitle(title)
        dialog.setMessage(messageWithLinksText)
        dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                context.getString(R.string.generic_button_text_ok),
                LoginDialogClickListener(this, 0)
        )
        dialog.show()
    }

    /**
     * Builds a dialog where the user can input the given credentials for the NemID login.
     *
     * @param title    the dialog's title
     * @param username the username populated in the dialog as a default value
     */
    fun buildInputCredentialsDialog(title: String, username: String = "") {
        val positiveButtonText = context.getString(R.string.login_edit_user__accept_button_title)
        val negativeButtonText = context.getString(R.string.login_nemid_choice_sheet_cancel_title)
        val hint = context.getString(R.string.updateUserText)
        // Passing this as the listener lets onContainerModelGet copy the entered username and
        // password into credentialsModel.
        val builder = CustomCredentialsDialogBuilder(context, title, hint, this)
        // A null listener here, with the real one attached in the show listener, stops AlertDialog
        // from dismissing on every press, so invalid input leaves the dialog open.
        builder.setPositiveButton(positiveButtonText, null)
        builder.setNegativeButton(negativeButtonText, MultiDialogClickListener(16))
        builder.setUsernameValue(username)

        val dialog = builder.create()
        dialog.setOnShowListener {
            (it as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // When isInputValid is false nothing happens and the dialog stays up for
                // correction.
                if (builder.isInputValid) {
                    // Tell view which credentials we want to save
                    loginDialogCallback.createUserCredentials(credentialsModel)
                    // Close the user choice dialog too, if it has been shown
                    if (this::userChoiceDialog.isInitialized) {
                        userChoiceDialog.dismiss()
                    }
                    dialog.dismiss()
                }
            }
        }
        dialog.show()
    }

    /**
     * Builds a dialog asking for confirmation to remove the fingerprint login.
     */
    fun buildConfirmRemoveFingerprintLoginDialog() {
        val title = context.getString(R.string.login_biometrics_fingerprint_dialog_remove_title)
        val message = context.getString(R.string.login_biometrics_fingerprint_dialog_remove_content)
        val positiveButtonText = context.getString(R.string.login_biometrics_fingerprint_dialog_remove_confirm)
        val negativeButtonText = context.getString(R.string.login_biometrics_fingerprint_dialog_remove_cancel)

        val dialog = AlertDialog.Builder(context).create()
        dialog.setTitle(title)
        dialog.setMessage(message)

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                positiveButtonText,
                LoginDialogClickListener(this, 1)
        )
        dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                negativeButtonText,
                LoginDialogClickListener(this, 2)
        )
        dialog.show()
    }

    /**
     * Builds a dialog about activating the fingerprint login.
     */
    fun buildFingerprintActivateDialog() {
        val title = context.getString(R.string.login_biometrics_fingerprint_dialog_activate_title)
        val message = context.getString(R.string.login_biometrics_fingerprint_dialog_activate_content)

        val dialog = AlertDialog.Builder(context).create()
        dialog.setTitle(title)
        dialog.setMessage(message)
        dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                context.getString(R.string.generic_button_text_ok),
                MultiDialogClickListener(15)
        )
        dialog.show()
    }

    /**
     * Builds the dialog with a list of options for the user.
     */
    fun buildUserChoiceDialog(username: String, password: String) {
        // A new chooser is created on each call, replacing any earlier one held in
        // userChoiceDialog.
        userChoiceDialog = CustomMultipleChoiceDialog(context)

        val mainModel = DialogItemModel()
        mainModel.colorResource = context.resources.getColor(R.color.azure_blue)
        val directUse =
                context.getString(R.string.Gå_direkte_til) + " " + context.getString(R.string.app_name)
        // Identifiers are set to the display text and matched by string in the click listener, so
        // the two labels must differ; if they were equal, the edit branch would win because it is
        // tested first.
        mainModel.identifier = directUse
        mainModel.name = directUse

        val editModel = DialogItemModel()
        editModel.colorResource = context.resources.getColor(R.color.azure_blue)
        val directEdit = context.getString(R.string.Rediger_eksisterende_bruger)
        editModel.identifier = directEdit
        editModel.name = directEdit

        val items = ArrayList<DialogItemModel>()
        items.add(mainModel)
        items.add(editModel)

        val dialogTitle = context.getString(R.string.login_nemid_action_selector_title)
        userChoiceDialog.init(items, dialogTitle)
        userChoiceDialog.setListViewListener { parent, view, position, id ->
            val clickedItem = parent.getItemAtPosition(position) as DialogItemModel

            // Opens the credentials dialog over the chooser without closing it; the chooser is
            // closed later, when the credentials are accepted.
            if (clickedItem.identifier == directEdit) {
                val updateTitle = context.getString(R.string.Opdater_bruger)
                buildInputCredentialsDialog(updateTitle, username)
            } else if (clickedItem.identifier == directUse) {
                // Dismissed before switching activity so the chooser does not outlive its screen.
                userChoiceDialog.dismiss()
                loginDialogCallback.switchToMainActivity(username)
            }
        }
        userChoiceDialog.show()
    }

    /**
     * Builds the dialog that can send the user to the phone's security settings.
     */
    fun buildSecuritySettingsDialog() {
        val title =
                context.getString(R.string.login_biometrics_error_user_lockout_permanent_prompt_title)
        val message = context.getString(R.string.login_biometrics_error_user_lockout_permanent_prompt_content)
        val positiveButtonText =
                context.getString(R.string.login_biometrics_error_user_lockout_permanent_prompt_confirm)
        val negativeButtonText = context.getString(R.string.login_biometrics_error_user_lockout_permanent_prompt_cancel)

        val dialog = AlertDialog.Builder(context).create()
        dialog.setTitle(title)
        dialog.setMessage(message)

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                positiveButtonText,
                LoginDialogClickListener(this, 3)
        )

        dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                negativeButtonText,
                MultiDialogClickListener(18)
        )
        dialog.show()
    }

    /**
     * Builds a dialog for requesting a password reset.
     */
    fun buildForgotPasswordDialog(inputText: String?) {
        val title = context.getString(R.string.RecoverPasswordHeader)
        val message = context.getString(R.string.RecoverPasswordContent)
        val hint = context.getString(R.string.login_reset_password_alert_text_hint)
        val positiveButtonText = context.getString(R.string.login_reset_password_alert_button_ok)
        val negativeButtonText = context.getString(R.string.login_reset_password_button_cancel)
        val passwordResetDialog = CustomInputDialogBuilder(context, title, message, hint)
        passwordResetDialog.inputText = inputText
        passwordResetDialog.setPositiveButton(positiveButtonText, LoginCustomInputClickListener(this, passwordResetDialog, 1))
        passwordResetDialog.setNegativeButton(negativeButtonText, MultiDialogClickListener(17))
        passwordResetDialog.show()
    }

    /**
     * Asks the user whether the login data should be saved for the fingerprint login.
     */
    fun buildSaveFingerPrintDataToLoginDialog(username: String) {
        // Ask the user whether we should save the credentials
        val message = context.getString(R.string.alert_dialog_save_fingerprint_login_data)
        // Inserts the username into the localized prompt's placeholder.
        val alertMessage = String.format(message, username)
        ViewUtils.showQuestionDialog(
                context,
                alertMessage,
                object : ViewUtils.QuestionResponse {
                    // Both answers go to the same callback, differing only in the flag, so the
                    // caller decides what to save.
                    override fun negative() {
                        loginDialogCallback.hasUserAllowedFingerprint(false)
                    }

                    override fun positive() {
                        loginDialogCallback.hasUserAllowedFingerprint(true)
                    }
                })
    }

    /**
     * Copies fields instead of replacing the reference, keeping credentialsModel the same object;
     * null and other model types are ignored.
     */
    override fun onContainerModelGet(containerModel: BaseViewContainerModel<*>?) {
        if (containerModel is CredentialsModel) {
            credentialsModel.password = containerModel.password
            credentialsModel.username = containerModel.username
        }
    }

    private fun onSecuritySettingsClick(dialog: DialogInterface, id: Int) {
        // Starts the settings screen first, then closes this dialog.
        loginDialogCallback.startSecuritySettingsIntent()
        dialog.dismiss()
    }

    private fun onPasswordResetClick(inputBuilder: CustomInputDialogBuilder, dialog: DialogInterface, id: Int) {
        // Sends whatever the reset dialog's input field holds when the button is pressed.
        loginDialogCallback.getPasswordReset(inputBuilder.inputValue)
    }

    private fun onRemoveFingerprintClick(dialog: DialogInterface, id: Int) {
        loginDialogCallback.removeFingerprintLogin()
    }

    private fun onChallengeAnswerClick(
            customInputBuilder: CustomInputDialogBuilder,
            dialog: DialogInterface,
            id: Int
    ) {

        // Forwards the typed challenge code, then closes the dialog explicitly.
        loginDialogCallback.sendChallengeAnswer(customInputBuilder.inputValue)
        dialog.dismiss()
    }

    private fun onNemIdCredentialsClick(dialog: DialogInterface, id: Int) {
        loginDialogCallback.handleNemIdUserCredentials()
    }

    private fun onShowFingerprintPromptClick(dialog: DialogInterface, id: Int) {
        loginDialogCallback.showFingerprintPrompt()
    }

    /**
     * Entry points of the dialog dispatchers: LoginDialogClickListener and
     * LoginCustomInputClickListener pass this manager, MultiDialogClickListener only the dialog.
     */
    companion object {
        @JvmStatic
        fun onLoginClick(manager: LoginDialogBuilderManager, dialog: DialogInterface, id: Int) {
            // Despite the name, this forwards to handleNemIdUserCredentials.
            manager.onNemIdCredentialsClick(dialog, id)
        }

        @JvmStatic
        fun onCancelClick(manager: LoginDialogBuilderManager, dialog: DialogInterface, id: Int) {
            // Routes to removeFingerprintLogin, the confirm action of the remove-fingerprint
            // dialog.
            manager.onRemoveFingerprintClick(dialog, id)
        }

        @JvmStatic
        fun onRetryClick(manager: LoginDialogBuilderManager, dialog: DialogInterface, id: Int) {
            // Routes to showFingerprintPrompt.
            manager.onShowFingerprintPromptClick(dialog, id)
        }

        @JvmStatic
        fun onDismissClick(manager: LoginDialogBuilderManager, dialog: DialogInterface, id: Int) {
            // Routes to startSecuritySettingsIntent and then dismisses, the confirm action of the
            // security settings dialog.
            manager.onSecuritySettingsClick(dialog, id)
        }

        @JvmStatic
        fun onInputConfirmClick(manager: LoginDialogBuilderManager, inputBuilder: CustomInputDialogBuilder,
                                dialog: DialogInterface, id: Int) {
            // Routes the input builder's value to sendChallengeAnswer.
            manager.onChallengeAnswerClick(inputBuilder, dialog, id)
        }

        @JvmStatic
        fun onInputCancelClick(manager: LoginDialogBuilderManager, inputBuilder: CustomInputDialogBuilder,
                               dialog: DialogInterface, id: Int) {
            // Routes the input builder's value to getPasswordReset.
            manager.onPasswordResetClick(inputBuilder, dialog, id)
        }

        /**
         * Does nothing itself; closing, if any, is left to the dialog's default button behaviour.
         */
        @JvmStatic
        fun onChallengeNoOpClick(dialog: DialogInterface, id: Int) {
            // No-op
        }

        @JvmStatic
        fun onSecuritySettingsDismissClick(dialog: DialogInterface, id: Int) {
            // The static dismiss handlers need no manager and only close the dialog that raised
            // the click.
            dialog.dismiss()
        }

        @JvmStatic
        fun onChallengeDismissClick(dialog: DialogInterface, id: Int) {
            dialog.dismiss()
        }

        @JvmStatic
        fun onFingerprintActivateDismissClick(dialog: DialogInterface, id: Int) {
            dialog.dismiss()
        }

        @JvmStatic
        fun onInputCredentialsCancelClick(dialog: DialogInterface, id: Int) {
            // No-op
        }

        @JvmStatic
        fun onForgotPasswordCancelClick(dialog: DialogInterface, id: Int) {
            // NOOP
        }
    }
}
