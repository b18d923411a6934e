package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Small helpers for the JSON trees and the date format the app's Gson reads. */
final class Json {

    /** The app parses dates as yyyy-MM-dd'T'HH:mm:ss (FeedItemFactory, IFeedItemTypeAdapter). */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Seed dates may be written relative to the day the stand-in starts: "today", "today+3", "today-1T09:30". */
    private static final Pattern RELATIVE = Pattern.compile("today([+-]\\d+)?(?:T(\\d{2}):(\\d{2})(?::(\\d{2}))?)?");

    private Json() {}

    static String now() {
        return LocalDateTime.now().withNano(0).format(DATE);
    }

    static LocalDateTime date(String text) {
        return text == null || text.isEmpty() ? null : LocalDateTime.parse(text.length() > 19 ? text.substring(0, 19) : text);
    }

    static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int integer(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static boolean bool(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static boolean containsInt(JsonObject o, String arrayName, int value) {
        JsonElement e = o.get(arrayName);
        if (e == null || !e.isJsonArray()) return false;
        for (JsonElement v : e.getAsJsonArray()) {
            if (v.getAsInt() == value) return true;
        }
        return false;
    }

    /** Replaces every relative seed date in the tree by an absolute one. */
    static JsonElement resolveDates(JsonElement e, LocalDate today) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : o.keySet()) o.add(key, resolveDates(o.get(key), today));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveDates(a.get(i), today));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE.matcher(e.getAsString());
            if (m.matches()) {
                LocalDate day = today.plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
                LocalDateTime at = day.atTime(m.group(2) == null ? 0 : Integer.parseInt(m.group(2)),
                        m.group(3) == null ? 0 : Integer.parseInt(m.group(3)),
                        m.group(4) == null ? 0 : Integer.parseInt(m.group(4)));
                return new com.google.gson.JsonPrimitive(at.format(DATE));
            }
        }
        return e;
    }
}
