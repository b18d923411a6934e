/*
 * Builds and queues the app's HTTP calls to its backend through a Volley RequestQueue. Most public
 * methods turn their arguments into a URL, either by String.format on the templates kept as
 * constants here or through UrlHandler placeholder maps, and add a JSON or multipart body where
 * needed. Answers arrive asynchronously through the caller's NetworkListener (ResponseListener for
 * check-in and check-out): acceptResponse with a parsed object, or onError with a message, the
 * HTTP status (0 when no reply came) and the raw body. Most GETs go through getGsonRequest and
 * most writes through the post, put and delete helpers, which share one timeout policy and, on
 * most paths, log the user out on a 401. Methods only enqueue and return at once; the Context
 * given to the constructor serves logout, string resources and the app language.
 */
package dk.velberel.bnet.api;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.MediaSource;
import dk.velberel.bnet.api.models.RequestError;
import dk.velberel.bnet.api.requests.CustomStringRequest;
import dk.velberel.bnet.api.requests.GsonRequest;
import dk.velberel.bnet.api.requests.JsonArrayRequestWithNull;
import dk.velberel.bnet.api.requests.JsonObjectRequestWithNull;
import dk.velberel.bnet.api.requests.VolleyMultipartRequest;
import dk.velberel.bnet.area.attendance.old.dataobjects.PickupOverride;
import dk.velberel.bnet.area.attendance.old.models.PostPickupWeek;
import dk.velberel.bnet.area.attendance_v2.models.Action;
import dk.velberel.bnet.area.attendance_v2.models.AttendanceOverviewWeek;
import dk.velberel.bnet.area.dataprotectionnotice.models.DataProtectionNoticeModel;
import dk.velberel.bnet.area.dynamic_list.models.DynamicListAPIStructure;
import dk.velberel.bnet.area.dynamic_list.models.GenericListHeaderItem;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.MultiPartFile;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.area.portfolio.Portfolio;
import dk.velberel.bnet.calendar.models.CalendarDay;
import dk.velberel.bnet.childreport.ChildReport;
import dk.velberel.bnet.contactbook.models.ContactBookChildItem;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePostDtm;
import dk.velberel.bnet.contactbook.models.ContactBookModel;
import dk.velberel.bnet.contactbook.models.FileUploadAttachment;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.DiaryFeedItem;
import dk.velberel.bnet.feed.model.FeedItemFactory;
import dk.velberel.bnet.feed.model.IFeedItem;
import dk.velberel.bnet.feed.model.InitFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.model.NewMediaItem;
import dk.velberel.bnet.feed.model.NotificationFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.fragments.settings.PicturePreferenceFragment;
import dk.velberel.bnet.holidayperiods.holidayperiods.AddCareRequirements;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodDayModel;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodWrapper;
import dk.velberel.bnet.models.ActivityAnswer;
import dk.velberel.bnet.models.ConferenceAnswer;
import dk.velberel.bnet.models.Contact;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.DebitorCreditInfoDto;
import dk.velberel.bnet.models.EmailNotificationSetting;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.PickupOptionsContainer;
import dk.velberel.bnet.models.PlaydateAnswer;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.models.PlaydateInvitationCreate;
import dk.velberel.bnet.models.PlaydatePerson;
import dk.velberel.bnet.models.PostAddress;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.PostSend;
import dk.velberel.bnet.models.RelayLog;
import dk.velberel.bnet.models.Status;
import dk.velberel.bnet.models.Survey;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.common.SimpleDateResponse;
import dk.velberel.bnet.models.invoice.CheckInContractOverviewTimeItem;
import dk.velberel.bnet.models.login.ActivationType;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.Enrollment;
import dk.velberel.bnet.models.nemplads.Institution;
import dk.velberel.bnet.models.nemplads.InstitutionDetails;
import dk.velberel.bnet.models.nemplads.MunicipalityPropose;
import dk.velberel.bnet.models.nemplads.Notification;
import dk.velberel.bnet.models.nemplads.Offer;
import dk.velberel.bnet.models.nemplads.SearchInfo;
import dk.velberel.bnet.models.nemplads.TextTypes;
import dk.velberel.bnet.models.nemplads.TextWrapper;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.ParentBadgeCountModel;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.PutQuestionaireAnswer;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.settings.ContactInfo;
import dk.velberel.bnet.models.settings.ContactInfoPermissions;
import dk.velberel.bnet.models.translation.TranslationRequest;
import dk.velberel.bnet.models.translation.TranslationResponse;
import dk.velberel.bnet.models.usermanagement.AddAdditionalRelationToUserRequest;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.pincode.GeneratePinCodeRequest;
import dk.velberel.bnet.pincode.GeneratePinCodeResponse;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.sharedmenu.dataobjects.DailyMessageData;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementModel;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.Branding;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state beyond the fields set in the constructors. Each method builds a fresh
 * request, so one instance can have many calls in flight at once, and their results are told apart
 * only by the listener passed to each call.
 */
public class VolleyFeedHandles {

    /**
     * Used to log the user out on a 401, to read strings in getInstanceGuid and getPostAddresses,
     * and to read the app language in getPasswordReset. It stays null when the no-argument
     * constructor is used, so those paths need an instance built with a Context.
     */
    private Context context;

    /**
     * Formats with the English locale and then strips both grouping commas and decimal dots,
     * leaving a plain digit string. For example, 1234567 formats as "1,234,567" and comes back as
     * "1234567"; a negative number keeps its leading minus, so -4500 gives "-4500".
     */
    public static String serverNumbers(int number){
        String numberString = NumberFormat.getInstance(Locale.ENGLISH).format(number);
        if(numberString != null){
            numberString = numberString.replace(",", "").replace(".", "");
        }
        return numberString;
    }

    /**
     * Posts a JSON body with the date, the child id and the action type's enum name to the
     * attendance-cancel path that UrlHandler resolves from its default placeholder map. The
     * listener gets the reply as a JSONObject, or onError with status, body and a logout on 401,
     * through postJsonRequest.
     */
    public void cancelAttendance(Date date, Action action, int childId, int institutionId, NetworkListener<JSONObject> listener) {

        // The date is rendered to second precision with a literal T between date and time; the
        // final true argument is passed on to DateUtil, which decides how the zone is applied.
        String utcDateString = DateUtil.datePickerDateString(date, "yyyy-MM-dd'T'HH:mm:ss", true);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("date", utcDateString);
            // The child id is sent as a JSON string, not a number, because it is concatenated onto
            // an empty string first.
            jsonBody.put("childId", "" + childId);
            jsonBody.put("action", action.getType().name());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The map comes from UrlHandler already filled with its default placeholders; nothing is
        // added here, so the cancel URL depends only on those defaults.
        HashMap<UrlHandler.FormatTypes, String> map = UrlHandler.getPlaceholderMap();

        postJsonRequest(UrlHandler.RequestPath.ATTENDANCE_CANCEL_ATTENDANCE.getFormattedUrl(map), JSONObject.class, jsonBody, listener);
    }

    /**
     * Taken from VolleySingleton in both constructors; every method in this class enqueues onto
     * this one queue, and cancelRequest works against it.
     */
    private final RequestQueue queue;
    /**
     * The HTTP statuses 200, 201 and 204 kept as a public, shared set for code that checks whether
     * a status counts as success.
     */
    public static final Set<Integer> successCodes = new HashSet<>(Arrays.asList(200, 201, 204));

    /**
     * Formats the dates sent to the NemPlads endpoints as year-month-day with no time part, in the
     * default time zone. It is one instance per handler, shared by all the nemplads methods that
     * take a Date.
     */
    public SimpleDateFormat nempladsDate = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Root of every URL built from the templates below; each template starts with a %s that this
     * value fills.
     */
    private final String baseUrl;

    /**
     * Volley's cancelAll drops every queued or running request whose tag equals the given tag.
     * Only getCalendarData and the urgent put, post and delete helpers set tags here, and the
     * latter use "uncancelable", so a call with any other tag leaves those urgent requests alone.
     */
    public void cancelRequest(String tag){
        queue.cancelAll(tag);
    }

    /**
     * Passed to every String.format call so numbers in URLs come out as ASCII digits whatever the
     * device locale is.
     */
    private static final Locale requestLocal = Locale.ENGLISH;

    /**
     * Templates take the base URL first and then the ids in the order the placeholders appear; %d
     * slots need int arguments and %s slots take strings or booleans, which print as "true" or
     * "false".
     */
    private static final String STATUS_URL = "%s/users/%d/status";
    private static final String PROFILE_URL = "%s/users/%d/profile";
    private static final String PICKUP_URL = "%s/users/%d/schedule";
    /**
     * The trailing %d is the schedule id that getExpandedSchedule passes after the user id.
     */
    private static final String PICKUP_URL_EXPANDED = "%s/users/%d/schedule/expandedschedule/%d";
    private static final String PICKUP_PERSONS_URL = "%s/users/%d/schedule/pickuppersons/%d";
    private static final String PICKUP_DELETE_OVERRIDE_URL = "%s/users/%d/schedule/overrides/%d";
    private static final String PICKUP_POST_OVERRIDE_URL = "%s/users/%d/schedule/overrides";
    private static final String PICKUP_POST_WEEKS_URL = "%s/users/%d/schedule/weeks";
    private static final String PICKUP_WEEKS = "%s/users/%d/schedule/weeks/%d";
    private static final String PICKUP_WEEKS_ORDER_URL = "%s/users/%d/schedule/weeks/order";
    private static final String PICKUP_WEEKS_URL = "%s/users/%d/schedule/weeks/%d";
    private static final String PLAYDATE_ANSWER_URL = "%s/users/%d/playdate/%d/answer";
    private static final String PLAYDATE_URL = "%s/users/%d/playdate";
    /**
     * The limittouser value narrows the stickies to one user; getStickies always fills it, so this
     * template has no unrestricted form here.
     */
    private static final String STICKIES_LIMIT_TO_USER_URL = "%s/users/%d/stickies?limittouser=%d";
    /**
     * The boolean fills the %s slot, so the query ends in cacheCanBeDeleted=true or
     * cacheCanBeDeleted=false.
     */
    private static final String NEW_IMAGE_GET_URL = "%s/imagesNew/%d?maxResolution=%d&cacheCanBeDeleted=%s";
    private static final String NEW_IMAGE_GET_THUMB_URL = "%s/images/%d/thumbnailnew?makeReadyForGallery=%d";
    private static final String PROFILE_PICTURE_URL = "%s/users/%d/profilepicture";
    /**
     * The username fills a path segment as given, with no encoding, and the language code comes
     * from LocaleUtils in getPasswordReset.
     */
    private static final String PASSWORD_RESET = "%s/auth/passwordreset/%s?languagecode=%s";
    public static final String CHILD_REPORT_URL = "%s/users/%d/childreport";
    /**
     * With user 7, skip 20 and take 10 this becomes the base URL followed by
     * /users/7/feed?skip=20&take=10, which is the third page when pages are ten items long.
     */
    private static final String FEED_URL = "%s/users/%d/feed?skip=%d&take=%d";
    private static final String SPECIFIC_FEED_URL = "%s/users/%d/feed?skip=%d&take=%d&limittouser=%d";
    private static final String BULLETIN_URL = "%s/users/%d/bulletin?skip=%d&take=%d";
    private static final String BULLETIN_LIMIT_TO_USER_URL = "%s/users/%d/bulletin?skip=%d&take=%d&limitToUser=%d";
    private static final String NOTIFICATIONS_URL = "%s/users/%d/notifications";
    private static final String NOTIFICATIONS_LIMIT_TO_USER_URL = "%s/users/%d/notifications?limittouser=%d";
    /**
     * Start and end dates are inserted as the caller formats them, as two path segments, so the
     * caller decides their text form.
     */
    private static final String CALENDAR_ITEMS_URL = "%s/calendar/calendaritems/%s/%s";
    private static final String QUESTIONAIRE_URL = "%s/users/%d/questionnaries";
    private static final String QUESTIONAIRE_ANSWER_URL = "%s/users/%d/questionnaries";
    private static final String DIARY_SINGLE_URL = "%s/calendar/details/%s/diary";
    private static final String MEALPLAN_SINGLE_URL = "%s/calendar/details/%s/mealplan";
    private static final String PLAYDATE_SINGLE_URL = "%s/playdate/%s/playdateitem";
    private static final String SURVEY_SINGLE_URL = "%s/survey/%s/surveyitem";
    private static final String TERMS_OF_AGREEMENT_ACCEPT_URL = "%s/users/%d/AcceptConditionsOfUse/%s";
    private static final String TEMRS_OF_AGREEMENT_ACCEPTED_URL = "%s/users/%d/AcceptedConditionsOfUse";
    /**
     * getInitFeedItems appends further query flags to this template with plain string
     * concatenation, which relies on the ?take= part already being present.
     */
    private static final String INITFEED_URL = "%s/users/%d/initfeed?take=%d";
    private static final String INITSPECIFIC_FEED_URL = "%s/users/%d/initfeed?take=%d&limittouser=%d";
    private static final String DAILYMESSAGE_URL = "%s/users/%d/dailymessages";
    private static final String ABSENCE_URL = "%s/users/%d/absence";
    private static final String ME_URL = "%s/users/me";
    private static final String HOLIDAY_PERIODS_POST_URL = "%s/users/%d/holidayperiods/%d";
    private static final String HOLIDAY_PERIODS_URL = "%s/users/%d/holidayperiods";
    private static final String CHALLENGE_URL = "%s/auth/challenge";
    private static final String CHALLENGEV2_URL = "%s/auth/challengev2";
    private static final String CREDENTIALS_URL = "%s/auth/credentials";
    private static final String APPSINSTANCES_URL = "%s/apps/instances";
    private static final String APPAPPROVALS_URL = "%s/users/%d/apps/approvals";
    private static final String NOTIFICATION_ADDRESS_URL = "%s/users/%d/notification";
    private static final String NOTIFICATION_EMAIL_URL = "%s/users/%d/mail/notification";
    private static final String LOGIN_URL = "%s/auth/logon";
    private static final String CONFERENCE_SINGLE_URL = "%s/conferences/%s/conferenceitem";
    private static final String ACTIVITY_SINGLE_URL = "%s/activities/%s/activityfeeditem";
    private static final String INVITATION_SINGLE_URL = "%s/activities/%s/invitationfeeditem";
    private static final String CONFERENCE_ANSWERS_URL = "%s/conferences/%d/answers";
    private static final String ACTIVITY_ANSWERS_URL = "%s/activities/%d/answers";
    /**
     * A zero retry count with DefaultRetryPolicy means a single attempt: the first timeout or
     * failure goes straight to the error listener, and the backoff multiplier never comes into
     * play.
     */
    private static final int RETRY_AMOUNT = 0;
    private static final int TIMEOUT_MS = 50000;
    /**
     * These GET values match the general ones; getGsonRequest builds its policy from TIMEOUT_MS
     * and RETRY_AMOUNT.
     */
    private static final int GET_TIMEOUT_MS = 50000;
    private static final int GET_RETRY_AMOUNT = 0;
    private static final String PLAYDATE_PLAYMATES_URL = "%s/users/%d/playdate/playmates";
    /**
     * Filled with the object id, the role type and the free-text comment in that order; the
     * comment lands in the last path segment as given.
     */
    private static final String END_USER_ROLE_URL = "%s/userrole/enduserrole/%s/%s/%s";
    private static final String SURVEY_USER_ANSWERS_POST_URL = "%s/survey/useranswers";
    private static final String SUGGESTED_USER_ROLES = "%s/userrole/suggesteduserroles/%d/%d";
    private static final String EXISTING_USER_ROLES_URL = "%s/userrole/existinguserroles/%d";
    private static final String CREATED_USER_ROLES_FOR_CHILD_URL = "%s/userrole/createduserrolesforchild/%d";
    private static final String CREATE_USER_ROLE_URL = "%s/userrole/createuserinrole";
    private static final String AVAILABLE_USER_ROLES_URL = "%s/userrole/availableroles";
    private static final String ADD_ROLE_RELATION_TO_USER = "%s/userrole/addrelationtouser";

