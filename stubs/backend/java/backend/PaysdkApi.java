package backend;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the pay SDK's gateway (service-method requests posted to .../gateway/ or, in test
 * mode, .../opengw/). Members are the app's users (State.User by phone), signed in with their POS
 * password (info "pos_password"); real name, id number and settlement card come from the user's
 * profile (u_real_name, u_id_number, u_bank_card, u_bank_name). Terminals, work keys, orders,
 * payments, signatures and card verifications are kept in the module's state. Replies are
 * {code, msg, ...}: 0 ok, 29 invalid token, other codes are errors. The app verification
 * (oauth.app.sdk.verfy) is a licence check and always refuses.
 */
public final class PaysdkApi implements StubBackend.Module {

    /** A card-reader terminal bound to a member. */
    public static final class Terminal {
        public String termId;
        public String posId;
        public String termMac;
        public long memberId;
    }

    /** A collection order. */
    public static final class Order {
        public String tradeNo;
        public String downOrderNo;
        public long memberId;
        public String amount;
        public String fee;
        public String bizCode;
        public String termId;
        public String status = "WAIT_PAY";
        public String cardNo;
        public String payTime;
        public byte[] signImg;
        /** The merchant the payment is made at (the pay request's mercId); a plain collection is 个人收款. */
        public String merchant = "个人收款";
    }

    /** A member's verification of one bank card. */
    public static final class CardCheck {
        public String status = "未审核";
        public int failures;
        public String memo = "";
    }

    /** The gateway's state, one per backend. */
    public static final class Gateway {
        public final Map<String, Long> tokens = new ConcurrentHashMap<>();
        public final Map<String, Terminal> terminalsByPos = new ConcurrentHashMap<>();
        public final Map<Long, String> defaultTerm = new ConcurrentHashMap<>();
        /** Work keys by KSN (or "member:" + member no for the phone NFC): [pinkey, trackkey] in clear. */
        public final Map<String, String[]> workKeys = new ConcurrentHashMap<>();
        public final Map<String, Order> orders = new ConcurrentHashMap<>();
        /** Card verifications by member + "/" + card no. */
        public final Map<String, CardCheck> cardChecks = new ConcurrentHashMap<>();
        /** Last customer signature by member + "/" + card no. */
        public final Map<String, byte[]> prsnSigns = new ConcurrentHashMap<>();
        /** Spent amount per card, in fen. */
        public final Map<String, Long> spent = new ConcurrentHashMap<>();
        /** Businesses switched off (biz codes). */
        public final java.util.Set<String> closedBiz = ConcurrentHashMap.newKeySet();
        public volatile boolean allowNoTermUseNfc = true;
        public final List<Map<String, Object>> industries = new ArrayList<>();
        public final List<Map<String, Object>> cities = new ArrayList<>();
        /** Merchants: merchantId, merchantName, industryId, cityId. */
        public final List<Map<String, String>> merchants = new ArrayList<>();
        /** Merchants the app's backend routes payments through (mercId → name), beside the listed ones. */
        public final Map<String, String> outsideMerchants = new ConcurrentHashMap<>();
        int seq = 1;

        Gateway() {
            industries.add(Reply.map("industryId", "5411", "industryName", "超市", "imgDesc", "F110", "priority", "1"));
            industries.add(Reply.map("industryId", "5812", "industryName", "餐饮", "imgDesc", "F25A", "priority", "0"));
            industries.add(Reply.map("industryId", "5311", "industryName", "百货", "imgDesc", "F1F6", "priority", "0"));
            cities.add(Reply.map("areaId", "310100", "areaPY", "shanghai", "areaName", "上海"));
            cities.add(Reply.map("areaId", "110100", "areaPY", "beijing", "areaName", "北京"));
            cities.add(Reply.map("areaId", "440300", "areaPY", "shenzhen", "areaName", "深圳"));
            String[][] m = {{"M1001", "联华超市", "5411", "310100"}, {"M1002", "老城隍庙餐厅", "5812", "310100"},
                    {"M2001", "京客隆超市", "5411", "110100"}, {"M2002", "王府井百货", "5311", "110100"},
                    {"M3001", "华润万家", "5411", "440300"}};
            for (String[] r : m) {
                Map<String, String> x = new LinkedHashMap<>();
                x.put("merchantId", r[0]);
                x.put("merchantName", r[1]);
                x.put("industryId", r[2]);
                x.put("cityId", r[3]);
                merchants.add(x);
            }
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Business codes: D0, T1 and their NFC/custom-merchant/SAC variants; 3099 is the trade insurance. */
    private static final Map<String, double[]> RATES = new LinkedHashMap<>();

    static {
        for (String d0 : new String[]{"3023", "3033", "3043", "3053", "3063"}) RATES.put(d0, new double[]{0.006, 2.0});
        for (String t1 : new String[]{"3022", "3032", "3042", "3052"}) RATES.put(t1, new double[]{0.0055, 0});
        RATES.put("3099", new double[]{0.001, 0});
    }

    public static Gateway gateway(State state) {
        return state.bag("paysdk", Gateway::new);
    }

    private State state;

    @Override
    public void register(StubBackend backend) {
        state = backend.state;
        StubBackend.Handler h = req -> handle(req, gateway(state));
        backend.path("/gateway/", h);
        backend.path("/opengw/", h);
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Reply.map(kv);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 0);
        r.put("msg", "成功");
        r.putAll(m);
        return r;
    }

