package backend;

import com.sun.net.httpserver.Headers;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: query and form parameters (url-encoded or multipart), headers, body. */
public final class Request {
    public final String method;
    public final String path;
    public final Headers headers;
    public final byte[] body;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Files of a multipart body, by part name. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> query = new LinkedHashMap<>();
    private final State state;

    Request(String method, URI uri, Headers headers, byte[] body, State state) {
        this.method = method;
        this.path = uri.getRawPath();
        this.headers = headers;
        this.body = body;
        this.state = state;
        parse(uri.getRawQuery(), query);
        params.putAll(query);
        String type = headers.getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(type, body, params, files);
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public String query(String name) {
        return query.get(name);
    }

    /** A parameter from the query or the form, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** A parameter that must be there and not blank, else the call fails with em. */
    public String need(String name, String em) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) throw Reply.fail(em);
        return v.trim();
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The signed-in user of this call (plum_session_api), or a 305 re-login failure. */
    public State.User user() {
        State.User u = state.bySession(params.get("plum_session_api"));
        if (u == null) throw new Reply.Fail(Reply.RELOGIN, "请重新登录");
        return u;
    }

    /** The signed-in user, or null when the call carries no valid session. */
    public State.User userOrNull() {
        return state.bySession(params.get("plum_session_api"));
    }
}
