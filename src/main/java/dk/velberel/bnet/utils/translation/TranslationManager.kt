/*
 * Translates a list of strings into a chosen language through a network request per string, and
 * resolves display text from app string resources with a Lokalise fallback. The shared instance
 * comes from a SingletonHolder built on the private constructor, while the companion's lookup
 * helpers work without one. handleTranslation empties the cache, then does one of three things:
 * shows a language screen on the first run, queues the strings under a saved language code, or
 * asks for a code through a picker dialog. translateNextInQueue sends queued items one at a time,
 * caches each usable result, and calls onFinished once the queue is empty. After that callback,
 * callers read results through getTranslation.
 */
package dk.velberel.bnet.utils.translation

import android.content.Context
import android.text.TextUtils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import co.lokalise.android.sdk.LokaliseResources

import dk.velberel.bnet.R
import dk.velberel.bnet.activities.BNetActivity
import dk.velberel.bnet.api.NetworkListener
import dk.velberel.bnet.api.VolleyFeedHandles
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog
import dk.velberel.bnet.area.genericform.models.GenericFormPickerValue
import dk.velberel.bnet.area.translationlanguage.TranslationLanguageFragment
import dk.velberel.bnet.models.singleton.SingletonHolder
import dk.velberel.bnet.models.translation.TranslationRequest
import dk.velberel.bnet.models.translation.TranslationResponse
import dk.velberel.bnet.utils.PreferenceUtil