    private static Map<String, Object> err(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    /** Thrown to answer {code, msg}. */
    private static final class GwFail extends RuntimeException {
        final int code;

        GwFail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static String need(Request r, String name) {
        String v = r.param(name);
        if (v == null || v.trim().isEmpty()) throw new GwFail(1, "缺少参数 " + name);
        return v.trim();
    }

    /** The member number is the member's phone: the app looks the SDK's bound reader up by it (getCurBindDevice(u_phone)). */
    private static long memberNo(State.User u) {
        return Long.parseLong(u.phone);
    }

    /** A member's phone changed: the tokens, readers, orders, card checks and signatures of the old number follow. */
    static void phoneChanged(State s, String old, String phone) {
        Gateway g = gateway(s);
        long from = Long.parseLong(old), to = Long.parseLong(phone);
        g.tokens.replaceAll((t, no) -> no == from ? to : no);
        for (Terminal t : g.terminalsByPos.values()) if (t.memberId == from) t.memberId = to;
        for (Order o : g.orders.values()) if (o.memberId == from) o.memberId = to;
        String term = g.defaultTerm.remove(from);
        if (term != null) g.defaultTerm.put(to, term);
        for (Map<String, ?> m : List.of(g.cardChecks, g.prsnSigns)) renumber(m, from + "/", to + "/");
    }

    private static <V> void renumber(Map<String, V> m, String from, String to) {
        for (String k : new ArrayList<>(m.keySet())) if (k.startsWith(from)) m.put(to + k.substring(from.length()), m.remove(k));
    }

    private static State.User byMemberNo(State state, long no) {
        for (State.User u : state.usersByPhone.values()) if (memberNo(u) == no) return u;
        return null;
    }

    /** The member of the call's token, or code 29. */
    private State.User member(Request r, Gateway g) {
        String t = r.param("token");
        Long no = t == null ? null : g.tokens.get(t);
        State.User u = no == null ? null : byMemberNo(state, no);
        if (u == null) throw new GwFail(29, "令牌已失效,请重新登录");
        return u;
    }

    private static String info(State.User u, String key) {
        Object v = u.info.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private static boolean verified(State.User u) {
        return info(u, "u_real_name") != null && !info(u, "u_real_name").isEmpty()
                && info(u, "u_id_number") != null && !info(u, "u_id_number").isEmpty();
    }

    private Object handle(Request r, Gateway g) {
        if ("GET".equals(r.method)) return get(r, g);
        String method = r.param("method");
        try {
            synchronized (g) {
                return call(method == null ? "" : method, r, g);
            }
        } catch (GwFail f) {
            StubBackend.log("gateway " + method + " -> " + f.code + " " + f.getMessage());
            return err(f.code, f.getMessage());
        }
    }

    /** GET: card number decryption (bankcard?ksn&key&track) and signature images (signimg/ORDER). */
    private Object get(Request r, Gateway g) {
        if (r.path.contains("/signimg/")) {
            Order o = g.orders.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            if (o == null || o.signImg == null) throw new Reply.Fail(404, "no image");
            return o.signImg;
        }
        if (r.path.endsWith("/bankcard")) {
            String[] keys = g.workKeys.get(r.param("ksn") == null ? "" : r.param("ksn"));
            if (keys == null) return err(2, "设备未签到");
            try {
                String track = new String(des(hex(r.param("track")), hex(keys[1]), false), StandardCharsets.ISO_8859_1);
                track = toHex(track.getBytes(StandardCharsets.ISO_8859_1));
                int sep = track.indexOf('D');
                if (sep < 13) return err(3, "磁道数据错误");
                return ok("cardNumber", track.substring(0, sep));
            } catch (Exception e) {
                return err(3, "磁道数据错误");
            }
        }
        throw new Reply.Fail(404, "unknown call " + r.path);
    }

    private Object call(String method, Request r, Gateway g) {
        switch (method) {
            case "oauth.app.sdk.verfy":
                // The SDK licence check: this stand-in never grants it.
                StubBackend.log("gateway app verification refused for app_id " + r.param("app_id"));
                return err(1001, "应用未授权");
            case "member.enjoyfin.login":
                return login(r, g);
            case "member.enjoyfin.getmemberinfo":
                return memberInfo(member(r, g));
            case "linkea.outsidePortal.queryMemberSdkTermIdByMemberNo":
                return memberTerm(r, g);
            case "linkea.cif.defaultterm.query":
                return defaultTerm(r, g);
            case "prsncollect.brand.qukpasconfig.query":
                member(r, g);
                return ok("allowNoTermUseNfc", g.allowNoTermUseNfc);
            case "linkea.terminal.ipos.activation":
                return activate(r, g);
            case "linkea.trade.model.bizcodes":
                return bizCodes(r, g);
            case "insuranceServiceWs.queryInsuranceActivity":
                return g.closedBiz.contains("3099") ? err(2, "暂无保险活动") : ok("biz_code", "3099", "status", "1");
            case "com.bus.interfaces.webservice.IActivityAppCalculationFee":
                member(r, g);
                return ok("fee", money(fee(need(r, "biz_code"), need(r, "trade_amt"))));
            case "com.trade.get.trade.time.verfiy":
                if (!RATES.containsKey(need(r, "biz_code"))) throw new GwFail(3, "业务不存在");
                return ok("serviceTime", "09:00-22:00");
            case "postaop.prsnfinance.prsncollect.create.cert":
            case "postaop.prsnfinance.prsncollect.create":
                return createOrder(r, g, method.endsWith(".cert"));
            case "psostaop.ipos.getworkkey": {
                member(r, g);
                String[] k = newKeys(g, terminal(g, need(r, "ksn")).posId);
                return ok("tpk", k[0] + kcv(k[0]));
            }
            case "termmng.ipos.doubleworkkey": {
                member(r, g);
                String[] k = newKeys(g, terminal(g, need(r, "ksn")).posId);
                return ok("pinkey", k[0] + kcv(k[0]), "trackkey", k[1] + kcv(k[1]));
            }
            case "termmng.member.doubleworkkey": {
                State.User u = member(r, g);
                if (!String.valueOf(memberNo(u)).equals(need(r, "member_no"))) throw new GwFail(4, "会员号不符");
                String[] k = newKeys(g, "member:" + memberNo(u));
                return ok("pinkey", k[0] + kcv(k[0]), "trackkey", k[1] + kcv(k[1]));
            }
            case "prsncollect.bankcard.check":
                return cardCheck(member(r, g), need(r, "card_no"), "0".equals(r.param("sel_type")), g);
            case "member.bankcard.check.new":
                return cardCheck(member(r, g), need(r, "bankCard"), true, g);
            case "linkea.user.member.activation.code.get":
                member(r, g);
                try {
                    state.sendSms(need(r, "mobile_phone"), "paysdk_card");
                } catch (Reply.Fail f) {
                    throw new GwFail(2, f.getMessage());
                }
                return ok();
            case "member.bankcard.fourpvf":
                return fourElements(r, g);
            case "member.bankcard.querybankcardnew":
                return cardList(member(r, g), g);
            case "member.bankcard.upload": {
                State.User u = member(r, g);
                if (!r.files.containsKey("card_pic") || !r.files.containsKey("member_pic")) throw new GwFail(2, "请上传照片");
                CardCheck c = check(g, u, need(r, "bank_code").replace(" ", "")); // the entry page sends the number as shown, grouped by spaces
                c.status = "审核中";
                c.memo = "";
                return ok();
            }
            case "prsncollect.sign.img.upload": {
                State.User u = member(r, g);
                byte[] img = image(r.files.get("sign_img"));
                g.prsnSigns.put(memberNo(u) + "/" + need(r, "card_no"), img);
                return ok();
            }
            case "linkea.clientweb.sign.img.upload": {
                State.User u = member(r, g);
                String id = need(r, "order_id");
                Order o = g.orders.get(id.endsWith("-sign") ? id.substring(0, id.length() - 5) : id);
                if (o == null || o.memberId != memberNo(u)) throw new GwFail(5, "订单不存在");
                o.signImg = image(r.files.get("sign_img"));
                return ok();
            }
            case "linkea.trade.order.pay":
                return pay(r, g);
            case "tradequery.enjoyfin.getSignImgInfo":
                return billDetail(r, g);
            case "linkea.trade.ipos.getbalance":
                return balance(r, g);
            case "cif.industrybizcode.query":
            case "com.anypay.merchant.route.rpc.webservice.MercInfoService.getIndustryInfo":
                member(r, g);
                return ok("industrys", g.industries);
            case "com.anypay.merchant.route.rpc.webservice.MercInfoService.getAreaMercInfo":
                return areas(r, g);
            case "com.anypay.merchant.route.rpc.webservice.MercInfoService.getMercListV2":
                return merchants(r, g);
            default:
                return err(404, "未知的服务 " + method);
        }
    }

    private Object login(Request r, Gateway g) {
        State.User u = state.byPhone(need(r, "member_id"));
        if (u == null || info(u, "pos_password") == null) return err(910, "账户不存在或未开通收款");
        if (!info(u, "pos_password").equals(r.param("password"))) return err(2, "密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        g.tokens.put(token, memberNo(u));
        StubBackend.log("gateway login " + u.phone + " member " + memberNo(u));
        Map<String, Object> m = memberInfo(u);
        m.put("token", token);
        return m;
    }

    private Map<String, Object> memberInfo(State.User u) {
        Map<String, Object> card = null;
        if (info(u, "u_bank_card") != null && !info(u, "u_bank_card").isEmpty()) {
            card = Reply.map("cardNumber", info(u, "u_bank_card"), "cardholder", info(u, "u_real_name"),
                    "cardname", info(u, "u_bank_name"));
        }
        return ok("memberId", memberNo(u), "state", verified(u) ? 4 : 1, "name", info(u, "u_real_name"),
                "uid", info(u, "u_id_number"), "card", card);
    }

    private Terminal terminal(Gateway g, String posId) {
        Terminal t = g.terminalsByPos.get(posId);
        if (t == null) throw new GwFail(3, "终端未激活");
        return t;
    }

    private Object memberTerm(Request r, Gateway g) {
        State.User u = member(r, g);
        long no = memberNo(u);
        if (!String.valueOf(no).equals(need(r, "member_no"))) throw new GwFail(4, "会员号不符");
        for (Terminal t : g.terminalsByPos.values()) {
            if (t.memberId == no) return ok("termId", t.termId, "posId", t.posId, "termMac", t.termMac);
        }
        return err(2, "未绑定终端");
    }

    /** The member's terminal, or for phone NFC a terminal without a device, opened on first use. */
    private Object defaultTerm(Request r, Gateway g) {
        State.User u = member(r, g);
        long no = memberNo(u);
        if (!String.valueOf(no).equals(need(r, "member_no"))) throw new GwFail(4, "会员号不符");
        for (Terminal t : g.terminalsByPos.values()) {
            if (t.memberId == no) return ok("termId", t.termId, "posId", t.posId, "termMac", t.termMac);
        }
        if (!g.allowNoTermUseNfc) return err(2, "未绑定终端");
        String termId = g.defaultTerm.computeIfAbsent(no, k -> String.format("N%07d", g.seq++));
        return ok("termId", termId);
    }

    private Object activate(Request r, Gateway g) {
        State.User u = member(r, g);
        String posId = need(r, "pos_id");
        if (!String.valueOf(memberNo(u)).equals(need(r, "login_user_id"))) throw new GwFail(29, "令牌已失效,请重新登录");
        Terminal t = g.terminalsByPos.get(posId);
        if (t != null && t.memberId != memberNo(u)) return err(3, "该设备已被其他商户绑定");
        if (t == null) {
            t = new Terminal();
            t.posId = posId;
            t.memberId = memberNo(u);
            t.termId = String.format("%08d", 60000000 + g.seq++);
            t.termMac = toHex(randomBytes(4));
            g.terminalsByPos.put(posId, t);
        }
        StubBackend.log("gateway terminal " + t.termId + " bound to device " + posId);
        return ok("termId", t.termId, "posId", t.posId, "termMac", t.termMac);
    }

    private Object bizCodes(Request r, Gateway g) {
        member(r, g);
        Map<String, Object> beans = new LinkedHashMap<>();
        for (String code : need(r, "biz_codes").split(",")) {
            if (!RATES.containsKey(code)) continue;
            beans.put(code, Reply.map("status", g.closedBiz.contains(code) ? "0" : "1", "biz_code", code));
        }
        return ok("functionBeans", beans);
    }

    private static double fee(String bizCode, String amount) {
        double[] rate = RATES.get(bizCode);
        if (rate == null) throw new GwFail(3, "业务不存在");
        double a = amount(amount);
        return Math.round((a * rate[0] + rate[1]) * 100) / 100.0;
    }

    private static double amount(String amount) {
        if (amount == null || !amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
            throw new GwFail(2, "金额格式错误");
        }
        return Double.parseDouble(amount);
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private Object createOrder(Request r, Gateway g, boolean d0) {
        State.User u = member(r, g);
        if (!String.valueOf(memberNo(u)).equals(need(r, "login_id"))) throw new GwFail(29, "令牌已失效,请重新登录");
        String termId = need(r, "term_id");
        boolean own = false;
        for (Terminal t : g.terminalsByPos.values()) own |= t.memberId == memberNo(u) && t.termId.equals(termId);
        own |= termId.equals(g.defaultTerm.get(memberNo(u)));
        if (!own) throw new GwFail(3, "终端不属于该商户");
        String biz = need(r, "biz_code");
        if (g.closedBiz.contains(biz)) throw new GwFail(7, "业务暂不可用");
        double amount = amount(need(r, "amount"));
        String down = need(r, "down_order_no");
        for (Order o : g.orders.values()) {
            if (o.memberId == memberNo(u) && down.equals(o.downOrderNo)) throw new GwFail(5, "订单号重复");
        }
        Order o = new Order();
        o.tradeNo = String.format("T%012d", System.currentTimeMillis() % 1_000_000_000_000L + g.seq++);
        o.downOrderNo = down;
        o.memberId = memberNo(u);
        o.amount = money(amount);
        o.bizCode = biz;
        o.termId = termId;
        com.google.gson.JsonObject reason = r.param("payReason") == null ? new com.google.gson.JsonObject()
                : StubBackend.GSON.fromJson(r.param("payReason"), com.google.gson.JsonObject.class);
        String mercId = reason.has("mercId") ? reason.get("mercId").getAsString() : "";
        for (Map<String, String> m : g.merchants) if (m.get("merchantId").equals(mercId)) o.merchant = m.get("merchantName");
        o.merchant = g.outsideMerchants.getOrDefault(mercId, o.merchant);
        String given = r.param("fee");
        o.fee = given != null && !given.isEmpty() ? given : money(fee(biz, o.amount));
        g.orders.put(o.tradeNo, o);
        StubBackend.log("gateway order " + o.tradeNo + " " + o.amount + " biz " + biz);
        return ok("trade_no", o.tradeNo);
    }

    /** New random work keys for the device or member: [pinkey, trackkey], 16 bytes each, in hex. */
    private static String[] newKeys(Gateway g, String who) {
        String[] k = {toHex(randomBytes(16)), toHex(randomBytes(16))};
        g.workKeys.put(who, k);
        return k;
    }

    private static CardCheck check(Gateway g, State.User u, String cardNo) {
        return g.cardChecks.computeIfAbsent(memberNo(u) + "/" + cardNo, k -> new CardCheck());
    }

    /**
     * verifyType 4: no verification needed (T1 collection); 1: the card's verification state
     * (status 0 none, 1 in review, 2 passed, 3 rejected); 0: must be verified (D0), sgsiCode 2
     * recommends the four-element check. The member's own settlement card counts as verified.
     */
    private Object cardCheck(State.User u, String cardNo, boolean strict, Gateway g) {
        if (!cardNo.matches("\\d{13,19}")) throw new GwFail(2, "卡号格式错误");
        String certNo = info(u, "u_id_number");
        if (cardNo.equals(info(u, "u_bank_card"))) {
            return ok("verifyType", 1, "status", 2, "sgsiCode", 0, "memo", "", "certNo", certNo);
        }
        CardCheck c = g.cardChecks.get(memberNo(u) + "/" + cardNo);
        if (c == null || "未审核".equals(c.status)) {
            return strict ? ok("verifyType", 0, "status", 0, "sgsiCode", 2, "memo", "交易卡需先认证", "certNo", certNo)
                    : ok("verifyType", 4, "status", 0, "sgsiCode", 0, "memo", "", "certNo", certNo);
        }
        int status = "审核中".equals(c.status) ? 1 : "通过审核".equals(c.status) ? 2 : 3;
        return ok("verifyType", 1, "status", status, "sgsiCode", status == 3 ? 1 : 0, "memo", c.memo, "certNo", certNo);
    }

    private Object fourElements(Request r, Gateway g) {
        State.User u = member(r, g);
        String card = need(r, "bankCard");
        CardCheck c = check(g, u, card);
        if (c.failures >= 5) return err(45, "该卡认证错误次数过多,已锁定");
        if (!state.checkSms(need(r, "mobile"), "paysdk_card", need(r, "smsCode"))) return err(49, "验证码错误");
        if (!need(r, "holderName").equals(info(u, "u_real_name")) || !need(r, "certNo").equalsIgnoreCase(String.valueOf(info(u, "u_id_number")))) {
            c.failures++;
            c.status = "未通过审核";
            c.memo = "持卡人信息与实名信息不符";
            Map<String, Object> e = err(41, "持卡人信息不符,认证错误五次后将锁卡");
            e.put("re_v_count", 5 - c.failures);
            return e;
        }
        c.status = "通过审核";
        c.memo = "";
        return ok("re_v_count", 5 - c.failures);
    }

    private Object cardList(State.User u, Gateway g) {
        List<Object> list = new ArrayList<>();
        String prefix = memberNo(u) + "/";
        for (Map.Entry<String, CardCheck> e : g.cardChecks.entrySet()) {
            if (!e.getKey().startsWith(prefix)) continue;
            list.add(Reply.map("bankCode", e.getKey().substring(prefix.length()), "cardType", "借记卡", "bankName", "银行卡",
                    "status", e.getValue().status, "bank_url", "", "memo", e.getValue().memo));
        }
        return ok("cardInfoList", list);
    }

    /** The signature image: a file part, either JPEG bytes or Base64 text of them. */
    private static byte[] image(byte[] part) {
        if (part == null || part.length == 0) throw new GwFail(2, "请上传签名");
        byte[] img = part;
        if (!(img.length > 2 && (img[0] & 0xff) == 0xFF && (img[1] & 0xff) == 0xD8)) {
            try {
                img = Base64.getDecoder().decode(new String(part, StandardCharsets.US_ASCII).trim());
            } catch (IllegalArgumentException e) {
                throw new GwFail(2, "签名图片格式错误");
            }
        }
        if (img.length < 3 || (img[0] & 0xff) != 0xFF || (img[1] & 0xff) != 0xD8) throw new GwFail(2, "签名图片格式错误");
        return img;
    }

    /** The ipos json ({'k':'v',...}) as a map. */
    private static Map<String, String> iposJson(String s) {
        if (s == null) throw new GwFail(2, "缺少卡信息");
        Map<String, String> m = new LinkedHashMap<>();
        String body = s.trim();
        if (!body.startsWith("{'") || !body.endsWith("'}")) throw new GwFail(2, "卡信息格式错误");
        for (String kv : body.substring(2, body.length() - 2).split("','")) {
            int i = kv.indexOf("':'");
            if (i > 0) m.put(kv.substring(0, i), kv.substring(i + 3));
        }
        return m;
    }

    private Object pay(Request r, Gateway g) {
        State.User u = member(r, g);
        Order o = g.orders.get(need(r, "trade_no"));
        if (o == null || o.memberId != memberNo(u)) return err(5, "订单不存在");
        if (!"WAIT_PAY".equals(o.status)) return err(6, "订单已支付");
        Map<String, String> card = iposJson(r.param("pay_detail_json"));
        String cardNo = card.get("cardNo");
        if (cardNo == null || !cardNo.matches("\\d{13,19}")) return err(8, "卡号无效");
        String pin = card.get("encPin");
        if (pin == null || "null".equals(pin) || pin.isEmpty()) return err(9, "请输入密码");
        String ksn = card.get("ksn");
        Terminal t = ksn == null ? null : g.terminalsByPos.get(ksn);
        boolean phoneNfc = "2".equals(card.get("opeType")) && o.termId.equals(g.defaultTerm.get(o.memberId));
        if (!phoneNfc && !o.termId.equals(ksn) && (t == null || !t.termId.equals(o.termId))) return err(10, "终端与订单不符");
        long fen = Math.round(Double.parseDouble(o.amount) * 100);
        long spent = g.spent.getOrDefault(cardNo, 0L);
        if (balanceFen(cardNo) - spent < fen) return err(51, "余额不足");
        g.spent.put(cardNo, spent + fen);
        o.status = "PAID";
        o.cardNo = cardNo;
        o.payTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        byte[] sign = g.prsnSigns.get(o.memberId + "/" + cardNo);
        if (sign != null) o.signImg = sign;
        StubBackend.log("gateway order " + o.tradeNo + " paid by card " + cardNo);
        return ok();
    }

    /** Every card starts with 20000.00 yuan; payments are taken off it. */
    private static long balanceFen(String cardNo) {
        return 2_000_000L;
    }

    private Object billDetail(Request r, Gateway g) {
        State.User u = member(r, g);
        Order o = g.orders.get(need(r, "order_id"));
        if (o == null || o.memberId != memberNo(u)) return err(5, "订单不存在");
        if (!"PAID".equals(o.status)) return err(6, "订单未支付");
        if (o.signImg == null) return err(11, "签购单未生成");
        String base = "http://" + (r.headers.getFirst("X-Forwarded-Host") != null ? r.headers.getFirst("X-Forwarded-Host")
                : r.headers.getFirst("Host")) + r.path.substring(0, r.path.indexOf('/', 1) + 1);
        return ok("orderNo", o.tradeNo, "amount", o.amount, "cardNo", o.cardNo, "merchantName", o.merchant,
                "termId", o.termId, "payTime", o.payTime, "signImg", base + "signimg/" + o.tradeNo);
    }

    private Object balance(Request r, Gateway g) {
        member(r, g);
        Map<String, String> card = iposJson(r.param("ipos_json"));
        String cardNo = card.get("cardNo");
        if (cardNo == null || !cardNo.matches("\\d{13,19}")) return err(8, "卡号无效");
        if (card.get("encPin") == null || "null".equals(card.get("encPin"))) return err(9, "请输入密码");
        long left = balanceFen(cardNo) - g.spent.getOrDefault(cardNo, 0L);
        return ok("amount", left / 100.0f);
    }

    private Object areas(Request r, Gateway g) {
        member(r, g);
        String industry = r.param("industryIds");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : g.cities) {
            int n = 0;
            for (Map<String, String> m : g.merchants) {
                if (m.get("cityId").equals(c.get("areaId")) && (industry == null || industry.equals(m.get("industryId")))) n++;
            }
            Map<String, Object> x = new LinkedHashMap<>(c);
            x.put("areaMercCount", String.valueOf(n));
            out.add(x);
        }
        return ok("areas", out);
    }

    private Object merchants(Request r, Gateway g) {
        member(r, g);
        String industry = r.param("industryIds");
        String city = r.param("cityId");
        String name = r.param("mercName");
        int page = Math.max(1, parseInt(r.param("pageIndex"), 1));
        int size = Math.max(1, parseInt(r.param("pageSize"), 30));
        List<Object> out = new ArrayList<>();
        int skip = (page - 1) * size;
        for (Map<String, String> m : g.merchants) {
            if (industry != null && !industry.equals(m.get("industryId"))) continue;
            if (city != null && !city.equals(m.get("cityId"))) continue;
            if (name != null && !m.get("merchantName").contains(name)) continue;
            if (skip-- > 0) continue;
            if (out.size() < size) out.add(Reply.map("merchantId", m.get("merchantId"), "merchantName", m.get("merchantName")));
        }
        return ok("merchants", out);
    }

    private static int parseInt(String s, int d) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return d;
        }
    }

    // --- keys ---

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    /** Check value: the first 4 bytes of the key's 3DES encryption of zeros, in hex. */
    static String kcv(String keyHex) {
        return toHex(des(new byte[8], hex(keyHex), true)).substring(0, 8);
    }

    static byte[] des(byte[] data, byte[] key, boolean encrypt) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
