/*
 * Builds and shows Android alert dialogs for API error codes, permission advice, missing form
 * fields, unsupported files, missing feature access, a background-location disclaimer and a
 * tappable list of choices. Every function lives in the companion object and is marked @JvmStatic,
 * so Java code calls them on the class itself. Each show function reads its text from string
 * resources or TranslationManager, configures a builder and shows the dialog at once, so the
 * Context must be able to host a dialog. The permission dialogs pass button clicks to
 * AlertDialogClickListener, which calls back into the handlers here.
 */
package dk.velberel.bnet.utils.Alert

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView

import alerts.AlertDialogClickListener

import dk.velberel.bnet.Interfaces.OnBackgroundLocationProminentDisclaimerUserAction
import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.GenericModal
import dk.velberel.bnet.utils.style.NBStyle
import dk.velberel.bnet.utils.translation.TranslationManager

/*
Small utility class for showing generic alerts.
 */
class AlertManager {

    /*
    Some alert calls needs a custom object to send back in the generic custom callback
    */
    interface OnAlertSelectedChoice {
        /**
         * The argument is typed Any?, so the receiver must cast it. From showGenericModalPicker it
         * is always a GenericModal.ModalAnswer.
         */
        fun onChoice(any: Any?)
    }

    /**
     * Each code is the number shown to the user. The HTTP overload of showErrorCode puts the HTTP
     * status right after it as digits, so SURVEY_SUBMIT_FAILED with 404 displays 510404.
     */
    enum class ErrorCode(val code: Int) {
        NO_FORM_RETURNED_ON_UPDATE(505),
        NO_FORM_RETURN_WITH_RESPONSE_REFRESH_CODE(506),
        UNKNOWN_FORM_ERROR(507),
        SURVEY_SUBMIT_FAILED(510),
        MEDICAL_RESULT_LIST_FAILED(515),
        MEDICAL_RESULT_TYPES_FAILED(520)
    }

    companion object {

        /**
         * Positive button of the permission advice alerts (through alerts.AlertDialogClickListener,
         * type 0).
         */
        @JvmStatic
        fun onPositiveClick(context: Context, dialogInterface: DialogInterface, which: Int) {
            //
            // Open app settings. In the settings do allow granting of permissions.
            //
            val intent = Intent()
            // This action opens the system's per-app details screen. The intent needs the package
            // URI set below to know which app to show.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package URI points the settings screen at this app, where the user can
            // grant the media and files permission or background location that was refused.
            val uri: Uri = Uri.fromParts("package", context.getPackageName(), null)
            intent.setData(uri)
            // The context is the one handed to AlertDialogClickListener, which is the context that
            // built the permission dialog.
            context.startActivity(intent)
        }

        /** Any other type of alerts.AlertDialogClickListener: the alert just closes. */
        @JvmStatic
        fun onNegativeClick(context: Context, dialogInterface: DialogInterface, which: Int) {
            // The which argument is ignored, so any button routed here behaves the same.
            dialogInterface.dismiss()
        }

        // The button handlers that MultiDialogClickListener (cases 4 to 12) and
        // TargetedDialogClickListener (default case) forward to.

        @JvmStatic
        fun dismissErrorCodeDialog(dialogInterface: DialogInterface, which: Int) {}

        /**
         * The handlers with empty bodies do nothing extra. A standard AlertDialog button already
         * closes its dialog after the click.
         */
        @JvmStatic
        fun dismissNoSupportForFileDialog(dialogInterface: DialogInterface, which: Int) {}

        @JvmStatic
        fun dismissCheckinReportDialog(dialogInterface: DialogInterface, which: Int) {}

        /**
         * This handler closes the dialog explicitly. Closing a dialog that is no longer showing
         * has no further effect.
         */
        @JvmStatic
        fun dismissBackgroundLocationDialog(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.dismiss()
        }

        @JvmStatic
        fun dismissErrorWithCode(dialogInterface: DialogInterface, which: Int) {}

        @JvmStatic
        fun dismissCompleteFieldsDialog(dialogInterface: DialogInterface, which: Int) {}

        @JvmStatic
        fun dismissMediaPermissionDialog(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.dismiss()
        }

        @JvmStatic
        fun dismissNoAccessDialog(dialogInterface: DialogInterface, which: Int) {}

        @JvmStatic
        fun dismissErrorWithHttpCode(dialogInterface: DialogInterface, which: Int) {}

        /**
         * This does the same as the accept button in showProminentDisclaimerForBackgroundLocation.
         * The dialog and button index are not used.
         */
        @JvmStatic
        fun acceptBackgroundLocationDisclaimer(onUserAction: OnBackgroundLocationProminentDisclaimerUserAction, dialogInterface: DialogInterface, which: Int) {
            onUserAction.disclaimerAccepted()
        }

        @JvmStatic
        fun showErrorCode(context: Context, code: String) {
            // The code string goes into the resource's placeholder unchanged.
            val message = context.getString(R.string.fail_with_errorcode).format(code)

            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.Fejl_i_API));
            builder.setMessage(message);
            // The empty lambda means the button only closes the dialog.
            builder.setNeutralButton(context.getString(R.string.generic_button_text_ok)) { _, _ -> }

