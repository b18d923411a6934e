/*
 * Builds request URLs for the backend by filling "${Name}" placeholders in fixed URL templates.
 * Each RequestPath constant holds one template, and FormatTypes names the placeholders that may
 * appear in them. Callers pass a map from FormatTypes to values, and the base URL is always added
 * to that map before substitution. Any placeholder left without a value stays in the result as its
 * literal "${...}" text. getPlaceholderMap supplies a fresh map holding only the base URL, which
 * the per-path helpers then extend.
 */
package dk.velberel.bnet.api;

import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Institution;

import java.util.HashMap;
import java.util.Map;

public class UrlHandler {

    /**
     * One constant per endpoint; the string is a template whose placeholders are replaced by
     * getFormattedUrl or UrlHandler.getStringPath.
     */
    public enum RequestPath {

        GET_VOUCHER_FORM("${BaseUrl}/voucher/form/${ChildObjectId}/${InstitutionObjectId}"),
        GET_VOUCHER_FORM_WITH_TYPE("${BaseUrl}/voucher/form/${ChildObjectId}/${InstitutionObjectId}?voucherType=${VoucherType}"),
        GET_VOUCHER_FORM_WITH_ID("${BaseUrl}/voucher/form/${ChildObjectId}/${InstitutionObjectId}/${FormId}"),
        SEND_VOUCHER_FORM_ITEM_MULTI_PART("${BaseUrl}/voucher/SubmitVoucherMultiPart"),

        GET_MEDICAL_RESULT_FORM("${BaseUrl}/medicalresults/form/${ChildObjectId}/${Type}/${FormId}"),
        SEND_MEDICAL_RESULT_FORM_ITEM_MULTI_PART("${BaseUrl}/medicalresults/submitmedicalresultmultiPart"),

        GET_VACCINATION_FORM("${BaseUrl}/Vaccination/VaccinationForm/${ChildObjectId}/${InstitutionObjectId}"),
        GET_VACCINATION_FORM_WITH_ID("${BaseUrl}/Vaccination/VaccinationForm/${ChildObjectId}/${InstitutionObjectId}/${FormId}"),
        SEND_VACCINATION_FORM_ITEM_MULTI_PART("${BaseUrl}/Vaccination/SubmitVaccinationMultiPart"),

        GET_CONTRACT_SIGNING_FORM("${BaseUrl}/Contract/ContractForm/${ChildObjectId}/${InstitutionObjectId}"),
        GET_CONTRACT_SIGNING_FORM_WITH_ID("${BaseUrl}/Contract/ContractForm/${ChildObjectId}/${InstitutionObjectId}/${FormId}"),
        SEND_CONTRACT_SIGNING_FORM_ITEM_MULTI_PART("${BaseUrl}/Contract/SubmitContractMultiPart"),

        GET_IMAGE_URL_SIMPLE("${BaseUrl}/images/${ObjectId}"),
        MEDIA_IMAGE_URL("${BaseUrl}/Media/GetImageByIdAndType/${ObjectId}/${NemBornMediaType}"),
        MEDIA_IMAGE_URL_MAX_REZ("${BaseUrl}/Media/GetImageByIdAndType/${ObjectId}/${NemBornMediaType}/${MaxResolution}"),

        GET_FILE_URL("${BaseUrl}/Media/GetFileByIdAndType/${ObjectId}/${NemBornMediaType}"),

        SEND_CONTACT_INFO_FORM("${BaseUrl}/users/SubmitUserInfoMultiPart"),
        GET_CONTACT_INFO_FORM("${BaseUrl}/users/${ProxyObjectId}/UserInfo"),

        TERMINATiON_FORM("${BaseUrl}/termination/terminationPoll/${ChildObjectId}/${InstitutionObjectId}"),
        TERMINATiON_FORM_OPEN("${BaseUrl}/termination/terminationPoll/${ChildObjectId}/${InstitutionObjectId}/${FormId}"),
        TERMINATION_FORM_SUBMIT("${BaseUrl}/termination/saveterminationpoll"),
        TERMINATION_FORM_UPDATE("${BaseUrl}/termination/updateterminationpoll"),

