package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static backend.Reply.map;

/**
 * Stand-in backend module (ui1): the calls of the screens AccountSecret ... IntelligentPlanversion:
 * account changes, regions, daily sign-in, card application links, POS
 * application / change / purchase and their records, deposit, settlement and credit cards, card
 * evaluation, coupons and scores, contact, QR collection (merchant opening, orders, dynamic code)
 * and the smart repayment cards, plans and tasks.
 * Every reply is computed from the backend's state: the catalogue kept in this module's bag and
 * each user's records (State.User.data "ui1"). Payments are created unpaid: the pay services are
 * stand-ins that never report a payment (test code may mark an order paid with {@link #markPaid}).
 */
public final class Ui1Api implements StubBackend.Module {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A region of the address tree (level 1 province, 2 city, 3 district). */
    static final class Region {
        final String code, name, parent;
        final int level;

        Region(String code, String name, String parent, int level) {
            this.code = code;
            this.name = name;
            this.parent = parent;
            this.level = level;
        }
    }

    /** This module's shared catalogue. */
    public static final class Catalog {
        final List<Region> regions = new ArrayList<>();
        /** POS models: id, name, model, money. */
        final List<String[]> posTypes = new ArrayList<>();
        /** Pay types: id, name, remarks. */
        final List<String[]> payTypes = new ArrayList<>();
        /** Shop categories: id, name; shops: category, code, name. */
        final List<String[]> categories = new ArrayList<>();
        final List<String[]> shops = new ArrayList<>();
        /** Card use time options and plan cycles: id, text. */
        final List<String[]> useTimes = new ArrayList<>();
        final List<String[]> cycles = new ArrayList<>();
        /** Smart plan versions: id, title, next page title. */
        final List<String[]> versions = new ArrayList<>();
        /** The card evaluation's fee (yuan). */
        public String evaluationFee = "9.90";
        /** Contact rows: name, url code (what the row does), text. */
        final List<String[]> contacts = new ArrayList<>();
        /** Orders of every user by order number (for the pay pages and test code). */
        final Map<String, Map<String, Object>> orders = new java.util.concurrent.ConcurrentHashMap<>();
    }

    /** A credit card of a user (used by the card manager, the evaluation and the smart plans). */
    static final class Card {
        String id, bankName, bankCode, cardNum, phone, amount = "", useTimeId = "";
        int billDay;
        /** 0 no plan, 1 plan open, 2 plan closed. */
        int planStatus;
        String planType = "", province = "", city = "", cycleId = "";
        /** Plan tasks (PlanDetails); status 1 to be executed, 2 done, 3 cancelled. */
        final List<Map<String, Object>> tasks = new CopyOnWriteArrayList<>();
        int remoteRemind = 1, taskRemind = 1;
        /** Repayment notice: on (1) / off (2) and its day of month. */
        int noticeOpen = 2, noticeDay;
    }

    /** One user's records. */
    public static final class Box {
        int streak;
        String lastClaimDay = "", step1Day = "", step2Day = "";
        final List<Map<String, Object>> signRewards = new CopyOnWriteArrayList<>();
        final List<Map<String, Object>> scores = new CopyOnWriteArrayList<>();
        final List<Map<String, Object>> couponsSent = new CopyOnWriteArrayList<>();
        final List<Map<String, Object>> couponsUsed = new CopyOnWriteArrayList<>();
        final List<Map<String, Object>> posApps = new CopyOnWriteArrayList<>();
        final List<Map<String, Object>> posChanges = new CopyOnWriteArrayList<>();
        final List<Map<String, Object>> buyOrders = new CopyOnWriteArrayList<>();
        final List<Card> cards = new CopyOnWriteArrayList<>();
        Map<String, Object> savingsCard;
        final List<Map<String, Object>> evaluations = new CopyOnWriteArrayList<>();
        final Map<String, Map<String, Object>> evalOrders = new LinkedHashMap<>();
        /** Trading total needed for the deposit's return, counted so far, refund asked. */
        int depositCount = 10000;
        double traded;
        boolean depositReturned;
        String depositTime = "";
        boolean merchantOpen;
        final Map<String, String> signatures = new LinkedHashMap<>();
        /** Scanned pay-code orders by number: "2" waiting for the payer, "3" paid, "4" failed. */
        final Map<String, String> scanOrders = new LinkedHashMap<>();
    }

    private StubBackend backend;

    static Catalog catalog(State s) {
        return s.bag("ui1.catalog", () -> {
            Catalog c = new Catalog();
            String[][] tree = {
                    {"110000", "北京市", "110100", "北京市", "110101", "东城区", "110105", "朝阳区"},
                    {"440000", "广东省", "440100", "广州市", "440106", "天河区", "440104", "越秀区"},
                    {"440000", "广东省", "440300", "深圳市", "440305", "南山区", "440304", "福田区"},
                    {"330000", "浙江省", "330100", "杭州市", "330106", "西湖区", "330108", "滨江区"}};
            for (String[] t : tree) {
                if (c.regions.stream().noneMatch(r -> r.code.equals(t[0]))) c.regions.add(new Region(t[0], t[1], "", 1));
                c.regions.add(new Region(t[2], t[3], t[0], 2));
                c.regions.add(new Region(t[4], t[5], t[2], 3));
                c.regions.add(new Region(t[6], t[7], t[2], 3));
            }
            c.posTypes.add(new String[]{"1", "传统POS", "KY-M2", "99.00"});
            c.posTypes.add(new String[]{"2", "蓝牙POS", "KY-B1", "199.00"});
            c.posTypes.add(new String[]{"3", "电签POS", "KY-E3", "299.00"});
            c.payTypes.add(new String[]{"1", "支付宝", "推荐支付宝用户使用"});
            c.payTypes.add(new String[]{"2", "微信支付", "推荐微信用户使用"});
            c.payTypes.add(new String[]{"3", "银联在线支付", "支持储蓄卡、信用卡"});
            c.payTypes.add(new String[]{"4", "网页支付", "在浏览器中完成支付"});
            c.categories.add(new String[]{"5812", "餐饮"});
            c.categories.add(new String[]{"5311", "百货"});
            c.categories.add(new String[]{"7011", "酒店住宿"});
            c.shops.add(new String[]{"5812", "S58120001", "久久快餐"});
            c.shops.add(new String[]{"5812", "S58120002", "久久茶餐厅"});
            c.shops.add(new String[]{"5311", "S53110001", "久久百货"});
            c.shops.add(new String[]{"7011", "S70110001", "久久酒店"});
            c.useTimes.add(new String[]{"1", "1个月内"});
            c.useTimes.add(new String[]{"2", "1-6个月"});
            c.useTimes.add(new String[]{"3", "6个月以上"});
            c.cycles.add(new String[]{"1", "3期"});
            c.cycles.add(new String[]{"2", "6期"});
            c.cycles.add(new String[]{"3", "12期"});
            c.versions.add(new String[]{"2", "标准版", "标准版说明"});
            c.versions.add(new String[]{"3", "精英版", "精英版说明"});
            c.contacts.add(new String[]{"账号管理", "AccountManagerClick", "您的专属客户经理"});
            c.contacts.add(new String[]{"官方客服", "OfficialService", "电话咨询"});
            c.contacts.add(new String[]{"在线客服", "OnlineService", "7x24小时"});
            c.contacts.add(new String[]{"官方QQ", "OfficialQQ", "工作日 9:00-18:00"});
            c.contacts.add(new String[]{"微信公众号", "wechatpublic", "关注获取最新活动"});
            c.contacts.add(new String[]{"意见反馈", "feedback", "您的建议我们会认真对待"});
            return c;
        });
    }

    static Box box(State.User u) {
        return u.data("ui1", Box::new);
    }

    /** Marks an order paid (test code only: the pay services are stand-ins that never pay). */
    public static void markPaid(State s, String orderNo) {
        Map<String, Object> o = catalog(s).orders.get(orderNo);
        if (o == null) throw new IllegalArgumentException(orderNo);
        o.put("paid", true);
        Runnable r = (Runnable) o.get("onPaid");
        if (r != null) r.run();
    }

    /** A day passes for the user's daily sign-in (test code only: today's claim becomes yesterday's). */
    public static void dayPassed(State.User u) {
        Box b = box(u);
        if (!b.lastClaimDay.isEmpty()) b.lastClaimDay = LocalDate.parse(b.lastClaimDay, DAY).minusDays(1).format(DAY);
        b.step1Day = b.step2Day = "";
    }

    /** Adds a credit card of the user (test code and scAddCreditCard). */
    public static String addCard(State s, State.User u, String cardNum, String phone) {
        Card c = new Card();
        c.id = String.valueOf(s.nextId());
        c.cardNum = cardNum;
        c.phone = phone;
        Map<String, Object> bank = Ui2Api.bankOf(cardNum);
        c.bankName = bank == null ? "其他银行" : String.valueOf(bank.get("name"));
        c.bankCode = bank == null ? "" : String.valueOf(bank.get("code"));
        box(u).cards.add(c);
        return c.id;
    }