class TranslationManager private constructor(private val ctx:Context){
    companion object : SingletonHolder<TranslationManager, Context>(::TranslationManager){
        /**
         * Picks the first usable label in this order: the localised text for translationKey, then
         * value, then the raw key. For example, key "k" with no resource and value "Yes" gives
         * "Yes". With no key and no value the result is "no translation". With no key and an empty
         * value, the empty value is returned.
         */
        fun getDisplayNameForDropdownItem(item: GenericFormPickerValue, context: Context): String? {
            var lokalisedString = item.translationKey?.let {
                getLokalisedString(it, context)
            }
            // The branch depends on whether a key exists, not on whether lookup succeeded, so a
            // present key never reaches the "no translation" text.
            if (item.translationKey!=null){
                // TextUtils.isEmpty is true for null as well as "", so a failed lookup also falls
                // back here.
                if (TextUtils.isEmpty(lokalisedString)){
                    lokalisedString = if (!TextUtils.isEmpty(item.value)){
                                        item.value
                                            }else{
                                        item.translationKey
                                        }
                }

            }else if (item.value!=null){

                    lokalisedString =  item.value
            }else{
                lokalisedString = "no translation"
            }

            return lokalisedString
        }

        /**
         * Looks in the app's own string resources first and asks Lokalise only when that lookup
         * yields nothing. A null key is looked up in the resources as "", but Lokalise still
         * receives the original key.
         */
        fun getLokalisedString(key: String?, context: Context): String? {
            val stringByName = getStringResourceByName(key ?: "", context)

            // getStringResourceByName returns "" rather than null for an unknown name, so the
            // emptiness test is what sends misses on to Lokalise.
            if(stringByName==null||stringByName.isEmpty()){
                val lokaliseResources = LokaliseResources(context);
                return lokaliseResources.getString(key)
            }else
                return stringByName
        }
        /**
         * Resolves a resource name such as "azure_language_danish_da" to its string value, or ""
         * when no such string resource exists.
         */
        fun getStringResourceByName(aString: String, context: Context): String? {
            val packageName = context.getPackageName()
            val resId: Int = context.getResources()
                .getIdentifier(aString, "string", packageName)
            // getIdentifier returns 0 when no resource of that name and type exists. Returning
            // early avoids passing 0 to getString, which would throw.
            if(resId ==0){
                return ""
            }
            return context.getString(resId)
        }

        /**
         * Overload for a known resource id that goes straight to Lokalise, without the by-name
         * lookup.
         */
        fun getLokalisedString(key: Int, context: Context): String? {
            return LokaliseResources(context).getString(key);
        }
    }
    /**
     * Each entry pairs the language code sent in the translation request with the resource name
     * used for its label in the picker.
     */
    enum class AzureLanguage(val lanaugeCode:String, val lokaliseKey:String){
        azure_language_afrikaans_af("af","azure_language_afrikaans_af"),
        azure_language_albanian_sq("sq","azure_language_albanian_sq"),
        azure_language_amharic_am("am","azure_language_amharic_am"),
        azure_language_arabic_ar("ar","azure_language_arabic_ar"),
        azure_language_armenian_hy("hy","azure_language_armenian_hy"),
        azure_language_assamese_as("as","azure_language_assamese_as"),
        azure_language_azerbaijani_az("az","azure_language_azerbaijani_az"),
        azure_language_bangla_bn("bn","azure_language_bangla_bn"),
        azure_language_bashkir_ba("ba","azure_language_bashkir_ba"),
        azure_language_bosnian_latin_bs("bs","azure_language_bosnian_latin_bs"),
        azure_language_bulgarian_bg("bg","azure_language_bulgarian_bg"),
        azure_language_cantonese_traditional_yue("yue","azure_language_cantonese_traditional_yue"),
        azure_language_catalan_ca("ca","azure_language_catalan_ca"),
        azure_language_chinese_literary_lzh("lzh","azure_language_chinese_literary_lzh"),
        azure_language_chinese_simplified_zh_hans("zh-Hans","azure_language_chinese_simplified_zh_hans"),
        azure_language_chinese_traditional_zh_hant("zh-Hant","azure_language_chinese_traditional_zh_hant"),
        azure_language_croatian_hr("hr","azure_language_croatian_hr"),
        azure_language_czech_cs("cs","azure_language_czech_cs"),
        azure_language_danish_da("da","azure_language_danish_da"),
        azure_language_dari_prs("prs","azure_language_dari_prs"),
        azure_language_divehi_dv("dv","azure_language_divehi_dv"),
        azure_language_dutch_nl("nl","azure_language_dutch_nl"),
        azure_language_english_en("en","azure_language_english_en"),
        azure_language_estonian_et("et","azure_language_estonian_et"),
        azure_language_fijian_fj("fj","azure_language_fijian_fj"),
        azure_language_filipino_fil("fil","azure_language_filipino_fil"),
        azure_language_finnish_fi("fi","azure_language_finnish_fi"),
        azure_language_french_fr("fr","azure_language_french_fr"),
        azure_language_french_canada_fr_ca("fr-ca","azure_language_french_canada_fr_ca"),
        azure_language_georgian_ka("ka","azure_language_georgian_ka"),
        azure_language_german_de("de","azure_language_german_de"),
        azure_language_greek_el("el","azure_language_greek_el"),
        azure_language_gujarati_gu("gu","azure_language_gujarati_gu"),
        azure_language_haitian_creole_ht("ht","azure_language_haitian_creole_ht"),
        azure_language_hebrew_he("he","azure_language_hebrew_he"),
        azure_language_hindi_hi("hi","azure_language_hindi_hi"),
        azure_language_hmong_daw_mww("mww","azure_language_hmong_daw_mww"),
        azure_language_hungarian_hu("hu","azure_language_hungarian_hu"),
        azure_language_icelandic_is("is","azure_language_icelandic_is"),
        azure_language_indonesian_id("id","azure_language_indonesian_id"),
        azure_language_inuktitut_iu("iu","azure_language_inuktitut_iu"),
        azure_language_irish_ga("ga","azure_language_irish_ga"),
        azure_language_italian_it("it","azure_language_italian_it"),
        azure_language_japanese_ja("ja","azure_language_japanese_ja"),
        azure_language_kannada_kn("kn","azure_language_kannada_kn"),
        azure_language_kazakh_kk("kk","azure_language_kazakh_kk"),
        azure_language_khmer_km("km","azure_language_khmer_km"),
        azure_language_klingon_tlh_latn("tlh-Latn","azure_language_klingon_tlh_latn"),
        azure_language_klingon_plqad_tlh_piqd("tlh-Piqd","azure_language_klingon_plqad_tlh_piqd"),
        azure_language_korean_ko("ko","azure_language_korean_ko"),
        azure_language_kurdish_central_ku("ku","azure_language_kurdish_central_ku"),
        azure_language_kurdish_northern_kmr("kmr","azure_language_kurdish_northern_kmr"),
        azure_language_kyrgyz_ky("ky","azure_language_kyrgyz_ky"),
        azure_language_lao_lo("lo","azure_language_lao_lo"),
        azure_language_latvian_lv("lv","azure_language_latvian_lv"),
        azure_language_lithuanian_lt("lt","azure_language_lithuanian_lt"),
        azure_language_macedonian_mk("mk","azure_language_macedonian_mk"),
        azure_language_malagasy_mg("mg","azure_language_malagasy_mg"),
        azure_language_malay_ms("ms","azure_language_malay_ms"),
        azure_language_malayalam_ml("ml","azure_language_malayalam_ml"),
        azure_language_maltese_mt("mt","azure_language_maltese_mt"),
        azure_language_maori_mi("mi","azure_language_maori_mi"),
        azure_language_marathi_mr("mr","azure_language_marathi_mr"),
        azure_language_mongolian_cyrillic_mn_cyrl("mn-Cyrl","azure_language_mongolian_cyrillic_mn_cyrl"),
        azure_language_mongolian_traditional_mn_mong("mn-Mong","azure_language_mongolian_traditional_mn_mong"),
        azure_language_myanmar_my("my","azure_language_myanmar_my"),
        azure_language_nepali_ne("ne","azure_language_nepali_ne"),
        azure_language_norwegian_nb("nb","azure_language_norwegian_nb"),
        azure_language_odia_or("or","azure_language_odia_or"),
        azure_language_pashto_ps("ps","azure_language_pashto_ps"),
        azure_language_persian_fa("fa","azure_language_persian_fa"),
        azure_language_polish_pl("pl","azure_language_polish_pl"),
        azure_language_portuguese_brazil_pt("pt","azure_language_portuguese_brazil_pt"),
        azure_language_portuguese_portugal_pt_pt("pt-pt","azure_language_portuguese_portugal_pt_pt"),
        azure_language_punjabi_pa("pa","azure_language_punjabi_pa"),
        azure_language_queretaro_otomi_otq("otq","azure_language_queretaro_otomi_otq"),
        azure_language_romanian_ro("ro","azure_language_romanian_ro"),
        azure_language_russian_ru("ru","azure_language_russian_ru"),
        azure_language_samoan_sm("sm","azure_language_samoan_sm"),
        azure_language_serbian_cyrillic_sr_cyrl("sr-Cyrl","azure_language_serbian_cyrillic_sr_cyrl"),
        azure_language_serbian_latin_sr_latn("sr-Latn","azure_language_serbian_latin_sr_latn"),
        azure_language_slovak_sk("sk","azure_language_slovak_sk"),
        azure_language_slovenian_sl("sl",""),
        azure_language_spanish_es("es","azure_language_spanish_es"),
        azure_language_swahili_sw("sw","azure_language_swahili_sw"),
        azure_language_swedish_sv("sv","azure_language_swedish_sv"),
        azure_language_tahitian_ty("ty","azure_language_tahitian_ty"),
        azure_language_tamil_ta("ta","azure_language_tamil_ta"),
        azure_language_tatar_tt("tt","azure_language_tatar_tt"),
        azure_language_telugu_te("te","azure_language_telugu_te"),
        azure_language_thai_th("th","azure_language_thai_th"),
        azure_language_tibetan_bo("bo","azure_language_tibetan_bo"),
        azure_language_tigrinya_ti("ti","azure_language_tigrinya_ti"),
        azure_language_tongan_to("to","azure_language_tongan_to"),
        azure_language_turkish_tr("tr","azure_language_turkish_tr"),
        azure_language_turkmen_tk("tk","azure_language_turkmen_tk"),
        azure_language_ukrainian_uk("uk","azure_language_ukrainian_uk"),
        azure_language_urdu_ur("ur","azure_language_urdu_ur"),
        azure_language_uyghur_ug("ug","azure_language_uyghur_ug"),
        azure_language_uzbek_latin_uz("uz","azure_language_uzbek_latin_uz"),
        azure_language_vietnamese_vi("vi","azure_language_vietnamese_vi"),
        azure_language_welsh_cy("cy","azure_language_welsh_cy"),
        azure_language_yucatec_maya_yua("yua","azure_language_yucatec_maya_yua");