        FEEDBACK_FORM_LIST("${BaseUrl}/generalfeedback/generalfeedbackList/${ChildObjectId}"),
        FEEDBACK_FORM("${BaseUrl}/generalfeedback/generalfeedbackpool/${ChildObjectId}/${InstitutionObjectId}"),
        FEEDBACK_FORM_OPEN("${BaseUrl}/generalfeedback/generalfeedbackpool/${ChildObjectId}/${InstitutionObjectId}/${FormId}"),
        FEEDBACK_FORM_SUBMIT("${BaseUrl}/generalfeedback/savegeneralfeedbackpool"),
        FEEDBACK_FORM_UPDATE("${BaseUrl}/generalfeedback/updategeneralfeedbackpool"),

        GET_CREATE_USER_FORM("${BaseUrl}/user/createUserForm//${Type}"),
        GET_CREATE_USER_FORM_OPEN("${BaseUrl}/user/createUserForm//${FormId}"),
        SEND_CREATE_USER_FORM_ITEM_MULTI_PART("${BaseUrl}/user/createUser"),

        ATTENDANCE_OVERVIEW("${BaseUrl}/users/${ChildObjectId}/schedule/attendanceWeeks/${InstitutionObjectId}?limit=52&skip=0"),
        ATTENDANCE_CREATE_OVERRIDE("${BaseUrl}/users/${ChildObjectId}/schedule/attendanceForm?institutionId=${InstitutionObjectId}&date=${Date}&actionType=${Type}"),
        ATTENDANCE_CREATE_OVERRIDE_SUBMIT("${BaseUrl}/users/schedule/saveAttendanceForm"),
        ATTENDANCE_CREATE_OVERRIDE_UPDATE("${BaseUrl}/users/schedule/updateAttendanceForm"),
        ATTENDANCE_CANCEL_ATTENDANCE("${BaseUrl}/users/schedule/cancelAttendance"),

        STYLE_CONFIG("${BaseUrl}/status/styleConfig"),

        SAVE_SIGNATURE("${BaseUrl}/nemtjekind/savesignature?userid=${ChildObjectId}&reportid=${ObjectId}"),

        DATA_PROTECTION_NOTICE("${BaseUrl}/users/${UserId}/dataprotectionnotice"),

        FORM_INDEXCARD("${BaseUrl}/users/${ChildObjectId}/genericindexcard"),
        FORM_INDEXCARD_SUBMIT("${BaseUrl}/users/genericindexcard"),
        PICKUP_PERSONS("${BaseUrl}/users/${ObjectId}/GetPickupPersons"),

        CONTRACT_FEEDBACK_FORM("${BaseUrl}/contract/declinedcontractpoll/${ChildObjectId}/${InstitutionObjectId}/${ObjectId}"),
        CONTRACT_FEEDBACK_SUBMIT("${BaseUrl}/contract/savedeclinedcontractpoll"),
        CONTRACT_FEEDBACK_UPDATE("${BaseUrl}/Contract/updatedeclinedcontractpoll"),

        FORM_PARENT_SURVEY("${BaseUrl}/parentSurvey/getParentSurvey?parentSurveyId=${FormId}&childId=${ChildObjectId}"),
        FORM_PARENT_SURVEY_SUBMIT("${BaseUrl}/parentSurvey/saveParentSurvey"),

        CAPACITY_WAITING_LIST("${BaseUrl}/WaitingList/List/${ChildObjectId}"),
        CAPACITY_ENROLLMENT("${BaseUrl}/Enrollment/List/${ChildObjectId}"),
        CAPACITY_BOOKING("${BaseUrl}/Booking/List/${ChildObjectId}"),

        SITE_PRESENTATION_FORM("${BaseUrl}/institutions/${InstitutionObjectId}/PresentationForm");

        /**
         * Raw template; it is never modified, because each substitution builds a new string.
         */
        private String url;

        RequestPath(String url) {
            this.url = url;
        }