    @Override
    public void register(StubBackend b) {
        this.backend = b;
        // account
        b.map("memberChangeAccountSendCode", this::changeAccountSendCode);
        b.map("memberDoChangeAccount", this::doChangeAccount);
        b.map("wchatAccountIsBind", this::wchatAccountIsBind);
        b.map("wchatSendCode", this::wchatSendCode);
        b.map("wchatBind", this::wchatBind);
        // regions
        b.map("addressList", this::addressList);
        b.map("merCityList", this::merCityList);
        // sign-in
        b.map("punchInfo", this::punchInfo);
        b.map("doPlanTask", this::doPlanTask);
        b.map("sharePoster", this::sharePoster);
        b.map("receiveAward", this::receiveAward);
        // cards to apply for, contact
        b.map("cardApply", this::cardApply);
        b.map("indexContact", this::indexContact);
        b.map("customerManager", this::customerManager);
        // POS
        b.map("changePosPage", this::changePosPage);
        b.map("changePosSubmit", this::changePosSubmit);
        b.map("changePosHistory", r -> listOrEmpty(box(r.user()).posChanges, "暂无更换记录"));
        b.map("deviceTypeList", this::deviceTypeList);
        b.map("deviceApply", this::deviceApply);
        b.map("deviceRequestList", this::deviceRequestList);
        b.map("deviceChooseBuyWay", this::deviceChooseBuyWay);
        b.map("deviceBuyOnline", this::deviceBuyOnline);
        b.map("devicePaymentMethod", r -> {
            r.user();
            return Reply.ok(payTypes());
        });
        b.map("deviceConfirmPayment", this::deviceConfirmPayment);
        b.map("devicePaymentOrderList", r -> page(r, box(r.user()).buyOrders, 10, "暂无购买记录"));
        // deposit
        b.map("receiveUpSee", this::receiveUpSee);
        b.map("receiveDepositReturn", this::receiveDepositReturn);
        // cards
        b.map("bindListRecord", this::bindListRecord);
        b.map("recordSavingsCard", this::recordSavingsCard);
        b.map("recordDeleteCard", this::recordDeleteCard);
        b.map("bindListCopy", this::bindListCopy);
        b.map("bankInfoCopy", this::bankInfoCopy);
        b.map("scAllowBankList", r -> {
            r.user();
            return Reply.ok(Ui2Api.BANKS);
        });
        b.map("cardBranch", this::cardBranch);
        b.map("indexSendCode", this::indexSendCode);
        b.map("userChangeSavingsCard", this::changeSavingsCard);
        // evaluation
        b.map("evaluationIndex", this::evaluationIndex);
        b.map("evaluationArticle", this::evaluationArticle);
        b.map("evaluationLate", this::evaluationLate);
        b.map("evaluationSendCode", this::evaluationSendCode);
        b.map("evaluationSubmit", this::evaluationSubmit);
        b.map("evaluationPay", this::evaluationPay);
        b.map("evaluationSeeResult", this::evaluationSeeResult);
        b.map("recordSetNotice", this::recordSetNotice);
        b.map("receiveSuccess", this::receiveSuccess);
        b.map("scanUser", this::scanUser);
        b.map("evaluationHistory", r -> page(r, box(r.user()).evaluations, 10, "暂无测评记录"));
        // coupons
        b.map("checkCouponAmount", this::checkCouponAmount);
        b.map("checkCouponSendRecord", r -> page(r, box(r.user()).couponsSent, 10, "暂无发放记录"));
        b.map("checkCouponUseRecord", r -> page(r, box(r.user()).couponsUsed, 10, "暂无使用记录"));
        b.map("punchRewardList", r -> page(r, box(r.user()).signRewards, 10, "暂无领取记录"));
        b.map("userScoresList", r -> page(r, box(r.user()).scores, 10, "暂无积分记录"));
        // QR collection
        b.map("shopCategoryScan", r -> {
            r.user();
            List<Object> l = new ArrayList<>();
            for (String[] x : catalog(backend.state).categories) l.add(map("catId", x[0], "catName", x[1]));
            return Reply.ok(l);
        });
        b.map("getShopScan", this::getShopScan);
        b.map("registerHuifu", this::registerHuifu);
        b.map("createOrderScan", this::createOrderScan);
        b.map("scanCompanyEwm", this::scanCompanyEwm);
        b.map("scanCreateEwm", this::scanCreateEwm);
        b.map("m2MposList", this::m2MposList);
        // smart repayment
        b.map("scPlanInfo", this::scPlanInfo);
        b.map("scCreditCardList", this::scCreditCardList);
        b.map("scTodayTaskList", this::scTodayTaskList);
        b.map("scCardUseTimeConfig", r -> {
            r.user();
            List<Object> l = new ArrayList<>();
            for (String[] x : catalog(backend.state).useTimes) l.add(map("id", x[0], "time", x[1]));
            return Reply.ok(l);
        });
        b.map("scEnterAddCreditCard", this::scEnterAddCreditCard);
        b.map("scAddCreditCard", this::scAddCreditCard);
        b.map("scEditCardInfo", this::scEditCardInfo);
        b.map("scQueryCardInfo", this::scQueryCardInfo);
        b.map("scDeletePlan", this::scDeletePlan);
        b.map("scClosePlan", this::scClosePlan);
        b.map("scPlanBankDetail", this::scPlanBankDetail);
        b.map("scGetPlanType", this::scGetPlanType);
        b.map("scGetCycleList", this::scGetCycleList);
        b.map("scJudgeUserAndPlanType", this::scJudge);
        b.map("checkCard", this::scJudge);
        b.map("scOpenPlan", this::scOpenPlan);
        b.map("submitPlanVersion", this::submitPlanVersion);
        b.map("scPlanTaskList", this::scPlanTaskList);
        b.map("scTaskList", r -> page(r, allTasks(card(r, "planId")), 8, "暂无任务"));
        b.map("scCardAnalysisWeb", r -> {
            Card c = card(r, "id");
            return Reply.ok(map("title", c.bankName + "账单分析", "url", backend.url() + "/ui1/page/analysis?card=" + c.id));
        });
        b.map("planReport", this::planReport);
        b.map("scTaskNewDetails", this::scTaskNewDetails);
        b.map("payInsurance", this::payInsurance);
        b.map("scTaskShopList", r -> {
            task(r.user(), r.need("id", "任务不存在"));
            List<Object> l = new ArrayList<>();
            for (String[] x : catalog(backend.state).shops) l.add(map("id", x[1], "name", x[2]));
            return Reply.ok(l);
        });
        b.map("scTaskPayOrder", this::scTaskPayOrder);
        b.map("scOperationRemoteRemindStatus", this::remoteRemindStatus);
        b.map("scRemoteRemindConfirm", this::remoteRemindConfirm);
        b.map("scOperationTaskRemindStatus", this::taskRemindStatus);
        b.map("deviceConfirmReceipt", this::deviceConfirmReceipt);
        b.path("/ui1/page/", r -> "<html><body>" + r.path.substring("/ui1/page/".length()) + "</body></html>");
    }

    // ------------------------------------------------------------------ helpers

    private String img(String name) {
        return backend.url() + "/img/" + name + ".png"; // served by InfraApi as a solid placeholder
    }

    static String today() {
        return LocalDate.now().format(DAY);
    }

    /** A plan day's weekday as the app shows it (星期三). */
    static String weekDay(LocalDate d) {
        return d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.CHINA);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static Object info(State.User u, String key) {
        Object v = u.info.get(key);
        return v == null ? "" : v;
    }

    private static String realName(State.User u) {
        return String.valueOf(info(u, "u_real_name"));
    }

    private static String mask(String s, int head, int tail) {
        if (s == null || s.length() <= head + tail) return s == null ? "" : s;
        return s.substring(0, head) + "****" + s.substring(s.length() - tail);
    }

    private static Object listOrEmpty(List<?> l, String emptyEm) {
        if (l.isEmpty()) throw Reply.fail(emptyEm);
        return Reply.ok(l);
    }

    /** A page of a list, newest first (page counts from 0). An empty first page answers 400. */
    private static Object page(Request r, List<Map<String, Object>> all, int size, String emptyEm) {
        int page = 0;
        try {
            page = Integer.parseInt(r.param("page") == null ? "0" : r.param("page"));
        } catch (NumberFormatException e) {
            throw Reply.fail("页码错误");
        }
        List<Map<String, Object>> rev = new ArrayList<>(all);
        java.util.Collections.reverse(rev);
        int from = page * size;
        if (from >= rev.size()) {
            if (page == 0) throw Reply.fail(emptyEm);
            throw Reply.fail("没有更多了");
        }
        return Reply.ok(rev.subList(from, Math.min(rev.size(), from + size)));
    }

    private List<Object> payTypes() {
        List<Object> l = new ArrayList<>();
        for (String[] x : catalog(backend.state).payTypes) {
            l.add(map("id", Integer.parseInt(x[0]), "name", x[1], "remarks", x[2], "url", img("pay_" + x[0])));
        }
        return l;
    }

    private Region region(String code) {
        return region(backend.state, code);
    }

    static Region region(State state, String code) {
        for (Region x : catalog(state).regions) if (x.code.equals(code)) return x;
        return null;
    }

    private String[] posType(String id) {
        for (String[] x : catalog(backend.state).posTypes) if (x[0].equals(id)) return x;
        throw Reply.fail("请选择设备类型");
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw Reply.fail("请输入正确的手机号");
    }

    /** The person record the app stores after a sign-in (PersonBean fields), infra's form. */
    static Map<String, Object> person(State.User u, String session) {
        return InfraApi.person(u, session);
    }

    /**
     * Creates an unpaid order and answers the pay call in the form of the chosen pay type:
     * 1 Alipay order string, 2 WeChat prepay object, 3 in-app pay page, 4 browser pay page.
     */
    private Object payReply(State.User u, String what, String money, String payType, Runnable onPaid) {
        return payReply(newOrder(u, what, money, onPaid), what, money, payType);
    }

    private String newOrder(State.User u, String what, String money, Runnable onPaid) {
        String no = "P" + backend.state.nextId();
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("no", no);
        order.put("what", what);
        order.put("money", money);
        order.put("user", u.id);
        order.put("paid", false);
        order.put("onPaid", onPaid);
        catalog(backend.state).orders.put(no, order);
        return no;
    }