    // mailbox
    private static final String MAIL_MOVE_URL = "%s/mails?destMailFolder=%d&id=%d";
    /**
     * The move template above takes the destination folder before the mail id, and putMailMove
     * passes them in that order; the read template sets mailOpened=true for a single id.
     */
    private static final String MAIL_READ_URL = "%s/mails?id=%d&mailOpened=true";
    private static final String MAIL_POST_URL = "%s/mails";
    private static final String MAIL_UNDO_MOVE_URL = "%s/mails?id=%d&undo=1";
    /**
     * The page size is fixed at 20 in the query; callers only choose the folder and the page
     * number.
     */
    private static final String MAIL_URL = "%s/mails?mailfolder=%d&pagenumber=%d&pagesize=20";
    /**
     * The search words sit between the folder and the page number, so
     * getPostForMailboxWithSearchTerm passes them second after URI-encoding them.
     */
    private static final String MAIL_SEARCH_URL = "%s/mails?mailfolder=%d&searchwords=%s&pagenumber=%d&pagesize=20";
    /**
     * The first %d is a path id and the second fills limitToUser, matching the argument order of
     * getInstitutionContacts.
     */
    private static final String INSTITUTION_CONTACTS_URL = "%s/contact/%d?limitToUser=%d";
    private static final String MAIL_ID_URL = "%s/mails?id=%d";
    private static final String UNREAD_MAIL_URL = "%s/mailsunread";
    private static final String RELAYLOG_URL = "%s/users/%d/relaylogs";
    private static final String RELAYLOG_PUT_URL = "%s/users/%d/relaylogs/%d";
    private static final String INSTITUTION_OPENINGHOURS_URL = "%s/institutions/%d/openinghours";
    private static final String DEBITOR_CREDIT_INFO_URL =  "%s/users/%d/DebtorCreditInfo";

    /**
     * Used for both putAbsence and deleteAbsense; the HTTP method alone tells the server whether
     * to update or remove the absence.
     */
    private static final String ABSENCEDELETE_URL = "%s/absence/%d";


    private static final String VACATION_PERIODS_PUT_URL = "%s/users/%d/vacationperiods/%d";
    private static final String VACATION_PERIODS_URL = "%s/users/%d/vacationperiods";


    private static final String GENERATE_NEW_PIN_CODE_URL = "%s/pincode/generate";
    private static final String GENERATION_DATE_OF_PIN_CODE_URL = "%s/pincode/generationdate/%d/%s";


    private static final String NEW_GALLERY_URL = "%s/users/%d/gallery";
    private static final String GALLERY_URL = "%s/users/%d/media?skip=%d&take=%d";

    /**
     * The absence type is fixed in the query string of each of these two templates, so each asks a
     * yes-or-no question about one type of future absence.
     */
    private static final String FUTURE_VACATION_URL = "%s/users/%d/absence/GetFutureAbsenceExists/?type=DayOff";
    private static final String FUTURE_ILLNESS_URL = "%s/users/%d/absence/GetFutureAbsenceExists/?type=Illness";

    /**
     * Only the user id is formatted here; getBadgesCount appends one childIds query parameter per
     * child with Uri.Builder.
     */
    private static final String BADGES_COUNT_URL = "%s/users/bagdecount/%d";

    private static final String CHECK_IN_URL = "%s/users/%d/nemtjekind/checkin?institutionid=%d";
    /**
     * The three %s slots take the start date, the end date and the weekend flag, which is rendered
     * as true or false.
     */
    private static final String INVOICE_USER_TIMES_URL = "%s/users/%d/nemtjekind/GetCheckInTimes?institutionId=%d&startDate=%s&endDate=%s&includeWeekend=%s";
    private static final String CHECK_OUT_URL = "%s/users/%d/nemtjekind/checkout?institutionid=%d";

    private static final String CONTACT_INFO_URL = "%s/users/%d/contactinfo";
    private static final String CONTACT_INFO_PERMISSIONS_URL = "%s/users/%d/%d/ContactInfoPermissions";

    /**
     * Used only to build a string for image loading; the attachment id is inserted as given and
     * maxWidth as a number.
     */
    private static final String CONTACT_BOOK_ATTACHMENT_URL = "%s/contactbook/image/%s?maxWidth=%d";


    private static final String CONTACT_BOOK_MESSAGE_POST_URL = "%s/ContactBook/MultiPartFormContactBookMessage";
    private static final String CONTACT_BOOK_ATTACH_TO_POST_URL = "%s/ContactBook/AttachFileToContactBookMessage";
    private static final String CONTACT_BOOK_CHILD_LIST = "%s/ContactBook/GetLatestMessagesForProxyChildrenAndGroups";
    /**
     * Institution and chat ids fill %s slots, so they are passed as strings and inserted without
     * encoding.
     */
    private static final String CONTACT_BOOK_MESSAGES_URL = "%s/ContactBook/GetContactBookByChatId?institutionId=%s&chatid=%s";

    private static final String GET_PROFILE_PICTURE_URL = "%s/users/%d/profilepictureurl";
    private static final String GET_TEST_ERROR = "%s/voucher/TestError";

    private static final String GET_VOUCHER_ITEMS = "%s/voucher/VoucherList/%s/%s";
    private static final String GET_VOUCHER_TYPES = "%s/voucher/types";

    private static final String GET_TERMINATION_CONTRACTS_LIST_ITEMS = "%s/termination/terminationlist/%s";
    private static final String GET_CONTRACT_SIGNING_ITEMS = "%s/Contract/ContractList/%s/%s";
    private static final String GET_VACCINATION_ITEMS = "%s/Vaccination/VaccinationList/%s/%s";

    /**
     * Ends with a trailing slash after the institution id, which the server path receives as is.
     */
    private static final String GET_DOSSIERS = "%s/dossier/GetDossierOverview/%s/";
    private static final String GET_CREATE_USER_INVITATION_LIST = "%s/user/invitedUsersList";
    private static final String GET_CREATE_USER_INVITATION_DELETE = "%s/user/deleteUser/%s";
    private static final String GET_CREATE_USER_INVITATION_TYPES = "%s/user/userFormTypes";

    private static final String GET_MEDICAL_RESULT_LIST = "%s/medicalresults/list/%s";
    private static final String GET_MEDICAL_RESULT_TYPES = "%s/medicalresults/types";

    private static final String GET_PORTFOLIOS = "%s/Portfolio/GetPublishedPortfolioBooks/%s";

    //NEM PLADS
    //institution
    private static final String nemplads_getInstitutionDetailsTask = "%s/NemPladsMVCAPI/api/Institution/GetInstitutionDetails?institutionIds=%d";
    private static final String nemplads_getInstitutionTask = "%s/NemPladsMVCAPI/api/institution/getinstitution?objectid=%d";
    /**
     * The start date comes from nempladsDate, so it is a year-month-day string.
     */
    private static final String nemplads_getRelevantInstitutionsTask = "%s/NemPladsMVCAPI/api/institution/getrelevantinstitutions?childobjectid=%d&startdate=%s";

    //daycare
    private static final String nemplads_getMunicipalityProposesTask = "%s/NemPladsMVCAPI/api/municipality/getmunicipalityproposes?childobjectid=%d";
    /**
     * The end-date slot is a %s so nemplads_getOffers can put the text null there when no end date
     * is given.
     */
    private static final String nemplads_getOffers = "%s/NemPladsMVCAPI/api/daycare/getavailability?childobjectid=%d&institutionid=%d&startdate=%s&enddate=%s";
    private static final String nemplads_getSearchInfoTask = "%s/NemPladsMVCAPI/api/daycare/getsearchinfo?childobjectid=%d&startdate=%s";
    private static final String nemplads_getEnrollmentsTask = "%s/NemPladsMVCAPI/api/daycare/getenrollments?childobjectid=%d";
    private static final String nemplads_getActionsTask = "%s/NemPladsMVCAPI/api/daycare/getrelevantactions?childobjectid=%d";

    //enrollment
    private static final String nemplads_performEnrollmentTask = "%s/NemPladsMVCAPI/api/enrollment/enrollmentwithenddate?childobjectid=%d&institutionobjectid=%d&startdate=%s&enddate=%s&soegtdate=%s";
    /**
     * Unlike the enrollment template, resignation needs both a start and an end date, and
     * cancellation needs only a start date.
     */
    private static final String nemplads_performResignationTask = "%s/NemPladsMVCAPI/api/enrollment/resignationenrollment?childobjectid=%d&institutionobjectid=%d&startdate=%s&enddate=%s";
    private static final String nemplads_performCancellationTask = "%s/NemPladsMVCAPI/api/enrollment/cancelenrollment?childobjectid=%d&institutionobjectid=%d&startdate=%s";

    //misc
    private static final String nemplads_getTextTask = "%s/NemPladsMVCAPI/api/misc/gettext?texttype=%s";

    //notifications
    private static final String nemplads_getNotifications = "%s/NemPladsMVCAPI/api/notification/getnotifications?childobjectid=%d";
    /**
     * The second %s is a relative path after the NemPlads prefix, chosen by the caller of
     * nemplads_createDeleteNotification.
     */
    private static final String nemplads_createDeleteNotificationTask = "%s/NemPladsMVCAPI/%s";

    /**
     * Takes only the base URL; the text and target language travel in the JSON body built by
     * translate.
     */
    private static final String TRANSLATION_AUTODETECT_LANAUGE = "%s/TranslateWithAutodetection";

    /**
     * Sends the raw bytes as the POST body to the signature path, with route filling the ObjectId
     * placeholder and the pickup image id filling ChildObjectId. The listener gets the whole
     * NetworkResponse on success. Unlike most calls here it sets no retry policy of its own.
     */
    public void saveSignature(String route, int pickupImageId, byte[] bytes, NetworkListener<NetworkResponse> listener) {

        HashMap<UrlHandler.FormatTypes, String> map = UrlHandler.getPlaceholderMap();
        map.put(UrlHandler.FormatTypes.ObjectId, route+"");
        map.put(UrlHandler.FormatTypes.ChildObjectId,""+  pickupImageId);

        // CustomStringRequest takes the error listener before the success listener, the reverse of
        // the multipart and JSON request classes used elsewhere in this file.
        Request<NetworkResponse> multipartRequest = new CustomStringRequest(Request.Method.POST,  UrlHandler.getStringPath(UrlHandler.RequestPath.SAVE_SIGNATURE, map), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure reaches the listener the same way, with an empty message, status 0
                // and no body, whatever the server replied.
                listener.onError("", 0, null);
            }
        }, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

