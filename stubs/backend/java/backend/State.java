package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * The backend's in-memory state: users, sessions and SMS codes, plus one bag per module for the
 * module's own records (cards, plans, orders...), so that every reply is computed from state.
 */
public final class State {

    /** A registered user. {@code info} holds the profile fields the app reads (u_* keys). */
    public static final class User {
        public final int id;
        /** The account's current phone: 修改账号 moves the account and its records to a new one. */
        public String phone;
        public String password;
        public final Map<String, Object> info = new LinkedHashMap<>();
        /** Per-user records of the modules, by key. */
        public final Map<String, Object> data = new ConcurrentHashMap<>();

        User(int id, String phone, String password) {
            this.id = id;
            this.phone = phone;
            this.password = password;
        }

        @SuppressWarnings("unchecked")
        public <T> T data(String key, Supplier<T> create) {
            return (T) data.computeIfAbsent(key, k -> create.get());
        }
    }

    private final AtomicInteger ids = new AtomicInteger(1000);
    public final Map<String, User> usersByPhone = new ConcurrentHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone, by phone + "/" + purpose. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Object> bags = new ConcurrentHashMap<>();

    public int nextId() {
        return ids.incrementAndGet();
    }

    public synchronized User register(String phone, String password) {
        if (usersByPhone.containsKey(phone)) throw Reply.fail("该手机号已注册");
        User u = new User(nextId(), phone, password);
        usersByPhone.put(phone, u);
        return u;
    }

    public User byPhone(String phone) {
        return phone == null ? null : usersByPhone.get(phone);
    }

    /** Opens a session for the user and returns its key. */
    public String login(User u) {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s, u);
        return s;
    }

    public void logout(String session) {
        if (session != null) sessions.remove(session);
    }

    public User bySession(String session) {
        return session == null || session.isEmpty() ? null : sessions.get(session);
    }

    /** "Sends" an SMS code: the code is printed to the backend's log, which is how a tester reads it. */
    public String sendSms(String phone, String purpose) {
        if (phone == null || !phone.matches("1\\d{10}")) throw Reply.fail("手机号格式不正确");
        String code = String.format("%06d", (int) (Math.random() * 1_000_000));
        smsCodes.put(phone + "/" + purpose, code);
        StubBackend.log("SMS to " + phone + " (" + purpose + "): " + code);
        return code;
    }

    /** Checks and uses up the code last sent to the phone for the purpose. */
    public boolean checkSms(String phone, String purpose, String code) {
        String sent = smsCodes.get(phone + "/" + purpose);
        if (sent == null || !sent.equals(code)) return false;
        smsCodes.remove(phone + "/" + purpose);
        return true;
    }

    /** The last code sent to the phone for the purpose (tests read the "SMS" here). */
    public String lastSms(String phone, String purpose) {
        return smsCodes.get(phone + "/" + purpose);
    }

    /** A module's own shared state, created on first use. */
    @SuppressWarnings("unchecked")
    public <T> T bag(String key, Supplier<T> create) {
        return (T) bags.computeIfAbsent(key, k -> create.get());
    }
}