        /**
         * Looks the label up in app resources only, with no Lokalise fallback, and returns "" when
         * the key has no resource.
         */
        fun getTranslation(ctx:Context):String? {
            return getStringResourceByName(lokaliseKey, ctx)
        }

    }
    /**
     * key holds the source text to translate and also serves as the lookup key in the cache.
     * translated stays null for items that are still queued.
     */
    class Translation(val key:String, val languageCode: String, val translated:String?){
        var isBeeingPresented:Boolean = false
    }
    /**
     * Holds only the successful results of the current run. handleTranslation clears it, so
     * results from an earlier call are gone once a new one starts.
     */
    val translationCache:MutableList<Translation> = mutableListOf()
    /**
     * Pending requests, consumed from the front by translateNextInQueue. handleTranslation does
     * not clear it, so items still queued from an earlier call are sent before newly added ones.
     */
    val translationQueue:MutableList<Translation> = mutableListOf()

    /**
     * Linear scan that returns the first cached entry with the same source text. It returns null
     * for failed items and for items not yet translated.
     */
    fun getTranslation(key: String):Translation?{
        translationCache.forEach {
            if (it.key == key) return it
        }
        return null
    }
     /**
      * On the first run this only shows the language screen and never calls onFinished, so the
      * caller's callback is not invoked for that call.
      */
     fun handleTranslation(translate: List<String>, onFinished: OnTranslationFinished) {
        translationCache.clear()
        var hasAutoTranslatedPreviously = PreferenceUtil.getBool(PreferenceUtil.PreferenceType.HAS_AUTO_TRANSLATED_PREVIOUSLY, ctx)
        // A missing preference (null) counts the same as false, so a fresh install takes the
        // first-run path.
        if( hasAutoTranslatedPreviously == null||hasAutoTranslatedPreviously == false){
            try {
                    // user is "asked" to vet language
                PreferenceUtil.saveBool(true,
                        PreferenceUtil.PreferenceType.HAS_AUTO_TRANSLATED_PREVIOUSLY,
                        ctx)
                val generateInstance = TranslationLanguageFragment.newInstance() as Fragment
                // A BNetActivity switches fragments its own way. Any other context must be a
                // FragmentActivity with a fragmentHolder container, otherwise the cast throws.
                if(ctx is BNetActivity) {
                    ctx.switchFragment(generateInstance)
                }else{
                    val ft = (ctx as FragmentActivity).supportFragmentManager.beginTransaction()
                    ft.add(R.id.fragmentHolder, generateInstance)
                    ft.addToBackStack("translationLanauge")
                    ft.commit()
                }
            }catch (e:ClassCastException) {
                // A context that is neither activity type only gets printed here. No screen
                // appears and the flag stays true.
                print(e);
            }
        }else{
            // A saved language code skips the picker. Every string is queued with that code and
            // the queue is drained at once.
            var string =  PreferenceUtil.getString(PreferenceUtil.PreferenceType.TRANSLANTION_LANGUAGE_CODE, ctx)
            if (string!=null) {
                translate.forEach {
                    val translation = Translation(it, string, null)
                    translationQueue.add(translation)
                }
                beginTranslation(onFinished)
            }else{
                // With no saved code, queuing waits until the user picks a language. Cancelling
                // the picker means onFinished is never called.
                val pickerFinished = object : OnPickerFinished {
                    override fun OnFinished(languageCode: String) {
                        translate.forEach {
                            translationQueue.add(Translation(it, languageCode, null))
                        }
                        beginTranslation(onFinished)
                    }
                }
                presentChoicePicker(pickerFinished)
            }
        }
     }

