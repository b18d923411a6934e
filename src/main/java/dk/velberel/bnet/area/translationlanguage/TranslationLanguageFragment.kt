/*
 * Builds a settings form where the user picks a translation language, then stores that choice as a
 * preference. When the view is created, the saved code is read into languageCodePicked. defineForm
 * then renders an explanation text, a picker with one choice per AzureLanguage, and a toggle shown
 * only while a code is set. Input handlers change languageCodePicked and reload the form. The
 * accept button saves the current value and leaves the screen.
 */
package dk.velberel.bnet.area.translationlanguage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnFormViewInputChanged
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldShowTextBodyMeta
import dk.velberel.bnet.area.genericform.models.metadata.FormViewPresentationStyle
import dk.velberel.bnet.area.genericform.views.base.FormFragment
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextBodyModel
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel
import dk.velberel.bnet.area.genericform.views.models.FormViewToggleModel
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.PreferenceUtil
import dk.velberel.bnet.utils.translation.TranslationManager

class TranslationLanguageFragment : FormFragment() {

    private var languageCodePicked: String? = null

    companion object {

        fun newInstance(): TranslationLanguageFragment? {
            return TranslationLanguageFragment()
        }
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // If this read yields null, no picker choice is preselected and defineForm omits the
        // toggle.
        languageCodePicked = PreferenceUtil.getString(PreferenceUtil.PreferenceType.TRANSLANTION_LANGUAGE_CODE, context)
        return super.getRealView(inflater, container, savedInstanceState)
    }

    override fun defineForm(): List<BaseViewContainerModel<*>> {
        val formItems = mutableListOf<BaseViewContainerModel<*>>()

        val languageCount = TranslationManager.AzureLanguage.values().size
        val idService = activity?.getString(R.string.more_menu_settings_translation_language_explanation) ?: ""
        // String.format fills the resource's placeholder with the number of AzureLanguage values.
        // If there is no activity, the format string is empty, so the explanation is empty too.
        val explanationText = String.format(idService, languageCount)

        formItems.add(CustomGenericTextBodyModel<Any>(explanationText, FormFieldShowTextBodyMeta.FormFieldShowTextBodyType.Plain))

        val title = context.getString(R.string.more_menu_settings_translation_language_picker_title)

        val choices = mutableListOf<FormPickerStringDialog.Choice>()
        TranslationManager.AzureLanguage.values().forEach { language ->
            choices.add(FormPickerStringDialog.Choice(TranslationManager.getLokalisedString(language.lokaliseKey, context) ?: "", languageCodePicked == language.lanaugeCode, null, null, language))
        }

        formItems.add(FormViewMultiplePickerModel(title, context, choices, true, parentFragmentManager, title, FormViewPresentationStyle.multipleLines))

        // The toggle exists only while a code is set. Any change to it clears the code, so after
        // the reload the form has neither the toggle nor a preselected language.
        if(languageCodePicked != null)
            formItems.add(FormViewToggleModel(context.getString(R.string.more_menu_settings_translation_language_remember_selection), true, true, context))

        return formItems.toList()
    }


    //Save and go back on accept
    override fun defineMenu(menu: MenuTopbar) {
        menu.registerRightButton({
            saveLanguage()
        }, MenuTopbar.MenuButtonType.ACCEPT)
    }

    private fun saveLanguage() {
        // languageCodePicked may be null here, for example after the toggle was changed, and it is
        // saved as such.
        PreferenceUtil.saveString(languageCodePicked, PreferenceUtil.PreferenceType.TRANSLANTION_LANGUAGE_CODE, context)

        // Navigation goes through activityCallback when one is set. Otherwise the activity's back
        // stack is popped, and with no activity nothing happens.
        if(activityCallback != null)
            activityCallback.removeLastFragment()
        else
            activity?.supportFragmentManager?.popBackStack()
    }

    //Define on input
    override fun defineOnInput(model: BaseViewContainerModel<*>) {
        when (model) {
            is FormViewMultiplePickerModel<*> -> model.onInputChanged = object : OnFormViewInputChanged {
                override fun onUserInputChanged(containerModel: BaseViewContainerModel<*>?, changedInput: Any?, changeType: FormViewInputChangeType?) {
                    // Only the first selected choice counts, and first() throws if the selection
                    // is empty. The cast holds because defineForm gives every choice an
                    // AzureLanguage as its additional object.
                    val picking = (containerModel as FormViewMultiplePickerModel<*>).getSelectedChoices().first() as FormPickerStringDialog.Choice

                    // Once this is set, languageCodePicked is non-null, which is the condition
                    // defineForm uses to add the toggle.
                    languageCodePicked = (picking.additionalObject as TranslationManager.AzureLanguage).lanaugeCode

                    reloadForm()
                }
            }
            is FormViewToggleModel -> model.onInputChanged = object : OnFormViewInputChanged {
                override fun onUserInputChanged(containerModel: BaseViewContainerModel<*>?, changedInput: Any?, changeType: FormViewInputChangeType?) {
                    languageCodePicked = null
                    reloadForm()
                }
            }
        }
    }

    override fun onContainerModelGet(containerModel: BaseViewContainerModel<*>?) {}

}
