package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the contact book: the chats between staff and the parent about
 * each child, their messages with images and files, and what the parent sends (multipart).
 * A chat in the seed: ChatId, InstitutionId, ChildId, Title and Portrait (GenericText/GenericMedia
 * shapes), UnreadCount, Posts (ContactBookMessagePost shape plus Id) and ViewsOfLatestComment.
 * The files of attachments are in contactBookFiles, base64 by attachment id; each attachment's FilePath is
 * its address here.
 */
final class ContactBookApi {

    private ContactBookApi() {}

    static void register(Routes routes, State state) {
        // getContactBookChildrenWithLatestMessages -> ContactBookChildItem[]
        routes.add(Routes.A, "GET", "/ContactBook/GetLatestMessagesForProxyChildrenAndGroups",
                call -> Reply.json(threads(state, call.user)));

        // getContactBookMessages -> ContactBookModel; reading a chat marks it read
        routes.add(Routes.A, "GET", "/ContactBook/GetContactBookByChatId", call -> {
            JsonObject chat = ownChat(state, call, call.query("chatid"));
            if (!Json.string(chat, "InstitutionId").equals(call.query("institutionId"))) throw new Reply.Failure(404, "chat not at that institution");
            chat.addProperty("UnreadCount", 0);
            JsonObject model = new JsonObject();
            model.addProperty("ChildObjectId", Json.integer(chat, "ChildId"));
            model.addProperty("ChildName", Json.string(chat.getAsJsonObject("Title"), "PlainText"));
            model.add("Posts", chat.getAsJsonArray("Posts"));
            model.add("ViewsOfLatestComment", chat.getAsJsonArray("ViewsOfLatestComment"));
            return Reply.json(model);
        });

        // postContactBookMessage, multipart field MessageObject {Message, chatid, InstitutionId} -> ThreadIdContainer
        routes.add(Routes.A, "POST", "/ContactBook/MultiPartFormContactBookMessage", call -> {
            JsonObject message = messageObject(call);
            JsonObject chat = ownChat(state, call, Json.string(message, "chatid"));
            JsonObject post = new JsonObject();
            post.addProperty("Id", chat.get("ChatId").getAsString() + "-" + (chat.getAsJsonArray("Posts").size() + 1));
            post.addProperty("PublishDate", Json.now());
            post.addProperty("PublishedById", call.user.Id);
            post.addProperty("PublisherIsEmployee", false);
            post.addProperty("PublisherName", call.user.Name);
            post.addProperty("Message", Json.string(message, "Message") == null ? "" : Json.string(message, "Message"));
            post.add("Attachments", new JsonArray());
            chat.getAsJsonArray("Posts").add(post);
            JsonObject answer = new JsonObject();
            answer.addProperty("ThreadCommentId", Json.string(post, "Id"));
            return Reply.json(answer);
        });

        // putContactBookAttachment, multipart: MessageObject {chatid, InstitutionId, ThreadCommentId} and one file
        routes.add(Routes.A, "PUT", "/ContactBook/AttachFileToContactBookMessage", call -> {
            JsonObject message = messageObject(call);
            JsonObject chat = ownChat(state, call, Json.string(message, "chatid"));
            String commentId = Json.string(message, "ThreadCommentId");
            for (com.google.gson.JsonElement p : chat.getAsJsonArray("Posts")) {
                JsonObject post = p.getAsJsonObject();
                if (!String.valueOf(commentId).equals(Json.string(post, "Id"))) continue;
                String[] file = filePart(call);
                String name = file[0];
                String id = commentId + "-a" + (post.getAsJsonArray("Attachments").size() + 1);
                JsonObject attachment = new JsonObject();
                attachment.addProperty("Id", id);
                attachment.addProperty("FileName", name);
                attachment.addProperty("FileExtension", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
                attachment.addProperty("FilePath", "https://" + Routes.A + "/contactbook/file/" + id);
                post.getAsJsonArray("Attachments").add(attachment);
                state.contactBookFiles.addProperty(id, Base64.getEncoder().encodeToString(file[1].getBytes(StandardCharsets.ISO_8859_1)));
                return Reply.ok();
            }
            throw new Reply.Failure(404, "no message " + commentId);
        });

        // getContactBookAttachmentUrl: the image of an attachment (maxWidth is not applied)
        routes.add(Routes.A, "GET", "/contactbook/image/{id}", call -> Reply.file("image/png", storedFile(state, call)));

        // ContactBookMessageFileView download: an attachment's FilePath -> the file
        routes.add(Routes.A, "GET", "/contactbook/file/{id}", call -> Reply.file(storedFile(state, call)));
    }

    private static byte[] storedFile(State state, Call call) {
        String data = Json.string(state.contactBookFiles, call.param("id"));
        if (data == null) throw new Reply.Failure(404, "no file " + call.param("id"));
        return Base64.getDecoder().decode(data);
    }

    /** ContactBookChildItem per chat of the user's children; also the Profile's MessengerThreads. */
    static JsonArray threads(State state, State.User user) {
        JsonArray list = new JsonArray();
        for (JsonObject chat : state.contactBookChats) {
            if (!user.ChildIds.contains(Json.integer(chat, "ChildId"))) continue;
            JsonArray posts = chat.getAsJsonArray("Posts");
            JsonObject last = posts.size() == 0 ? null : posts.get(posts.size() - 1).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("ObjectId", Json.integer(chat, "ChildId"));
            item.add("Title", chat.get("Title"));
            item.add("Portrait", chat.get("Portrait"));
            JsonObject subtitle = new JsonObject();
            subtitle.addProperty("PlainText", last == null ? "" : Json.string(last, "Message"));
            item.add("Subtitle", subtitle);
            item.addProperty("HasUnreadMessage", Json.integer(chat, "UnreadCount") > 0);
            item.addProperty("LastMessage", last == null ? "" : Json.string(last, "Message"));
            if (last != null) item.addProperty("LastMessageDate", Json.string(last, "PublishDate"));
            item.addProperty("InstitutionId", Json.string(chat, "InstitutionId"));
            item.addProperty("ChatId", Json.string(chat, "ChatId"));
            list.add(item);
        }
        return list;
    }

    /** MessengerBadgeCountModel per chat of the user's children: {ChatId, UnreadMessagesCount}. */
    static JsonArray badgeCounts(State state, State.User user) {
        JsonArray list = new JsonArray();
        for (JsonObject chat : state.contactBookChats) {
            if (!user.ChildIds.contains(Json.integer(chat, "ChildId"))) continue;
            JsonObject count = new JsonObject();
            count.addProperty("ChatId", Json.string(chat, "ChatId"));
            count.addProperty("UnreadMessagesCount", Json.integer(chat, "UnreadCount"));
            list.add(count);
        }
        return list;
    }

    private static JsonObject ownChat(State state, Call call, String chatId) {
        for (JsonObject chat : state.contactBookChats) {
            if (Json.string(chat, "ChatId").equals(chatId)) {
                state.requireOwnChild(call, Json.integer(chat, "ChildId"));
                return chat;
            }
        }
        throw new Reply.Failure(404, "no chat " + chatId);
    }

    /** The MessageObject field of a multipart body, as JSON; 400 without it. */
    private static JsonObject messageObject(Call call) {
        String text = part(call, "name=\"MessageObject\"");
        if (text == null) throw new Reply.Failure(400, "no MessageObject");
        return JsonParser.parseString(new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The file part of a multipart body: {file name, content as ISO-8859-1 text}; 400 without one. */
    private static String[] filePart(Call call) {
        String head = "filename=\"";
        String content = part(call, head);
        if (content == null) throw new Reply.Failure(400, "no file");
        String body = new String(call.bytes, StandardCharsets.ISO_8859_1);
        int at = body.indexOf(head) + head.length();
        return new String[] {body.substring(at, body.indexOf('"', at)), content};
    }

    /** The content of the first part whose headers contain marker (bytes kept as ISO-8859-1 chars), or null. */
    private static String part(Call call, String marker) {
        String body = new String(call.bytes, StandardCharsets.ISO_8859_1);
        int eol = body.indexOf("\r\n");
        if (eol < 0) return null;
        String delimiter = body.substring(0, eol);
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains(marker)) continue;
            String content = part.substring(end + 4);
            return content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
        }
        return null;
    }
}
