/*
 * Tests the Volley API layer (VolleyFeedHandles) against two servers: the StandIn backend for the
 * profile and badge calls, and a JDK HttpServer on a loopback port that records each request's
 * headers and body. The HttpServer answers by path, which lets one test drive both the 404 error
 * path and the 401 logout path. Volley answers are delivered on the main Looper, so await and
 * waitFor idle that Looper until an Answer is marked done. The recorded lists are instance fields,
 * and JUnit makes a new instance per test, so index 0 is always the first request of the current
 * test.
 */
package dk.velberel.bnet.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import backend.StandInBackend;
import backend.State;
import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import dk.velberel.bnet.area.genericform.models.MultiPartFile;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.models.profile.ParentBadgeCountModel;
import dk.velberel.bnet.models.profile.Profile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    private HttpServer local;
    /**
     * Filled on the server's handler as requests arrive, in arrival order.
     */
    private final List<Headers> seenHeaders = new ArrayList<>();
    private final List<byte[]> seenBodies = new ArrayList<>();

    /** One answer per call, as the listener got it. */
    static class Answer<T> implements NetworkListener<T> {
        /**
         * status stays -1 unless onError ran; done is set by either callback, which is what await
         * polls.
         */
        T response; String message; int status = -1; byte[] data; boolean done;
        public void acceptResponse(T r) { response = r; done = true; }
        public void onError(String m, int s, byte[] d) { message = m; status = s; data = d; done = true; }
    }

    @Before
    public void startLocal() throws Exception {
        // Port 0 lets the system choose a free port; backlog 0 means the system default.
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context catches every path, so one handler serves /gone, /expired and /form.
        local.createContext("/", ex -> {
            seenHeaders.add(ex.getRequestHeaders());
            seenBodies.add(ex.getRequestBody().readAllBytes());
            String path = ex.getRequestURI().getPath();
            // Example: "/gone" gives 404 and "/expired" gives 401; any other path, such as
            // "/form", gives 200.
            int status = path.equals("/gone") ? 404 : path.equals("/expired") ? 401 : 200;
            // The body echoes the path followed by three non-ASCII letters, so the error test can
            // check that the message is decoded as UTF-8.
            byte[] body = ("{\"Message\":\"" + path + " \u00e6\u00f8\u00e5\"}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length is the byte count, not the character count; each of the three letters
            // takes two bytes in UTF-8.
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        local.start();
    }

    @After
    public void stopLocal() {
        local.stop(0);
    }

    private String localUrl(String path) {
        // The port is read back from the bound address because port 0 was requested.
        return "http://127.0.0.1:" + local.getAddress().getPort() + path;
    }

    private static <T> Answer<T> await(Answer<T> answer) throws InterruptedException {
        waitFor(() -> answer.done);
        // waitFor returns quietly on timeout; this assert turns a timeout into a failure.
        assertTrue("no answer", answer.done);
        return answer;
    }

    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.get() && System.currentTimeMillis() < deadline) {
            // Idling runs the queued main-Looper tasks, which is where the listener callbacks
            // fire; the short sleep gives the network threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // GsonRequest parses /users/me into Profile; the stand-in accepts the token from Assemble-Metadata; the badge URL template matches.
    @Test
    public void meAndBadgeCountAgainstStandIn() throws Exception {
        // The backend is started inside this test and stopped in finally, so it shuts down even
        // when an assertion fails.
        StandInBackend backend = StandInBackend.start();
        try {
            State state = backend.state();
            State.User user;
            synchronized (state) {
                user = state.user("mette.lund");
                // The session is opened under the State's lock, and its token becomes the one the
                // API layer sends.
                VolleySingleton.getInstance().setToken(state.newSession(user));
            }
            VolleyFeedHandles api = new VolleyFeedHandles(RuntimeEnvironment.getApplication());

            Answer<Profile> answer = new Answer<>();
            api.getMe(answer);
            Profile me = await(answer).response;
            assertNotNull("me error " + answer.status, me);
            assertEquals(5, me.id);
            assertEquals("mette.lund", me.Username);
            assertEquals(2, me.childList.size());
            assertEquals("Emil Lund", me.childList.get(0).name);
            assertEquals(102, me.childList.get(1).id);
            assertEquals("Sunflower Daycare", me.childList.get(1).institution.name);
            assertEquals("conditions-2024-1", me.termsOfServiceId);
            // Compared with the State's own count instead of a fixed number, so the check follows
            // the seeded data.
            assertEquals(state.unreadMailCount(user), me.badgeCounts.getUnreadNemPostCount());

            Answer<ParentBadgeCountModel> badges = new Answer<>();
            api.getBadgesCount(5, Arrays.asList(101, 102), badges);
            await(badges);
            assertNotNull("badge error " + badges.status, badges.response);
            assertEquals(state.unreadMailCount(user), badges.response.getUnreadNemPostCount());
            // The State's request log shows what actually reached the backend. Two child ids give
            // the query "childIds=101&childIds=102", with the key repeated once per id.
            List<State.Exchange> calls = state.requests("GET", "/users/bagdecount/5");
            assertEquals(1, calls.size());
            assertEquals("childIds=101&childIds=102", calls.get(0).query);
            assertEquals(200, calls.get(0).status);
        } finally {
            backend.stop();
        }
    }

    // The API layer's headers (User-Agent, Assemble-Metadata with the token); a 404 reaches onError with status and body; a 401 logs out.
    @Test
    public void headersAndErrorPath() throws Exception {
        // A Profile with Id 5 is set first so the 401 step can show that logout resets it to 0.
        Profile.setSelf(dk.velberel.bnet.api.requests.GsonRequest.getGson().fromJson("{\"Id\":5}", Profile.class));
        VolleySingleton.getInstance().setToken("tok-123");
        VolleyFeedHandles api = new VolleyFeedHandles(RuntimeEnvironment.getApplication());

        Answer<dk.velberel.bnet.area.dynamic_list.models.GenericListHeaderItem[]> gone = new Answer<>();
        api.getDynamicList(localUrl("/gone"), gone);
        await(gone);
        assertEquals(404, gone.status);
        // message carries the raw response body as text, not a parsed field.
        assertEquals("{\"Message\":\"/gone \u00e6\u00f8\u00e5\"}", gone.message);
        assertArrayEquals(gone.message.getBytes(StandardCharsets.UTF_8), gone.data);
        // A 404 must not start any activity and must leave the token in place; only 401 logs out.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("tok-123", VolleySingleton.getInstance().getToken());

        // The first recorded request is the /gone call.
        Headers headers = seenHeaders.get(0);
        assertEquals("NemDialogApp/0.4 (Foobar)", headers.getFirst("User-Agent"));
        // Assemble-Metadata is a JSON object carrying the token, platform, app type, version and
        // language.
        JsonObject meta = JsonParser.parseString(headers.getFirst("Assemble-Metadata")).getAsJsonObject();
        assertEquals("tok-123", meta.get("Token").getAsString());
        assertEquals("android", meta.get("Platform").getAsString());
        assertEquals("parent", meta.get("AppType").getAsString());
        assertEquals("1.0", meta.get("Version").getAsString());
        assertEquals(ApplicationContext.getInstance().getLocale().getLanguage(), meta.get("Language").getAsString());

        Answer<dk.velberel.bnet.area.dynamic_list.models.GenericListHeaderItem[]> expired = new Answer<>();
        api.getDynamicList(localUrl("/expired"), expired);
        await(expired);
        assertEquals(401, expired.status);
        // Logout on 401 shows as NewLoginActivity being started, the token cleared to "" and the
        // Profile reset to id 0.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("401 did not log out", login);
        assertEquals("dk.velberel.bnet.activities.login.NewLoginActivity", login.getComponent().getClassName());
        assertEquals("", VolleySingleton.getInstance().getToken());
        assertEquals(0, Profile.getInstance().id);
    }

    // postGenericFormMultiPart sends valid multipart/form-data: text fields and JPEG files as parts, other sections left out.
    @Test
    public void multipartFormBody() throws Exception {
        VolleySingleton.getInstance().setToken("tok-mp");
        byte[] jpeg = new byte[256];
        // The file holds every byte value 0..255, so any text re-encoding of the part would change
        // it.
        for (int i = 0; i < jpeg.length; i++) jpeg[i] = (byte) i;
        List<MultipartSection> sections = Arrays.asList(
                new MultipartSection("Comment", "Hej \u00e6\u00f8\u00e5", "text/plain"),
                new MultiPartFile("Photo", jpeg, "image/jpeg"),
                new MultiPartFile("Doc", new byte[] {1, 2}, "application/pdf"));
        Answer<NetworkResponse> answer = new Answer<>();
        new VolleyFeedHandles(RuntimeEnvironment.getApplication()).postGenericFormMultiPart(localUrl("/form"), sections, answer);
        await(answer);
        assertNotNull("error " + answer.status, answer.response);
        assertEquals(200, answer.response.statusCode);

        String type = seenHeaders.get(0).getFirst("Content-Type");
        Matcher m = Pattern.compile("multipart/form-data;\\s*boundary=(\\S+)").matcher(type);
        assertTrue(type, m.matches());
        // ISO-8859-1 maps each byte to exactly one char and back, so binary parts survive the
        // String round trip.
        String body = new String(seenBodies.get(0), StandardCharsets.ISO_8859_1);
        String delimiter = "--" + m.group(1);
        assertTrue(body, body.startsWith(delimiter + "\r\n"));
        assertTrue(body, body.endsWith("\r\n" + delimiter + "--\r\n"));
        // Strips the leading delimiter plus CRLF (length + 2) and the trailing CRLF, delimiter,
        // "--" and CRLF (length + 6). Example: a 10-char delimiter drops 12 chars in front and 16
        // at the end. The rest is split on the delimiter between parts, quoted in case the
        // boundary holds regex characters.
        String[] parts = body.substring(delimiter.length() + 2, body.length() - delimiter.length() - 6).split("\r\n" + Pattern.quote(delimiter) + "\r\n");
        // Two parts, the text and the JPEG, which confirms the PDF was not sent.
        assertEquals(2, parts.length);
        boolean text = false;
        for (String part : parts) {
            // A blank line (CRLF CRLF) separates each part's headers from its content.
            int split = part.indexOf("\r\n\r\n");
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("name=\"Comment\"")) {
                assertTrue(head, head.startsWith("Content-Disposition: form-data; name=\"Comment\"\r\n"));
                assertEquals("Hej \u00e6\u00f8\u00e5", new String(content, StandardCharsets.UTF_8));
                text = true;
            } else {
                // The file part's headers must match exactly: a filename ending in .jpg, then
                // Content-Type image/jpeg.
                assertTrue(head, head.matches("Content-Disposition: form-data; name=\"Photo\"; filename=\"[^\"]+\\.jpg\"\r\nContent-Type: image/jpeg"));
                assertArrayEquals(jpeg, content);
            }
        }
        assertTrue("no text part", text);
        assertTrue(seenHeaders.get(0).getFirst("Assemble-Metadata").contains("tok-mp"));
    }
}