    /**
     * Builds one choice per language, labelled through the resource-then-Lokalise lookup, with the
     * enum entry carried in additionalObject so OnDone can read its code back.
     */
    private fun presentChoicePicker(onPticker:OnPickerFinished){
        val choices: List<FormPickerStringDialog.Choice> =
            TranslationManager.AzureLanguage.values().map {
            FormPickerStringDialog.Choice(
                getLokalisedString(it.lokaliseKey, ctx) ?: "",
                false,
                null,
                null,
                it
            )
        }
            val model =  FormPickerStringDialog.Model(
                true,
                choices,
                ""
            )
            val pickerdialog =
                FormPickerStringDialog(
                    ctx,
                    model,
                    object : FormPickerStringDialog.OnStringPickerEvent {
                        override fun OnCancel(
                            model: FormPickerStringDialog.Model,
                            dialog: DialogFragment
                        ) {
                            dialog.dismiss()
                        }

                        override fun onChange(
                            model: FormPickerStringDialog.Model,
                            dialog: DialogFragment
                        ) {

                        }

                        override fun OnDone(
                            model: FormPickerStringDialog.Model,
                            dialog: FormPickerStringDialog
                        ) {
                            // Every selected choice dismisses the dialog and reports its code.
                            // When nothing is selected, nothing happens and the dialog stays open.
                            model.choices.forEach {
                                if (it.selected) {
                                    // The cast holds because every choice was built with an
                                    // AzureLanguage as its additionalObject.
                                    val language = it.additionalObject as AzureLanguage
                                    dialog.dismiss()
                                    onPticker.OnFinished(language.lanaugeCode)
                                }
                            }

                        }


                    })
            // Needs ctx to be a FragmentActivity. This cast is not guarded, so any other context
            // throws here.
            pickerdialog.show(
                (ctx as FragmentActivity).supportFragmentManager,
                "form_view_multiple_picker"
            )


    }

