package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static backend.Reply.map;

/**
 * Backend module of infra: the splash calls (bootImage adverts, indexPopupWindow privacy policy),
 * the accounts basics (SMS codes, register, password and code login, forgotten password, personal
 * info, logout) and the WeChat sign-in service's OAuth calls (/sns/oauth2/access_token,
 * /sns/userinfo) for the auth codes the WeChat stand-in hands out ("wxcode-<user>-<n>").
 * The face platform's token call is refused (no client is known). Replies are computed from State.
 */
public class InfraApi implements StubBackend.Module {

    /** Splash settings (state, changeable by tests): is_show, is_all_show and the adverts. */
    public static final class Splash {
        public int isShow = 1;
        public int isAllShow = 2;
        /** Adverts: image name (served under /img/), jump, url, title. */
        public final List<String[]> adverts = new ArrayList<>();

        Splash() {
            adverts.add(new String[]{"yd1", "1", "", "欢迎使用久久"});
        }
    }

    /** The privacy policy (state): a new id makes the app ask again. */
    public static final class Privacy {
        public String id = "1";
        public String content = "欢迎使用久久！我们依据法律法规收集、使用您的个人信息。"
                + "请您仔细阅读《用户协议》和《隐私政策》，同意后开始使用我们的服务。";
    }

    private StubBackend backend;
    /** Per-instance secret of the SMS signatures (server-side only). */
    private final String signSecret = Long.toHexString(new SecureRandom().nextLong());
    /** WeChat OAuth: access tokens -> user key. */
    private final Map<String, String> wxTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> wxCodesUsed = new ConcurrentHashMap<>();

    @Override
    public void register(StubBackend b) {
        this.backend = b;
        b.map("bootImage", this::bootImage);
        b.map("indexPopupWindow", this::privacy);
        b.map("sendCode", this::sendCode);
        b.map("loginSendCode", r -> sendSms(r, "login", null));
        b.map("register", this::registerUser);
        b.map("login", this::login);
        b.map("codeLogin", this::codeLogin);
        b.map("forgetPassword", this::forgetPassword);
        b.map("personalInfo", r -> Reply.ok(person(r.user(), r.param("plum_session_api"))));
        b.map("userLoginOut", this::logout);
        b.map("wchatGetAccount", this::wchatGetAccount);
        b.map("wchatLogin", this::wchatLogin);
        b.path("/img/", this::image);
        b.path("/sns/oauth2/access_token", this::wxAccessToken);
        b.path("/sns/userinfo", this::wxUserInfo);
        b.path("/oauth/2.0/token", this::faceToken);
    }

    /**
     * The face platform's token call (client_credentials): the stand-in knows no client, so it
     * refuses every client_id as the platform does an unknown one.
     */
    private Object faceToken(Request r) {
        return map("error", "invalid_client", "error_description", "unknown client id");
    }

    // ---- splash ----

    private Object bootImage(Request r) {
        Splash s = backend.state.bag("splash", Splash::new);
        List<Object> yd = new ArrayList<>();
        for (String[] a : s.adverts) {
            yd.add(map("image", img(r, a[0]), "jump", a[1], "url", a[2], "title", a[3]));
        }
        return Reply.ok(map("qd_img", img(r, "qd"), "is_show", s.isShow, "is_all_show", s.isAllShow,
                "yd_img", yd));
    }

    private Object privacy(Request r) {
        Privacy p = backend.state.bag("privacy", Privacy::new);
        return Reply.ok(map("id", p.id, "content", p.content));
    }

    /** A picture of this backend (absolute URL, so the app's image loader fetches it here). */
    static String img(Request r, String name) {
        String host = r.headers.getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1" : host) + "/img/" + name + ".png";
    }

