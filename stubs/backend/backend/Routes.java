package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The routing table: host + method + path pattern -> handler. Patterns name their variables in
 * braces ("/users/{id}/feed"); they match the whole path, ignoring case, as the real servers do.
 */
public final class Routes {

    /** Host A: VolleyFeedHandles' baseUrl and its %s templates. */
    public static final String A = "api.example";
    /** Host D: UrlHandler's ${BaseUrl}. */
    public static final String D = "api.daycare-portal.example";

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    static final class Route {
        final String host;
        final String method;
        final String pattern;
        final Pattern regex;
        final List<String> names;
        final boolean open;
        final Handler handler;

        Route(String host, String method, String pattern, boolean open, Handler handler) {
            this.host = host;
            this.method = method;
            this.pattern = pattern;
            this.open = open;
            this.handler = handler;
            this.names = new ArrayList<>();
            StringBuilder re = new StringBuilder();
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(pattern);
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(pattern.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            re.append(Pattern.quote(pattern.substring(last))).append("/?");
            this.regex = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
        }
    }

    /** A route found for a request, with the values of its path variables. */
    static final class Match {
        final Route route;
        final Map<String, String> params;

        Match(Route route, Map<String, String> params) {
            this.route = route;
            this.params = params;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** A route that needs a valid session token. */
    public void add(String host, String method, String pattern, Handler handler) {
        routes.add(new Route(host, method, pattern, false, handler));
    }

    /** A route the app calls before it has a session (branding, logon, two-factor). */
    public void open(String host, String method, String pattern, Handler handler) {
        routes.add(new Route(host, method, pattern, true, handler));
    }

    /** The matching route, or null; {@code pathKnown[0]} tells whether the path matched under another method. */
    Match find(String host, String method, String path, boolean[] pathKnown) {
        for (Route r : routes) {
            if (!r.host.equalsIgnoreCase(host)) continue;
            Matcher m = r.regex.matcher(path);
            if (!m.matches()) continue;
            if (!r.method.equals(method)) {
                pathKnown[0] = true;
                continue;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < r.names.size(); i++) params.put(r.names.get(i), m.group(i + 1));
            return new Match(r, params);
        }
        return null;
    }

    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (Route r : routes) {
            lines.add(r.method + " " + (r.host.equals(A) ? "A" : r.host.equals(D) ? "D" : r.host) + r.pattern
                    + (r.open ? "  (no token)" : ""));
        }
        return lines;
    }
}