            listener.acceptResponse(response);
            }
        }) {
            // Overriding getBody is how the signature bytes become the request body; the content
            // type is whatever CustomStringRequest declares.
            @Override
            public byte[] getBody() {
                return bytes;
            }
        };
        queue.add(multipartRequest);
    }

    /**
     * Issues a GET to a URL the caller has already built and hands back the whole NetworkResponse,
     * so the caller reads status, headers and bytes itself. A 401 here does not log the user out;
     * it reaches the listener like any other status.
     */
    public void genericTabActionRequest(String url, final NetworkListener<NetworkResponse> listener) {
        Request<NetworkResponse> multipartRequest = new CustomStringRequest(Request.Method.GET,  url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse errorResponse = error.networkResponse;
                byte[] data = null;
                if (errorResponse != null && errorResponse.data != null) {
                    data = errorResponse.data;
                }
                // A missing network reply, as with a timeout or no connection, is reported as
                // status 0 with a null body.
                listener.onError("", errorResponse != null ? errorResponse.statusCode : 0, data);
            }
        }, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                listener.acceptResponse(response);
            }
        });
        // One attempt with a 50-second timeout, the same policy as the other requests built in
        // this class.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(multipartRequest);
    }

    /**
     * Fetches the branding configuration from the style-config path with the default placeholder
     * map and parses it straight into a Branding object.
     */
    public void styleGuide(final NetworkListener<Branding> listener) {
        GsonRequest<Branding> request = getGsonRequest(Branding.class, listener, UrlHandler.getStringPath(UrlHandler.RequestPath.STYLE_CONFIG, UrlHandler.getPlaceholderMap()));
        queue.add(request);
    }


    /**
     * Send multipart request with text params and files
     */
    public void postGenericFormMultiPart(String route, final List<MultipartSection> list, final NetworkListener<NetworkResponse> listener) {
        // Sends the form as multipart POST to a caller-built route; Volley calls getParams and
        // getByteData when it builds the body, so the section list must not change until then.
        Request<NetworkResponse> multipartRequest = new VolleyMultipartRequest(Request.Method.POST, route, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                listener.acceptResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The message starts as null and is only replaced when the error body parses into
                // a GenericErrorModel with a non-null title, in which case its message field is
                // taken. A body without a title leaves the message null.
                String message = null;

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        String utf8String = new String(networkResponse.data, "UTF-8");
                        Gson gson = new Gson();
                        GenericErrorModel model = gson.fromJson(utf8String, GenericErrorModel.class);
                        if(model!=null && model.getTitle()!=null) {
                            message = model.getMessage();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                int responseCode = 0;
                if(networkResponse!=null){
                    responseCode = networkResponse.statusCode;
                }

                // A 401 triggers logout before the listener hears of the failure, so the listener
                // runs after the session has already been cleared.
                if (responseCode == 401) {
                    ViewUtils.logUserOut(context);
                }

                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }
                listener.onError(message, responseCode, data);
            }
        }) {
            /*
             * If you want to add more parameters with the image
             * here you can do it
             * */
            @Override
            public Map<String, String> getParams() {
                // Only sections whose MIME type is exactly text/plain become text fields. With two
                // sections under the same key, the later one in the list overwrites the earlier
                // one in the map.
                Map<String, String> params = new HashMap<>();

                for (MultipartSection section: list) {
                    if (section.getMimeType().equals("text/plain")) {
                        params.put(section.getKey(), section.getValue());
                    }
                }

                return params;
            }

            @Override
            public Map<String, DataPart> getByteData() {
                // Only MultiPartFile sections typed image/jpeg are sent as files; each gets a
                // random UUID file name with a .jpg ending, so the original file name never
                // reaches the server. Sections of any other type are sent neither as text nor as
                // files.
                Map<String, DataPart> params = new HashMap<>();

                for (MultipartSection section: list) {
                    if (section instanceof MultiPartFile && section.getMimeType().equals("image/jpeg")) {
                        MultiPartFile mp = (MultiPartFile)section;
                        params.put(section.getKey(), new DataPart(UUID.randomUUID().toString() + ".jpg", mp.getFileData(), section.getMimeType()));
                    }
                }

                return params;
            }

        };
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(multipartRequest);

    }

    /**
     * Posts the text/plain sections of a form and reads the reply body as a new GenericForm, so
     * the caller can redraw the form the server returns. No file parts are added, so image
     * sections in the list are not sent by this method.
     */
    public void postGenericFormMultiPartUpdate(String route, final List<MultipartSection> list, final NetworkListener<GenericForm> listener) {
        Request<NetworkResponse> multipartRequest = new VolleyMultipartRequest(Request.Method.POST, route, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The reply bytes are decoded as UTF-8 and parsed with a fresh Gson into
                // GenericForm before being handed to the listener.
                try {
                    String jsondata = new String(response.data, "UTF-8");
                    Gson gson = new Gson();
                    GenericForm form = gson.fromJson(jsondata, GenericForm.class);
                    listener.acceptResponse(form);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String message = null;

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        String utf8String = new String(networkResponse.data, "UTF-8");
                        Gson gson = new Gson();
                        GenericErrorModel model = gson.fromJson(utf8String, GenericErrorModel.class);
                        if(model!=null && model.getTitle()!=null) {
                            message = model.getMessage();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                int responseCode = 0;
                if(networkResponse!=null){
                    responseCode = networkResponse.statusCode;
                }

                if (responseCode == 401) {
                    ViewUtils.logUserOut(context);
                }

                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }
                listener.onError(message, responseCode, data);
            }
        }) {
            /*
             * If you want to add more parameters with the image
             * here you can do it
             * */
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                for (MultipartSection section: list) {
                    if (section.getMimeType().equals("text/plain")) {
                        params.put(section.getKey(), section.getValue());
                    }
                }

                return params;
            }

        };
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(multipartRequest);

    }

    public void getGenericForm(String url, final NetworkListener<GenericForm> listener) {
        GsonRequest<GenericForm> request = getGsonRequest(GenericForm.class, listener, url);
        queue.add(request);
    }

    /**
     * Sends the username and password as a JSON PUT to the credentials endpoint. On success the
     * listener gets the reply JSON as text, or an empty string when the request yields no object.
     */
    public void putUserCredentials(String username, String password, final NetworkListener<String> listener) {
        String url = String.format(requestLocal, CREDENTIALS_URL, baseUrl);


        JSONObject jObj = new JSONObject();
        try {
            jObj.put("Username", username);
            jObj.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> request = new JsonObjectRequestWithNull(Request.Method.PUT, url, jObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // JsonObjectRequestWithNull can hand a null object to this callback, which is
                // turned into "" so the listener never receives null.
                if (response != null) {
                    listener.acceptResponse(response.toString());
                } else {
                    listener.acceptResponse("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors that carry a network reply pass on their body and status; timeouts and
                // no-connection errors reach the listener with status 0.
                if(error != null && error.networkResponse != null) {
                    error.printStackTrace();
                    listener.onError(getBody(error), error.networkResponse.statusCode, error.networkResponse.data);
                } else {
                    listener.onError(null, 0, null);
                }
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);

    }

    /**
     * Builds, but does not queue, a GET that GsonRequest parses into the given type; the caller
     * must add it to the queue. Errors come back with the UTF-8 body text as the message, the
     * status (0 without a reply) and the raw bytes, and a 401 logs the user out first.
     */
    private <T> GsonRequest<T> getGsonRequest(final Class<T> type, final NetworkListener<T> listener, String url) {
        GsonRequest<T> gsonRequest = new GsonRequest<>(Request.Method.GET, url, type, null, new Response.Listener<T>() {
            @Override
            public void onResponse(T responseObject) {

                listener.acceptResponse(responseObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The whole error body becomes the message, so a JSON error reply reaches the
                // listener as its raw text rather than a parsed field.
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = null;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        String utf8String = new String(networkResponse.data, "UTF-8");
                        errorMessage = utf8String;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                int responseCode = 0;
                if (networkResponse != null) {
                    responseCode = networkResponse.statusCode;
                }

                if (responseCode == 401) {
                    ViewUtils.logUserOut(context);
                }

                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }
                listener.onError(errorMessage, responseCode, data);
            }
        });
        // The policy is set here so every GET built through this helper gets one attempt and a
        // 50-second timeout.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return gsonRequest;
    }

    /**
     * Serializes the request object with Gson, rebuilds it as a JSONObject and posts it; the reply
     * is parsed into TranslationResponse by postJsonRequest. If the JSON cannot be rebuilt, the
     * exception is printed and no request is sent, so the listener is never called.
     */
    public void translate(TranslationRequest translateRequest, final NetworkListener<TranslationResponse> listener) {

        final String url = String.format(requestLocal, TRANSLATION_AUTODETECT_LANAUGE, baseUrl);

        // A plain Gson is used here, not the shared one from GsonRequest.getGson, so any settings
        // that shared instance carries do not apply to this body.
        Gson gson = new Gson();
        String jsonInString = gson.toJson(translateRequest);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonInString);

            postJsonRequest(url, TranslationResponse.class, jObj, listener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the base URL and takes the queue from VolleySingleton; this is the constructor to use
     * when any called method needs the Context.
     */
    public VolleyFeedHandles(Context context) {
        this.context = context;
        baseUrl = "https://api.example";
        this.queue = VolleySingleton.getInstance().getRequestQueue();
    }

    /**
     * Leaves context null; calls that log out on a 401, read string resources or read the app
     * language depend on a Context and need the other constructor.
     */
    public VolleyFeedHandles() {
        baseUrl = "https://api.example";
        this.queue = VolleySingleton.getInstance().getRequestQueue();
    }


    /**
     * Pages through media with skip and take; with take 30, skip 0 fetches the first thirty items
     * and skip 30 the next thirty.
     */
    public void getGalleryItems(int userId, int skip, int take, final NetworkListener<MediaItem[]> listener) {
        GsonRequest<MediaItem[]> request = getGsonRequest(MediaItem[].class, listener, String.format(requestLocal, GALLERY_URL, baseUrl, userId, skip, take));
        queue.add(request);
    }

    public void getNewGalleryItems(int userId, final NetworkListener<NewMediaItem[]> listener) {
        GsonRequest<NewMediaItem[]> request = getGsonRequest(NewMediaItem[].class, listener, String.format(requestLocal, NEW_GALLERY_URL, baseUrl, userId));
        queue.add(request);
    }

    /**
     * Only builds the URL, with no request; image id 42, resolution 800 and true give the base URL
     * followed by /imagesNew/42?maxResolution=800&cacheCanBeDeleted=true.
     */
    public String getNewImageUrl(int imageId, int maxResolution, boolean cacheCanBeDeleted) {
        return String.format(requestLocal, NEW_IMAGE_GET_URL, baseUrl, imageId, maxResolution, cacheCanBeDeleted);
    }

    /**
     * Also only builds a URL; the makeReadyForGallery value is written into the query as a number.
     */
    public String getNewImageThumbnailUrl(int imageId, int makeReadyForGallery) {
        return String.format(requestLocal, NEW_IMAGE_GET_THUMB_URL, baseUrl, imageId, makeReadyForGallery);
    }

    /**
     * Parses the reply body as a JSON string, so the server is expected to return the picture URL
     * as a quoted string.
     */
    public void getProfileUrl(int userId, final NetworkListener<String> listener) {
        GsonRequest<String> request = getGsonRequest(String.class, listener, String.format(requestLocal, GET_PROFILE_PICTURE_URL, baseUrl, userId));
        queue.add(request);

    }

    public void getChildReports(int userId, final NetworkListener<ChildReport[]> listener) {
        GsonRequest<ChildReport[]> request = getGsonRequest(ChildReport[].class, listener, String.format(requestLocal, CHILD_REPORT_URL, baseUrl, userId));
        queue.add(request);
    }

    /**
     * Both ids are numbers in the path, the creator object id first and then the role type.
     */
    public void getSuggestedAccessRoleUsers(int creatorObjectId, int userRoleType, final NetworkListener<BasicRoleUserModel[]> listener) {

        GsonRequest<BasicRoleUserModel[]> request = getGsonRequest(BasicRoleUserModel[].class, listener, String.format(requestLocal, SUGGESTED_USER_ROLES, baseUrl, creatorObjectId, userRoleType));
        queue.add(request);

    }

    /**
     * Sends a bodyless request with a method chosen by name and reports only whether it succeeded:
     * success always gives "success", whatever the body, and failure gives "err" with the status
     * and body. A 401 does not log the user out on this path.
     */
    public void genericModalRequest(String url, String method, final NetworkListener<String> listener) {
        int methodInt;
        // A null method means GET, so callers may leave the method out.
        if (method == null) {
            method = "GET";
        }
        // Upper-casing makes the match case-insensitive, so "post" and "Post" both select POST.
        method = method.toUpperCase();
        switch (method) {
            case "GET":
                methodInt = Request.Method.GET;
                break;
            case "POST":
                methodInt = Request.Method.POST;
                break;
            case "PUT":
                methodInt = Request.Method.PUT;
                break;
            case "DELETE":
                methodInt = Request.Method.DELETE;
                break;
            case "HEAD":
                methodInt = Request.Method.HEAD;
                break;
            case "OPTIONS":
                methodInt = Request.Method.OPTIONS;
                break;
            case "TRACE":
                methodInt = Request.Method.TRACE;
                break;
            case "PATCH":
                methodInt = Request.Method.PATCH;
                break;
            // Any name not listed, including an empty string, also falls back to GET rather than
            // failing.
            default:
                methodInt = Request.Method.GET;
        }
        Request<JSONObject> request = new JsonObjectRequestWithNull(methodInt, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.acceptResponse("success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                int responseCode = 0;
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    responseCode = networkResponse.statusCode;
                }

                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }
                listener.onError("err", responseCode, data);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    /**
     * Reads the feed as a raw JSON array and turns each element into an IFeedItem through
     * FeedItemFactory, so one list can hold several item types. The list keeps the server's order,
     * and an empty array gives an empty list. Errors pass on Volley's message, the status and the
     * body, after logging out on a 401.
     */
    public void getFeedItems(int userId, int skip, int take, final NetworkListener<List<IFeedItem>> listener) {

        String url = String.format(requestLocal, FEED_URL, baseUrl, userId, skip, take);
        GsonRequest<JsonArray> request = new GsonRequest<>(Request.Method.GET, url, JsonArray.class, null, new Response.Listener<JsonArray>() {
            @Override
            public void onResponse(JsonArray responseObject) {
                // FeedItemFactory decides the concrete class per element; whatever it returns,
                // null included, is added to the list as is.
                List<IFeedItem> feedItems = new ArrayList<>();
                for (JsonElement jElement : responseObject) {
                    feedItems.add(FeedItemFactory.getFeedItem(jElement));
                }
                listener.acceptResponse(feedItems);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                int responseCode = 0;
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    responseCode = networkResponse.statusCode;
                }

                if (responseCode == 401) {
                    ViewUtils.logUserOut(context);
                }

                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }
                listener.onError(error.getMessage(), responseCode, data);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    /**
     * Same parsing as the other overload, but the URL adds limittouser, so the feed is narrowed to
     * the given user.
     */
    public void getFeedItems(int userId, int skip, int take, final NetworkListener<List<IFeedItem>> listener, int userIdLimitToUser) {

        String url = String.format(requestLocal, SPECIFIC_FEED_URL, baseUrl, userId, skip, take, userIdLimitToUser);
        GsonRequest<JsonArray> request = new GsonRequest<>(Request.Method.GET, url, JsonArray.class, null, new Response.Listener<JsonArray>() {
            @Override
            public void onResponse(JsonArray responseObject) {
                List<IFeedItem> feedItems = new ArrayList<>();
                for (JsonElement jElement : responseObject) {
                    feedItems.add(FeedItemFactory.getFeedItem(jElement));
                }
                listener.acceptResponse(feedItems);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                int responseCode = 0;
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    responseCode = networkResponse.statusCode;
                }

                if (responseCode == 401) {
                    ViewUtils.logUserOut(context);
                }

                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }
                listener.onError(error.getMessage(), responseCode, data);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    /**
     * A limit of 0 selects the unrestricted template; for user 7, skip 0, take 20 and limit 12 the
     * URL ends in /users/7/bulletin?skip=0&take=20&limitToUser=12.
     */
    public void getBulletinItems(int userId, int skip, int take, int userIdLimitToUser, final NetworkListener<List<IFeedItem>> listener) {
        String url;

        // Check if request is general or specific and then select url accordingly
        if (userIdLimitToUser != 0) {
            url = String.format(requestLocal, BULLETIN_LIMIT_TO_USER_URL, baseUrl, userId, skip, take, userIdLimitToUser);
            getBulletingsSubRoutine(url, listener);
        } else {
            url = String.format(requestLocal, BULLETIN_URL, baseUrl, userId, skip, take);
            getBulletingsSubRoutine(url, listener);
        }
    }

    /**
     * Shares the feed parsing of getFeedItems: every element of the JSON array goes through
     * FeedItemFactory in order, and a 401 logs the user out before the listener's onError runs.
     */
    private void getBulletingsSubRoutine(String url, final NetworkListener<List<IFeedItem>> listener) {
        GsonRequest<JsonArray> request = new GsonRequest<>(Request.Method.GET, url, JsonArray.class, null, new Response.Listener<JsonArray>() {
            @Override
            public void onResponse(JsonArray responseObject) {
                List<IFeedItem> feedItems = new ArrayList<>();
                for (JsonElement jElement : responseObject) {
                    feedItems.add(FeedItemFactory.getFeedItem(jElement));
                }
                listener.acceptResponse(feedItems);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                int responseCode = 0;
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    responseCode = networkResponse.statusCode;
                }

                if (responseCode == 401) {
                    ViewUtils.logUserOut(context);
                }

                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }
                listener.onError(error.getMessage(), responseCode, data);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    public void getDailyMessages(int userId, final NetworkListener<DailyMessage[]> listener) {
        GsonRequest<DailyMessage[]> request = getGsonRequest(DailyMessage[].class, listener, String.format(requestLocal, DAILYMESSAGE_URL, baseUrl, userId));
        queue.add(request);
    }

    public void getNotifications(int userId, final NetworkListener<NotificationFeedItem[]> listener) {
        GsonRequest<NotificationFeedItem[]> request = getGsonRequest(NotificationFeedItem[].class, listener, String.format(requestLocal, NOTIFICATIONS_URL, baseUrl, userId));
        queue.add(request);
    }

    /**
     * The first argument fills the users path segment and the second fills limittouser.
     */
    public void getNotifications(int institutionId, int limitToUser, final NetworkListener<NotificationFeedItem[]> listener) {

        String url = String.format(requestLocal, NOTIFICATIONS_LIMIT_TO_USER_URL, baseUrl, institutionId, limitToUser);

        GsonRequest<NotificationFeedItem[]> request = getGsonRequest(NotificationFeedItem[].class, listener, url);
        queue.add(request);
    }

    /**
     * Fetches one diary item by its object id, which is placed into the path as given.
     */
    public void getDiary(String objectId, final NetworkListener<DiaryFeedItem> listener) {
        GsonRequest<DiaryFeedItem> request = getGsonRequest(DiaryFeedItem.class, listener, String.format(requestLocal, DIARY_SINGLE_URL, baseUrl, objectId));
        queue.add(request);
    }

    public void getMealPlan(String objectId, final NetworkListener<MealPlanFeedItem> listener) {
        GsonRequest<MealPlanFeedItem> request = getGsonRequest(MealPlanFeedItem.class, listener, String.format(requestLocal, MEALPLAN_SINGLE_URL, baseUrl, objectId));
        queue.add(request);
    }

    public void getPlaydate(String objectId, final NetworkListener<PlaydateInvitation> listener) {
        GsonRequest<PlaydateInvitation> request = getGsonRequest(PlaydateInvitation.class, listener, String.format(requestLocal, PLAYDATE_SINGLE_URL, baseUrl, objectId));
        queue.add(request);
    }

    /**
     * The user id fills the single %s slot of the termination template and is formatted as a
     * decimal number.
     */
    public void getTerminationContracts(int userId, final NetworkListener<FormListItemModel []> listener) {
        GsonRequest<FormListItemModel[]> request = getGsonRequest(FormListItemModel[].class, listener, String.format(requestLocal, GET_TERMINATION_CONTRACTS_LIST_ITEMS, baseUrl, userId));
        queue.add(request);
    }

    public void getContractSigningItems(int userId, int childObjectId, final NetworkListener<FormListItemModel []> listener) {
        GsonRequest<FormListItemModel[]> request = getGsonRequest(FormListItemModel[].class, listener, String.format(requestLocal, GET_CONTRACT_SIGNING_ITEMS, baseUrl, userId, childObjectId));
        queue.add(request);
    }

    public void getVacationPeriods(int userId, final NetworkListener<VacationPeriodWrapper[]> listener){
        GsonRequest<VacationPeriodWrapper []> request = getGsonRequest(VacationPeriodWrapper[].class, listener, String.format(requestLocal, VACATION_PERIODS_URL, baseUrl, userId));
        queue.add(request);
    }
    public void getVaccinationDocumenationItems(int userId, int childObjectId, final NetworkListener<FormListItemModel []> listener) {
        GsonRequest<FormListItemModel[]> request = getGsonRequest(FormListItemModel[].class, listener, String.format(requestLocal, GET_VACCINATION_ITEMS, baseUrl, userId, childObjectId));
        queue.add(request);
    }


    public void getDossiers(int institutionId, final NetworkListener<GenericListHeaderItem[]> listener) {
        GsonRequest<GenericListHeaderItem[]> request = getGsonRequest(GenericListHeaderItem[].class, listener, String.format(requestLocal, GET_DOSSIERS, baseUrl, institutionId));
        queue.add(request);
    }

    public void getUserInvitationList(final NetworkListener<FormListItemModel []> listener) {
        GsonRequest<FormListItemModel[]> request = getGsonRequest(FormListItemModel[].class, listener, String.format(requestLocal, GET_CREATE_USER_INVITATION_LIST, baseUrl));
        queue.add(request);
    }

    public void getCreateUserTypes(final NetworkListener<FormListItemModel []> listener) {
        GsonRequest<FormListItemModel[]> request = getGsonRequest(FormListItemModel[].class, listener, String.format(requestLocal, GET_CREATE_USER_INVITATION_TYPES, baseUrl));
        queue.add(request);
    }
    public void getDeleteUser(String userId, final NetworkListener<String> listener) {
        GsonRequest<String> request = getGsonRequest(String.class, listener, String.format(requestLocal, GET_CREATE_USER_INVITATION_DELETE, baseUrl, userId));
        queue.add(request);
    }

    public void getSchedule(int userId, final NetworkListener<Schedule> listener) {
        GsonRequest<Schedule> request = getGsonRequest(Schedule.class, listener, String.format(requestLocal, PICKUP_URL, baseUrl, userId));
        queue.add(request);
    }
    public void getExpandedSchedule(int userId, int scheduleId, final NetworkListener<Schedule> listener) {
        GsonRequest<Schedule> request = getGsonRequest(Schedule.class, listener, String.format(requestLocal, PICKUP_URL_EXPANDED, baseUrl, userId, scheduleId));
        queue.add(request);
    }

    public void getPickupPersons(int userId, int weekId, final NetworkListener<PickupOptionsContainer> listener){
        GsonRequest<PickupOptionsContainer> request = getGsonRequest(PickupOptionsContainer.class, listener, String.format(requestLocal, PICKUP_PERSONS_URL, baseUrl, userId, weekId));
        queue.add(request);

    }

    public void getEmailNotificationSettings(int userId, final NetworkListener<EmailNotificationSetting> listener) {
        GsonRequest<EmailNotificationSetting> request = getGsonRequest(EmailNotificationSetting.class, listener, String.format(requestLocal, NOTIFICATION_EMAIL_URL, baseUrl, userId));
        queue.add(request);
    }
    /**
     * Serializes the settings with the shared Gson, rebuilds them as a JSONObject and PUTs them
     * with the urgent tag, so cancelRequest with other tags never drops this write.
     */
    public void putEmailNotificationSettings(int userId, EmailNotificationSetting settings, NetworkListener<JSONObject> listener){
        Gson gson = GsonRequest.getGson();
        String settingsString = gson.toJson(settings);
        try {
            putJsonRequest(String.format(requestLocal, NOTIFICATION_EMAIL_URL, baseUrl, userId), new JSONObject(settingsString), true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void getStatus(int userId, final NetworkListener<Status> listener) {
        GsonRequest<Status> request = getGsonRequest(Status.class, listener, String.format(requestLocal, STATUS_URL, baseUrl, userId));
        queue.add(request);
    }

    /**
     * Always sends the limittouser parameter; both ids are required numbers.
     */
    public void getStickies(int userId, int userIdLimitToUser, final NetworkListener<StickyFeedItem[]> listener) {

        String url = String.format(requestLocal, STICKIES_LIMIT_TO_USER_URL, baseUrl, userId, userIdLimitToUser);

        GsonRequest<StickyFeedItem[]> request = getGsonRequest(StickyFeedItem[].class, listener, url);
        queue.add(request);

    }


    /**
     * Builds its own placeholder map instead of starting from UrlHandler.getPlaceholderMap, so
     * only the base URL, child id and institution id are set for the attendance-overview path.
     */
    public void getAttendanceOverviewWeeks(int childId, int institutionId, final NetworkListener<AttendanceOverviewWeek[]> listener) {

        HashMap<UrlHandler.FormatTypes, String> map = new HashMap<>();
        map.put(UrlHandler.FormatTypes.BaseUrl, "https://api.example");
        map.put(UrlHandler.FormatTypes.ChildObjectId, childId+"");
        map.put(UrlHandler.FormatTypes.InstitutionObjectId, institutionId+"");


        GsonRequest<AttendanceOverviewWeek[]> request = getGsonRequest(AttendanceOverviewWeek[].class, listener,
                UrlHandler.RequestPath.ATTENDANCE_OVERVIEW.getFormattedUrl(map));
        queue.add(request);

    }


    public void getPlayMates(int userId, final NetworkListener<PlaydatePerson[]> listener) {
        GsonRequest<PlaydatePerson[]> request = getGsonRequest(PlaydatePerson[].class, listener, String.format(requestLocal, PLAYDATE_PLAYMATES_URL, baseUrl, userId));
        queue.add(request);
    }

    public void getSurvey(String surveyId, final NetworkListener<Survey> listener) {
        GsonRequest<Survey> request = getGsonRequest(Survey.class, listener, String.format(requestLocal, SURVEY_SINGLE_URL, baseUrl, surveyId));
        queue.add(request);
    }

    public void getTestError( final NetworkListener<NetworkResponse> listener) {
        GsonRequest<NetworkResponse> request = getGsonRequest(NetworkResponse.class, listener, String.format(requestLocal, GET_TEST_ERROR, baseUrl));
        queue.add(request);
    }


    public void getVoucherItems(int userId, int childObjectId, final NetworkListener<FormListItemModel []> listener) {
        GsonRequest<FormListItemModel[]> request = getGsonRequest(FormListItemModel[].class, listener, String.format(requestLocal, GET_VOUCHER_ITEMS, baseUrl, userId, childObjectId));
        queue.add(request);
    }

    public void getVoucherTypes(final NetworkListener<FormListItemModel []> listener) {
        GsonRequest<FormListItemModel[]> request = getGsonRequest(FormListItemModel[].class, listener, String.format(requestLocal, GET_VOUCHER_TYPES, baseUrl));
        queue.add(request);
    }


    public void getNorneRexList(int institutionId, final NetworkListener<FormListItemModel []> listener) {
        GsonRequest<FormListItemModel[]> request = getGsonRequest(FormListItemModel[].class, listener, String.format(requestLocal, GET_MEDICAL_RESULT_LIST, baseUrl, institutionId));
        queue.add(request);
    }

    public void getNorneRexTypes(final NetworkListener<FormListItemModel []> listener) {
        GsonRequest<FormListItemModel[]> request = getGsonRequest(FormListItemModel[].class, listener, String.format(requestLocal, GET_MEDICAL_RESULT_TYPES, baseUrl));
        queue.add(request);
    }

    public void getActivity(String objectId, final NetworkListener<ActivityFeedItem> listener) {
        GsonRequest<ActivityFeedItem> request = getGsonRequest(ActivityFeedItem.class, listener, String.format(requestLocal, ACTIVITY_SINGLE_URL, baseUrl, objectId));
        queue.add(request);
    }

    public void getInvitation(String objectId, final NetworkListener<ActivityFeedItem> listener) {
        GsonRequest<ActivityFeedItem> request = getGsonRequest(ActivityFeedItem.class, listener, String.format(requestLocal, INVITATION_SINGLE_URL, baseUrl, objectId));
        queue.add(request);
    }

    /**
     * The template takes only the base URL; the reply body is parsed as a single integer count.
     */
    public void getUnreadMailCount(int userId, final NetworkListener<Integer> listener) {
        GsonRequest<Integer> request = getGsonRequest(Integer.class, listener, String.format(requestLocal, UNREAD_MAIL_URL, baseUrl));
        queue.add(request);
    }

    /**
     * The reply is parsed as a JSON boolean that says whether a future day off exists for the
     * user.
     */
    public void getHasFutureVacation(int userId, final NetworkListener<Boolean> listener) {
        GsonRequest<Boolean> request = getGsonRequest(Boolean.class, listener, String.format(requestLocal, FUTURE_VACATION_URL, baseUrl, userId));
        queue.add(request);
    }

    public void getHasFutureIllness(int userId, final NetworkListener<Boolean> listener) {
        GsonRequest<Boolean> request = getGsonRequest(Boolean.class, listener, String.format(requestLocal, FUTURE_ILLNESS_URL, baseUrl, userId));
        queue.add(request);
    }


    public void getDebitorCreditInfo(int userId, final NetworkListener<DebitorCreditInfoDto> listener) {
        GsonRequest<DebitorCreditInfoDto> request = getGsonRequest(DebitorCreditInfoDto.class, listener, String.format(requestLocal, DEBITOR_CREDIT_INFO_URL, baseUrl, userId));
        queue.add(request);
    }

    /**
     * The child id fills the user path segment of the debtor-credit template, and the parsed reply
     * is handed back as a String through postJsonRequest.
     */
    public void postDebitorCreditInfo(DebitorCreditInfoDto info, int childId, final NetworkListener<String> listener) {
        String url = String.format(requestLocal, DEBITOR_CREDIT_INFO_URL, baseUrl, childId);
        JSONObject jObj = null;
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(info);
        try {
            jObj = new JSONObject(jsonInString);
            postJsonRequest(url, String.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getProfile(int userId, final NetworkListener<Profile> listener) {
        GsonRequest<Profile> request = getGsonRequest(Profile.class, listener, String.format(requestLocal, PROFILE_URL, baseUrl, userId));
        queue.add(request);
    }

    /**
     * Asks for the profile of the user the request is sent for, with no id in the URL.
     */
    public void getMe(final NetworkListener<Profile> listener) {
        GsonRequest<Profile> request = getGsonRequest(Profile.class, listener, String.format(requestLocal, ME_URL, baseUrl));
        queue.add(request);
    }

    public void getInstitutionContacts(int userId, int requestUserId, final NetworkListener<Contact[]> listener) {

        String url = String.format(requestLocal, INSTITUTION_CONTACTS_URL, baseUrl, userId, requestUserId);

        GsonRequest<Contact[]> request = getGsonRequest(Contact[].class, listener, url);
        queue.add(request);

    }

    /**
     * The institution id goes into the path, and the reply is parsed into one opening-hours
     * object.
     */
    public void getOpeningHours(int institutionId, final NetworkListener<InstitutionOpeningHours> listener) {
        GsonRequest<InstitutionOpeningHours> request = getGsonRequest(InstitutionOpeningHours.class, listener, String.format(requestLocal, INSTITUTION_OPENINGHOURS_URL, baseUrl, institutionId));
        queue.add(request);
    }

    /**
     * Tagging with "getCalendarData" lets a caller drop outstanding calendar fetches through
     * cancelRequest("getCalendarData").
     */
    public void getCalendarData(String startDate, String endDate, final NetworkListener<CalendarDay[]> listener) {
        GsonRequest<CalendarDay[]> request = getGsonRequest(CalendarDay[].class, listener, String.format(requestLocal, CALENDAR_ITEMS_URL, baseUrl, startDate, endDate));
        request.setTag("getCalendarData");
        queue.add(request);
    }

    /**
     * The NemPlads calls that follow are all GETs through getGsonRequest, so they share its error
     * handling and logout on 401.
     */
    public void nemplads_getEnrollmentsTask(int childId, final NetworkListener<Enrollment[]> listener) {
        GsonRequest<Enrollment[]> request = getGsonRequest(Enrollment[].class, listener, String.format(requestLocal, nemplads_getEnrollmentsTask, baseUrl, childId));
        queue.add(request);
    }

    public void nemplads_getMunicipalityProposesTask(int childId, final NetworkListener<MunicipalityPropose> listener) {
        GsonRequest<MunicipalityPropose> request = getGsonRequest(MunicipalityPropose.class,listener, String.format(requestLocal, nemplads_getMunicipalityProposesTask, baseUrl, childId));
        queue.add(request);
    }

    public void nemplads_getNotifications(int userId, final NetworkListener<Notification[]> listener) {
        GsonRequest<Notification[]> request = getGsonRequest(Notification[].class, listener, String.format(requestLocal, nemplads_getNotifications, baseUrl, userId));
        queue.add(request);
    }

    public void nemplads_getActionsTask(int childId, final NetworkListener<dk.velberel.bnet.models.nemplads.Action[]> listener) {
        GsonRequest<dk.velberel.bnet.models.nemplads.Action[]> request = getGsonRequest(dk.velberel.bnet.models.nemplads.Action[].class, listener, String.format(requestLocal, nemplads_getActionsTask, baseUrl, childId));
        queue.add(request);
    }

    public void nemplads_getInstitutionTask(int institutionId, final NetworkListener<Institution> listener) {
        GsonRequest<Institution> request = getGsonRequest(Institution.class, listener, String.format(requestLocal, nemplads_getInstitutionTask, baseUrl, institutionId));
        queue.add(request);
    }

    public void nemplads_getInstitutionDetailsTask(int institutionId, final NetworkListener<InstitutionDetails[]> listener) {
        GsonRequest<InstitutionDetails[]> request = getGsonRequest(InstitutionDetails[].class, listener,
                String.format(requestLocal, nemplads_getInstitutionDetailsTask, baseUrl, institutionId));
        queue.add(request);
    }

    /**
     * The date must be non-null because nempladsDate formats it directly into the query.
     */
    public void nemplads_getRelevantInstitutions(int childId, Date date, final NetworkListener<Institution[]> listener) {
        GsonRequest<Institution[]> request = getGsonRequest(Institution[].class, listener,
                String.format(requestLocal, nemplads_getRelevantInstitutionsTask, baseUrl, childId, nempladsDate.format(date)));
        queue.add(request);
    }

    /**
     * The start date is required; a null end date is sent as the literal text null in the enddate
     * parameter.
     */
    public void nemplads_getOffers(int childId, int institutionId, Date sDate, Date eDate, final NetworkListener<Offer[]> listener) {
        GsonRequest<Offer[]> request = getGsonRequest(Offer[].class, listener,
                String.format(requestLocal, nemplads_getOffers, baseUrl, childId, institutionId, nempladsDate.format(sDate), eDate == null ? "null" : nempladsDate.format(eDate)));
        queue.add(request);
    }

    public void nemplads_getSearchInfoTask(int childId, Date date, final NetworkListener<SearchInfo> listener) {
        GsonRequest<SearchInfo> request = getGsonRequest(SearchInfo.class, listener,
                String.format(requestLocal, nemplads_getSearchInfoTask, baseUrl, childId, nempladsDate.format(date)));
        queue.add(request);
    }

    /**
     * The text type enum is sent by its toString value.
     */
    public void nemplads_getTextTask(TextTypes textType, final NetworkListener<TextWrapper> listener) {
        GsonRequest<TextWrapper> request = getGsonRequest(TextWrapper.class, listener,
                String.format(requestLocal, nemplads_getTextTask, baseUrl, textType.toString()));
        queue.add(request);
    }

    /**
     * The start and requested dates must be non-null; only the end date may be null, which becomes
     * the text null in the query. This enrollment is sent as a GET like the other NemPlads
     * actions.
     */
    public void nemplads_performEnrollmentTask(int childId, int institutionId, Date sDate, Date nDate, Date soegtDate, final NetworkListener<Answer> listener) {
        GsonRequest<Answer> request = getGsonRequest(Answer.class, listener,
                String.format(requestLocal, nemplads_performEnrollmentTask, baseUrl, childId, institutionId, nempladsDate.format(sDate),
                        nDate == null ? "null" : nempladsDate.format(nDate), nempladsDate.format(soegtDate)));
        queue.add(request);
    }

    /**
     * Both dates are formatted without a null check, so both are required.
     */
    public void nemplads_performResignationTask(int childId, int institutionId, Date sDate, Date nDate, final NetworkListener<Answer> listener) {
        GsonRequest<Answer> request = getGsonRequest(Answer.class, listener,
                String.format(requestLocal, nemplads_performResignationTask, baseUrl, childId, institutionId, nempladsDate.format(sDate),
                        nempladsDate.format(nDate)));
        queue.add(request);
    }

    /**
     * Only a start date goes into the cancellation query.
     */
    public void nemplads_performCancellationTask(int childId, int institutionId, Date sDate, final NetworkListener<Answer> listener) {
        GsonRequest<Answer> request = getGsonRequest(Answer.class, listener,
                String.format(requestLocal, nemplads_performCancellationTask, baseUrl, childId, institutionId, nempladsDate.format(sDate)));
        queue.add(request);
    }

    /**
     * Posts the serialized notification to the NemPlads path given by method, parsing the reply
     * into Answer.
     */
    public void nemplads_createDeleteNotification(Notification notification, final NetworkListener<Answer> listener, String method) {
        String url = String.format(requestLocal, nemplads_createDeleteNotificationTask, baseUrl, method);

        String jsonInString = GsonRequest.getGson().toJson(notification);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonInString);
            postJsonRequest(url, Answer.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the other serializing methods here, a serialization failure is reported to
            // the listener, with the fixed message and status 400 and no body.
            listener.onError("Serilizing Error", 400, null);
        }
    }


    /**
     * Posts a JSONObject, which may be null for a bodyless POST, and turns the reply back into the
     * requested class by giving its text to the shared Gson. A null reply object is passed to the
     * listener as null. Failures log out on 401 and then report Volley's message, the status and
     * the body.
     */
    private <T> void postJsonRequest(String path, final Class<T> clazz, JSONObject payload, final NetworkListener<T> listener) {
        Request<JSONObject> request = new JsonObjectRequestWithNull(
                Request.Method.POST,
                path,
                payload,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Gson gson = GsonRequest.getGson();
                        // JsonObjectRequestWithNull may deliver null, for example when the server
                        // replies without a body, so the listener must accept null for any T.
                        if (response != null) {
                            T responseObject = gson.fromJson(response.toString(), clazz);
                            listener.acceptResponse(responseObject);
                        } else {
                            listener.acceptResponse(null);
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        int responseCode = 0;
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            responseCode = networkResponse.statusCode;
                        }

                        if(networkResponse!=null && networkResponse.data!=null){
                            try {
                                String errorData = new String(networkResponse.data,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        if (responseCode == 401) {
                            ViewUtils.logUserOut(context);
                        }

                        byte[] data = null;
                        if (networkResponse != null && networkResponse.data != null) {
                            data = networkResponse.data;
                        }
                        listener.onError(error.getMessage(), responseCode, data);
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
    
    /**
     * Returns the error body decoded as UTF-8, or null when there was no network reply or no body,
     * and prints the stack trace either way.
     */
    private String getBody(VolleyError error) {
        int errorCode = 0;
        String body = null;
        if(error.networkResponse!=null){
            errorCode = error.networkResponse.statusCode;
        }
        if(error.networkResponse!=null && error.networkResponse.data!=null){
            try {
                body = new String(error.networkResponse.data,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        error.printStackTrace();
        return body;
    }

    /**
     * Same contract as postJsonRequest, but the payload and the reply are JSON arrays; a non-null
     * reply array is converted into the class given by clazz.
     */
    private <T> void postJsonArrayRequest(String path, final Class<T> clazz, JSONArray payload, final NetworkListener<T> listener) {
        Request<JSONArray> request = new JsonArrayRequestWithNull(
                Request.Method.POST,
                path,
                payload,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Gson gson = GsonRequest.getGson();
                        if (response != null) {
                            T responseObject = gson.fromJson(response.toString(), clazz);
                            listener.acceptResponse(responseObject);
                        } else {
                            listener.acceptResponse(null);
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int responseCode = 0;
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            responseCode = networkResponse.statusCode;
                        }

                        if (responseCode == 401) {
                            ViewUtils.logUserOut(context);
                        }

                        byte[] data = null;
                        if (networkResponse != null && networkResponse.data != null) {
                            data = networkResponse.data;
                        }
                            listener.onError(error.getMessage(), responseCode, data);

                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Sends a DELETE, optionally with a body; success hands the listener the fixed string "delete"
     * and never the server's reply.
     */
    private void deleteJsonRequest(String path, JSONObject payload, boolean urgentRequest, final NetworkListener<String> listener) {
        Request<JSONObject> request = new JsonObjectRequestWithNull(
                Request.Method.DELETE,
                path,
                payload,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.acceptResponse("delete");
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int responseCode = 0;
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            responseCode = networkResponse.statusCode;
                        }

                        if (responseCode == 401) {
                            ViewUtils.logUserOut(context);
                        }

                        byte[] data = null;
                        if (networkResponse != null && networkResponse.data != null) {
                            data = networkResponse.data;
                        }
                        listener.onError(error.getMessage(), responseCode, data);
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Only urgent requests get the "uncancelable" tag; since cancelAll matches tags exactly,
        // cancelRequest calls with any other tag leave them in the queue.
        if (urgentRequest) {
            request.setTag("uncancelable");
        }

        queue.add(request);
    }

    /**
     * Like postJsonRequest, but the failure reaches a ResponseListener as a single RequestError
     * that carries the status, an empty message and the raw body as metadata. A 401 still logs out
     * first.
     */
    private <T> void postNewJsonRequest(String path, final Class<T> clazz, JSONObject payload, final ResponseListener<T> listener) {

        Request<JSONObject> request = new JsonObjectRequestWithNull(
                Request.Method.POST,
                path,
                payload,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Gson gson = GsonRequest.getGson();
                        if (response != null) {
                            T responseObject = gson.fromJson(response.toString(), clazz);
                            listener.acceptResponse(responseObject);
                        } else {
                            listener.acceptResponse(null);
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        int responseCode = 0;
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            responseCode = networkResponse.statusCode;
                        }

                        if(networkResponse!=null && networkResponse.data!=null){
                            try {
                                String errorData = new String(error.networkResponse.data,"UTF-8");
                            } catch (UnsupportedEncodingException e) {

                            }
                        }

                        if (responseCode == 401) {
                            ViewUtils.logUserOut(context);
                        }

                        // The message is always empty here, so callers read the status and the
                        // metadata bytes to tell failures apart.
                        RequestError requestError = new RequestError(responseCode, "");

                        byte[] data = null;
                        if (networkResponse != null && networkResponse.data != null) {
                            data = networkResponse.data;
                        }
                        requestError.setMetadata(data);

                        listener.onError(requestError);
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Same as postJsonRequest except that a 401 does not log the user out, so the listener handles
     * it like any other status; postChallenge relies on this.
     */
    private <T> void postNoStatus401JsonRequest(String path, final Class<T> clazz, JSONObject payload, final NetworkListener<T> listener) {
        Request<JSONObject> request = new JsonObjectRequestWithNull(
                Request.Method.POST,
                path,
                payload,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Gson gson = GsonRequest.getGson();
                        if (response != null) {
                            T responseObject = gson.fromJson(response.toString(), clazz);
                            listener.acceptResponse(responseObject);
                        } else {
                            listener.acceptResponse(null);
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        int responseCode = 0;
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            responseCode = networkResponse.statusCode;
                        }

                        if(networkResponse!=null && networkResponse.data!=null){
                            try {
                                String errorData = new String(error.networkResponse.data,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        byte[] data = null;
                        if (networkResponse != null && networkResponse.data != null) {
                            data = networkResponse.data;
                        }

                        listener.onError(error.getMessage(), responseCode, data);
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * PUTs a JSONObject, or no body when payload is null, and hands the reply object to the
     * listener unchanged. A 401 logs out, and the urgent flag adds the "uncancelable" tag.
     */
    private void putJsonRequest(final String path, JSONObject payload, boolean urgentRequest, final NetworkListener<JSONObject> listener) {
        Request<JSONObject> jObjRequest = new JsonObjectRequestWithNull(Request.Method.PUT, path,
                payload,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.acceptResponse(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int responseCode = 0;
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            responseCode = networkResponse.statusCode;
                        }

                        if (responseCode == 401) {
                            ViewUtils.logUserOut(context);
                        }

                        byte[] data = null;
                        if (networkResponse != null && networkResponse.data != null) {
                            data = networkResponse.data;
                        }
                        listener.onError(error.getMessage(), responseCode, data);
                    }
                });

        jObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        if (urgentRequest) {
            jObjRequest.setTag("uncancelable");
        }

        queue.add(jObjRequest);
    }

    /**
     * PUTs a JSON array and turns the reply array into the class given by clazz with the shared
     * Gson; a null reply is passed to the listener as null.
     */
    private <T> void putJsonArrayRequest(String path, final Class<T> clazz, JSONArray payload, final NetworkListener<T> listener) {
        Request<JSONArray> jObjRequest = new JsonArrayRequestWithNull(Request.Method.PUT, path,
                payload,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Gson gson = GsonRequest.getGson();
                        if (response != null) {
                            T responseObject = gson.fromJson(response.toString(), clazz);
                            listener.acceptResponse(responseObject);
                        } else {
                            listener.acceptResponse(null);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        int responseCode = 0;
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            responseCode = networkResponse.statusCode;
                        }

                        if (responseCode == 401) {
                            ViewUtils.logUserOut(context);
                        }

                        byte[] data = null;
                        if (networkResponse != null && networkResponse.data != null) {
                            data = networkResponse.data;
                        }
                        listener.onError(error.getMessage(), responseCode, data);
                    }
                });

        jObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jObjRequest);
    }

    /**
     * The body carries one Allow field with the consent flag, sent with the urgent tag.
     */
    public void putRelaylogConsent(final int userId, final int relayId, boolean consent, final NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, RELAYLOG_PUT_URL, baseUrl, userId, relayId);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Allow", consent);
            jsonBody.toString();
            putJsonRequest(url, jsonBody, true, listener);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getRelaylogs(int userId, final NetworkListener<RelayLog[]> listener) {
        String url = String.format(requestLocal, RELAYLOG_URL, baseUrl, userId);
        GsonRequest<RelayLog[]> request = getGsonRequest(RelayLog[].class, listener, url);
        queue.add(request);
    }

    /**
     * Page numbers go to the server as given, and each page holds at most 20 messages because of
     * the fixed page size.
     */
    public void getPostForMailbox(int aReceiveMailFolderId, int page, final NetworkListener<PostMessage[]> listener) {
        String url;
        url = String.format(requestLocal, MAIL_URL, baseUrl, aReceiveMailFolderId, page);
        GsonRequest<PostMessage[]> request = getGsonRequest(PostMessage[].class, listener, url);
        queue.add(request);
    }

    /**
     * Uri.encode escapes the search words before they enter the query, so "school trip" is sent as
     * school%20trip and an ampersand cannot start a new parameter.
     */
    public void getPostForMailboxWithSearchTerm(int aReceiveMailFolderId, int page, String searchWords, final NetworkListener<PostMessage[]> listener) {
        String url;
        url = String.format(requestLocal, MAIL_SEARCH_URL, baseUrl, aReceiveMailFolderId, Uri.encode(searchWords), page);
        GsonRequest<PostMessage[]> request = getGsonRequest(PostMessage[].class, listener, url);
        queue.add(request);
    }

    /**
     * A bodyless, urgent DELETE of one mail by id; the listener receives "delete" on success.
     */
    public void deleteMail(int id, NetworkListener<String> listener) {
        String url = String.format(requestLocal, MAIL_ID_URL, baseUrl, id);
        deleteJsonRequest(url, null, true, listener);
    }

    /**
     * A bodyless PUT whose query marks the mail as opened.
     */
    public void putMailRead(int id, NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, MAIL_READ_URL, baseUrl, id);
        putJsonRequest(url, null, true, listener);
    }

    /**
     * The folder id is passed before the mail id because the move template lists destMailFolder
     * first.
     */
    public void putMailMove(int id, int folderId, NetworkListener<JSONObject> listener) {
        String url;
        url = String.format(requestLocal, MAIL_MOVE_URL, baseUrl, folderId, id);
        putJsonRequest(url, null, true, listener);
    }

    /**
     * Undo is the same bodyless PUT with undo=1 in the query for the given id.
     */
    public void putMailUndo(int id, NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, MAIL_UNDO_MOVE_URL, baseUrl, id);
        putJsonRequest(url, null, true, listener);
    }

    /**
     * The new mail is serialized with the shared Gson and posted to the mails collection.
     */
    public void postSendPost(PostSend post, NetworkListener<String> listener) {
        String url = String.format(requestLocal, MAIL_POST_URL, baseUrl);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(post);
        try {
            JSONObject jObj = new JSONObject(jsonInString);
            postJsonRequest(url, String.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the URL of the original mail's id, which is how the server links a reply or forward
     * to the message it answers.
     */
    public void postReplyForward(PostSend post, int id, NetworkListener<String> listener) {
        String url = String.format(requestLocal, MAIL_ID_URL, baseUrl, id);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(post);
        try {
            JSONObject jObj = new JSONObject(jsonInString);

            postJsonRequest(url, String.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getHolidayPeriods(int userId, final NetworkListener<HolidayPeriod[]> listener) {
        GsonRequest<HolidayPeriod[]> request = getGsonRequest(HolidayPeriod[].class, listener, String.format(requestLocal, HOLIDAY_PERIODS_URL, baseUrl, userId));
        queue.add(request);

    }


    /**
     * The whole list is sent as one JSON array to the path of the given holiday period.
     */
    public void postCareRequirements(List<AddCareRequirements> response, int userId, int holidayPeriodId, NetworkListener<String> listener) {
        String url = String.format(requestLocal, HOLIDAY_PERIODS_POST_URL, baseUrl, userId, holidayPeriodId);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(response);
        try {
            JSONArray jObj = new JSONArray(jsonInString);
            postJsonArrayRequest(url, String.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the device's notification address for a user: the address goes in DeviceId, the
     * origin id in UserId, the device name as the comment, and DeviceType is always 0.
     */
    public void postNotificationToken(String notificationAddress, int originId, NetworkListener<String> listener) {
        String url = String.format(requestLocal, NOTIFICATION_ADDRESS_URL, baseUrl, originId);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("DeviceId", notificationAddress);
            jsonBody.put("UserId", originId);
            jsonBody.put("Comment", ViewUtils.getDeviceName());
            jsonBody.put("DeviceType", 0);
            jsonBody.toString();
            postJsonRequest(url, String.class, jsonBody, listener);



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the username, password and instance guid; on success the SessionToken from the reply
     * is stored in VolleySingleton before the listener hears "logged in", so requests queued after
     * that point can use the new token. A 401 is reported back to the listener and does not log
     * out.
     */
    public void postLogin(String userName, String password, String instanceGuid, final NetworkListener<String> listener) {
        final String url = String.format(requestLocal, LOGIN_URL, baseUrl);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Username", userName);
            jsonBody.put("Password", password);
            jsonBody.put("InstanceGuid", instanceGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonBody.toString();
        JsonObjectRequestWithNull jObjRequest = new JsonObjectRequestWithNull(Request.Method.POST, url, jsonBody, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // If the reply has no SessionToken, getString throws, the exception is only
                    // printed, and the listener is never called.
                    VolleySingleton.getInstance().setToken(response.getString("SessionToken"));
                    String token = VolleySingleton.getInstance().getToken();

                    listener.acceptResponse( "logged in");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                int responseCode = 0;
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    responseCode = networkResponse.statusCode;
                }

                // The error body text becomes the message, so the caller can show or parse
                // whatever the server explained.
                String errorMessage = null;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        String utf8String = new String(networkResponse.data, "UTF-8");
                        errorMessage = utf8String;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }
                listener.onError(errorMessage, responseCode, data);

            }

        });

        jObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jObjRequest);
    }

    /**
     * Reads the user id from the Profile singleton, so the profile must already be loaded before
     * this call.
     */
    public void postInstanceGuid(String approvalId, String instanceGuid, NetworkListener<String> listener) {
        String url = String.format(requestLocal, APPAPPROVALS_URL, baseUrl, Profile.getInstance().id);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("ApprovalName", approvalId);
            jsonBody.put("InstanceGuid", instanceGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonBody.toString();

        postJsonRequest(url, String.class, jsonBody, listener);
    }

    /**
     * Posts with no body to create an app instance and hands the InstanceGuid field of the reply
     * to the listener; if that field is missing, the listener is never called.
     */
    public void getInstanceGuid(final NetworkListener<String> listener) {
        String url = String.format(requestLocal, APPSINSTANCES_URL, baseUrl);
        Request<JSONObject> jObjRequest = new JsonObjectRequestWithNull(Request.Method.POST, url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    listener.acceptResponse(response.getString("InstanceGuid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                NetworkResponse resp = error.networkResponse;
                if (resp != null) {
                    // A 409 reaches the listener with the localized username-exists text; other
                    // failures pass on their status and body.
                    if (resp.statusCode == 409) {
                        byte[] data = null;
                        if (resp != null && resp.data != null) {
                            data = resp.data;
                        }
                        // Needs a non-null context to look up the localized text, so this path
                        // needs the Context constructor.
                        listener.onError(context.getString(R.string.login_error_username_exists), 409, data);
                    } else {
                        listener.onError(null, resp.statusCode, resp.data);
                    }
                } else {
                    listener.onError(null, 0, null);
                }
            }
        });

        jObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jObjRequest);
    }

    /**
     * Completes a login with a one-time code via PUT; on success the SessionToken is stored in
     * VolleySingleton before the listener gets "logged in".
     */
    public void putChallenge(String userName, String password, String code, NetworkListener<String> listener) {
        final String url = String.format(requestLocal, CHALLENGE_URL, baseUrl);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Username", userName);
            jsonBody.put("Password", password);
            jsonBody.put("OneTimeCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonBody.toString();


        JsonObjectRequestWithNull jObjRequest = new JsonObjectRequestWithNull(Request.Method.PUT, url, jsonBody, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    VolleySingleton.getInstance().setToken(response.getString("SessionToken"));
                    String token = VolleySingleton.getInstance().getToken();
                    listener.acceptResponse( "logged in");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int responseCode = 0;
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    responseCode = networkResponse.statusCode;
                }

                if (responseCode == 401) {
                    ViewUtils.logUserOut(context);
                }

                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }
                // Every failure reaches the listener with the same fixed message, and only the
                // status and the body tell failures apart.
                listener.onError("failed login", responseCode, data );
            }

        });

        jObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jObjRequest);
    }

    /**
     * Starts a two-step login by posting the credentials to the challenge endpoint; the reply is
     * parsed into an ActivationType.
     */
    public void postChallenge(final String userName, final String password, final Boolean callMeInsteadOfSMS,  final NetworkListener<ActivationType> listener) {
        final String url = String.format(requestLocal, CHALLENGEV2_URL, baseUrl);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Username", userName);
            jsonBody.put("Password", password);
            // The flag is sent under the UseEmail key; org.json's put drops a key whose value is
            // null, so a null flag leaves UseEmail out of the body.
            jsonBody.put("UseEmail", callMeInsteadOfSMS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Goes through the helper without 401 logout, so a 401 from this endpoint reaches the
        // listener instead of ending the session.
        postNoStatus401JsonRequest(url, ActivationType.class, jsonBody, listener);
    }

    /**
     * Posts each absence separately to its own user's absence URL. With three absences where the
     * first two succeed and the third fails, the counter goes 3, 2, 1, 0 on the error, so the
     * caller gets onError. With an error first and two successes after, the caller gets
     * acceptResponse with the last result. An empty array sends nothing and never calls the
     * listener.
     */
    public void postAbsence(AbsenceData[] absenceArray, final NetworkListener<AbsenceData> listener) {

        Gson gson = GsonRequest.getGson();
        // A counter local to this call is set to the number of absences, and each callback brings
        // it down by one; only the callback that brings it to zero reaches the caller's listener.
        // That last callback may be a success or an error, whichever comes last.
        final int[] remaining = {absenceArray.length};
        for (AbsenceData absence : absenceArray) {
            String jsonInString = gson.toJson(absence);
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(jsonInString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The user id comes from each absence, so one call can post absences for several
            // users.
            String url = String.format(requestLocal, ABSENCE_URL, baseUrl, absence.UserId);

            postJsonRequest(url, AbsenceData.class, jObj, new NetworkListener<AbsenceData>() {
                @Override
                public void acceptResponse(AbsenceData object) {
                    remaining[0]--;
                    if (remaining[0] == 0) {
                        listener.acceptResponse(object);
                    }
                }

                @Override
                public void onError(String errorMessage, int responseCode, byte[] metadata) {
                    remaining[0]--;
                    if (remaining[0] == 0) {
                        listener.onError(errorMessage, responseCode, metadata);
                    }
                }


            });
        }
    }

    /**
     * Posts each message to the daily-message URL of its own user; the caller's success callback
     * carries an empty string, not any of the server replies.
     */
    public void postDailyMessage(DailyMessageData[] messageArray, final NetworkListener<String> listener) {

        Gson gson = GsonRequest.getGson();
        // Counts down a counter local to this call, as postAbsence does, so the caller is told only
        // once, after the last of the messages has answered.
        final int[] remaining = {messageArray.length};

        for (DailyMessageData message : messageArray) {
            String jsonInString = gson.toJson(message);
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(jsonInString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = String.format(requestLocal, DAILYMESSAGE_URL, baseUrl, message.UserId);
            postJsonRequest(url, String.class, jObj, new NetworkListener<String>() {
                @Override
                public void acceptResponse(String object) {
                    remaining[0]--;
                    if (remaining[0] == 0) {
                        listener.acceptResponse("");
                    }
                }

                @Override
                public void onError(String errorMessage, int responseCode, byte[] metadata) {
                    remaining[0]--;
                    if (remaining[0] == 0) {
                        listener.onError(errorMessage, responseCode, metadata);
                    }
                }
            });
        }
    }
    /**
     * Clears a daily message by posting one with empty text for the same user and date through
     * postDailyMessage. Success is ignored, and of the failures only a 401 leads to any action, a
     * logout.
     */
    public void deleteDailyMessage(final DailyMessage message) {

        DailyMessageData messageData = new DailyMessageData();
        messageData.Message = "";
        messageData.UserId = message.UserId;
        messageData.date = message.Date;

        postDailyMessage(new DailyMessageData[]{messageData}, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String object) {

            }

            @Override
            public void onError(String errorMessage, int responseCode, byte[] metadata) {
               if(responseCode == 401){
                   ViewUtils.logUserOut(context);
               }
            }
        });



    }

    /**
     * Uploads the picture as a multipart PUT with one file part; the listener gets the whole
     * NetworkResponse. A 401 is reported back without logging out.
     */
    public void putPicture(final int userId, final byte[] imageData, final NetworkListener<NetworkResponse> listener) {

        String url = String.format(requestLocal, PROFILE_PICTURE_URL, baseUrl, userId);
        Request<NetworkResponse> multipartRequest = new VolleyMultipartRequest(Request.Method.PUT, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                listener.acceptResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                int responseCode = 0;
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    responseCode = networkResponse.statusCode;
                }

                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }
            listener.onError(error.getMessage(), responseCode, data);

            }
        }) {

            @Override
            public Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part is named avatar and the file name is the user id plus .jpg, so user 12
                // uploads 12.jpg typed image/jpeg.
                params.put("avatar", new DataPart(userId +
                        ".jpg", imageData, "image/jpeg"));

                return params;
            }
        };
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(multipartRequest);

    }


    /**
     * Sends the message as a multipart POST holding a single text field, MessageObject, that
     * contains the whole message serialized as JSON. Files are not part of this request;
     * putContactBookAttachment sends them.
     */
    public void postContactBookMessage(ContactBookMessagePostDtm post, final NetworkListener<NetworkResponse> listener) {
        final String url = String.format(requestLocal, CONTACT_BOOK_MESSAGE_POST_URL, baseUrl);
        Gson gson = new Gson();

        String jsonStringifiedObject = gson.toJson(post);

        Request<NetworkResponse> multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                listener.acceptResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int responseCode = 0;
                NetworkResponse networkResponse = error.networkResponse;
                if(networkResponse!=null){
                    responseCode = networkResponse.statusCode;
                }

                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }

                listener.onError(error.getMessage(), responseCode, data);

            }
        }) {

            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("MessageObject", jsonStringifiedObject);


                return params;

            }
        };

        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(multipartRequest);

    }


    /**
     * Uploads one file for a contact-book message as a multipart PUT: the message JSON in
     * MessageObject plus one file part.
     */
    public void putContactBookAttachment(ContactBookMessagePostDtm post, final FileUploadAttachment attachment,  final NetworkListener<NetworkResponse> listener) {
        final String url = String.format(requestLocal, CONTACT_BOOK_ATTACH_TO_POST_URL, baseUrl);
        Gson gson = new Gson();

        String jsonStringifiedObject = gson.toJson(post);

        Request<NetworkResponse> multipartRequest = new VolleyMultipartRequest(Request.Method.PUT, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                listener.acceptResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int responseCode = 0;
                NetworkResponse networkResponse = error.networkResponse;
                if(networkResponse!=null){
                    responseCode = networkResponse.statusCode;
                }
                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }
            listener.onError(error.getMessage(), responseCode, data);

            }
        }) {

            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("MessageObject", jsonStringifiedObject);


                return params;

            }

            @Override
            public Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part's key is a random UUID, while the file name comes from the attachment;
                // the type is always image/jpeg, whatever the file holds.
                params.put(UUID.randomUUID().toString(), new DataPart(attachment.getFileName(), attachment.getFileData(), "image/jpeg"));

                return params;
            }
        };

        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(multipartRequest);

    }
    /**
     * The user id and schedule id fill the weeks path in that order, and the week is sent as an
     * urgent PUT.
     */
    public void putRollingWeek(int scheduleId, int userId, PostPickupWeek week, final NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, PICKUP_WEEKS_URL, baseUrl, userId, scheduleId);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(week);
        try {
            JSONObject jObj = new JSONObject(jsonInString);
            putJsonRequest(url, jObj, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one override under the user's schedule, with no body and the urgent tag.
     */
    public void deleteScheduleOverride(int overrideId, int userId, NetworkListener<String> listener) {
        String url = String.format(requestLocal, PICKUP_DELETE_OVERRIDE_URL, baseUrl, userId, overrideId);
        deleteJsonRequest(url, null, true, listener);
    }

    /**
     * The reply to the new week is parsed back into a PostPickupWeek for the listener.
     */
    public void postWeekPickupPlan(PostPickupWeek post, int userId, final NetworkListener<PostPickupWeek> listener) {
        String url = String.format(requestLocal, PICKUP_POST_WEEKS_URL, baseUrl, userId);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(post);
        try {
            JSONObject jObj = new JSONObject(jsonInString);
            postJsonRequest(url, PostPickupWeek.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is parsed back into a PickupOverride for the listener.
     */
    public void postPickupOverride(PickupOverride override, int userId, final NetworkListener<PickupOverride> listener) {
        String url = String.format(requestLocal, PICKUP_POST_OVERRIDE_URL, baseUrl, userId);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(override);
        try {
            JSONObject jObj = new JSONObject(jsonInString);
            postJsonRequest(url, PickupOverride.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The answer goes as an urgent PUT to the playdate's answer path under the user.
     */
    public void putPlaydate(PlaydateAnswer answer, int userId, int playdateId, final NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, PLAYDATE_ANSWER_URL, baseUrl, userId, playdateId);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(answer);
        try {
            JSONObject jObj = new JSONObject(jsonInString);
            putJsonRequest(url, jObj, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The host child's id fills the user path segment, so the invitation is posted under that
     * child.
     */
    public void postPlaydateInvitation(PlaydateInvitationCreate playdateInvitation, final NetworkListener<String> listener) {
        String url = String.format(requestLocal, PLAYDATE_URL, baseUrl, playdateInvitation.HostChildId);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(playdateInvitation);
        try {
            JSONObject jObj = new JSONObject(jsonInString);
            postJsonRequest(url, String.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a plain Gson, not the shared instance, to serialize the request body.
     */
    public void postUserRole(CreateUserRoleRequest request, final NetworkListener<String> listener) {
        String url = String.format(requestLocal, CREATE_USER_ROLE_URL, baseUrl);
        String jsonInString = new Gson().toJson(request);
        try {
            JSONObject jObj = new JSONObject(jsonInString);
            postJsonRequest(url, String.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void postRoleRelationToUser(AddAdditionalRelationToUserRequest request, final NetworkListener<String> listener) {
        String url = String.format(requestLocal, ADD_ROLE_RELATION_TO_USER, baseUrl);
        String jsonInString = new Gson().toJson(request);
        try {
            JSONObject jObj = new JSONObject(jsonInString);
            postJsonRequest(url, String.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is parsed into a GeneratePinCodeResponse by postJsonRequest.
     */
    public void postGenerateNewPinCode(GeneratePinCodeRequest request, final NetworkListener<GeneratePinCodeResponse> listener) {
        String url = String.format(requestLocal, GENERATE_NEW_PIN_CODE_URL, baseUrl);
        String jsonInString = new Gson().toJson(request);
        try {
            JSONObject jObj = new JSONObject(jsonInString);
            postJsonRequest(url, GeneratePinCodeResponse.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The proxy object id and the pin code type's toString value form the path, so no body is
     * sent.
     */
    public void getPinCodeGenerationDate(GeneratePinCodeRequest request, final NetworkListener<SimpleDateResponse> listener) {
        String url = String.format(requestLocal, GENERATION_DATE_OF_PIN_CODE_URL, baseUrl, request.ProxyObjectId, request.PinCodeType.toString());
        GsonRequest<SimpleDateResponse> gsonRequest = getGsonRequest(SimpleDateResponse.class, listener, url);
        queue.add(gsonRequest);
    }

    /**
     * A bodyless, urgent PUT whose three values all live in the path.
     */
    public void putEndUserRole(int objectId, int userRoleType, String comment, NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, END_USER_ROLE_URL, baseUrl, objectId, userRoleType, comment);
        putJsonRequest(url, null, true, listener);
    }

    /**
     * The answers are sent as one JSON array in a single POST.
     */
    public void postSurveyUserAnswerModels(ArrayList<SurveyUserAnswerModel> postObjects, final NetworkListener<String> listener) {
        String url = String.format(requestLocal, SURVEY_USER_ANSWERS_POST_URL, baseUrl);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(postObjects);
        try {
            JSONArray jObj = new JSONArray(jsonInString);
            postJsonArrayRequest(url, String.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The day list for one vacation period is sent as a JSON array PUT; the reply is parsed as a
     * String.
     */
    public void putVacationPeriod(final int userId, final int vacationPeriodId, final List<VacationPeriodDayModel> list, final NetworkListener<String> listener){
        String url = String.format(requestLocal, VACATION_PERIODS_PUT_URL, baseUrl,userId, vacationPeriodId);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(list);
        try {
            JSONArray jObj = new JSONArray(jsonInString);
            putJsonArrayRequest(url, String.class, jObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Wraps the id list in an object under Order, so the list 5, 3, 9 is sent as
     * {"Order":[5,3,9]}, in the list's own order.
     */
    public void putWeekOrder(int userId, List<Integer> list, NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, PICKUP_WEEKS_ORDER_URL, baseUrl, userId);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(list);
        try {
            JSONArray jArray = new JSONArray(jsonInString);
            JSONObject jObj = new JSONObject();
            jObj.put("Order", jArray);

            putJsonRequest(url, jObj, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getAcceptedTermsOfAgreement(int userId, final NetworkListener<TermsOfAgreementModel> listener) {
        String url = String.format(requestLocal, TEMRS_OF_AGREEMENT_ACCEPTED_URL, baseUrl, userId);
        GsonRequest<TermsOfAgreementModel> request = getGsonRequest(TermsOfAgreementModel.class, listener, url);
        queue.add(request);
    }

    /**
     * Updates an absence by its own id, not the user's, through the same URL that deleteAbsense
     * uses.
     */
    public void putAbsence(int absenceId, AbsenceData absence, final NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, ABSENCEDELETE_URL, baseUrl, absenceId);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(absence);
        try {
            JSONObject jObj = new JSONObject(jsonInString);
            putJsonRequest(url, jObj, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A bodyless, urgent DELETE of the absence with the given id.
     */
    public void deleteAbsense(int absenceId, NetworkListener<String> listener) {
        String url = String.format(requestLocal, ABSENCEDELETE_URL, baseUrl, absenceId);
        deleteJsonRequest(url, null, true, listener);
    }

    public void getPlaydates(int userId, final NetworkListener<PlaydateInvitation[]> listener) {
        GsonRequest<PlaydateInvitation[]> request = getGsonRequest(PlaydateInvitation[].class, listener, String.format(requestLocal, PLAYDATE_URL, baseUrl, userId));
        queue.add(request);

    }

    public void getExistingUserRoles(int relationId, final NetworkListener<RoleUserModel[]> listener) {
        GsonRequest<RoleUserModel[]> request = getGsonRequest(RoleUserModel[].class, listener, String.format(requestLocal, EXISTING_USER_ROLES_URL, baseUrl, relationId));
        queue.add(request);
    }

    public void getChildCreatedRoles(int userId, final NetworkListener<RoleUserModel[]> listener) {
        GsonRequest<RoleUserModel[]> request = getGsonRequest(RoleUserModel[].class, listener, String.format(requestLocal, CREATED_USER_ROLES_FOR_CHILD_URL, baseUrl, userId));
        queue.add(request);
    }

    public void getAvailableUserRoles(final NetworkListener<TranslatedUserRoleTypeModel[]> listener) {
        GsonRequest<TranslatedUserRoleTypeModel[]> request = getGsonRequest(TranslatedUserRoleTypeModel[].class, listener, String.format(requestLocal, AVAILABLE_USER_ROLES_URL, baseUrl));
        queue.add(request);
    }

    public void getAvailableUserRolesOld(final NetworkListener<String[]> listener) {
        GsonRequest<String[]> request = getGsonRequest(String[].class, listener, String.format(requestLocal, AVAILABLE_USER_ROLES_URL, baseUrl));
        queue.add(request);
    }

    /**
     * Uri.Builder takes the formatted URL as its path and appends one childIds parameter per id,
     * so ids 4 and 7 give the URL followed by ?childIds=4&childIds=7. An empty list adds no query
     * at all.
     */
    public void getBadgesCount(int userId, List<Integer> childIds, final NetworkListener<ParentBadgeCountModel> listener) {
        String url = String.format(requestLocal, BADGES_COUNT_URL, baseUrl, userId);

        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(url);

        for (Integer childId : childIds) {
            builder.appendQueryParameter("childIds", String.valueOf(childId.intValue()));
        }

        GsonRequest<ParentBadgeCountModel> request = getGsonRequest(ParentBadgeCountModel.class, listener, builder.build().toString());
        queue.add(request);
    }

    /**
     * Reuses the absence URL and adds the DayOff type as the query, so only days off are listed.
     */
    public void getVacationHistory(int userId, final NetworkListener<Vacation[]> listener) {

        String url = String.format(requestLocal, ABSENCE_URL, baseUrl, userId);
        GsonRequest<Vacation[]> request = getGsonRequest(Vacation[].class, listener, url + "?type=DayOff");
        queue.add(request);
    }

    public void getIllnessHistory(int userId, final NetworkListener<Illness[]> listener) {

        String url = String.format(requestLocal, ABSENCE_URL, baseUrl, userId);
        GsonRequest<Illness[]> request = getGsonRequest(Illness[].class, listener, url + "?type=Illness");
        queue.add(request);
    }

    /**
     * This overload only adds limittouser; it does not add the health, survey and contact-book
     * flags that the other overload appends.
     */
    public void getInitFeedItems(int userId, int feedItemCount, final NetworkListener<InitFeedItem> listener, int limitToUser) {

        String url = String.format(requestLocal, INITSPECIFIC_FEED_URL, baseUrl, userId, feedItemCount, limitToUser);

        GsonRequest<InitFeedItem> request = getGsonRequest(InitFeedItem.class, listener, url);
        queue.add(request);
    }

    public void getInitFeedItems(int userId, int feedItemCount, final NetworkListener<InitFeedItem> listener) {

        String url = String.format(requestLocal, INITFEED_URL, baseUrl, userId, feedItemCount);

        // Each flag is true when at least one child of the loaded profile has the feature, so the
        // Profile singleton must already be filled.
        Boolean showMessagerStickys = Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.MESSENGER);
        Boolean showSurveyStickys = Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.SURVEY);

        // The flags are appended as plain text, so a profile whose child has surveys but not
        // messenger gives includeSurveys=true and includeContactBookStickies=false; health is
        // always requested.
        url+= "&includehealth=true";
        url+= "&includeSurveys=" + showSurveyStickys;
        url+= "&includeContactBookStickies=" + showMessagerStickys;

        GsonRequest<InitFeedItem> request = getGsonRequest(InitFeedItem.class, listener, url);
        queue.add(request);
    }

    public void getPortfolios(int institutionId, final NetworkListener<Portfolio[]> listener) {
        GsonRequest<Portfolio[]> request = getGsonRequest(Portfolio[].class, listener, String.format(requestLocal, GET_PORTFOLIOS, baseUrl, institutionId));
        queue.add(request);
    }

    public void getQuestionnaire(int userId, final NetworkListener<Questionnaire[]> listener) {
        String url = String.format(requestLocal, QUESTIONAIRE_URL, baseUrl, userId);
        GsonRequest<Questionnaire[]> request = getGsonRequest(Questionnaire[].class, listener, url);
        queue.add(request);
    }

    /**
     * The caller supplies the full URL, so this and the structure call work for any list endpoint
     * that returns these shapes.
     */
    public void getDynamicList(String url, final NetworkListener<GenericListHeaderItem[]> listener) {
        GsonRequest<GenericListHeaderItem[]> request = getGsonRequest(GenericListHeaderItem[].class, listener, url);
        queue.add(request);
    }

    public void getDynamicListStructure(String url, final NetworkListener<DynamicListAPIStructure> listener){
        GsonRequest<DynamicListAPIStructure> request = getGsonRequest(DynamicListAPIStructure.class, listener, url);
        queue.add(request);
    }

    /**
     * The questionnaire answer is serialized with the shared Gson and sent as an urgent PUT to the
     * user's questionnaire path.
     */
    public void putQuestionaireAnswer(int userId, PutQuestionaireAnswer answer, final NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, QUESTIONAIRE_ANSWER_URL, baseUrl, userId);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(answer);
        try {
            JSONObject jObj = new JSONObject(jsonInString);

            String string = jObj.toString();

            putJsonRequest(url, jObj, true, listener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL template is read from a string resource and formatted with the base URL, so this
     * needs a non-null context.
     */
    public void getPostAddresses(final NetworkListener<PostAddress[]> listener) {

        GsonRequest<PostAddress[]> request = getGsonRequest(PostAddress[].class, listener, String.format(requestLocal, context.getString(R.string.address_book_url), baseUrl));
        queue.add(request);

    }

    public void getConference(String objectId, final NetworkListener<ConferenceFeedItem> listener) {
        String url = String.format(requestLocal, CONFERENCE_SINGLE_URL, baseUrl, objectId);
        GsonRequest<ConferenceFeedItem> request = getGsonRequest(ConferenceFeedItem.class, listener, url);
        queue.add(request);
    }

    /**
     * Sends one urgent PUT per answer from a new background thread, pausing 500 ms after each, so
     * four answers take about two seconds to enqueue. The listener is called once per answer, not
     * once for all. An interrupted sleep only prints its exception, and the loop goes on with the
     * next answer.
     */
    public void putActivityAnswer(int objectId, List<ActivityAnswer> answers, final NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, ACTIVITY_ANSWERS_URL, baseUrl, objectId);
        Thread thread = new Thread() {
            @Override
            public void run() {
                for (ActivityAnswer answer : answers) {
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put("UserId", answer.getUserId());
                        jObj.put("Attending", answer.isAttending());
                        jObj.put("AdditionalAttendees", answer.getAdditionalAttendees());
                        jObj.put("Comment", answer.getComment());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jObj.toString();
                    putJsonRequest(url, jObj, true, listener);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        thread.start();

    }

    /**
     * Sends one urgent PUT per answer at once, with no pause, and the listener is called for each
     * reply.
     */
    public void putConferenceAnswer(int objectId, List<ConferenceAnswer> answers, final NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, CONFERENCE_ANSWERS_URL, baseUrl, objectId);
        // The timeslot start is written with the default time zone and no zone suffix, to second
        // precision.
        DateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        for (ConferenceAnswer answer : answers) {
            JSONObject jObj = new JSONObject();

            try {
                jObj.put("ChildId", answer.getChildId());
                jObj.put("CancelBooking", answer.isCancelBooking());
                jObj.put("TimeslotStart", dFormat.format(answer.getTimeslotStart()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            putJsonRequest(url, jObj, true, listener);
        }


    }
    /**
     * Posts with no body; everything the server needs is in the user id and agreement id of the
     * path.
     */
    public void postTermsOfAgreementAccept(int userId, String termsOfAgreementId, final NetworkListener<String> listener) {

        String url = String.format(requestLocal, TERMS_OF_AGREEMENT_ACCEPT_URL, baseUrl, userId, termsOfAgreementId);
        postJsonRequest(url, String.class, null, listener);
    }


    /**
     * A POST twin of putJsonRequest: the reply JSONObject reaches the listener as is, a 401 logs
     * out, and urgent requests get the "uncancelable" tag.
     */
    private void PostJsonRequest(final String path, JSONObject payload, boolean urgentRequest, final NetworkListener<JSONObject> listener) {
        Request<JSONObject> jObjRequest = new JsonObjectRequestWithNull(Request.Method.POST, path,
                payload,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.acceptResponse(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        int responseCode = 0;
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            responseCode = networkResponse.statusCode;
                        }

                        if (responseCode == 401) {
                            ViewUtils.logUserOut(context);
                        }

                        byte[] data = null;
                        if (networkResponse != null && networkResponse.data != null) {
                            data = networkResponse.data;
                        }
                        listener.onError(error.getMessage(), responseCode, data);
                    }
                });

        jObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS, RETRY_AMOUNT,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        if (urgentRequest) {
            jObjRequest.setTag("uncancelable");
        }

        queue.add(jObjRequest);
    }


    /**
     * Asks the server to start a password reset for the username, in the app's current language.
     * Success gives the listener null; failure gives the body text, the status and the raw bytes.
     * No retry policy is set here.
     */
    public void getPasswordReset(String username, final NetworkListener<String> listener) {
        String languageCode = LocaleUtils.getAppLanguage(context);
        String url = String.format(requestLocal, PASSWORD_RESET, baseUrl, username, languageCode);
        Request<NetworkResponse> stringRequest = new CustomStringRequest(Request.Method.GET, url, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {

                int responseCode = 0;
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    responseCode = networkResponse.statusCode;
                }

                String errorMessage = null;
                if (networkResponse != null && networkResponse.data != null) {
                    try {
                        String utf8String = new String(networkResponse.data, "UTF-8");
                        errorMessage = utf8String;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                if (responseCode == 401) {
                    ViewUtils.logUserOut(context);
                }

                byte[] data = null;
                if (networkResponse != null && networkResponse.data != null) {
                    data = networkResponse.data;
                }
                listener.onError(errorMessage, responseCode, data);
            }
        }, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The reply content is not read, so a successful call only means the server
                // accepted the request.
                listener.acceptResponse(null);
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Builds the URL without sending anything, for code that loads the image itself.
     */
    public String getContactBookAttachmentUrl(String attachmentId, int maxWidth) {
        return String.format(requestLocal, CONTACT_BOOK_ATTACHMENT_URL, baseUrl, attachmentId, maxWidth);
    }

    public void getContactBookChildrenWithLatestMessages(NetworkListener<ContactBookChildItem[]> listener) {
        GsonRequest<ContactBookChildItem[]> request = getGsonRequest(ContactBookChildItem[].class, listener, String.format(requestLocal, CONTACT_BOOK_CHILD_LIST, baseUrl));
        queue.add(request);
    }

    /**
     * Posts with no body, and failures come back as a RequestError through the ResponseListener.
     */
    public void postCheckIn(int userId, int institutionId, ResponseListener<String> listener) {
        postNewJsonRequest(String.format(requestLocal, CHECK_IN_URL, baseUrl, userId, institutionId), String.class, null, listener);
    }

    public void postCheckOut(int userId, int institutionId, ResponseListener<String> listener) {
        postNewJsonRequest(String.format(requestLocal, CHECK_OUT_URL, baseUrl, userId, institutionId), String.class, null, listener);
    }

    /**
     * The dates are passed as preformatted strings, and the weekend flag is written as true or
     * false in the query.
     */
    public void getInvoice(int userId, int institutionId, String sDate, String eDate, boolean isWeekends, final NetworkListener<CheckInContractOverviewTimeItem> listener) {
        GsonRequest<CheckInContractOverviewTimeItem> request = getGsonRequest(CheckInContractOverviewTimeItem.class, listener, String.format(requestLocal, INVOICE_USER_TIMES_URL,
                baseUrl, userId, institutionId, sDate, eDate, isWeekends));
        queue.add(request);
    }

    public void getContactInfo(int userId, final NetworkListener<ContactInfo> listener) {
        GsonRequest<ContactInfo> request = getGsonRequest(ContactInfo.class, listener, String.format(requestLocal, CONTACT_INFO_URL, baseUrl, userId));
        queue.add(request);
    }

    /**
     * Sends phone and email as an urgent PUT; org.json drops a key whose value is null, so a null
     * phone or email is left out of the body.
     */
    public void putContactInfo(int userId, String phone, String email, NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, CONTACT_INFO_URL, baseUrl, userId);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put("phone", phone);
            jObj.put("email", email);

            String string = jObj.toString();
            putJsonRequest(url, jObj, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Institution and chat ids are strings inserted without encoding into the query.
     */
    public void getContactBookMessages(String institutionId, String chatId, NetworkListener<ContactBookModel> listener) {
        GsonRequest<ContactBookModel> request = getGsonRequest(ContactBookModel.class, listener, String.format(requestLocal, CONTACT_BOOK_MESSAGES_URL,
                baseUrl, institutionId, chatId));
        queue.add(request);
    }

    public void getContactInfoPermissions(int userId, int contactId, final NetworkListener<ContactInfoPermissions> listener) {
        GsonRequest<ContactInfoPermissions> request = getGsonRequest(ContactInfoPermissions.class, listener, String.format(requestLocal, CONTACT_INFO_PERMISSIONS_URL, baseUrl, userId, contactId));
        queue.add(request);
    }

    /**
     * Serializes the permissions with the shared Gson and sends them as an urgent PUT for the
     * given user and contact.
     */
    public void putContactInfoPermissions(int userId, int contactId, ContactInfoPermissions permissions, NetworkListener<JSONObject> listener) {
        String url = String.format(requestLocal, CONTACT_INFO_PERMISSIONS_URL, baseUrl, userId, contactId);
        Gson gson = GsonRequest.getGson();
        String jsonInString = gson.toJson(permissions);
        try {
            JSONObject jObj = new JSONObject(jsonInString);
            putJsonRequest(url, jObj, true, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getMediaImageUrl(String s, MediaSource  source) {

    }

    /**
     * Starts from UrlHandler's default placeholders and sets UserId from the loaded profile before
     * resolving the given path.
     */
    public void dataProtectionNotice(UrlHandler.RequestPath path, NetworkListener<DataProtectionNoticeModel> listener) {
        HashMap<UrlHandler.FormatTypes, String> map = UrlHandler.getPlaceholderMap();
        map.put(UrlHandler.FormatTypes.UserId, "" + Profile.getInstance().id);

        GsonRequest<DataProtectionNoticeModel> request = getGsonRequest(DataProtectionNoticeModel.class, listener, path.getFormattedUrl(map));
        queue.add(request);
    }

    /**
     * The profile id fills the ObjectId placeholder, not UserId, when the given path is resolved.
     */
    public void pickupPersons(UrlHandler.RequestPath path, NetworkListener<PicturePreferenceFragment.PickupPerson[]> listener) {
        HashMap<UrlHandler.FormatTypes, String> pMap =  UrlHandler.getPlaceholderMap();
        pMap.put(UrlHandler.FormatTypes.ObjectId, "" + Profile.getInstance().id);

        GsonRequest<PicturePreferenceFragment.PickupPerson[]> request = getGsonRequest(PicturePreferenceFragment.PickupPerson[].class, listener, path.getFormattedUrl(pMap));
        queue.add(request);
    }

    /**
     * Builds a fresh map with only the child id and the child's institution id, so the path must
     * not need other placeholders such as the base URL from the default map.
     */
    public void getFeedbackListItems(UrlHandler.RequestPath path, Child child, NetworkListener<FormListItemModel[]> formListItemModelNetworkListener) {
        HashMap<UrlHandler.FormatTypes, String> map = new HashMap<>();
        map.put(UrlHandler.FormatTypes.ChildObjectId, child.id+"");
        map.put(UrlHandler.FormatTypes.InstitutionObjectId, child.institution.InstitutionId+"");

        GsonRequest<FormListItemModel[]> request = getGsonRequest(FormListItemModel[].class, formListItemModelNetworkListener,
                UrlHandler.getStringPath(path, map));
        queue.add(request);
    }

    /**
     * The object id fills the user path segment and the child id the week segment of the
     * rolling-weeks template.
     */
    public void deleteRollingWeek(int objectId, int childId, NetworkListener<String> listener) {
        String url = String.format(requestLocal, PICKUP_WEEKS, baseUrl, objectId, childId);
        deleteJsonRequest(url, null, true, listener);

    }

    /**
     * Uses the same URL that getNewImageUrl builds, but requests it and parses the reply as a
     * MediaItem.
     */
    public void getNewImage(int imageId, int maxResolution, boolean cacheCanBeDeleted, final NetworkListener<MediaItem> listener) {
        GsonRequest<MediaItem> request = getGsonRequest(MediaItem.class, listener,
                String.format(requestLocal, NEW_IMAGE_GET_URL, baseUrl, imageId, maxResolution, cacheCanBeDeleted));
        queue.add(request);

    }
}