            val dialog: Dialog = builder.create()
            dialog.show()
        }

        @JvmStatic
        fun showErrorCode(context: Context, codeType: ErrorCode, httpCode: Int) {
            // The two numbers are joined with no separator. UNKNOWN_FORM_ERROR with HTTP 500
            // becomes 507500, which is hard to tell apart from other pairs once the digits are
            // joined.
            val message = context.getString(R.string.fail_with_errorcode).format("${codeType.code}$httpCode")

            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.Fejl_i_API));
            builder.setMessage(message);
            builder.setNeutralButton(context.getString(R.string.generic_button_text_ok)) { _, _ -> }

            val dialog: Dialog = builder.create()
            dialog.show()
        }

        @JvmStatic
        fun showErrorCode(context: Context?, codeType: ErrorCode) {
            // With a null context nothing is shown and no error is raised, so callers can pass a
            // context that may already be gone.
            if (context != null) {
                // Here the Int code fills the placeholder, for example 520 for
                // MEDICAL_RESULT_TYPES_FAILED.
                val message = context.getString(R.string.fail_with_errorcode).format(codeType.code)
                val builder = AlertDialog.Builder(context)
                builder.setTitle(context.getString(R.string.Fejl_i_API));
                builder.setMessage(message);
                builder.setNeutralButton(context.getString(R.string.generic_button_text_ok)) { _, _ -> }

                val dialog: Dialog = builder.create()
                dialog.show()
            }
        }

        @JvmStatic
        fun showCheckinRepportContactEmployees(titleKey: String, descriotionKey: String, context: Context) {
            // Unlike the other dialogs, the title and message come from translation keys rather
            // than resource IDs. Only the button text comes from resources.
            val titleLocalised = TranslationManager.getLokalisedString(titleKey, context)
            val messageLocalised = TranslationManager.getLokalisedString(descriotionKey, context)

            val builder = AlertDialog.Builder(context)
            builder.setTitle(titleLocalised);
            builder.setMessage(messageLocalised);
            builder.setNeutralButton(context.getString(R.string.checkin_failed_report_on_child_alert_ok)) { _, _ -> }

            val dialog: Dialog = builder.create()
            dialog.show()
        }

        @JvmStatic
        fun showPermissionAdviceMediaAndFiles(context: Context) {
            val title      = context.getString(R.string.image_picker_permission_files_and_media_not_allowed_title);
            val message    = context.getString(R.string.image_picker_permission_files_and_media_not_allowed_message);
            val okText     = context.getString(R.string.permission_disabled_alert_confirm);
            val cancelText = context.getString(R.string.permission_disabled_alert_cancel);

            // This uses the AppCompat builder instead of the framework one, and show() creates and
            // displays the dialog in one call. The positive button uses listener type 0, which
            // leads to onPositiveClick and the app settings screen.
            androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, AlertDialogClickListener(context, 0))
                .setNegativeButton(cancelText) { dialogInterface: DialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .show()

        }

        @JvmStatic
        fun showGenericFormPleaseCompleteAllRequiredFields(context: Context) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.generic_form_submit_alert_missing_required_fields_title));
            builder.setMessage(context.getString(R.string.generic_form_submit_alert_missing_required_fields_message));
            builder.setNeutralButton(context.getString(R.string.generic_form_submit_alert_missing_required_fields_action_ok)) { _, _ -> }

            val dialog: Dialog = builder.create()
            dialog.show()
        }

        @JvmStatic
        fun showGenericModalPicker(
                ctx: Context,
                modal: GenericModal,
                onAlertSelectedChoice: OnAlertSelectedChoice) {

            // If the modal has no message, the title is left empty rather than the call failing.
            val titleRaw = modal.message?.getText(ctx) ?: ""

            // These two lists are filled in the same order, so the index that setItems reports
            // picks the matching answer object. A null answers list gives a dialog with no rows.
            val choicesDescription = ArrayList<String>()
            val choicesObject = ArrayList<GenericModal.ModalAnswer>()
            for (answer in modal.answers ?: mutableListOf()) {
                // An answer with no title still adds an empty row. Skipping it would shift every
                // later index away from its answer.
                val answerDescription = answer.title?.getText(ctx) ?: ""
                choicesDescription.add(answerDescription)
                choicesObject.add(answer)
            }

            val builder = AlertDialog.Builder(ctx);
            // Tapping outside the dialog or pressing back closes it without calling onChoice, so
            // the caller may never hear back.
            builder.setCancelable(true);

            // A TextView replaces the plain title so that NBStyle's weight, size and colour can be
            // applied. The padding values are in pixels.
            val title = TextView(ctx);
            title.setText(titleRaw);
            title.setPadding(20, 10, 20, 10);
            title.setTypeface(NBStyle.Weight.bold.typeface());
            title.setTextSize(NBStyle.Size.text_title_medium.value())
            title.setTextColor(NBStyle.Color.text_on_light_background.intValue());
            builder.setCustomTitle(title);
            builder.setItems(choicesDescription.toTypedArray()) { dialog: DialogInterface?, which ->
                val answer = choicesObject[which]

                // The dialog closes before the callback runs, so the callback starts with the
                // picker already gone.
                dialog?.dismiss()

                onAlertSelectedChoice.onChoice(answer)
            }

            builder.create().show();
        }

        @JvmStatic
        fun showNoSupportForFile(context: Context) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.portfolio_pdf_no_support_alert_title));
            builder.setMessage(context.getString(R.string.portfolio_pdf_no_support_alert_message));

            // The single neutral button only closes the dialog.
            builder.setNeutralButton(context.getString(R.string.portfolio_pdf_no_support_alert_button)) { _, _ -> }

            val dialog: Dialog = builder.create()
            dialog.show()
        }

        @JvmStatic
        fun showPermissionAdviceBackgroundLocation(context: Context) {
            val title      = context.getString(R.string.permission_disabled_alert_title);
            val message    = context.getString(R.string.android_region_monitoring_background_permission_missing);
            val okText     = context.getString(R.string.permission_disabled_alert_confirm);
            val cancelText = context.getString(R.string.permission_disabled_alert_cancel);

            // This builds the same dialog as the media-and-files advice, with a different title
            // and message. Confirming also opens the app settings screen through listener type 0.
            androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, AlertDialogClickListener(context, 0))
                .setNegativeButton(cancelText) { dialogInterface: DialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .show()

        }

        @JvmStatic
        fun showProminentDisclaimerForBackgroundLocation(context: Context, onUserAction: OnBackgroundLocationProminentDisclaimerUserAction) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.android_background_location_prominent_disclaimer_title));
            builder.setMessage(context.getString(R.string.android_background_location_prominent_disclaimer_message));

            // The neutral button is the only button, and it is the only path to
            // disclaimerAccepted.
            builder.setNeutralButton(
                context.getString(R.string.android_background_location_prominent_disclaimer_btn_accept)
            ) { _, _ ->
                onUserAction.disclaimerAccepted()
            }

            // The builder keeps its default cancelable setting, so pressing back closes the
            // disclaimer without calling onUserAction.
            val dialog: Dialog = builder.create()
            dialog.show()
        }

        @JvmStatic
        fun showNoAccessToThisFeature(context: Context) {
            // This shows a plain notice whose only button closes it.
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.child_permissions_view_alert_no_access_title));
            builder.setMessage(context.getString(R.string.child_permissions_view_alert_no_access_message));
            builder.setNeutralButton(context.getString(R.string.generic_button_text_ok)) { _, _ -> }

            val dialog: Dialog = builder.create()
            dialog.show()
        }
    }
}
