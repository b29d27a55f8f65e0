package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** The app API's reply shape {ec, em, data}, and the failure a handler throws. */
public final class Reply {
    public static final int OK = 200;
    public static final int RELOGIN = 305;
    public static final int ERROR = 400;

    private Reply() {
    }

    public static Map<String, Object> ok(Object data) {
        return of(OK, "成功", data);
    }

    public static Map<String, Object> ok(String em, Object data) {
        return of(OK, em, data);
    }

    public static Map<String, Object> error(int ec, String em) {
        return of(ec, em, null);
    }

    public static Map<String, Object> of(int ec, String em, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ec", ec);
        m.put("em", em);
        m.put("data", data == null ? new LinkedHashMap<>() : data);
        return m;
    }

    /** Shorthand for building a data object: map("k", v, "k2", v2...). */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Thrown by a handler to answer {ec, em}. */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String em) {
            super(em);
            this.code = code;
        }
    }

    public static Fail fail(String em) {
        return new Fail(ERROR, em);
    }
}