        /**
         * The caller's map is changed: BaseUrl is put into it, overwriting any BaseUrl value
         * already there. String.replace swaps every occurrence of a placeholder, so a template
         * that repeats one gets the same value everywhere. Keys whose value is null are skipped
         * and keep their literal placeholder. For example, GET_IMAGE_URL_SIMPLE with ObjectId "42"
         * gives the base URL followed by "/images/42".
         */
        public String getFormattedUrl(Map<FormatTypes, String> map) {
            map.put(FormatTypes.BaseUrl, UrlHandler.getPlaceholderMap().get(FormatTypes.BaseUrl));
            String formattedUrl = url;
            for (FormatTypes key : map.keySet()) {
                String value = key.placeholder;
                String replacement = map.get(key);
                if(replacement != null)
                    formattedUrl = formattedUrl.replace(value, replacement);
            }

            return formattedUrl;
        }

        /**
         * Returns base url with @ChildObjectId gets replaced with child objectId
         */
        public String getPathWithChild(Child child) {
            // A fresh map already holding the base URL, so the caller never shares state between
            // calls.
            Map<FormatTypes, String> map = UrlHandler.getPlaceholderMap();
            // Only the child id is filled; with FEEDBACK_FORM and child id 7 the result ends in
            // "/generalfeedbackpool/7/${InstitutionObjectId}", leaving the institution placeholder
            // unfilled.
            map.put(FormatTypes.ChildObjectId, "" + child.id);
            return getFormattedUrl(map);
        }

        /**
         * Returns base url with @InstitutionObjectId replaced with the institution id
         */
        public String getPathWithSite(Institution institution) {
            Map<FormatTypes, String> map = UrlHandler.getPlaceholderMap();
            // Only the institution id is filled; any other placeholder in the template is left as
            // literal text.
            map.put(FormatTypes.InstitutionObjectId, "" + institution.InstitutionId);
            return getFormattedUrl(map);
        }
    }

    /**
     * Keys accepted by the substitution methods; each carries the exact marker text searched for
     * in the templates.
     */
    public enum FormatTypes {
        ProxyObjectId("${ProxyObjectId}"),
        ChildObjectId("${ChildObjectId}"),
        InstitutionObjectId("${InstitutionObjectId}"),
        BaseUrl("${BaseUrl}"),
        ObjectId("${ObjectId}"),
        FormId("${FormId}"),
        NemBornMediaType("${NemBornMediaType}"),
        MaxResolution("${MaxResolution}"),
        VoucherType("${VoucherType}"),
        Type("${Type}"),
        Date("${Date}"),
        UserId("${UserId}");

        /**
         * Must match the template text character for character, or String.replace finds nothing
         * and the marker stays in the URL.
         */
        private String placeholder;

        FormatTypes(String placeholder) {
            this.placeholder = placeholder;
        }
    }

    /**
     * Get map of default values for all url placeholders
     */
    public static HashMap<FormatTypes, String> getPlaceholderMap() {
        // A new map on every call, so callers may add entries to it without affecting other
        // callers.
        HashMap<FormatTypes, String> data = new HashMap<>();

        data.put(FormatTypes.BaseUrl, "https://api.daycare-portal.example");

        return data;
    }

    /**
     * Returns the request path's url with the given placeholder values injected
     * @param path request path (parsed to string)
     * @param updateList list of Formattypes with given values
     */
    public static String  getStringPath(RequestPath path, Map<FormatTypes, String> updateList){
            // Like getFormattedUrl, this writes the base URL into the caller's map before
            // substituting.
            updateList.put(FormatTypes.BaseUrl, "https://api.daycare-portal.example");

            String response = path.url;
            // Each entry's marker is replaced everywhere in the template; templates have no
            // repeated markers and values are not expected to contain markers, so map iteration
            // order does not change the result.
            for (FormatTypes t : updateList.keySet()) {
                String placeholder = t.placeholder;
                String value = updateList.get(t);
                response = response.replace(placeholder, value);
            }
        return response;
    }
}
