package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The mailbox: a user's mails by folder (1 sent, 2 inbox, 3 deleted,
 * 4 archive), newest first in pages, with search; read marks, moves, undo of a move, delete;
 * the address book (the seed's staff and the other parents); new mails, replies and forwards,
 * each stored with their attached files in the sender's sent folder and the recipient's inbox;
 * attachment files on the mail-attachments host.
 */
final class MailApi {

    static final String ATTACHMENT_HOST = "api1.mailhost.example";

    private MailApi() {}

    static void register(Routes routes, State state) {
        // getPostForMailbox(WithSearchTerm) ?mailfolder&pagenumber&pagesize[&searchwords] -> PostMessage[]
        routes.add(Routes.A, "GET", "/mails", call -> {
            int folder = call.intQuery("mailfolder", 2);
            String words = call.query("searchwords");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : state.mails) {
                if (Json.integer(m, "UserId") == call.user.Id && Json.integer(m, "MailFolder") == folder && matches(m, words)) list.add(m);
            }
            list.sort(Comparator.comparing((JsonObject m) -> Json.date(Json.string(m, "TimeStamp"))).reversed());
            int size = call.intQuery("pagesize", 20);
            int from = Math.min(Math.max(call.intQuery("pagenumber", 1) - 1, 0) * size, list.size());
            JsonArray page = new JsonArray();
            for (JsonObject m : list.subList(from, Math.min(from + size, list.size()))) page.add(m);
            return Reply.json(page);
        });

        // putMailRead ?id&mailOpened=true, putMailMove ?destMailFolder&id, putMailUndo ?id&undo=1
        routes.add(Routes.A, "PUT", "/mails", call -> {
            JsonObject m = ownMail(state, call);
            if (call.query("destMailFolder") != null) {
                int dest = call.intQuery("destMailFolder", 0);
                if (dest < 1 || dest > 4) throw new Reply.Failure(400, "no mail folder " + dest);
                m.addProperty("PreviousMailFolder", Json.integer(m, "MailFolder"));
                m.addProperty("MailFolder", dest);
            } else if (call.query("undo") != null) {
                if (!m.has("PreviousMailFolder")) throw new Reply.Failure(400, "mail " + Json.integer(m, "MailId") + " was not moved");
                m.addProperty("MailFolder", Json.integer(m, "PreviousMailFolder"));
                m.remove("PreviousMailFolder");
            } else if (call.boolQuery("mailOpened")) {
                m.addProperty("MailOpened", true);
            } else {
                throw new Reply.Failure(400, "nothing to change");
            }
            return Reply.ok();
        });

        // deleteMail ?id
        routes.add(Routes.A, "DELETE", "/mails", call -> {
            state.mails.remove(ownMail(state, call));
            return Reply.ok();
        });

        // postSendPost PostSend {operation, message {subject, body, toEmail, attachments [{fileName, data}]}}; postReplyForward ?id (operation 3 reply, 2 forward)
        routes.add(Routes.A, "POST", "/mails", call -> {
            JsonObject post = call.jsonObject();
            JsonObject message = post.has("message") && post.get("message").isJsonObject() ? post.getAsJsonObject("message") : new JsonObject();
            String subject = Json.string(message, "subject");
            String to = Json.string(message, "toEmail");
            if (call.query("id") != null) {
                JsonObject original = ownMail(state, call);
                int operation = Json.integer(post, "operation");
                if (operation == 3) {
                    to = Json.integer(original, "MailFolder") == 1 ? Json.string(original, "ToEmail") : Json.string(original, "FromEmail");
                    subject = "Re: " + Json.string(original, "Subject");
                } else if (operation == 2) {
                    subject = "Fw: " + Json.string(original, "Subject");
                } else {
                    throw new Reply.Failure(400, "unknown operation " + operation);
                }
            }
            String body = Json.string(message, "body");
            JsonObject recipient = address(state, to);
            if (recipient == null) throw new Reply.Failure(400, "unknown recipient " + to);
            if (subject == null || subject.isEmpty() || body == null || body.isEmpty()) throw new Reply.Failure(400, "subject and body are required");

            JsonObject mail = new JsonObject();
            mail.addProperty("FromName", call.user.Name);
            mail.addProperty("FromEmail", call.user.Email);
            mail.addProperty("ToName", Json.string(recipient, "EmailName"));
            mail.addProperty("ToEmail", Json.string(recipient, "Email"));
            mail.addProperty("Subject", subject);
            mail.addProperty("Body", body);
            mail.addProperty("TimeStamp", Json.now());
            mail.add("Attachments", attachments(state, message));
            mail.addProperty("AttachmentCount", mail.getAsJsonArray("Attachments").size());
            store(state, mail, call.user.Id, 1, true);
            store(state, mail, Json.integer(recipient, "UserId"), 2, false);
            return Reply.ok();
        });

        // getPostAddresses: R.string.address_book_url -> PostAddress[] {Email, EmailName}
        routes.add(Routes.A, "GET", "/mails/addressbook", call -> {
            JsonArray book = new JsonArray();
            for (JsonObject a : addressBook(state)) {
                if (Json.integer(a, "UserId") == call.user.Id) continue;
                JsonObject entry = new JsonObject();
                entry.addProperty("Email", Json.string(a, "Email"));
                entry.addProperty("EmailName", Json.string(a, "EmailName"));
                book.add(entry);
            }
            return Reply.json(book);
        });

        // PostMessageDetailsFragment download: mailattachments?id={AttachmentId} -> the file
        routes.add(ATTACHMENT_HOST, "GET", "/mailattachments", call -> {
            int id = call.intQuery("id", 0);
            for (JsonObject m : state.mails) {
                if (Json.integer(m, "UserId") != call.user.Id || !m.has("Attachments")) continue;
                for (JsonElement a : m.getAsJsonArray("Attachments")) {
                    if (Json.integer(a.getAsJsonObject(), "AttachmentId") != id) continue;
                    if (a.getAsJsonObject().has("Data")) return Reply.file(Base64.getMimeDecoder().decode(Json.string(a.getAsJsonObject(), "Data")));
                    return Reply.text(Json.string(a.getAsJsonObject(), "Content"));
                }
            }
            throw new Reply.Failure(404, "no attachment " + id);
        });
    }

    /** The caller's mail named by ?id: 404 when there is none. */
    private static JsonObject ownMail(State state, Call call) {
        int id = call.intQuery("id", 0);
        for (JsonObject m : state.mails) {
            if (Json.integer(m, "MailId") == id && Json.integer(m, "UserId") == call.user.Id) return m;
        }
        throw new Reply.Failure(404, "no mail " + id);
    }

    /** Search words (separated by spaces) must all stand in the subject, body, sender or recipient. */
    private static boolean matches(JsonObject m, String words) {
        if (words == null || words.isBlank()) return true;
        String text = String.join(" ", String.valueOf(Json.string(m, "Subject")), String.valueOf(Json.string(m, "Body")),
                String.valueOf(Json.string(m, "FromName")), String.valueOf(Json.string(m, "ToName"))).toLowerCase(Locale.ROOT);
        for (String w : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(w)) return false;
        }
        return true;
    }

    /** The sent message's attachments as the mail's {AttachmentId, FileName, Title, Data (base64 as sent)}. */
    private static JsonArray attachments(State state, JsonObject message) {
        int id = 0;
        for (JsonObject m : state.mails) {
            if (m.has("Attachments")) for (JsonElement a : m.getAsJsonArray("Attachments")) id = Math.max(id, Json.integer(a.getAsJsonObject(), "AttachmentId"));
        }
        JsonArray stored = new JsonArray();
        if (!message.has("attachments") || !message.get("attachments").isJsonArray()) return stored;
        for (JsonElement e : message.getAsJsonArray("attachments")) {
            JsonObject a = new JsonObject();
            a.addProperty("AttachmentId", ++id);
            a.addProperty("FileName", Json.string(e.getAsJsonObject(), "fileName"));
            a.addProperty("Title", Json.string(e.getAsJsonObject(), "fileName"));
            a.addProperty("Data", Json.string(e.getAsJsonObject(), "data"));
            stored.add(a);
        }
        return stored;
    }

    /** Staff and parents as {UserId, Email, EmailName}. */
    private static List<JsonObject> addressBook(State state) {
        List<JsonObject> book = new ArrayList<>();
        for (JsonObject s : state.staff) {
            JsonObject a = new JsonObject();
            a.addProperty("UserId", Json.integer(s, "Id"));
            a.addProperty("Email", Json.string(s, "Email"));
            a.addProperty("EmailName", Json.string(s, "Name"));
            book.add(a);
        }
        for (State.User u : state.users) {
            JsonObject a = new JsonObject();
            a.addProperty("UserId", u.Id);
            a.addProperty("Email", u.Email);
            a.addProperty("EmailName", u.Name);
            book.add(a);
        }
        return book;
    }

    private static JsonObject address(State state, String email) {
        for (JsonObject a : addressBook(state)) {
            if (email != null && email.equalsIgnoreCase(Json.string(a, "Email"))) return a;
        }
        return null;
    }

    private static void store(State state, JsonObject mail, int owner, int folder, boolean opened) {
        int id = 9000;
        for (JsonObject m : state.mails) id = Math.max(id, Json.integer(m, "MailId"));
        JsonObject copy = mail.deepCopy();
        copy.addProperty("UserId", owner);
        copy.addProperty("MailId", id + 1);
        copy.addProperty("MailFolder", folder);
        copy.addProperty("MailOpened", opened);
        state.mails.add(copy);
    }
}