    private Object payReply(String no, String what, String money, String payType) {
        int type;
        try {
            type = Integer.parseInt(payType);
        } catch (NumberFormatException e) {
            throw Reply.fail("请选择支付方式");
        }
        if (type < 1 || type > 4) throw Reply.fail("请选择支付方式");
        String pageUrl = backend.url() + "/ui1/page/pay?order=" + no;
        switch (type) {
            case 1:
                return Reply.ok(map("sign_str", "app_id=YOUR_ALIPAY_APP_ID&out_trade_no=" + no + "&total_amount=" + money
                        + "&subject=" + what));
            case 2:
                return Reply.ok(map("sign_str", map("appid", "YOUR_WX_APP_ID", "mch_id", "YOUR_WX_MCH_ID",
                        "prepay_id", "wx" + no, "package", "Sign=WXPay", "nonce_str", UUID.randomUUID().toString().substring(0, 16),
                        "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "UNSIGNED")));
            case 3:
                return Reply.ok(map("title", what, "url", pageUrl, "direct_url", backend.url() + "/ui1/page/paid?order=" + no));
            default:
                return Reply.ok(map("url", pageUrl));
        }
    }

    // ------------------------------------------------------------------ account

    private Map<String, Object> signedCode(Box box, String phone, String purpose) {
        backend.state.sendSms(phone, purpose);
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String sig = UUID.randomUUID().toString().replace("-", "");
        box.signatures.put(sig, phone + "/" + purpose + "/" + ts);
        return map("timestamp", ts, "signature", sig);
    }

    private void checkSigned(Box box, Request r, String phone, String purpose) {
        String sig = r.need("signature", "请先获取验证码");
        String want = box.signatures.get(sig);
        if (want == null || !want.equals(phone + "/" + purpose + "/" + r.param("timestamp"))) {
            throw Reply.fail("请先获取验证码");
        }
        if (!backend.state.checkSms(phone, purpose, r.need("code", "请输入验证码"))) throw Reply.fail("验证码错误");
        box.signatures.remove(sig);
    }

    private Object changeAccountSendCode(Request r) {
        State.User u = r.user();
        String phone = r.param("phone");
        checkPhone(phone);
        String psw = r.need("psw", "请输入登录密码");
        if (u.password == null || !u.password.equals(psw)) throw Reply.fail("登录密码错误");
        if (backend.state.byPhone(phone) != null) throw Reply.fail("该手机号已注册");
        return Reply.ok("验证码已发送", signedCode(box(u), phone, "changeAccount"));
    }

    private Object doChangeAccount(Request r) {
        State.User u = r.user();
        String phone = r.param("phone");
        checkPhone(phone);
        checkSigned(box(u), r, phone, "changeAccount");
        synchronized (backend.state) {
            if (backend.state.byPhone(phone) != null) throw Reply.fail("该手机号已注册");
            backend.state.usersByPhone.values().remove(u);
            backend.state.usersByPhone.put(phone, u);
            Ui2Api.phoneChanged(backend.state, u.phone, phone);
            PaysdkApi.phoneChanged(backend.state, u.phone, phone);
            u.phone = phone;
        }
        u.info.put("u_account", phone);
        u.info.put("u_phone", phone);
        return Reply.ok("账号修改成功", null);
    }

    /** 200: a new account will be made for the phone; 301: the phone has an account to join. */
    private Object wchatAccountIsBind(Request r) {
        String phone = r.param("phone");
        checkPhone(phone);
        State.User u = backend.state.byPhone(phone);
        if (u == null) return Reply.ok("可以绑定", null);
        if (u.info.get("wx_unionid") != null) throw Reply.fail("该手机号已绑定其他微信");
        return Reply.of(301, "该手机号已注册，是否将微信绑定到该账号？", null);
    }

    private Object wchatSendCode(Request r) {
        String phone = r.param("phone");
        checkPhone(phone);
        r.need("unionid", "微信授权失败");
        Box wx = backend.state.bag("ui1.wx", Box::new);
        return Reply.ok("验证码已发送", signedCode(wx, phone, "wxbind"));
    }

    private Object wchatBind(Request r) {
        String phone = r.param("phone");
        checkPhone(phone);
        String unionid = r.need("unionid", "微信授权失败");
        checkSigned(backend.state.bag("ui1.wx", Box::new), r, phone, "wxbind");
        State.User u = backend.state.byPhone(phone);
        if (u == null) u = backend.state.register(phone, "");
        u.info.put("wx_unionid", unionid);
        u.info.put("wx_openid", r.param("openid"));
        return Reply.ok("绑定成功", person(u, backend.state.login(u)));
    }

    // ------------------------------------------------------------------ regions

    private Object addressList(Request r) {
        r.user();
        String level = r.need("level", "参数错误");
        String code = r.param("code") == null ? "" : r.param("code");
        int lv;
        try {
            lv = Integer.parseInt(level);
        } catch (NumberFormatException e) {
            throw Reply.fail("参数错误");
        }
        if (lv > 1 && region(code) == null) throw Reply.fail("请先选择上级地区");
        List<Object> l = new ArrayList<>();
        for (Region x : catalog(backend.state).regions) {
            if (x.level == lv && (lv == 1 || x.parent.equals(code))) l.add(map("sa_code", x.code, "sa_name", x.name));
        }
        if (l.isEmpty()) throw Reply.fail("暂无地区数据");
        return Reply.ok(l);
    }

    /** Provinces with their cities, for the merchant city picker (ProvinceBean / CityBean). */
    private Object merCityList(Request r) {
        r.user();
        List<Object> l = new ArrayList<>();
        for (Region p : catalog(backend.state).regions) {
            if (p.level != 1) continue;
            List<Object> cities = new ArrayList<>();
            for (Region c : catalog(backend.state).regions) {
                if (c.level == 2 && c.parent.equals(p.code)) {
                    cities.add(map("name", c.name, "province", p.name, "longitude", "", "latitude", ""));
                }
            }
            l.add(map("province", p.name, "city", cities));
        }
        return Reply.ok(l);
    }

    // ------------------------------------------------------------------ sign-in

    private static boolean planOpen(Box b) {
        return b.cards.stream().anyMatch(c -> c.planStatus == 1);
    }

    private Object punchInfo(Request r) {
        State.User u = r.user();
        Box b = box(u);
        boolean claimed = today().equals(b.lastClaimDay);
        List<Object> tasks = new ArrayList<>();
        tasks.add(map("step", "1", "title", "完成一笔智能还款任务", "icon", img("sign_step1"),
                "prompt", "去完成", "status", today().equals(b.step1Day) ? 2 : 1, "clickStatus", 1));
        tasks.add(map("step", "2", "title", "分享签到海报", "icon", img("sign_step2"),
                "prompt", "去分享", "status", today().equals(b.step2Day) ? 2 : 1, "clickStatus", 1));
        return Reply.ok(map("title", "天天领好礼", "bannerImg", img("sign_banner"),
                "prize", map("title", "今日奖励", "continuePunchTimes", streak(b), "receivePrizeStatus", claimed ? 2 : 1,
                        "prizeImg", img("sign_prize")),
                "task", map("title", "今日任务", "task", tasks),
                "rule", map("title", "活动规则", "ruleImg", img("sign_rule"))));
    }

    /** The streak as the user sees it: it lapses after a missed day, and today counts once its tasks are done. */
    private static int streak(Box b) {
        boolean claimed = today().equals(b.lastClaimDay);
        int streak = claimed || LocalDate.now().minusDays(1).format(DAY).equals(b.lastClaimDay) ? b.streak : 0;
        return !claimed && tasksDoneToday(b) ? streak + 1 : streak;
    }

    /** Both of today's sign-in steps are done: the reward can be claimed, and today counts in the streak. */
    private static boolean tasksDoneToday(Box b) {
        return today().equals(b.step1Day) && today().equals(b.step2Day);
    }

    /** Step 1 is done by a user who has an open smart repayment plan. */
    private Object doPlanTask(Request r) {
        Box b = box(r.user());
        if (!planOpen(b)) throw Reply.fail("您还没有开启智能还款计划，请先添加信用卡并开启计划");
        b.step1Day = today();
        return Reply.ok("今日还款任务已完成", null);
    }

    private Object sharePoster(Request r) {
        State.User u = r.user();
        Box b = box(u);
        String name = realName(u).isEmpty() ? mask(u.phone, 3, 4) : realName(u);
        return Reply.ok(map("backgroundImg", map("url", img("sign_poster"), "imgW", "750", "imgH", "1334"),
                "headImg", img("head_" + u.id), "name", name,
                "statisticsData", List.of(map("title", "连续打卡", "value", String.valueOf(streak(b))),
                        map("title", "累计打卡", "value", String.valueOf(b.signRewards.size()))),
                "shareQrcode", map("url", backend.url() + "/ui1/page/invite?u=" + u.id, "valid", "长按识别二维码",
                        "qrcodeY", "934", "qrcodeX", "262", "qrcodeW", "225"),
                "slogan", "天天打卡领好礼"));
    }

    static int totalScores(Box b) {
        int t = 0;
        for (Map<String, Object> s : b.scores) t += Integer.parseInt(String.valueOf(s.get("scoresAmount")));
        return t;
    }

    /** Longer sign-in streaks give more: 1 yuan coupon + 10 points a day, up to 5 yuan / 50 points. */
    static int rewardLevel(int streak) {
        return Math.min(streak, 5);
    }

    private Object receiveAward(Request r) {
        Box b = box(r.user());
        if (today().equals(b.lastClaimDay)) throw Reply.fail("今日奖励已领取");
        if (!tasksDoneToday(b)) throw Reply.fail("请先完成今日任务再领取奖励");
        b.streak = streak(b);
        b.lastClaimDay = today();
        int level = rewardLevel(b.streak);
        String coupon = level + ".00";
        String scores = String.valueOf(level * 10);
        b.signRewards.add(map("title", "连续打卡" + b.streak + "天奖励", "time", now(), "couponAmount", coupon, "scoresAmount", scores));
        b.scores.add(map("title", "打卡奖励", "time", now(), "scoresAmount", scores));
        b.couponsSent.add(map("title", "打卡奖励优惠券", "amount", coupon, "date", today()));
        return Reply.ok("领取成功", map("title", "恭喜获得", "couponAmount", coupon, "scoresAmount", scores));
    }

    // ------------------------------------------------------------------ cards to apply for, contact

    private Object cardApply(Request r) {
        r.user();
        List<Object> care = new ArrayList<>();
        List<Object> hot = new ArrayList<>();
        for (Map<String, Object> x : Ui2Api.BANKS) {
            Map<String, Object> m = map("name", x.get("name") + "信用卡", "introduction", x.get("name") + "热门信用卡，快速审批",
                    "image", img("bank_" + x.get("code")), "url", backend.url() + "/ui1/page/apply?bank=" + x.get("code"),
                    "hot", "4".equals(x.get("id")) ? 2 : 1, "more", 1); // 2 the hot tag (CardBankAdapter)
            care.add(m);
            hot.add(m);
        }
        return Reply.ok(map("care_card", care, "hot_bank", hot));
    }

    /** The contact rows; skip 1 rows act by their url code (account manager, phone, online, QQ...). */
    private Object indexContact(Request r) {
        r.user();
        List<Object> l = new ArrayList<>();
        for (String[] x : catalog(backend.state).contacts) {
            l.add(map("logo", img("contact_" + x[1]), "name", x[0], "text", x[2], "value", "", "url", x[1],
                    "qq", x[1].equals("OfficialQQ") ? "800000000" : "", "qqtype", "1", "span", 0, "skip", 1));
        }
        return Reply.ok(l);
    }

    /** The user's account manager and the hotline (id 2 rows are dialled). */
    private Object customerManager(Request r) {
        State.User u = r.user();
        Object agent = u.info.get("u_agent_id");
        boolean hasAgent = agent != null && !"".equals(agent);
        List<Object> l = new ArrayList<>();
        l.add(map("id", 1, "name", "客户经理", "content", hasAgent ? "经理" + agent : "暂无专属客户经理", "show", ""));
        l.add(map("id", 2, "name", "服务热线", "content", "400-000-0000", "show", "4000000000"));
        return Reply.ok(l);
    }

    // ------------------------------------------------------------------ POS

    private List<Object> posList() {
        List<Object> l = new ArrayList<>();
        for (String[] x : catalog(backend.state).posTypes) {
            l.add(map("id", x[0], "name", x[1], "model", x[2], "img", img("pos_" + x[0]), "money", x[3]));
        }
        return l;
    }

    private String address(Request r) {
        String a = r.need("address", "请输入详细地址");
        return a;
    }

    private Object changePosPage(Request r) {
        State.User u = r.user();
        Box b = box(u);
        boolean changed = b.posChanges.stream().anyMatch(m -> Boolean.TRUE.equals(m.get("paid")));
        List<Object> pay = new ArrayList<>();
        for (Object p : payTypes()) if (((Map<?, ?>) p).get("id").equals(1) || ((Map<?, ?>) p).get("id").equals(3)) pay.add(p);
        return Reply.ok(map("title", "更换设备",
                "user", map("real_name", realName(u), "phone", u.info.getOrDefault("u_phone", u.phone),
                        "moneyMsg", "更换设备需支付设备费用", "is_change", changed ? 2 : 1),
                "pos", posList(), "pay_icon", pay));
    }

    private Object changePosSubmit(Request r) {
        State.User u = r.user();
        String name = r.need("name", "请输入姓名");
        String phone = r.param("phone");
        checkPhone(phone);
        String[] pos = posType(r.param("pos_type"));
        String address = address(r);
        Map<String, Object> rec = map("order_id", "C" + backend.state.nextId(), "name", name, "phone", phone,
                "address", address, "pay_time", "", "send_status", "待支付", "agent_title", "", "agent_name", "",
                "agent_phone", "", "agent_msg_title", "", "agent_msg_name", "", "agent_msg_phone", "",
                "express_no", "", "express_name", "", "paid", false);
        Box b = box(u);
        b.posChanges.add(rec);
        return payReply(u, "更换" + pos[1], pos[3], r.param("pay_id"), () -> {
            rec.put("paid", true);
            rec.put("pay_time", now());
            rec.put("send_status", "待发货");
        });
    }

    private Object deviceTypeList(Request r) {
        State.User u = r.user();
        return Reply.ok(map("name", realName(u), "phone", u.info.getOrDefault("u_phone", u.phone),
                "pos_user_change", 1, "recommendStatus", 2, "recommend", "",
                "pos_img", posList(),
                "money", List.of(map("id", 1, "name", "押金模式", "money", "", "check", false),
                        map("id", 2, "name", "会员模式", "money", "", "check", false)),
                "agent", map("title", "服务商", "name", "", "phone", "")));
    }

    private Object deviceApply(Request r) {
        State.User u = r.user();
        String name = r.need("name", "请输入姓名");
        String phone = r.param("phone");
        checkPhone(phone);
        String[] pos = posType(r.param("pos_type"));
        String address = address(r);
        String invite = r.param("recommendNum") == null ? "" : r.param("recommendNum").trim();
        if (!invite.isEmpty() && backend.state.byPhone(invite) == null) throw Reply.fail("邀请人不存在");
        String orderId = "A" + backend.state.nextId();
        Map<String, Object> rec = map("order_id", orderId, "name", name, "phone", phone, "address", address,
                "pay_time", "", "send_status", "待支付", "agent_title", "推荐人", "agent_name", invite, "agent_phone", invite,
                "agent_msg_title", "", "agent_msg_name", "", "agent_msg_phone", "", "express_no", "", "express_name", "",
                "pos_type", pos[0]);
        box(u).posApps.add(rec);
        List<Object> pay = payTypes();
        // Deposit and VIP fee are paid through receiveUp (Ui2Api) at its prices.
        Ui2Api.Settings fees = Ui2Api.settings(backend.state);
        return Reply.ok("申请已提交", map("order_id", orderId, "name", name, "phone", phone, "pos_type", pos[1],
                "address", address, "deposite_money", fees.depositMoney, "vip_money", fees.vipMoney,
                "deposite_pay", pay, "vip_pay", pay));
    }

    /**
     * The Bluetooth names of the user's M2 devices: the KY-M2 model ("传统POS") of each shipped
     * purchase and each paid application, named M2- and the order's last four digits.
     */
    private Object m2MposList(Request r) {
        State.User u = r.user();
        Box b = box(u);
        String m2 = catalog(backend.state).posTypes.get(0)[1];
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> o : b.buyOrders) {
            String st = String.valueOf(o.get("orderStatus"));
            if (m2.equals(o.get("goodsTypeText")) && (st.equals("3") || st.equals("4"))) names.add("M2-" + last4(o.get("orderNo")));
        }
        boolean paid = depositMoney(u) > 0 || "2".equals(String.valueOf(u.info.get("u_type")));
        for (Map<String, Object> a : b.posApps) {
            if (paid && "1".equals(a.get("pos_type"))) names.add("M2-" + last4(a.get("order_id")));
        }
        return Reply.ok(names);
    }

    static String last4(Object s) {
        String x = String.valueOf(s);
        return x.substring(Math.max(0, x.length() - 4));
    }

    /** Applications; one is paid once the deposit or the VIP fee is paid (receiveUp, Ui2Api). */
    private Object deviceRequestList(Request r) {
        State.User u = r.user();
        boolean paid = depositMoney(u) > 0 || "2".equals(String.valueOf(u.info.get("u_type")));
        for (Map<String, Object> m : box(u).posApps) {
            if (paid && "待支付".equals(m.get("send_status"))) {
                m.put("send_status", "待发货");
                m.put("pay_time", now());
            }
        }
        return listOrEmpty(box(u).posApps, "暂无申请记录");
    }

    private Object deviceChooseBuyWay(Request r) {
        r.user();
        return Reply.ok(map("method", List.of(
                map("id", 1, "name", "联系服务商购买", "img", img("buy_agent"), "bgImg", img("buy_agent_bg"),
                        "info", "由当地服务商上门办理", "contactPhone", "400-000-0000",
                        "dailishangBean", map("name", "久久服务商", "phone", "400-000-0000", "wechat", "jiujiu", "address", "广东省深圳市")),
                map("id", 2, "name", "在线购买", "img", img("buy_online"), "bgImg", img("buy_online_bg"),
                        "info", "在线支付，快递到家", "contactPhone", "")),
                "content", map("title", "购买须知", "msg", List.of("设备支付成功后3个工作日内发货", "如有问题请联系客服"))));
    }

    private Object deviceBuyOnline(Request r) {
        State.User u = r.user();
        return Reply.ok(map("userName", realName(u), "phone", u.info.getOrDefault("u_phone", u.phone),
                "deviceList", posList(), "pos_user_change", 1));
    }

    private Object deviceConfirmPayment(Request r) {
        State.User u = r.user();
        String name = r.need("name", "请输入收货人");
        String phone = r.param("phone");
        checkPhone(phone);
        String province = r.need("province", "请选择地区");
        String city = r.need("city", "请选择地区");
        String district = r.need("district", "请选择地区");
        String addr = address(r);
        String[] pos = posType(r.param("deviceType"));
        if (!pos[3].equals(r.param("money"))) throw Reply.fail("设备价格已变动，请刷新后重试");
        Map<String, Object> rec = map("orderId", String.valueOf(backend.state.nextId()), "orderNo", "B" + System.currentTimeMillis(),
                "orderTime", now(), "orderStatus", "1", "orderStatusText", "待支付", "orderAmount", pos[3],
                "goodsTypeText", pos[1], "userName", name, "userPhone", phone,
                "userAddress", province + city + district + addr, "kefuTel", "400-000-0000", "kefuTitle", "客服电话",
                "expressNo", "", "expressName", "");
        box(u).buyOrders.add(rec);
        return payReply(u, "购买" + pos[1], pos[3], r.param("payType"), () -> {
            // The stand-in warehouse ships a paid order at once.
            rec.put("orderStatus", "3");
            rec.put("orderStatusText", "已发货");
            rec.put("expressName", "顺丰速运");
            rec.put("expressNo", "SF" + rec.get("orderNo"));
        });
    }

    /** The buyer confirms a shipped order arrived. */
    private Object deviceConfirmReceipt(Request r) {
        String id = r.need("id", "订单不存在");
        for (Map<String, Object> o : box(r.user()).buyOrders) {
            if (id.equals(o.get("orderId"))) {
                if (!"3".equals(o.get("orderStatus"))) throw Reply.fail("订单未发货");
                o.put("orderStatus", "4");
                o.put("orderStatusText", "已完成");
                return Reply.ok("已确认收货", null);
            }
        }
        throw Reply.fail("订单不存在");
    }

    // ------------------------------------------------------------------ deposit

    /** Deposit paid through receiveUp (Ui2Api): is_pay_money 2, amount in u_deposit_money. */
    private static int depositMoney(State.User u) {
        if (!"2".equals(String.valueOf(u.info.get("is_pay_money")))) return 0;
        try {
            return (int) Double.parseDouble(String.valueOf(u.info.get("u_deposit_money")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object receiveUpSee(Request r) {
        State.User u = r.user();
        Box b = box(u);
        int money = depositMoney(u);
        if (money == 0) throw Reply.fail("您还没有缴纳保证金");
        if (b.depositTime.isEmpty()) b.depositTime = today();
        double percent = Math.min(1.0, b.traded / b.depositCount);
        boolean canReturn = b.traded >= b.depositCount && !b.depositReturned;
        String status = b.depositReturned ? "退还审核中" : canReturn ? "可申请退还" : "未达标";
        boolean vip = "2".equals(String.valueOf(u.info.get("u_type")));
        return Reply.ok(map("money", money, "type", "押金", "status", status, "countMoney", b.depositCount,
                "time", b.depositTime, "alreadyMoney", String.format("%.2f", b.traded), "percent", percent,
                "vipMess", map("vip_article", List.of("会员享受更低费率", "押金可直接转为会员")),
                "refund_button", map("display", b.depositReturned ? 0 : 1, "btn_msg", "申请退还保证金"),
                "vip_button", map("display", vip || b.depositReturned ? 0 : 1, "btn_msg", "转为会员")));
    }

    private Object receiveDepositReturn(Request r) {
        State.User u = r.user();
        Box b = box(u);
        if (depositMoney(u) == 0) throw Reply.fail("您还没有缴纳保证金");
        if (b.depositReturned) throw Reply.fail("已申请退还，请耐心等待");
        if (b.traded < b.depositCount) {
            throw Reply.fail(String.format("累计交易金额达%d元才可申请退还保证金，当前%.2f元", b.depositCount, b.traded));
        }
        b.depositReturned = true;
        u.info.put("u_deposit_status", "退还审核中");
        return Reply.ok("退还申请已提交", null);
    }

    // ------------------------------------------------------------------ cards

    private Map<String, Object> cardListBean(Card c) {
        return map("id", Integer.parseInt(c.id), "type", "2", "bankName", c.bankName, "uname", "",
                "logo", img("bank_" + c.bankCode), "unionpay_logo", img("unionpay"), "showCard", mask(c.cardNum, 4, 4),
                "cardMess", "信用卡", "endCard", last4(c.cardNum),
                "date", c.noticeOpen == 1 ? String.valueOf(c.noticeDay) : c.billDay > 0 ? String.valueOf(c.billDay) : "",
                "open", String.valueOf(c.noticeOpen));
    }

    private Object bindListRecord(Request r) {
        State.User u = r.user();
        List<Object> l = new ArrayList<>();
        for (Card c : box(u).cards) {
            Map<String, Object> m = cardListBean(c);
            m.put("uname", realName(u));
            l.add(m);
        }
        if (l.isEmpty()) throw Reply.fail("您还没有绑定信用卡");
        return Reply.ok(l);
    }

    private Object recordSavingsCard(Request r) {
        State.User u = r.user();
        Box b = box(u);
        if (b.savingsCard == null) {
            Object card = u.info.get("u_bank_card");
            if (card == null || "".equals(card)) throw Reply.fail("您还没有结算卡，请先完成实名认证");
            b.savingsCard = map("id", 1, "type", "1", "bankName", info(u, "u_bank_name"), "uname", realName(u),
                    "logo", img("bank"), "unionpay_logo", img("unionpay"), "showCard", mask(String.valueOf(card), 4, 4),
                    "cardMess", "储蓄卡", "endCard", last4(card),
                    "date", "", "open", "1");
        }
        return Reply.ok(List.of(b.savingsCard));
    }

    private Object recordSetNotice(Request r) {
        Card c = card(r, "id");
        String open = r.need("open", "参数错误");
        if (!open.equals("1") && !open.equals("2")) throw Reply.fail("参数错误");
        if (open.equals("1")) c.noticeDay = billDay(r.param("time"));
        c.noticeOpen = Integer.parseInt(open);
        return Reply.ok(open.equals("1") ? "还款提醒已开启" : "还款提醒已关闭", null);
    }

    private Object recordDeleteCard(Request r) {
        Box b = box(r.user());
        String id = r.need("id", "卡片不存在");
        Card c = b.cards.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> Reply.fail("卡片不存在"));
        if (c.planStatus == 1) throw Reply.fail("该卡有进行中的还款计划，请先关闭计划");
        b.cards.remove(c);
        return Reply.ok("删除成功", null);
    }

    private Object bindListCopy(Request r) {
        State.User u = r.user();
        List<Object> l = new ArrayList<>();
        for (Card c : box(u).cards) l.add(map("card", c.cardNum, "bankName", c.bankName, "uphone", c.phone));
        return Reply.ok(l);
    }

    /** The bank of a credit card number being typed (asked from the 7th digit on). */
    private Object bankInfoCopy(Request r) {
        r.user();
        String card = r.need("card", "请输入银行卡号").replace(" ", "");
        if (card.length() < 6) throw Reply.fail("卡号不完整");
        for (Map<String, Object> x : Ui2Api.BANKS) {
            if (card.startsWith(String.valueOf(x.get("code")))) return Reply.ok(x);
        }
        throw Reply.fail("暂不支持该银行");
    }

    private Object cardBranch(Request r) {
        r.user();
        Region city = region(r.need("code", "请选择开户城市"));
        if (city == null || city.level != 2) throw Reply.fail("请选择开户城市");
        String bank = r.need("bank", "请选择银行");
        String bankName = null;
        for (Map<String, Object> x : Ui2Api.BANKS) if (x.get("code").equals(bank)) bankName = String.valueOf(x.get("name"));
        if (bankName == null) throw Reply.fail("请选择银行");
        List<Object> l = new ArrayList<>();
        for (Region d : catalog(backend.state).regions) {
            if (d.level == 3 && d.parent.equals(city.code)) {
                l.add(map("name", branchName(backend.state, bankName, d), "bank", bank + "-" + d.code));   // bank: the branch code
            }
        }
        return Reply.ok(l);
    }

    static String branchName(State state, String bankName, Region district) {
        return bankName + region(state, district.parent).name + district.name + "支行";
    }

    private Object indexSendCode(Request r) {
        State.User u = r.user();
        String phone = r.param("phone");
        checkPhone(phone);
        return Reply.ok("验证码已发送", signedCode(box(u), phone, "card" + r.param("type")));
    }

    private Object changeSavingsCard(Request r) {
        State.User u = r.user();
        Box b = box(u);
        String phone = r.param("card_phone");
        checkPhone(phone);
        String bankCard = r.need("bankCard", "请输入银行卡号");
        String bankId = r.need("bankId", "请选择银行");
        Map<String, Object> bank = Ui2Api.bankOf(bankCard);
        if (bank == null || !bankId.equals(bank.get("id"))) throw Reply.fail("银行卡号与所选银行不符");
        Region city = region(r.need("city", "请选择开户城市"));
        if (city == null) throw Reply.fail("请选择开户城市");
        String[] branch = r.need("branchBank", "请选择开户支行").split("-");
        Region district = branch.length == 2 ? region(branch[1]) : null;
        if (district == null || !branch[0].equals(bank.get("code")) || !district.parent.equals(city.code)) {
            throw Reply.fail("请选择开户支行");
        }
        checkSigned(b, r, phone, "card3");
        u.info.put("u_bank_card", bankCard);
        u.info.put("u_bank_name", bank.get("name"));
        u.info.put("u_bank_card_phone", phone);
        u.info.put("branch_name", branchName(backend.state, String.valueOf(bank.get("name")), district));
        b.savingsCard = null;
        return Reply.ok("结算卡修改成功", null);
    }

    // ------------------------------------------------------------------ evaluation

    private Object evaluationIndex(Request r) {
        r.user();
        return Reply.ok(map("title", "信用卡测评", "banner", img("eva_banner"),
                "eva_url", backend.url() + "/ui1/page/evaluation", "tab_title_l", "立即测评", "tab_title_r", "测评记录"));
    }

    private Object evaluationArticle(Request r) {
        r.user();
        return Reply.ok(map("fee", catalog(backend.state).evaluationFee, "title", "测评说明", "fee_type_one", "测评费用", "fee_type_two", "立即测评",
                "fee_type_three", "历史查询",
                "detail", List.of("测评内容包括额度、账单和还款情况", "测评结果仅供参考", "测评费用支付后不予退还")));
    }

    private Object evaluationLate(Request r) {
        Box b = box(r.user());
        String card = r.need("bankCard", "请输入银行卡号");
        String since = LocalDate.now().minusDays(7).format(DAY);
        for (Map<String, Object> e : b.evaluations) {
            if (card.equals(e.get("fullCard")) && String.valueOf(e.get("time")).compareTo(since) >= 0) {
                return Reply.of(204, "该卡7天内已测评过，是否继续测评？", null);
            }
        }
        return Reply.ok("可以测评", null);
    }

    private Object evaluationSendCode(Request r) {
        State.User u = r.user();
        String phone = r.param("phone");
        checkPhone(phone);
        String card = r.need("bankCard", "请输入银行卡号");
        String id = r.need("idNumber", "请输入身份证号");
        String name = r.need("name", "请输入姓名");
        if (!id.matches("\\d{17}[\\dXx]")) throw Reply.fail("身份证号格式不正确");
        if (card.length() < 12) throw Reply.fail("银行卡号格式不正确");
        backend.state.sendSms(phone, "evaluation");
        String orderNo = "E" + backend.state.nextId();
        box(u).evalOrders.put(orderNo, map("card", card, "phone", phone, "name", name, "idCard", id,
                "bankName", r.param("bankName") == null ? "" : r.param("bankName")));
        return Reply.ok("验证码已发送", orderNo);
    }

    private Object evaluationSubmit(Request r) {
        State.User u = r.user();
        Box b = box(u);
        String orderNo = r.need("orderNo", "请先获取验证码");
        Map<String, Object> o = b.evalOrders.get(orderNo);
        if (o == null) throw Reply.fail("请先获取验证码");
        if (!backend.state.checkSms((String) o.get("phone"), "evaluation", r.need("code", "请输入验证码"))) {
            throw Reply.fail("验证码错误");
        }
        b.evalOrders.remove(orderNo);
        String card = (String) o.get("card");
        Map<String, Object> result = map("bankName", o.get("bankName"), "card", mask(card, 4, 4), "msg", "测评费用未支付",
                "time", today(), "logo", img("bank"), "url", "", "status", 2, "fullCard", card);
        b.evaluations.add(result);
        String fee = catalog(backend.state).evaluationFee;
        String no = newOrder(u, "信用卡测评", fee, () -> {
            result.put("status", 1);
            result.put("msg", "测评完成");
            result.put("url", backend.url() + "/ui1/page/evaluation-result?card=" + mask(card, 4, 4));
        });
        return Reply.ok("提交成功", map("orderNo", no, "money", fee, "card", mask(card, 4, 4), "name", o.get("name"),
                "idCard", mask((String) o.get("idCard"), 4, 4), "pay_icon", payTypes()));
    }

    private Map<String, Object> evalOrder(Request r) {
        State.User u = r.user();
        Map<String, Object> o = catalog(backend.state).orders.get(r.need("orderNo", "订单不存在"));
        if (o == null || !Integer.valueOf(u.id).equals(o.get("user")) || !"信用卡测评".equals(o.get("what"))) {
            throw Reply.fail("订单不存在");
        }
        return o;
    }

    /** Pays the evaluation fee in the chosen pay type (the order stays unpaid, see markPaid). */
    private Object evaluationPay(Request r) {
        Map<String, Object> o = evalOrder(r);
        if (Boolean.TRUE.equals(o.get("paid"))) throw Reply.fail("该订单已支付");
        String no = String.valueOf(o.get("no"));
        @SuppressWarnings("unchecked")
        Map<String, Object> reply = (Map<String, Object>) payReply(no, "信用卡测评", String.valueOf(o.get("money")), r.param("type"));
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) reply.get("data");
        data.put("orderNumber", no);
        data.put("orderMoney", o.get("money"));
        return reply;
    }

    private Object evaluationSeeResult(Request r) {
        Map<String, Object> o = evalOrder(r);
        if (!Boolean.TRUE.equals(o.get("paid"))) throw Reply.fail("测评费用未支付");
        return Reply.ok(backend.url() + "/ui1/page/evaluation-result?order=" + o.get("no"));
    }

    // ------------------------------------------------------------------ coupons

    private Object checkCouponAmount(Request r) {
        Box b = box(r.user());
        double sent = 0, used = 0;
        for (Map<String, Object> m : b.couponsSent) sent += Double.parseDouble(String.valueOf(m.get("amount")));
        for (Map<String, Object> m : b.couponsUsed) used += Double.parseDouble(String.valueOf(m.get("amount")));
        return Reply.ok(map("topRightMenu", "发放记录",
                "couponInfo", map("leftMenu", map("img", img("coupon_left"), "msg", "我的优惠券"),
                        "rightMenu", map("img", img("coupon_right"), "msg", "使用记录"),
                        "amount", List.of(map("title", "可用金额", "amount", String.format("%.2f", sent - used)),
                                map("title", "已使用", "amount", String.format("%.2f", used))),
                        "info", "优惠券可在智能还款时抵扣手续费"),
                "gameBanner", map("name", "天天领好礼", "url", backend.url() + "/ui1/page/game", "image", img("game_banner")),
                "gameFloat", map("name", "抽奖", "url", backend.url() + "/ui1/page/lottery", "image", img("game_float")),
                "help", map("title", "如何使用优惠券", "image", img("coupon_help")),
                "button", "去使用"));
    }

    // ------------------------------------------------------------------ QR collection

    private Object getShopScan(Request r) {
        r.user();
        String cat = r.need("catId", "请选择商户类别");
        List<Object> l = new ArrayList<>();
        for (String[] x : catalog(backend.state).shops) if (x[0].equals(cat)) l.add(map("shopName", x[2], "shopCode", x[1]));
        if (l.isEmpty()) throw Reply.fail("该类别暂无商户");
        return Reply.ok(l);
    }

    private Object registerHuifu(Request r) {
        State.User u = r.user();
        Box b = box(u);
        if (b.merchantOpen) throw Reply.fail("您已开通扫码收款");
        Region county = region(r.need("countyCode", "请选择地区"));
        if (county == null || county.level != 3 || !county.parent.equals(r.param("cityCode"))) throw Reply.fail("请选择地区");
        r.need("address", "请输入详细地址");
        String cat = r.need("shopCategory", "请选择商户类别");
        String shop = r.need("shopCode", "请选择商户");
        boolean found = false;
        for (String[] x : catalog(backend.state).shops) {
            if (x[1].equals(shop) && (x[0].equals(cat) || catName(x[0]).equals(cat))) found = true;
        }
        if (!found) throw Reply.fail("商户与类别不符");
        String start = r.need("startDate", "请选择身份证有效期");
        String end = r.need("endDate", "请选择身份证有效期");
        if (!"长期".equals(end) && end.compareTo(start) <= 0) throw Reply.fail("身份证有效期不正确");
        b.merchantOpen = true;
        u.info.put("scan_open", 1);
        return Reply.ok("开通成功", null);
    }

    private String catName(String id) {
        for (String[] x : catalog(backend.state).categories) if (x[0].equals(id)) return x[1];
        return "";
    }

    private static String money(Request r) {
        String m = r.need("money", "请输入金额");
        double v;
        try {
            v = Double.parseDouble(m);
        } catch (NumberFormatException e) {
            throw Reply.fail("金额格式不正确");
        }
        if (v < 0.01 || v > 50000) throw Reply.fail("单笔金额需在0.01-50000元之间");
        return String.format("%.2f", v);
    }

    /** payType 2: a QR the customer scans; payType 1: the customer's pay code read by the merchant. */
    private Object createOrderScan(Request r) {
        State.User u = r.user();
        if (!box(u).merchantOpen) throw Reply.fail("请先开通扫码收款");
        String money = money(r);
        String no = "Q" + backend.state.nextId();
        if ("2".equals(r.param("payType"))) {
            return Reply.ok(map("orderNo", no, "qrCode", backend.url() + "/ui1/page/qrpay?order=" + no + "&money=" + money,
                    "payStatus", "0", "msg", "请顾客使用支付宝或微信扫码付款", "payIcon", List.of(img("pay_1"), img("pay_2"))));
        }
        String code = r.need("authCode", "请扫描付款码");
        if (!code.matches("\\d{16,24}")) return Reply.of(400, "付款码无效，请重新扫描", null);
        // The stand-in pay channel accepts codes of the WeChat / Alipay prefixes and waits for the
        // payer's password on larger amounts.
        String status = scanStatus(code);
        box(u).scanOrders.put(no, status);
        if (status.equals("4")) return Reply.ok("交易失败", map("payStatus", "2", "orderNo", no));
        return Reply.ok("支付处理中", map("payStatus", "3", "orderNo", no));
    }

    /**
     * The stand-in pay channel: a code of the WeChat/Alipay forms waits for the payer ("2"), any
     * other fails ("4"). Nothing here settles a collection: only test code does (markCollected).
     */
    private static String scanStatus(String code) {
        if (!code.matches("\\d{16,24}") || !(code.startsWith("1") || code.startsWith("2"))) return "4";
        return "2";
    }

    /** Test code only: the payer of a pay-code collection has paid (order "3"). */
    public static void markCollected(State s, String orderNo) {
        for (State.User u : s.usersByPhone.values()) {
            Box b = box(u);
            if (b.scanOrders.containsKey(orderNo)) {
                b.scanOrders.put(orderNo, "3");
                return;
            }
        }
        throw new IllegalArgumentException(orderNo);
    }

    /** is_success "1" paid, "2" failed, "0" still waiting for the payer. */
    private Object receiveSuccess(Request r) {
        Box b = box(r.user());
        String no = r.need("order_no", "订单不存在");
        String status = b.scanOrders.get(no);
        if (status == null) throw Reply.fail("订单不存在");
        return Reply.ok(map("is_success", status.equals("3") ? "1" : status.equals("4") ? "2" : "0",
                "error_msg", status.equals("4") ? "付款码无效" : ""));
    }

    /** Collection by the customer's pay code (ResultActivity): or_status 2 waiting, 3 paid, 4 failed. */
    private Object scanUser(Request r) {
        State.User u = r.user();
        if (!box(u).merchantOpen) throw Reply.fail("请先开通扫码收款");
        String money = money(r);
        String status = scanStatus(r.need("code", "请扫描付款码"));
        String no = "Q" + backend.state.nextId();
        box(u).scanOrders.put(no, status);
        return Reply.ok(map("or_status", Integer.parseInt(status), "order_no", no, "money", money));
    }

    /** Who collects with the dynamic code: the company merchants companyAuth reports open (real name, sr_status 3), whom the home QR tile sends to DongTaiScanActivity. */
    static boolean companyOpen(State.User u) {
        return "3".equals(String.valueOf(u.info.get("u_auth_status"))) && "3".equals(String.valueOf(u.info.get("sr_status")));
    }

    private Object scanCompanyEwm(Request r) {
        State.User u = r.user();
        if (!companyOpen(u)) throw Reply.fail("商户未开通动态码收款");
        Object shop = u.info.getOrDefault("sr_short_name", u.info.get("sr_mer_name")); // the shop name the merchant filed
        return Reply.ok(map("companyName", shop != null ? shop : realName(u).isEmpty() ? "久久商户" : realName(u) + "的小店",
                "jiuImg", img("ewm_logo"), "payImg", img("ewm_pay"), "titleImg", img("ewm_title"),
                "url", backend.url() + "/ui1/page/qrpay?merchant=" + u.id));
    }

    private Object scanCreateEwm(Request r) {
        State.User u = r.user();
        if (!companyOpen(u)) throw Reply.fail("商户未开通动态码收款");
        String money = money(r);
        String type = r.param("type") == null || r.param("type").isEmpty() ? "1" : r.param("type");
        String[][] ways = {{"1", "支付宝"}, {"2", "微信"}, {"3", "银联"}, {"4", "扫一扫"}};
        Map<String, Object> index = null;
        List<Object> other = new ArrayList<>();
        for (String[] w : ways) {
            String no = "D" + backend.state.nextId();
            Map<String, Object> m = map("id", w[0], "way", w[1], "text", w[1] + "收款 ￥" + money,
                    "url", backend.url() + "/ui1/page/qrpay?order=" + no + "&money=" + money + "&way=" + w[0], "logo", img("pay_" + w[0]));
            if (w[0].equals(type)) index = m;
            else other.add(m);
        }
        if (index == null) throw Reply.fail("不支持的收款方式");
        return Reply.ok(map("index", index, "other", other));
    }

    // ------------------------------------------------------------------ smart repayment

    private Card card(Request r, String param) {
        Box b = box(r.user());
        String id = r.need(param, "卡片不存在");
        return b.cards.stream().filter(c -> c.id.equals(id)).findFirst().orElseThrow(() -> Reply.fail("卡片不存在"));
    }

    private Map<String, Object> task(State.User u, String id) {
        for (Card c : box(u).cards) for (Map<String, Object> t : c.tasks) if (id.equals(t.get("id"))) return t;
        throw Reply.fail("任务不存在");
    }

    private Card cardOfTask(State.User u, Map<String, Object> t) {
        for (Card c : box(u).cards) if (c.tasks.contains(t)) return c;
        throw Reply.fail("任务不存在");
    }

    private static List<Map<String, Object>> allTasks(Card c) {
        return c.tasks;
    }

    private Map<String, Object> intelligentCard(Card c) {
        Map<String, Object> latest = null;
        for (Map<String, Object> t : c.tasks) if (Integer.valueOf(1).equals(t.get("status")) && latest == null) latest = t;
        return map("id", c.id, "logo", img("bank_" + c.bankCode), "bankName", c.bankName, "bankType", "信用卡",
                "cardNum", mask(c.cardNum, 4, 4), "cardNum2", last4(c.cardNum),
                "cardInfoRequire", c.amount.isEmpty() || c.billDay == 0 ? 1 : 0,
                "planStatus", map("des", c.planStatus == 1 ? "计划执行中" : c.planStatus == 2 ? "计划已关闭" : "未开启计划", "status", c.planStatus),
                "latestTask", latest == null ? map("taskId", "", "msg", "暂无任务", "des", "") :
                        map("taskId", latest.get("id"), "msg", latest.get("statusMsg"), "des", latest.get("day") + " ¥" + latest.get("money")),
                "planType", map("type", c.planType.isEmpty() ? 0 : Integer.parseInt(c.planType),
                        "des", catalog(backend.state).versions.stream().filter(x -> x[0].equals(c.planType)).map(x -> x[1]).findFirst().orElse("")));
    }

    private Object scPlanInfo(Request r) {
        State.User u = r.user();
        Box b = box(u);
        List<Object> percent = new ArrayList<>();
        int open = 0, todo = 0;
        for (Card c : b.cards) {
            if (c.planStatus == 1) open++;
            int done = 0;
            for (Map<String, Object> t : c.tasks) {
                if (Integer.valueOf(2).equals(t.get("status"))) done++;
                else if (today().equals(t.get("day")) && Integer.valueOf(1).equals(t.get("status"))) todo++;
            }
            if (c.planStatus == 1) {
                percent.add(map("bank", c.bankName, "bank_no", mask(c.cardNum, 4, 4),
                        "percent", c.tasks.isEmpty() ? "0" : String.valueOf(done * 100 / c.tasks.size())));
            }
        }
        return Reply.ok(map("finishTaskPercent", percent, "cardNum", String.valueOf(b.cards.size()),
                "openPlanCardNum", String.valueOf(open), "payTaskNum", todo, "payTaskNumMsg", "今日待执行任务" + todo + "笔",
                "headImg", img("head_" + u.id), "title", "智能用卡"));
    }

    private Object scCreditCardList(Request r) {
        Box b = box(r.user());
        List<Object> l = new ArrayList<>();
        for (Card c : b.cards) l.add(intelligentCard(c));
        return b.cards.isEmpty() ? Reply.ok("您还没有添加信用卡", l) : Reply.ok(l); // the hub shows em as its empty hint
    }

    private Object scTodayTaskList(Request r) {
        Box b = box(r.user());
        List<Object> l = new ArrayList<>();
        for (Card c : b.cards) {
            for (Map<String, Object> t : c.tasks) {
                if (today().equals(t.get("day")) && !Integer.valueOf(3).equals(t.get("status"))) l.add(t);   // not cancelled
            }
        }
        if (l.isEmpty()) throw Reply.fail("今日暂无任务");
        return Reply.ok(l);
    }

    private Object scEnterAddCreditCard(Request r) {
        State.User u = r.user();
        String name = realName(u);
        return Reply.ok(map("name", name, "idNum", String.valueOf(info(u, "u_id_number")), "editStatus", name.isEmpty() ? 2 : 1));
    }

    private int billDay(String s) {
        int d;
        try {
            d = Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            throw Reply.fail("请选择卡账单日");
        }
        if (d < 1 || d > 28) throw Reply.fail("账单日需在1-28日之间");
        return d;
    }

    private String amount(String s) {
        try {
            double v = Double.parseDouble(s);
            if (v < 1000 || v > 1000000) throw Reply.fail("卡额度需在1000-1000000元之间");
            return String.format("%.0f", v);
        } catch (NumberFormatException | NullPointerException e) {
            throw Reply.fail("请输入卡额度");
        }
    }

    private String useTime(String id) {
        for (String[] x : catalog(backend.state).useTimes) if (x[0].equals(id)) return x[1];
        throw Reply.fail("请选择用卡时间");
    }

    private Object scAddCreditCard(Request r) {
        State.User u = r.user();
        Box b = box(u);
        String cardNum = r.need("cardNum", "请填写银行卡号").replace(" ", "");
        if (!cardNum.matches("\\d{14,19}")) throw Reply.fail("银行卡号格式不正确");
        if (b.cards.stream().anyMatch(c -> c.cardNum.equals(cardNum))) throw Reply.fail("该卡已添加");
        String phone = r.param("phone");
        checkPhone(phone);
        String amount = amount(r.param("amount"));
        String useTimeId = r.param("useTimeId");
        useTime(useTimeId);
        int billDay = billDay(r.param("billDay"));
        // editStatus 1: the holder is the real-named user (the form sends no name); 2: the form names them.
        if ("2".equals(r.param("editStatus")) || realName(u).isEmpty()) {
            String name = r.need("name", "请填写持卡人姓名");
            String idNum = r.need("idNum", "请填写身份证号");
            if (!idNum.matches("\\d{17}[\\dXx]")) throw Reply.fail("身份证号格式不正确");
            u.info.put("u_real_name", name);
            u.info.put("u_id_number", idNum);
        }
        String id = addCard(backend.state, u, cardNum, phone);
        Card c = b.cards.stream().filter(x -> x.id.equals(id)).findFirst().get();
        c.amount = amount;
        c.useTimeId = useTimeId;
        c.billDay = billDay;
        return Reply.ok("添加成功", null);
    }

    private Object scEditCardInfo(Request r) {
        Card c = card(r, "id");
        String amount = amount(r.param("amount"));
        useTime(r.param("useTimeId"));
        int billDay = billDay(r.param("billDay"));
        if (r.param("phone") != null) {
            checkPhone(r.param("phone"));
            c.phone = r.param("phone");
        }
        c.amount = amount;
        c.useTimeId = r.param("useTimeId");
        c.billDay = billDay;
        return Reply.ok("保存成功", null);
    }

    private Object scQueryCardInfo(Request r) {
        State.User u = r.user();
        Card c = card(r, "id");
        return Reply.ok(map("cardNum", mask(c.cardNum, 4, 4), "name", realName(u), "idNum", mask(String.valueOf(info(u, "u_id_number")), 4, 4),
                "amount", c.amount, "userTime", c.useTimeId.isEmpty() ? "" : useTime(c.useTimeId), "useTimeId", c.useTimeId,
                "billDay", c.billDay, "status", c.planStatus, "phone", c.phone,
                "bankName", c.bankName, "logo", img("bank_" + c.bankCode)));
    }

    private Object scDeletePlan(Request r) {
        Box b = box(r.user());
        Card c = card(r, "id");
        if (c.planStatus == 1) throw Reply.fail("该卡有进行中的还款计划，请先关闭计划");
        b.cards.remove(c);
        return Reply.ok("删除成功", null);
    }

    private Object scClosePlan(Request r) {
        Card c = card(r, "id");
        if (c.planStatus != 1) throw Reply.fail("该卡没有进行中的计划");
        c.planStatus = 2;
        for (Map<String, Object> t : c.tasks) {
            if (Integer.valueOf(1).equals(t.get("status"))) {
                t.put("status", 3);
                t.put("statusMsg", "已取消");
            }
        }
        return Reply.ok("计划已关闭", null);
    }

    private Object scPlanBankDetail(Request r) {
        Card c = card(r, "id");
        List<Object> icons = new ArrayList<>();
        icons.add(map("name", "修改卡信息", "message", "", "icon", img("icon_edit"), "jump", "cardMessage", "jumpType", 1, "open", 1,
                "url", "", "phone", "", "sendPhone1", "", "sendPhone2", "", "sendPhone3", "", "content1", "", "content2", "", "content3", ""));
        icons.add(map("name", "还款计划", "message", "", "icon", img("icon_plan"), "jump", "cardWork", "jumpType", 1, "open", c.planStatus == 0 ? 0 : 1,
                "url", "", "phone", "", "sendPhone1", "", "sendPhone2", "", "sendPhone3", "", "content1", "", "content2", "", "content3", ""));
        icons.add(map("name", "查询余额", "message", "", "icon", img("icon_sms"), "jump", "", "jumpType", 2, "open", 1, "url", "",
                "phone", "", "sendPhone1", "95588", "sendPhone2", "10655588", "sendPhone3", "95588",
                "content1", "CXYE#" + c.cardNum.substring(c.cardNum.length() - 4), "content2", "CXYE", "content3", "CXYE"));
        icons.add(map("name", "短信提醒", "message", "任务执行前短信提醒", "icon", img("icon_remind"), "jump", "", "jumpType", 4,
                "open", c.taskRemind, "url", "", "phone", "", "sendPhone1", "", "sendPhone2", "", "sendPhone3", "",
                "content1", "", "content2", "", "content3", ""));
        icons.add(map("name", "异地提醒", "message", "异地执行任务时提醒", "icon", img("icon_remote"), "jump", "", "jumpType", 5,
                "open", c.remoteRemind, "url", "", "phone", "", "sendPhone1", "", "sendPhone2", "", "sendPhone3", "",
                "content1", "", "content2", "", "content3", ""));
        icons.add(map("name", "客服电话", "message", "", "icon", img("icon_tel"), "jump", "", "jumpType", 3, "open", 1, "url", "",
                "phone", "400-000-0000", "sendPhone1", "", "sendPhone2", "", "sendPhone3", "", "content1", "", "content2", "", "content3", ""));
        return Reply.ok(map("name", c.bankName, "cardType", "信用卡", "end", c.cardNum.substring(c.cardNum.length() - 4),
                "logo", img("bank_" + c.bankCode), "cardPhone", c.phone, "icon", icons));
    }

    private Object scGetPlanType(Request r) {
        card(r, "planid");
        List<Object> l = new ArrayList<>();
        for (String[] x : catalog(backend.state).versions) {
            l.add(map("id", x[0], "title", x[1], "nextPageTitle", x[2], "url", backend.url() + "/ui1/page/version" + x[0], "check", false));
        }
        return Reply.ok(map("img", img("plan_version"), "version", l));
    }

    private Object scGetCycleList(Request r) {
        card(r, "planid");
        List<Object> l = new ArrayList<>();
        for (String[] x : catalog(backend.state).cycles) l.add(map("id", x[0], "name", x[1]));
        return Reply.ok(map("title", "开启计划", "place", "执行地区", "city_msg", "请选择执行地区", "cycle", map("name", "还款周期", "list", l)));
    }

    /** The user's first evaluation of the card with this status (1 finished, 2 its fee unpaid), or null. */
    private static Map<String, Object> evaluation(State.User u, Card c, int status) {
        return box(u).evaluations.stream().filter(e -> c.cardNum.equals(e.get("fullCard"))
                && Integer.valueOf(status).equals(e.get("status"))).findFirst().orElse(null);
    }

    /**
     * Checks the card for a plan version: the card must have its info (amount, bill day) and the
     * user a real name; the elite version needs an evaluation of the card (203 otherwise), and a
     * card whose evaluation fee is unpaid gets the evaluation's message (206).
     */
    private Object scJudge(Request r) {
        State.User u = r.user();
        Card c = card(r, "id");
        String type = r.need("type", "请选择计划版本");
        if (catalog(backend.state).versions.stream().noneMatch(x -> x[0].equals(type))) throw Reply.fail("请选择计划版本");
        if (c.amount.isEmpty() || c.billDay == 0) throw Reply.fail("请先完善卡片信息");
        if (c.planStatus == 1) throw Reply.fail("该卡已开启计划");
        Map<String, Object> d = map("status", 1, "bankName", c.bankName, "showCardNum2", c.cardNum.substring(c.cardNum.length() - 4),
                "logo", img("bank_" + c.bankCode), "name", realName(u), "idNum", String.valueOf(info(u, "u_id_number")),
                "showIdNum", mask(String.valueOf(info(u, "u_id_number")), 4, 4), "cardNum", c.cardNum,
                "showCardNum", mask(c.cardNum, 4, 4), "phone", c.phone);
        boolean evaluated = evaluation(u, c, 1) != null;
        if (type.equals("3") && !evaluated) {
            d.put("card_evaluation_title", "信用卡测评");
            d.put("card_evaluation_content", "开启精英版需先完成该卡的测评");
            d.put("card_evaluation_msg", "测评后可获得更适合的还款方案");
            return Reply.of(203, "请先完成信用卡测评", d);
        }
        Map<String, Object> unpaid = evaluation(u, c, 2);
        if (!evaluated && unpaid != null) {   // submitted, its fee not paid: evaluate it now or open without
            d.put("card_evaluation_title", "信用卡测评");
            d.put("evaluation", unpaid.get("msg"));
            return Reply.of(206, "该卡测评未完成", d);
        }
        d.put("evaluation", evaluated ? "已测评" : "未测评");
        d.put("evaluationTime", evaluated ? today() : "");
        d.put("agreement", "《智能还款服务协议》");
        return Reply.ok(d);
    }

    /** Opens the plan: one task of repayment and one of spending per period before the bill day. */
    private Object scOpenPlan(Request r) {
        State.User u = r.user();
        Card c = card(r, "id");
        String type = r.need("type", "请选择计划版本");
        Object judged = scJudge(r);
        if (!List.of(200, 206).contains(((Map<?, ?>) judged).get("ec"))) return judged;   // 206: opened without the evaluation
        String province = r.need("province", "请选择地区");
        String city = r.need("city", "请选择地区");
        String cycle = r.need("planTimes", "请选择还款周期");
        int periods = 0;
        for (String[] x : catalog(backend.state).cycles) if (x[0].equals(cycle)) periods = Integer.parseInt(x[1].replace("期", ""));
        if (periods == 0) throw Reply.fail("请选择还款周期");
        return openPlan(u, c, type, province, city, cycle, periods);
    }

    private Object openPlan(State.User u, Card c, String type, String province, String city, String cycle, int periods) {
        c.planStatus = 1;
        c.planType = type;
        c.province = province;
        c.city = city;
        c.cycleId = cycle;
        c.tasks.clear();
        double per = Math.round(Double.parseDouble(c.amount) * 0.1 / periods * 100) / 100.0;
        LocalDate day = LocalDate.now();
        for (int i = 0; i < periods; i++) {
            LocalDate d = day.plusDays(i);
            c.tasks.add(map("id", String.valueOf(backend.state.nextId()), "planId", c.id, "statusMsg", "待执行",
                    "shopName", "", "day", d.format(DAY), "weekDay", weekDay(d), "city", city,
                    "logo", img("bank_" + c.bankCode), "payTime", d.format(DAY) + " 10:00", "money", String.format("%.2f", per),
                    "month", d.getYear() + "年" + d.getMonthValue() + "月", "openclose", "", "status", 1, "headerid", 0));
        }
        return Reply.ok("计划开启成功", map("title", "计划开启成功", "cardInfo", c.bankName + "(" + c.cardNum.substring(c.cardNum.length() - 4) + ")",
                "planTaskNumMsg", "计划任务", "planTaskNum", periods + "笔", "planTaskAmountMsg", "计划金额",
                "planTaskAmount", String.format("%.2f", per * periods)));
    }

    private Object submitPlanVersion(Request r) {
        State.User u = r.user();
        Card c = card(r, "id");
        String type = r.need("type", "请选择计划版本");
        Object judged = scJudge(r);
        if (!List.of(200, 206).contains(((Map<?, ?>) judged).get("ec"))) return judged;   // 206: opened without the evaluation
        String address = r.need("address", "无法获取您的位置，请选择地区");
        return openPlan(u, c, type, address, address, catalog(backend.state).cycles.get(0)[0], 3);
    }

    private Object scPlanTaskList(Request r) {
        Card c = card(r, "planId");
        if (c.tasks.isEmpty()) throw Reply.fail("暂无计划任务");
        Map<String, List<Object>> byMonth = new LinkedHashMap<>();
        for (Map<String, Object> t : c.tasks) byMonth.computeIfAbsent(String.valueOf(t.get("month")), k -> new ArrayList<>()).add(t);
        List<Object> l = new ArrayList<>();
        byMonth.forEach((m, list) -> l.add(map("month", m, "list", list)));
        return Reply.ok(l);
    }

    private Object planReport(Request r) {
        Card c = card(r, "id");
        String ym = r.need("year", "请选择月份") + "年" + r.need("month", "请选择月份") + "月";
        double total = 0;
        Map<String, double[]> byCity = new LinkedHashMap<>();
        for (Map<String, Object> t : c.tasks) {
            if (!ym.equals(t.get("month")) || !Integer.valueOf(2).equals(t.get("status"))) continue;
            double m = Double.parseDouble(String.valueOf(t.get("money")));
            total += m;
            double[] a = byCity.computeIfAbsent(String.valueOf(t.get("shopName")), k -> new double[2]);
            a[0]++;
            a[1] += m;
        }
        if (total == 0) throw Reply.fail("本月暂无交易");
        List<Object> business = new ArrayList<>();
        int n = 0;
        for (Map.Entry<String, double[]> e : byCity.entrySet()) n += (int) e.getValue()[0];
        for (Map.Entry<String, double[]> e : byCity.entrySet()) {
            double[] a = e.getValue();
            business.add(map("logo", img("shop"), "name", e.getKey(), "number", String.valueOf((int) a[0]),
                    "money", String.format("%.2f", a[1]), "numberPer", (float) (a[0] / n), "moneyPer", (float) (a[1] / total)));
        }
        return Reply.ok(map("business", business, "totalMoney", String.format("%.2f", total)));
    }

    private Object scTaskNewDetails(Request r) {
        State.User u = r.user();
        Map<String, Object> t = task(u, r.need("id", "任务不存在"));
        Card c = cardOfTask(u, t);
        int status = (Integer) t.get("status");
        Map<String, Object> day = map("id", 1, "identity", "0", "name", "执行日期", "value", t.get("day"), "colorStatus", "0", "editStatus", 0),
                city = map("id", 2, "identity", "0", "name", "执行城市", "value", t.get("city"), "colorStatus", "0", "editStatus", 0),
                shop = map("id", 6, "identity", "6", "name", "商户", "value", String.valueOf(t.getOrDefault("shopName", "")).isEmpty() ? "请选择商户" : t.get("shopName"), "colorStatus", "0", "editStatus", status == 1 ? 1 : 0),
                amount = map("id", 3, "identity", "1", "name", "还款金额", "value", t.get("money"), "colorStatus", "1", "editStatus", status == 1 ? 1 : 0),
                charge = map("id", 4, "identity", "2", "name", "手续费", "value", fee(String.valueOf(t.get("money"))), "colorStatus", "0", "editStatus", 0);
        // a waiting task (0, 1) reads every row from the first group (the amount, identity "1", into its header,
        // the merchant last); an executed one lists the task, then its payment as the second group
        List<Object> rows = status <= 1 ? List.of(List.of(day, city, amount, charge, shop))
                : List.of(List.of(day, city, shop), List.of(amount, charge));
        Box b = box(u);
        double couponBalance = 0;
        for (Map<String, Object> m : b.couponsSent) couponBalance += Double.parseDouble(String.valueOf(m.get("amount")));
        for (Map<String, Object> m : b.couponsUsed) couponBalance -= Double.parseDouble(String.valueOf(m.get("amount")));
        String userProvince = String.valueOf(u.info.getOrDefault("pro_name", c.province));
        return Reply.ok(map("status", status, "money", t.get("money"), "statusMsg", t.get("statusMsg"), "code", "",
                "bank", map("logo", img("bank_" + c.bankCode), "name", c.bankName, "cardNum", mask(c.cardNum, 4, 4)),
                "content", rows, "remoteRemindStatus", c.remoteRemind,
                "noTaskTimeRemindStatus", c.taskRemind == 1 && !today().equals(t.get("day")) ? 1 : 0,
                "noTaskTimeRemindMsg", "该任务计划于" + t.get("day") + "执行，确定现在执行吗？",
                "taskProvince", c.province, "userProvince", userProvince,
                "couponBalance", String.format("%.2f", couponBalance), "couponRate", "0.10", "payRate", "0.0060", "payFix", "1.00",
                "payLimit", map("maxRate", "0.9", "judgeAmount", "1000", "minAmount", "10")));
    }

    private static String fee(String money) {
        return String.format("%.2f", Double.parseDouble(money) * 0.006 + 1);
    }

    private Object payInsurance(Request r) {
        r.user();
        String amount = r.need("trade_amount", "请输入金额");
        double a;
        try {
            a = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            throw Reply.fail("金额格式不正确");
        }
        boolean use = a >= 100;
        return Reply.ok(map("use_insurance", use ? 1 : 0, "ret_msg", use ? "交易保障服务" : "金额低于100元不提供保障",
                "min_amount", "100", "insurance_url", backend.url() + "/ui1/page/insurance", "index_chose", 0,
                "notify_url", backend.url() + "/ui1/page/insurance-notify", "insurance_amount", String.format("%.2f", Math.max(1, a * 0.001))));
    }

    private Object scTaskPayOrder(Request r) {
        State.User u = r.user();
        Map<String, Object> t = task(u, r.need("id", "任务不存在"));
        if (!Integer.valueOf(1).equals(t.get("status"))) throw Reply.fail("该任务已执行");
        String money = money(r);
        String shopCode = r.need("shopCode", "请选择商户");
        String shopName = null;
        for (String[] x : catalog(backend.state).shops) if (x[1].equals(shopCode)) shopName = x[2];
        if (shopName == null) throw Reply.fail("请选择商户");
        String no = "T" + backend.state.nextId();
        final String shop = shopName;
        Card c = cardOfTask(u, t);
        Map<String, Object> order = map("no", no, "what", "还款任务", "money", money, "user", u.id, "paid", false);
        order.put("onPaid", (Runnable) () -> {
            t.put("status", 2);
            t.put("statusMsg", "已完成");
            t.put("shopName", shop);
            t.put("money", money);
            // the coupon balance pays money x couponRate (0.10) of the fee, as the task page previews it
            Box b = box(u);
            double balance = 0;
            for (Map<String, Object> m : b.couponsSent) balance += Double.parseDouble(String.valueOf(m.get("amount")));
            for (Map<String, Object> m : b.couponsUsed) balance -= Double.parseDouble(String.valueOf(m.get("amount")));
            double credit = Math.min(balance, Math.floor(Double.parseDouble(money) * 0.10 * 100) / 100);
            if (credit > 0.001) b.couponsUsed.add(map("bankName", c.bankName, "bankNo", "(" + c.cardNum.substring(c.cardNum.length() - 4) + ")",
                    "shopName", shop, "amount", String.format("%.2f", credit), "time", now()));
        });
        catalog(backend.state).orders.put(no, order);
        return Reply.ok(map("hidMerchant", "1", "hidBusiness", "", "no", no, "money", money, "shopCode", shopCode, "shopName", shopName,
                "serviceMoneyD", fee(money), "serviceMoneyT1", fee(money)));
    }

    private Object remoteRemindStatus(Request r) {
        Card c = card(r, "id");
        if ("2".equals(r.param("type"))) c.remoteRemind = 0;
        else if ("1".equals(r.param("type"))) c.remoteRemind = 1;
        else throw Reply.fail("参数错误");
        return Reply.ok("设置成功", null);
    }

    private Object taskRemindStatus(Request r) {
        Card c = card(r, "id");
        if ("2".equals(r.param("type"))) c.taskRemind = 0;
        else if ("1".equals(r.param("type"))) c.taskRemind = 1;
        else throw Reply.fail("参数错误");
        return Reply.ok("设置成功", null);
    }

    private Object remoteRemindConfirm(Request r) {
        State.User u = r.user();
        Map<String, Object> t = task(u, r.need("id", "任务不存在"));
        Card c = cardOfTask(u, t);
        c.province = String.valueOf(u.info.getOrDefault("pro_name", c.province));
        return Reply.ok("已确认异地执行", null);
    }
}