    private fun beginTranslation( onFinished: OnTranslationFinished){
        translateNextInQueue(onFinished)
    }

    /**
     * Sends one request at a time, and each callback starts the next, so there is never more than
     * one request in flight. For example, with queue [a, b], if a errors and b succeeds, the cache
     * holds only b and onFinished fires once.
     */
    fun translateNextInQueue(onFinished: OnTranslationFinished) {
        if(translationQueue.size>0){
            // Removing the item before sending means a failed item is never retried.
            val removeFirst = translationQueue.removeFirst()
            val volleyFeedHandles = VolleyFeedHandles()
            volleyFeedHandles.translate(TranslationRequest(removeFirst.key, removeFirst.languageCode), object: NetworkListener<TranslationResponse>{
                override fun onError(error: String?, statusCode: Int, data: ByteArray?) {
                    // An error is skipped without being reported, and the run continues with the
                    // next item.
                    translateNextInQueue( onFinished)
                }

                override fun acceptResponse(data: TranslationResponse?) {
                    // A null response is dropped just like an error, so that string simply has no
                    // cache entry.
                    if (data != null) {
                        val translation =
                            Translation(removeFirst.key, removeFirst.languageCode, data.translation)
                        translationCache.add(translation)
                    }
                    translateNextInQueue(onFinished)
                }

            })
        }else{
            // An empty queue, including one that was empty from the start, ends the run
            // immediately.
            finished( onFinished)
        }

    }

    private fun finished(onFinished: OnTranslationFinished){
        onFinished.onFinished()
    }
    private fun translateService(){

    }

    fun isActive() {

    }

    fun setIsTranslationPresented() {

    }
    /**
     * Called with the lanaugeCode of the chosen AzureLanguage.
     */
    interface OnPickerFinished{
        fun OnFinished(languageCode:String )
    }
    /**
     * In translateNextInQueue, onFinished is called once after the queue has fully drained,
     * whether or not the individual requests succeeded.
     */
    interface OnTranslationFinished {
        fun onFinished()
        fun onError()
    }
}
