package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in for the app's servers: one HTTPS server on 127.0.0.1:443 answering for every host
 * the app calls (the JVM's hosts file points them here; the Host header tells them apart), with
 * its state in memory, seeded from stubs/backend/seed.json.
 *
 * <p>Start: {@code StandInBackend backend = StandInBackend.start();} ... {@code backend.stop();}.
 * System properties: stub.keystore (PKCS12, password "changeit"; Maven sets it), stub.seed (seed
 * file, default stubs/backend/seed.json relative to the working directory), stub.log=false to
 * silence the request log.
 *
 * <p>Endpoints are added per area: a class with {@code static void register(Routes, State)}
 * listed in {@link #routes}.
 */
public final class StandInBackend {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final ExecutorService executor;
    private final State state;
    private final Routes routes;
    private final boolean log = !"false".equals(System.getProperty("stub.log"));

    private StandInBackend(HttpsServer server, ExecutorService executor, State state, Routes routes) {
        this.server = server;
        this.executor = executor;
        this.state = state;
        this.routes = routes;
    }

    static Routes routes(State state) {
        Routes routes = new Routes();
        StyleApi.register(routes, state);
        AuthApi.register(routes, state);
        UserApi.register(routes, state);
        FeedApi.register(routes, state);
        AbsenceApi.register(routes, state);
        IndexCardApi.register(routes, state);
        ActivityApi.register(routes, state);
        ConferenceApi.register(routes, state);
        CheckInReportApi.register(routes, state);
        ProfilePictureApi.register(routes, state);
        FormApi.register(routes, state);
        DocumentApi.register(routes, state);
        SurveyApi.register(routes, state);
        QuestionnaireApi.register(routes, state);
        SettingsApi.register(routes, state);
        CalendarApi.register(routes, state);
        MailApi.register(routes, state);
        AttendanceApi.register(routes, state);
        DailyMessageApi.register(routes, state);
        HolidayApi.register(routes, state);
        ContactBookApi.register(routes, state);
        TranslationApi.register(routes, state);
        GalleryApi.register(routes, state);
        NemPladsApi.register(routes, state);
        UserRoleApi.register(routes, state);
        PlaydateApi.register(routes, state);
        return routes;
    }

    public static StandInBackend start() {
        State state = State.load(Paths.get(System.getProperty("stub.seed", "stubs/backend/seed.json")));
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/server.p12"))) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            // Conscrypt: under Robolectric a SunJSSE server resets every connection
            SSLContext ctx = SSLContext.getInstance("TLS", new org.conscrypt.OpenSSLProvider());
            ctx.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ctx));
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in-backend");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            StandInBackend backend = new StandInBackend(server, executor, state, routes(state));
            server.createContext("/", backend::handle);
            server.start();
            return backend;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend did not start: " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live state, for tests' set-up and assertions. Lock on it while reading what may change. */
    public State state() {
        return state;
    }

    /** The routing table, one line per endpoint. */
    public List<String> endpoints() {
        return routes.describe();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = hostOf(ex.getRequestHeaders().getFirst("Host"));
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            byte[] raw;
            try (InputStream in = ex.getRequestBody()) {
                raw = in.readAllBytes();
            }
            String body = new String(raw, StandardCharsets.UTF_8);
            State.Exchange record = new State.Exchange(method, host, path, rawQuery, body);

            int status;
            String answer = null;
            String location = null;
            byte[] file = null;
            String contentType = null;
            synchronized (state) {
                boolean[] pathKnown = {false};
                Routes.Match match = routes.find(host, method, path, pathKnown);
                if (match == null) {
                    status = pathKnown[0] ? 405 : 404;
                } else {
                    State.User user = null;
                    if (!match.route.open) user = state.userForToken(token(ex.getRequestHeaders().getFirst("Assemble-Metadata")));
                    if (!match.route.open && user == null) {
                        status = 401;
                    } else {
                        Call call = new Call(host, method, path, parseQuery(rawQuery), body, raw, match.params, user);
                        Reply reply;
                        try {
                            reply = match.route.handler.handle(call);
                        } catch (Reply.Failure f) {
                            reply = Reply.status(f.status);
                            if (log) System.out.println("[stand-in] " + f.getMessage());
                        }
                        status = reply.status;
                        answer = reply.body;
                        location = reply.location;
                        file = reply.file;
                        contentType = reply.contentType;
                    }
                }
                record.status = status;
                // journaled once handled, under the state's lock: a test that sees the request sees
                // what it changed, and one that sees the change sees the request
                state.journal.add(record);
            }
            if (log) System.out.println("[stand-in] " + record);

            // no kept-alive connections: a JVM's next stand-in (next test class) would get their dead sockets
            ex.getResponseHeaders().set("Connection", "close");
            if (location != null) ex.getResponseHeaders().set("Location", location);
            if (answer == null && status >= 400) answer = "{}"; // Volley's HurlStack fails on an error without a body
            if (file != null) {
                ex.getResponseHeaders().set("Content-Type", contentType);
                ex.sendResponseHeaders(status, file.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(file);
                }
            } else if (answer == null) {
                ex.sendResponseHeaders(status, -1);
            } else {
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static String hostOf(String header) {
        if (header == null) return "";
        int colon = header.lastIndexOf(':');
        return (colon > 0 && header.indexOf(']') < colon ? header.substring(0, colon) : header).toLowerCase();
    }

    /** The token from the Assemble-Metadata header (JSON; its token key in any case), or null. */
    private static String token(String metadata) {
        if (metadata == null || metadata.isBlank()) return null;
        try {
            JsonElement json = JsonParser.parseString(metadata);
            if (!json.isJsonObject()) return null;
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                if (e.getKey().equalsIgnoreCase("token") && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return query;
    }
}