    /** Placeholder pictures: a solid PNG whose colour follows the name. */
    private Object image(Request r) throws Exception {
        String name = r.path.substring("/img/".length()).replace(".png", "");
        int h = name.hashCode();
        BufferedImage bi = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(new Color(0x40 + (h & 0x7f), 0x40 + ((h >> 8) & 0x7f), 0x40 + ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 90, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", out);
        return out.toByteArray();
    }

    // ---- accounts ----

    /** type 1: register, 2: forgotten password. */
    private Object sendCode(Request r) {
        String type = r.need("type", "参数错误");
        if ("1".equals(type)) return sendSms(r, "register", false);
        if ("2".equals(type)) return sendSms(r, "forget", true);
        throw Reply.fail("参数错误");
    }

    /** mustExist: the phone must (true) or must not (false) be registered; null: either. */
    private Object sendSms(Request r, String purpose, Boolean mustExist) {
        String phone = r.need("phone", "请输入手机号");
        State.User u = backend.state.byPhone(phone);
        if (Boolean.TRUE.equals(mustExist) && u == null) throw Reply.fail("该手机号未注册");
        if (Boolean.FALSE.equals(mustExist) && u != null) throw Reply.fail("该手机号已注册");
        String code = backend.state.sendSms(phone, purpose);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String signature = "forget".equals(purpose) ? clientSign(phone, code, timestamp) : sign(phone, purpose, timestamp);
        return Reply.ok("验证码已发送", map("timestamp", timestamp, "signature", signature, "msg", "验证码已发送"));
    }

    /**
     * The signature the reset-password screen checks on the phone: md5 (lower hex) of the sorted
     * strings phone, code, timestamp and the app's SMS sign key (as the client has it) joined.
     */
    static String clientSign(String phone, String code, String timestamp) {
        String[] parts = {phone, code, timestamp, "YOUR_SMS_SIGN_KEY"};
        java.util.Arrays.sort(parts);
        return hex(digest("MD5", String.join("", parts)), 16);
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] d, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(String.format("%02x", d[i]));
        return sb.toString();
    }

    private String sign(String phone, String purpose, String timestamp) {
        return hex(digest("SHA-256", signSecret + "|" + phone + "|" + purpose + "|" + timestamp), 16);
    }

    /** Checks the signature of the SMS send and uses up the code. */
    private void checkCode(Request r, String phone, String purpose) {
        String code = r.need("code", "请输入验证码");
        String timestamp = r.param("timestamp");
        String signature = r.param("signature");
        if (timestamp == null || signature == null) throw Reply.fail("请重新获取验证码");
        String expected = "forget".equals(purpose) ? clientSign(phone, code, timestamp) : sign(phone, purpose, timestamp);
        if (!expected.equals(signature)) throw Reply.fail("验证码错误");
        if (!backend.state.checkSms(phone, purpose, code)) throw Reply.fail("验证码错误");
    }

    private static String checkPassword(Request r, String name) {
        String password = r.need(name, "请输入密码");
        if (password.length() < 6 || password.length() > 30) throw Reply.fail("密码长度应为6至30位");
        return password;
    }

    private Object registerUser(Request r) {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw Reply.fail("手机号格式不正确");
        String password = checkPassword(r, "password");
        if (backend.state.byPhone(phone) != null) throw Reply.fail("该手机号已注册");
        checkCode(r, phone, "register");
        State.User u = createUser(backend.state, phone, password);
        String recommend = r.param("recommendNum");
        if (recommend != null && !recommend.isEmpty()) u.info.put("u_agent_id", recommend);
        return Reply.ok("注册成功", person(u, backend.state.login(u)));
    }

    private Object login(Request r) {
        String phone = r.need("phone", "请输入手机号");
        String password = r.need("password", "请输入密码");
        State.User u = backend.state.byPhone(phone);
        if (u == null) throw Reply.fail("该手机号未注册");
        if (u.password == null || !u.password.equals(password)) throw Reply.fail("账号或密码错误");
        return Reply.ok("登录成功", person(u, backend.state.login(u)));
    }

    /** An unregistered phone with a right code answers 300: the code screen goes on to registering. */
    private Object codeLogin(Request r) {
        String phone = r.need("phone", "请输入手机号");
        State.User u = backend.state.byPhone(phone);
        checkCode(r, phone, "login");
        if (u == null) return Reply.error(300, "该手机号未注册");
        return Reply.ok("登录成功", person(u, backend.state.login(u)));
    }

    private Object forgetPassword(Request r) {
        String phone = r.need("phone", "请输入手机号");
        State.User u = backend.state.byPhone(phone);
        if (u == null) throw Reply.fail("该手机号未注册");
        String password = checkPassword(r, "password");
        checkCode(r, phone, "forget");
        u.password = password;
        return Reply.ok("密码已重置，请重新登录", map());
    }

    /** Logging out keeps the session: after 退出登录 the gesture or fingerprint goes on with it; a full log-out forgets it on the phone. */
    private Object logout(Request r) {
        r.user();
        return Reply.ok("退出成功", map());
    }

    /** Registers a user with the profile defaults the app reads (tests use it to make an account). */
    public static State.User createUser(State state, String phone, String password) {
        State.User u = state.register(phone, password);
        Map<String, Object> i = u.info;
        i.put("u_id", String.valueOf(u.id));
        i.put("u_account", phone);
        i.put("u_phone", phone);
        i.put("u_phone_token", "");
        i.put("u_remark", "");
        i.put("pos_password", "");
        i.put("u_avatar", "");
        i.put("u_status", 1);
        i.put("u_type", 1);
        i.put("u_id_number", "");
        i.put("u_hide_idCard", "");
        i.put("u_real_name", "");
        i.put("u_auth_status", 1);
        i.put("u_auto_auth", 0);
        i.put("is_bind", 2);
        i.put("is_pay_money", 1);
        i.put("transeform_user_status", 1);
        i.put("personal_icon_limit", 1);
        i.put("online_request_device", 1);
        i.put("u_is_change_pwd", "1");
        i.put("u_change_pwd_mag", "");
        return u;
    }

    /** Registers (if new) and signs in a user; returns the session key. For tests. */
    public static String signIn(StubBackend b, String phone, String password) {
        State.User u = b.state.byPhone(phone);
        if (u == null) u = createUser(b.state, phone, password);
        return b.state.login(u);
    }

    /** The user's profile as the app's PersonBean reads it, with the session. */
    public static Map<String, Object> person(State.User u, String session) {
        Map<String, Object> p = new LinkedHashMap<>(u.info);
        p.putIfAbsent("u_id", String.valueOf(u.id));
        p.putIfAbsent("u_account", u.phone);
        p.putIfAbsent("u_phone", u.phone);
        p.putIfAbsent("u_auth_status", 1);
        p.putIfAbsent("u_type", 1);
        p.putIfAbsent("transeform_user_status", 1);
        p.putIfAbsent("is_pay_money", 1);
        p.putIfAbsent("u_is_change_pwd", "1");
        // the real-name stages (1 to do, 2 in review) follow the real name; once it has passed no stage is left (6) unless an operator set a later one
        int auth = Integer.parseInt(String.valueOf(p.get("u_auth_status"))), stage = Integer.parseInt(String.valueOf(p.get("transeform_user_status")));
        if (stage == 1 || stage == 2) p.put("transeform_user_status", auth == 3 ? 6 : auth == 2 ? 2 : 1);
        p.put("has_password", u.password == null || u.password.isEmpty() ? "1" : "2");
        p.put("plum_session_api", session == null ? "" : session);
        return p;
    }

    // ---- WeChat sign-in ----

    private static String wxUser(String code) {
        if (code == null || !code.startsWith("wxcode-")) return null;
        int last = code.lastIndexOf('-');
        return last > 7 ? code.substring(7, last) : null;
    }

    /** OAuth: auth code -> access token (each code once). Errors in WeChat's own shape. */
    private Object wxAccessToken(Request r) {
        String code = r.param("code");
        String user = wxUser(code);
        if (user == null || wxCodesUsed.putIfAbsent(code, Boolean.TRUE) != null) {
            return map("errcode", 40029, "errmsg", "invalid code");
        }
        String token = "wxat-" + Long.toHexString(new SecureRandom().nextLong());
        wxTokens.put(token, user);
        return map("access_token", token, "expires_in", 7200, "refresh_token", token + "-r",
                "openid", "o_" + user, "scope", "snsapi_userinfo", "unionid", "u_" + user);
    }

    private Object wxUserInfo(Request r) {
        String user = wxTokens.get(String.valueOf(r.param("access_token")));
        if (user == null || !("o_" + user).equals(r.param("openid"))) {
            return map("errcode", 40001, "errmsg", "invalid credential");
        }
        return map("openid", "o_" + user, "nickname", user, "sex", 0, "province", "", "city", "",
                "country", "CN", "headimgurl", "", "unionid", "u_" + user);
    }

    /** The account bound to the WeChat unionid, or null. */
    private State.User byUnionid(String unionid) {
        if (unionid == null || unionid.isEmpty()) return null;
        for (State.User u : backend.state.usersByPhone.values()) {
            if (unionid.equals(u.info.get("wx_unionid"))) return u;
            Object wx = u.data.get("wechat");
            if (wx instanceof Map && unionid.equals(((Map<?, ?>) wx).get("unionid"))) return u;
        }
        return null;
    }

    /** Which account the WeChat user is bound to: 200 account/status, 400 not bound. */
    private Object wchatGetAccount(Request r) {
        State.User u = byUnionid(r.need("unionid", "参数错误"));
        if (u == null) throw Reply.fail("该微信未绑定账号");
        return Reply.ok(map("account", u.phone, "status", 1));
    }

    /** Signs in the account bound to the WeChat user; 301 when none is bound (the login screens then open binding). */
    private Object wchatLogin(Request r) {
        State.User u = byUnionid(r.need("unionid", "参数错误"));
        if (u == null) throw new Reply.Fail(301, "该微信未绑定账号，请先绑定手机号");
        return Reply.ok("登录成功", person(u, backend.state.login(u)));
    }
}
