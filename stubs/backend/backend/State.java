package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the stand-in knows, in memory: the seed (users, children, institutions and the
 * content staff author, kept in the app's JSON shapes) and what the app has sent since the start.
 * Handlers run one at a time (StandInBackend locks on this object), so plain collections do.
 */
public final class State {

    /** A parent account. Server-side fields only; UserApi builds the app's Profile from it. */
    public static final class User {
        public int Id;
        public String Username;
        public String Password;
        public String Name;
        public String DisplayName;
        public String ProfileImageUrl;
        public String Email;
        public String Phone;
        /** More contact details (ContactParent's names), shown to other parents as ContactInfoPermissions allow. */
        public String Address;
        public String Mobile;
        public String Phone2;
        public String Email2;
        public List<Integer> ChildIds = new ArrayList<>();
        public Map<String, String> AppConfigurationSettings = new LinkedHashMap<>();
        /** Device instances whose logons need no two-factor code. */
        public Set<String> ApprovedInstances = new LinkedHashSet<>();
        /** The conditions of use the user accepted (id and html text, as they were then), and when. */
        public String AcceptedConditionsOfUseId;
        public String AcceptedConditionsOfUseText;
        public String AcceptedConditionsOfUseDate;
        /** Posted to /users/{id}/apps/approvals: {ApprovalName, InstanceGuid}. */
        public List<JsonObject> Approvals = new ArrayList<>();
        /** Posted to /users/{id}/notification: {DeviceId, UserId, Comment, DeviceType}. */
        public List<JsonObject> NotificationDevices = new ArrayList<>();
        // login area: "Parent" may use this app (other types get 403 on /users/me); closed app access gets 403 on logon
        public String UserType;
        public boolean AppAccessClosed;
    }

    /** A child, in the field names of the app's Child model (Institution is joined on output). */
    public static final class Child {
        public int Id;
        public String Name;
        public String DisplayName;
        public String ProfileImageUrl;
        /** The check-in status: CheckedIn, CheckedOut, CheckedOutTrip, Sleeping, Vacationing, Sick. */
        public String State;
        public int Age;
        public String Gender;
        public int InstitutionId;
        public String Type;
        public boolean IsArchived;
        public Map<String, String> AppConfigurationSettings = new LinkedHashMap<>();
    }

    /** A one-time code the stand-in "sent" by SMS or email. */
    public static final class SentCode {
        public final String Username;
        public final String Channel;
        public final String To;
        public final String Code;
        final long expiresAt;

        SentCode(String username, String channel, String to, String code, long expiresAt) {
            Username = username;
            Channel = channel;
            To = to;
            Code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** One request as it arrived, for tests that check what the app sent. */
    public static final class Exchange {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String body;
        public int status;

        Exchange(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + " -> " + status;
        }
    }

    // ---- seed ----
    public final List<User> users = new ArrayList<>();
    public final List<Child> children = new ArrayList<>();
    /** App shape of Institution: InstitutionId, InstitutionName, Latitude, Longitude, Locations, Beacons. */
    public final List<JsonObject> institutions = new ArrayList<>();
    /** App shape of Branding (customer_* keys, colours as six hex digits). */
    public JsonObject branding = new JsonObject();
    /** The current conditions of use: {Id, Text}. */
    public JsonObject conditionsOfUse = new JsonObject();
    /** Feed items in the app's shapes (Type News, Activity, Diary, MealPlan, Overview ...); RecipientUserIds says whose. */
    public final List<JsonObject> feed = new ArrayList<>();
    /** PostMessage shape plus UserId (the mailbox owner). MailFolder 1 sent, 2 inbox, 3 deleted, 4 archive. */
    public final List<JsonObject> mails = new ArrayList<>();
    /** Absence shape (Illness/Vacation): Id, UserId (the child), FirstAbsentDay, LastAbsentDay, Type Illness|DayOff ... */
    public final List<JsonObject> absences = new ArrayList<>();
    /** DailyMessage shape: Message, Date, UserId (the child), InstitutionId. */
    public final List<JsonObject> dailyMessages = new ArrayList<>();
    /** GenericForm shape per child id (as a string key): the child's index card form. */
    public JsonObject indexCards = new JsonObject();

    // login area: whom the NemID stand-in signs in ({Username}), and the password resets asked for
    public JsonObject nemId = new JsonObject();
    /** GET /auth/passwordreset/{user}: {Username, LanguageCode, Email, Date}. */
    public final List<JsonObject> passwordResets = new ArrayList<>();
    // ---- feed area ----
    /** Bulletins in the app's feed item shapes (Type News ...); RecipientUserIds says whose. */
    public final List<JsonObject> bulletins = new ArrayList<>();
    /** The files of feed item attachments (their text), by attachment Id as a string key. */
    public JsonObject attachmentFiles = new JsonObject();
    /** Check-in reports: ChildReportModel fields plus ChildId, Pdf (the file's text), Signed and Signature (base64). */
    public final List<JsonObject> checkinReports = new ArrayList<>();
    /** PickupPerson shape {Id, Name, ProfileImageId}, per parent user id (as a string key). */
    public JsonObject pickupPersons = new JsonObject();
    /** Uploaded profile pictures (the "avatar" part's bytes) by user or child id. */
    public final Map<Integer, byte[]> profilePictures = new HashMap<>();
    // ---- forms and documents (FormApi, DocumentApi) ----
    /** GenericForm per form kind (voucher, vaccination, contract, contractFeedback, termination, feedback ...). */
    public JsonObject formTemplates = new JsonObject();
    /** FormListItemModel[] per kind: the types a new voucher or medical result is chosen from. */
    public JsonObject formTypes = new JsonObject();
    /** Filled forms: Kind, ChildId (the user for contactInfo, the site for sitePresentation), Id, DisplayName, StatusIconKey, MetaData, Answers. */
    public final List<JsonObject> formEntries = new ArrayList<>();
    /** GenericListHeaderItem shape plus ChildId: the dossier overview of a child. */
    public final List<JsonObject> dossiers = new ArrayList<>();
    /** Portfolio shape (Id, Title, File {MediaId, MediaSource}) plus ChildId: published books. */
    public final List<JsonObject> portfolios = new ArrayList<>();
    /** Files by Id and MediaSource, with their Content. */
    public final List<JsonObject> mediaFiles = new ArrayList<>();
    /** DataProtectionNoticeModel: {html}. */
    public JsonObject dataProtectionNotice = new JsonObject();
    /** DebitorCreditInfoDto per user id (as a string key): the SEPA mandate. */
    public JsonObject debtorCreditInfo = new JsonObject();
    /** ChildReport shape (Id, FileName, Title, ChildId, ReportType, TimeStamp) plus the file's Content. */
    public final List<JsonObject> childReports = new ArrayList<>();
    /** DynamicListAPIStructure plus List (WaitingList, Enrollment, Booking), ChildId and EntriesTitle: the capacity lists. */
    public final List<JsonObject> capacityLists = new ArrayList<>();
    // ---- surveys and settings ----
    /** Survey shape (Id, Title, Description, AnswerGroupingType, Questions ...) plus RecipientUserIds and DateTo for the sticky. */
    public final List<JsonObject> surveys = new ArrayList<>();
    /** SurveyUserAnswerModel shape as posted: AnswerId, Comment, ByUserId, ForUserId. */
    public final List<JsonObject> surveyAnswers = new ArrayList<>();
    /** Questionnaire shape (Id, Title, Question, ContentHtml, UserComment) plus RecipientUserIds (the children asked about). */
    public final List<JsonObject> questionnaires = new ArrayList<>();
    /** One answer per questionnaire and child: QuestionnaireId, ChildId, Answer (1 yes, 0 no), Comment, ByUserId. */
    public final List<JsonObject> questionnaireAnswers = new ArrayList<>();
    /** ContactInfoPermissions shape plus UserId (the parent) and ChildId (the {contact} of the path). */
    public final List<JsonObject> contactInfoPermissions = new ArrayList<>();
    /** EmailNotificationSetting shape plus UserId. */
    public final List<JsonObject> emailNotificationSettings = new ArrayList<>();
    /** GeneratePinCodeResponse shape (PinCode, PinCodeType, Created) plus UserId. */
    public final List<JsonObject> pinCodes = new ArrayList<>();
    /** The help centre's page (HTML) per language code, at the help centre URL of the settings. */
    public JsonObject helpCenterPages = new JsonObject();
    // ---- calendar and mail ----
    /** Staff in the address book: Id, Name, Email. Mails to them stand in their inbox (UserId = Id). */
    public final List<JsonObject> staff = new ArrayList<>();
    /** Calendar items in the app's shapes (ItemType, Id, StartDate, EndDate, Recipients ...); Details: what the detail call answers. */
    public final List<JsonObject> calendarItems = new ArrayList<>();
    // ---- attendance area: seed ----
    /** InstitutionOpeningHours shape per institution id (as a string key). */
    public JsonObject openingHours = new JsonObject();
    /** A child's contract: UserId, Product. */
    public final List<JsonObject> contracts = new ArrayList<>();
    /** InvoiceAttendanceTime shape plus UserId (the child). */
    public final List<JsonObject> checkInTimes = new ArrayList<>();
    /** VacationPeriod shape (ChildId, VacationPeriodId, Days with InstitutionId 0/-1/id ...). */
    public final List<JsonObject> vacationPeriods = new ArrayList<>();
    /** HolidayPeriod shape plus UserId (the child); CareRequirements hold the answers per day. */
    public final List<JsonObject> holidayPeriods = new ArrayList<>();
    /** RelayLog shape: RelayId, ChildId, RelayName, ConsentGiven. */
    public final List<JsonObject> relayLogs = new ArrayList<>();
    /** AttendanceOverviewDay shape plus UserId (the child); the weeks are grouped from these days. */
    public final List<JsonObject> attendanceDays = new ArrayList<>();
    /** GenericForm shape per action type (Override, Book): the form a day action opens. */
    public JsonObject attendanceForms = new JsonObject();
    /** Schedule shape plus UserId (the child): opening days, pick-up persons, the rolling weeks. */
    public final List<JsonObject> schedules = new ArrayList<>();
    // ---- contact book, translation and gallery area ----
    /** Contact-book chats (see ContactBookApi): ChatId, InstitutionId, ChildId, Title, Portrait, UnreadCount, Posts ... */
    public final List<JsonObject> contactBookChats = new ArrayList<>();
    /** Attachment id -> the file, base64 (seeded images and what the app uploads). */
    public JsonObject contactBookFiles = new JsonObject();
    /** The translation stand-in's word table: language code -> {word: translated word}. */
    public JsonObject translations = new JsonObject();
    /** Gallery media: NewMediaItem shape plus UserId (the child), ContentType and Data (base64). */
    public final List<JsonObject> gallery = new ArrayList<>();
    // ---- place self-service and access management (NemPladsApi, UserRoleApi) ----
    /** NemPladsChild {Id, Name} plus ParentIds and the municipality's Proposal (MunicipalityPropose). */
    public final List<JsonObject> nemPladsChildren = new ArrayList<>();
    /** InstitutionDetails plus FreeFrom (first free day), DistanceFromChildInKilometers, Latitude, Longitude. */
    public final List<JsonObject> nemPladsInstitutions = new ArrayList<>();
    /** Enrollment plus ChildObjectId; Status Applied, Enrolled or Resigned. */
    public final List<JsonObject> nemPladsEnrollments = new ArrayList<>();
    /** Notification (vacancy alert): Id, ChildObjectId, InstitutionObjectId, InstitutionName, StartDate. */
    public final List<JsonObject> nemPladsNotifications = new ArrayList<>();
    /** Html per text type: Help, Contact, Rules. */
    public JsonObject nemPladsTexts = new JsonObject();
    /** RoleUserModel plus CreatorId (the parent) and ChildIds (UserRoleApi); a child's login has UserRoleType Child. */
    public final List<JsonObject> userRoles = new ArrayList<>();
    /** TranslatedUserRoleTypeModel {UserRoleType, DisplayName}. */
    public JsonArray userRoleTypes = new JsonArray();
    /** Users the parent invited: Id (a string), DisplayName, State (Pending, Approved, Rejected), CreatorId. */
    public final List<JsonObject> invitedUsers = new ArrayList<>();
    /** FormListItemModel per user type: Id (the type), DisplayName (a string resource name). */
    public JsonArray userFormTypes = new JsonArray();
    /** GenericForm per user type. */
    public JsonObject createUserForms = new JsonObject();

    // ---- playdates (PlaydateApi) ----
    /** PlaydatePerson shape {Id, Name} plus InstitutionId: the other children a child may invite (same institution). */
    public final List<JsonObject> playmates = new ArrayList<>();
    /** PlaydateInvitation shape: Id, HostParentId and HostChildId {Id, Name}, Invitees, Description, DateFrom, DateTo, Answers, Canceled. */
    public final List<JsonObject> playdates = new ArrayList<>();

    // ---- feed stickies (FeedApi) ----
    /** Stickies staff set for a child, in the app's shape: StickyType, ChildId and the type's own fields. */
    public final List<JsonObject> stickies = new ArrayList<>();

    // ---- since the start ----
    /** Session token -> user id. */
    public final Map<String, Integer> sessions = new HashMap<>();
    /** Instance guids handed out by POST /apps/instances. */
    public final Set<String> instances = new LinkedHashSet<>();
    /** Codes sent, newest last; only the newest per user is valid. */
    public final List<SentCode> sentCodes = new ArrayList<>();
    /** Every request, in order of arrival. */
    public final List<Exchange> journal = Collections.synchronizedList(new ArrayList<>());

    public static State load(Path seedFile) {
        String text;
        try {
            text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedFile.toAbsolutePath(), e);
        }
        JsonObject seed = Json.resolveDates(JsonParser.parseString(text), LocalDate.now()).getAsJsonObject();
        State s = new State();
        for (JsonElement e : array(seed, "users")) s.users.add(Reply.GSON.fromJson(e, User.class));
        for (JsonElement e : array(seed, "children")) s.children.add(Reply.GSON.fromJson(e, Child.class));
        for (JsonElement e : array(seed, "institutions")) s.institutions.add(e.getAsJsonObject());
        if (seed.has("branding")) s.branding = seed.getAsJsonObject("branding");
        if (seed.has("conditionsOfUse")) s.conditionsOfUse = seed.getAsJsonObject("conditionsOfUse");
        for (JsonElement e : array(seed, "feed")) s.feed.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "mails")) s.mails.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "absences")) s.absences.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "dailyMessages")) s.dailyMessages.add(e.getAsJsonObject());
        if (seed.has("indexCards")) s.indexCards = seed.getAsJsonObject("indexCards");
        if (seed.has("nemId")) s.nemId = seed.getAsJsonObject("nemId");
        for (JsonElement e : array(seed, "bulletins")) s.bulletins.add(e.getAsJsonObject());
        if (seed.has("attachmentFiles")) s.attachmentFiles = seed.getAsJsonObject("attachmentFiles");
        for (JsonElement e : array(seed, "checkinReports")) s.checkinReports.add(e.getAsJsonObject());
        if (seed.has("pickupPersons")) s.pickupPersons = seed.getAsJsonObject("pickupPersons");
        if (seed.has("formTemplates")) s.formTemplates = seed.getAsJsonObject("formTemplates");
        if (seed.has("formTypes")) s.formTypes = seed.getAsJsonObject("formTypes");
        for (JsonElement e : array(seed, "formEntries")) s.formEntries.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "dossiers")) s.dossiers.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "portfolios")) s.portfolios.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "mediaFiles")) s.mediaFiles.add(e.getAsJsonObject());
        if (seed.has("dataProtectionNotice")) s.dataProtectionNotice = seed.getAsJsonObject("dataProtectionNotice");
        if (seed.has("debtorCreditInfo")) s.debtorCreditInfo = seed.getAsJsonObject("debtorCreditInfo");
        for (JsonElement e : array(seed, "childReports")) s.childReports.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "capacityLists")) s.capacityLists.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "surveys")) s.surveys.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "questionnaires")) s.questionnaires.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "questionnaireAnswers")) s.questionnaireAnswers.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "contactInfoPermissions")) s.contactInfoPermissions.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "emailNotificationSettings")) s.emailNotificationSettings.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "pinCodes")) s.pinCodes.add(e.getAsJsonObject());
        if (seed.has("helpCenterPages")) s.helpCenterPages = seed.getAsJsonObject("helpCenterPages");
        for (JsonElement e : array(seed, "staff")) s.staff.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "calendarItems")) s.calendarItems.add(e.getAsJsonObject());
        if (seed.has("openingHours")) s.openingHours = seed.getAsJsonObject("openingHours");
        for (JsonElement e : array(seed, "contracts")) s.contracts.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "checkInTimes")) s.checkInTimes.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "vacationPeriods")) s.vacationPeriods.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "holidayPeriods")) s.holidayPeriods.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "relayLogs")) s.relayLogs.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "attendanceDays")) s.attendanceDays.add(e.getAsJsonObject());
        if (seed.has("attendanceForms")) s.attendanceForms = seed.getAsJsonObject("attendanceForms");
        for (JsonElement e : array(seed, "schedules")) s.schedules.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "contactBookChats")) s.contactBookChats.add(e.getAsJsonObject());
        if (seed.has("contactBookFiles")) s.contactBookFiles = seed.getAsJsonObject("contactBookFiles");
        if (seed.has("translations")) s.translations = seed.getAsJsonObject("translations");
        for (JsonElement e : array(seed, "gallery")) s.gallery.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "nemPladsChildren")) s.nemPladsChildren.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "nemPladsInstitutions")) s.nemPladsInstitutions.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "nemPladsEnrollments")) s.nemPladsEnrollments.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "nemPladsNotifications")) s.nemPladsNotifications.add(e.getAsJsonObject());
        if (seed.has("nemPladsTexts")) s.nemPladsTexts = seed.getAsJsonObject("nemPladsTexts");
        for (JsonElement e : array(seed, "userRoles")) s.userRoles.add(e.getAsJsonObject());
        s.userRoleTypes = array(seed, "userRoleTypes");
        for (JsonElement e : array(seed, "invitedUsers")) s.invitedUsers.add(e.getAsJsonObject());
        s.userFormTypes = array(seed, "userFormTypes");
        if (seed.has("createUserForms")) s.createUserForms = seed.getAsJsonObject("createUserForms");
        for (JsonElement e : array(seed, "playmates")) s.playmates.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "playdates")) s.playdates.add(e.getAsJsonObject());
        for (JsonElement e : array(seed, "stickies")) s.stickies.add(e.getAsJsonObject());
        return s;
    }

    private static JsonArray array(JsonObject seed, String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    // ---- lookups ----

    public User user(String username) {
        for (User u : users) {
            if (u.Username.equalsIgnoreCase(username)) return u;
        }
        return null;
    }

    public User userById(int id) {
        for (User u : users) {
            if (u.Id == id) return u;
        }
        return null;
    }

    public Child child(int id) {
        for (Child c : children) {
            if (c.Id == id) return c;
        }
        return null;
    }

    public List<Child> childrenOf(User user) {
        List<Child> list = new ArrayList<>();
        for (int id : user.ChildIds) {
            Child c = child(id);
            if (c != null) list.add(c);
        }
        return list;
    }

    public JsonObject institution(int id) {
        for (JsonObject i : institutions) {
            if (Json.integer(i, "InstitutionId") == id) return i;
        }
        return null;
    }

    /** The user a /users/{id}/... path names must be the caller: 403 otherwise. */
    public void requireSelf(Call call, int userId) {
        if (call.user.Id != userId) throw new Reply.Failure(403, "not your account");
    }

    /** A child id in a path must be one of the caller's children: 404 unknown, 403 someone else's. */
    public Child requireOwnChild(Call call, int childId) {
        Child c = child(childId);
        if (c == null) throw new Reply.Failure(404, "no child " + childId);
        if (!call.user.ChildIds.contains(childId)) throw new Reply.Failure(403, "not your child");
        return c;
    }

    /** Unread mails in the user's inbox (MailFolder 2). */
    public int unreadMailCount(User user) {
        int count = 0;
        for (JsonObject m : mails) {
            if (Json.integer(m, "UserId") == user.Id && Json.integer(m, "MailFolder") == 2 && !Json.bool(m, "MailOpened")) count++;
        }
        return count;
    }

    // ---- sessions and codes ----

    public String newSession(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.Id);
        return token;
    }

    public User userForToken(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : userById(id);
    }

    /** The newest code sent to the user, or null: what the parent would read on the phone. */
    public SentCode lastCodeSentTo(String username) {
        for (int i = sentCodes.size() - 1; i >= 0; i--) {
            if (sentCodes.get(i).Username.equalsIgnoreCase(username)) return sentCodes.get(i);
        }
        return null;
    }

    /** Requests that went to a path (ignoring case), e.g. {@code requests("POST", "/users/5/notification")}. */
    public List<Exchange> requests(String method, String path) {
        List<Exchange> found = new ArrayList<>();
        synchronized (journal) {
            for (Exchange x : journal) {
                if (x.method.equals(method) && x.path.equalsIgnoreCase(path)) found.add(x);
            }
        }
        return found;
    }
}
