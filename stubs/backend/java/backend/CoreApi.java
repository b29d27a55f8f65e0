package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static backend.Reply.map;

/**
 * Stand-in backend module (core): the main screen's tab bar and the content of its three tabs
 * (home, life, mine), the home activity popup, the scan-type and merchant status the tabs show,
 * the collection tiles' gate, the QR collection's area check, the credit-card repayment entry,
 * the free-POS offer and the face re-verification notice MainActivity polls, the VIP and device
 * gate popups' articles, and MainActivity's notices (plan reminders, repayment reminders, new
 * coupons, the sign-in reminder, today's tasks) read off the cards, plans, coupons and sign-ins Ui1Api keeps per user.
 * Pictures point at the backend's placeholder images (InfraApi /img/).
 * Everything is computed from the backend's state: the service catalogue and campaigns kept in
 * this module's bag, and the signed-in user's profile (State.User.info, u_* keys).
 */
public final class CoreApi implements StubBackend.Module {

    /** One service of the catalogue (ServiceItemBean on the app side). */
    static final class Service {
        final int skip;
        final String skipValue, name, message;
        final int hot;

        Service(int skip, String skipValue, String name, String message, int hot) {
            this.skip = skip;
            this.skipValue = skipValue;
            this.name = name;
            this.message = message;
            this.hot = hot;
        }
    }

    /** This module's shared state. */
    public static final class Catalog {
        public final List<Service> services = new CopyOnWriteArrayList<>();
        /** The bottom bar's tabs: id, text, picture name; the selected look is the picture + "_on". */
        public final List<String[]> tabs = new CopyOnWriteArrayList<>();
        /** Home collection tiles: id (1 card, 2 QR, 3 quick), name, picture name, type (the rates' type: 1 quick, 2 card). */
        public final List<String[]> tiles = new CopyOnWriteArrayList<>();
        /** Mine menu rows and service grid: menu key (the app routes by it), name. */
        public final List<String[]> menu = new CopyOnWriteArrayList<>();
        public final List<String[]> menuGrid = new CopyOnWriteArrayList<>();
        /** Active home/mine campaign popups (IndexActivityPopupBean maps); none at start. */
        public final List<Map<String, Object>> campaigns = new CopyOnWriteArrayList<>();
        /** Announcements (messageRecord type 1): id, title, html detail; the newest is last. */
        public final List<String[]> notices = new CopyOnWriteArrayList<>();
        /** Latest app version offered by the update check, its address and notes. */
        public String latestVersion = "2.0.0";
        public String latestAddress = "";
        public String latestNotes = "";
        public boolean forceUpdate = false;
        /** The VIP and device gate popups' articles (vipNotice; the app keeps them for its popups). */
        public final List<String> vipArticles = new CopyOnWriteArrayList<>(List.of("开通会员享受更低的收款费率", "押金可直接转为会员"));
        public final List<String> deviceArticles = new CopyOnWriteArrayList<>(List.of("绑定收款设备后即可刷卡收款", "没有设备可申请免费POS机"));
        /** The free-POS offer MainActivity prompts for: title, button text, then the lines; none at start. */
        public final List<String> posOffer = new CopyOnWriteArrayList<>();
        /** Seconds before MainActivity asks again after the offer was closed. */
        public int posOfferSeconds = 30;
        /** Seconds MainActivity waits before it reminds again of today's waiting tasks. */
        public int taskNoticeSeconds = 1800;
        /** The customer service line. */
        public String servicePhone = "400-000-0000";
        /** How the mine menu's 推广分享 shares for users Ui2Api lets share (VIP): 1 the share popup, 2 the VIP share page. */
        public int shareType = 1;
        /** Next "换一批" page, by session (or "" without one). */
        final Map<String, Integer> batch = new ConcurrentHashMap<>();
    }

    private StubBackend backend;

    public static Catalog catalog(State s) {
        return s.bag("core.catalog", () -> {
            Catalog c = new Catalog();
            c.tabs.add(new String[]{"1", "首页", "home"});
            c.tabs.add(new String[]{"2", "生活管家", "live"});
            c.tabs.add(new String[]{"3", "我的", "mine"});
            c.tiles.add(new String[]{"1", "刷卡收款", "sk_card", "2"});
            c.tiles.add(new String[]{"2", "扫码收款", "sk_qr", "3"});
            c.tiles.add(new String[]{"3", "快捷收款", "sk_quick", "1"});
            // each key where Fragment_Mine_New's handler routes it: the grid's handler knows only its four keys
            String[][] menu = {{"realAuth", "实名认证"}, {"personalInfo", "个人信息"}, {"UpgradeMembers", "升级会员"},
                    {"cardManagement", "卡片管理"}, {"transactionRecord", "交易记录"}, {"ApplyDevice", "申请设备"},
                    {"BuyDevice", "购买设备"}, {"DeviceBinding", "设备绑定"}, {"ChangeDeviceRecord", "设备记录"},
                    {"activeCenter", "活动中心"}, {"generalizeClick", "我的推广"}, {"shareurl", "推广分享"},
                    {"connectUs", "联系我们"}, {"setup", "设置"}};
            c.menu.addAll(java.util.Arrays.asList(menu));
            String[][] grid = {{"cardManagement", "卡片管理"}, {"transactionRecord", "收款订单"}, {"DeviceBinding", "设备绑定"},
                    {"my_online_share", "分享好友"}};
            c.menuGrid.addAll(java.util.Arrays.asList(grid));
            c.services.add(new Service(12, "", "信用卡还款", "", 1));
            c.services.add(new Service(6, "", "智能还款", "", 1));
            c.services.add(new Service(5, "", "极速办卡", "", 0));
            c.services.add(new Service(4, "", "信用卡测评", "", 0));
            c.services.add(new Service(8, "", "邀请好友", "", 0));
            c.services.add(new Service(9, "", "优惠券", "", 0));
            c.services.add(new Service(10, "", "天天领好礼", "", 1));
            c.services.add(new Service(11, "", "联系客服", "", 0));
            c.services.add(new Service(14, "", "免费领POS", "", 1));
            c.services.add(new Service(3, "", "违章查询", "该服务即将开放", 0));
            return c;
        });
    }

    @Override
    public void register(StubBackend b) {
        this.backend = b;
        b.map("indexTabShowNew", this::tabs);
        b.map("indexMessage", this::home);
        b.map("anotherBatch", this::anotherBatch);
        b.map("cardLifeServer", this::life);
        b.map("indexActivityPopup", this::activityPopup);
        b.map("messageRecord", this::announcement);
        b.map("userPersonal", this::userPersonal);
        b.map("userPersonalIcon", this::userPersonalIcon);
        b.map("userScanType", this::userScanType);
        b.map("companyAuth", this::companyAuth);
        b.map("moneyUserLimit", this::moneyUserLimit);
        b.map("allowPayAreaScan", this::allowPayAreaScan);
        b.map("repaymentIndex", this::repaymentIndex);
        b.path("/core/page/", r -> "<html><body>" + r.path.substring("/core/page/".length()) + "</body></html>");
        b.map("applyPosStatus", this::applyPosStatus);
        b.map("deviceApplySelect", this::deviceApplySelect);
        b.map("userLivingIdentify", this::livingIdentify);
        b.map("vipNotice", this::vipNotice);
        b.map("scContinuePlanRemind", this::planRemind);
        b.map("scPlanRemindConfirm", this::planRemindConfirm);
        b.map("recordNotice", this::billNotice);
        b.map("couponTask", this::couponNotice);
        b.map("punchRecord", this::signNotice);
        b.map("scTodayTaskNotice", this::taskNotice);
    }

    private static Object info(State.User u, String key, Object def) {
        Object v = u == null ? null : u.info.get(key);
        return v == null ? def : v;
    }

    private static int infoInt(State.User u, String key, int def) {
        Object v = info(u, key, def);
        try {
            return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, Object> service(Request r, Service s) {
        return map("skip", s.skip, "skipValue", s.skipValue, "name", s.name, "message", s.message,
                "image", InfraApi.img(r, "service_" + s.skip), "hot", s.hot);
    }

    /** The bottom bar (the catalogue's tabs); with none configured the app keeps its local tabs. */
    private Object tabs(Request r) {
        Catalog c = catalog(backend.state);
        if (c.tabs.isEmpty()) return Reply.error(Reply.ERROR, "暂无配置");
        List<Object> tab = new ArrayList<>();
        for (String[] x : c.tabs) {
            tab.add(map("id", Integer.parseInt(x[0]), "text", x[1], "img", InfraApi.img(r, "tab_" + x[2]),
                    "active_text", x[1], "active_img", InfraApi.img(r, "tab_" + x[2] + "_on")));
        }
        return Reply.ok(map("imgSize", tab.size(), "tab", tab));
    }

    /** Home: collection tiles (open by the user's state), banners, update check, header. */
    private Object home(Request r) {
        State.User u = r.userOrNull();
        Catalog c = catalog(backend.state);
        List<Object> soukuan = new ArrayList<>();
        // Every tile is open: who may collect is the tile's gate (moneyUserLimit).
        for (String[] t : c.tiles) {
            soukuan.add(map("id", Integer.parseInt(t[0]), "type", t[3], "name", t[1], "image", InfraApi.img(r, t[2]),
                    "open", 1, "message", ""));
        }
        List<Object> banner = new ArrayList<>();
        for (Service s : c.services) {
            if (s.hot == 1 && banner.size() < 3) banner.add(service(r, s));
        }
        String version = r.param("version");
        boolean update = version != null && compareVersions(version, c.latestVersion) < 0;
        Map<String, Object> appConfig = map("update", update ? 1 : 0, "force", update && c.forceUpdate ? 1 : 0,
                "address", update ? c.latestAddress : "", "content", update ? c.latestNotes : "");
        String name = u == null ? "" : String.valueOf(info(u, "u_real_name", ""));
        return Reply.ok(map("name", name,
                "pos_notify", "https://api.payhost.example/callback/xinFuPosPaySuccess",
                "soukuan", soukuan, "banner", banner, "app_config", appConfig,
                "icon", map("mine_bg", InfraApi.img(r, "mine_bg"), "tongz", ""),
                "top_banner", map("image", InfraApi.img(r, "home_top"), "url", "", "name", "")));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseOr0(x[i]) : 0, q = i < y.length ? parseOr0(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseOr0(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "换一批": the next four services of the catalogue, turning round, per session. */
    private Object anotherBatch(Request r) {
        Catalog c = catalog(backend.state);
        String key = r.param("plum_session_api") == null ? "" : r.param("plum_session_api");
        int n = c.services.size();
        int page = c.batch.merge(key, 1, Integer::sum) - 1;
        List<Object> detail = new ArrayList<>();
        for (int i = 0; i < Math.min(4, n); i++) {
            detail.add(service(r, c.services.get((page * 4 + i) % n)));
        }
        return Reply.ok(map("detail", detail));
    }

    /** Life tab: banners, three fixed tiles and the service grid. */
    private Object life(Request r) {
        Catalog c = catalog(backend.state);
        List<Object> banner = new ArrayList<>(), middle = new ArrayList<>(), serve = new ArrayList<>();
        for (Service s : c.services) {
            if (s.skip == 10 || s.skip == 12) continue;   // routed by Home only, not by Fragment_Live_New
            Map<String, Object> m = service(r, s);
            if (s.hot == 1 && banner.size() < 2) banner.add(m);
            if (middle.size() < 3 && (s.skip == 4 || s.skip == 5 || s.skip == 8)) middle.add(m);
            serve.add(m);
        }
        return Reply.ok(map("banner", banner, "middle", middle, "serve", serve));
    }

    /** The newest announcement (type 1) for a signed-in user, else nothing to show. */
    private Object announcement(Request r) {
        r.user();
        List<String[]> n = catalog(backend.state).notices;
        if (!"1".equals(r.param("type"))) return Reply.error(Reply.ERROR, "类型错误");
        if (n.isEmpty()) return Reply.error(Reply.ERROR, "暂无公告");
        String[] x = n.get(n.size() - 1);
        return Reply.ok(map("id", x[0], "name", x[1], "detail", x[2]));
    }

    /** The campaign popup: the first active campaign, else nothing to show. */
    private Object activityPopup(Request r) {
        Catalog c = catalog(backend.state);
        if (c.campaigns.isEmpty()) return Reply.error(Reply.ERROR, "暂无活动");
        return Reply.ok(c.campaigns.get(0));
    }

    /**
     * Mine header: the signed-in user, the service phone, the user's customer manager (user.info
     * manager_name / manager_tel, else the service line), the online service page and how the app
     * is shared.
     */
    private Object userPersonal(Request r) {
        State.User u = r.user();
        Catalog c = catalog(backend.state);
        String host = r.headers.getFirst("Host");
        return Reply.ok(map("telephone", c.servicePhone, "user_message", InfraApi.person(u, r.param("plum_session_api")),
                "share_type", c.shareType,
                "online_service_url", "http://" + (host == null ? "127.0.0.1" : host) + "/ui1/page/online_service",
                "serviceLine", map("name", info(u, "manager_name", "客服专员"), "tel", info(u, "manager_tel", c.servicePhone))));
    }

    /** Mine menu and service grid; the real-name entry tells the user's state. */
    private Object userPersonalIcon(Request r) {
        State.User u = r.userOrNull();
        Catalog c = catalog(backend.state);
        int auth = infoInt(u, "u_auth_status", 1);
        String authText = u == null ? "" : auth == 3 ? "已认证" : auth == 2 ? "审核中" : "未认证";
        int vip = infoInt(u, "u_type", 1);
        List<Object> l = new ArrayList<>(), m = new ArrayList<>();
        for (String[] x : c.menu) {
            // the real-name row tells the user's state, the membership row the VIP
            String text = x[0].equals("realAuth") ? authText : x[0].equals("UpgradeMembers") && vip == 2 ? "VIP" : "";
            l.add(map("skip", 1, "url", x[0], "name", x[1], "logo", InfraApi.img(r, "menu_" + x[0]), "text", text, "span", 0));
        }
        for (String[] x : c.menuGrid) {
            m.add(map("skip", 1, "url", x[0], "name", x[1], "logo", InfraApi.img(r, "menu_" + x[0]), "text", "", "span", 0));
        }
        return Reply.ok(map("list", l, "middle", m,
                "top_banner", map("image", InfraApi.img(r, "mine_top"), "url", "", "name", "")));
    }

    /** How the user collects by QR: type 1 merchant, 2 personal; status 1 = opening needed (until Ui1Api registerHuifu opened it). */
    private Object userScanType(Request r) {
        State.User u = r.user();
        int type = infoInt(u, "scan_type", 2);
        int status = Ui1Api.box(u).merchantOpen ? 2 : infoInt(u, "scan_status", 1);
        Object register = status == 1 ? map("idNoStartDate", info(u, "id_start", ""), "idNoEndDate", info(u, "id_end", ""),
                "card", info(u, "u_bank_card", ""), "msg", "请开通扫码收款") : null;
        // the user's QR collection settings (an operator's; these defaults otherwise): scanPayDefault 1 opens the
        // scan of the payer's code first (else the order's QR), scanShow "2" offers the switch between the two, photoShow "1" decoding a photo
        Map<String, Object> d = map("type", type, "status", status, "scanPayDefault", infoInt(u, "scan_pay_default", 1),
                "scanShow", String.valueOf(infoInt(u, "scan_show", 2)), "photoShow", String.valueOf(infoInt(u, "photo_show", 1)));
        if (register != null) d.put("register", register);
        return Reply.ok(d);
    }

    /** Merchant (company) status and data; a user not yet real-named gets 202 with the step to take. */
    private Object companyAuth(Request r) {
        State.User u = r.user();
        int auth = infoInt(u, "u_auth_status", 1);
        if (auth != 3) return Reply.of(202, "请先完成实名认证", auth == 2 ? 2 : 1);
        // the merchant data the user filed (sr_* keys, written by the merchant-opening calls)
        Map<String, Object> d = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : u.info.entrySet()) {
            if (e.getKey().startsWith("sr_")) d.put(e.getKey(), e.getValue());
        }
        d.put("sr_status", infoInt(u, "sr_status", 0));
        // the shop category as the app's CompanyBean reads it (an object, as Ui2Api shopCategory lists it)
        for (String[] x : Ui2Api.settings(backend.state).categories) {
            if (x[1].equals(d.get("sr_industry_id"))) d.put("sr_industry_id", map("id", x[1], "name", x[2], "code", x[1]));
        }
        // the account's district (sr_county_code, Ui2Api companyStepTwo) with its city and province, to fill the address back in
        Map<String, Object> county = new LinkedHashMap<>();
        String code = String.valueOf(info(u, "sr_county_code", ""));
        for (String key : new String[]{"county", "city", "pro"}) {
            Ui1Api.Region x = Ui1Api.region(backend.state, code);
            if (x == null) break;
            county.put(key, map("id", x.code, "name", x.name, "code", x.code));
            code = x.parent;
        }
        if (county.size() == 3) d.put("sr_county", county);
        // the bank (its code, the branch list's key) and the branch (contact_no "bank-district"), as the second step fills them back in
        String line = String.valueOf(info(u, "sr_contact_no", ""));
        Ui1Api.Region branch = line.contains("-") ? Ui1Api.region(backend.state, line.substring(line.indexOf('-') + 1)) : null;
        if (branch != null && county.size() == 3) {
            d.put("sr_bank_id", line.substring(0, line.indexOf('-')));
            d.put("sr_contact_line", map("id", line, "code", line,
                    "name", Ui1Api.branchName(backend.state, String.valueOf(info(u, "sr_bank_name", "")), branch)));
        }
        return Reply.ok(d);
    }

    /**
     * A collection tile's gate (type: the tile's type), 202 with the step to take: real name (1 to do,
     * 2 in review); for the card tile a reader bound to the user (Ui2Api devices), else the user's
     * device stage 3/5/7, or 7 with an application or purchase on its way, else 5; for the tiles that
     * collect through the rates (card, quick) VIP or a deposit (4, as Ui2Api's gate). flag 1 (the new
     * collection screen) for a VIP member, 0 (the old screen, which keeps the deposit state) for one who collects on a deposit.
     */
    private Object moneyUserLimit(Request r) {
        State.User u = r.user();
        String type = r.need("type", "收款类型错误");
        String[] tile = catalog(backend.state).tiles.stream().filter(t -> t[3].equals(type)).findFirst()
                .orElseThrow(() -> Reply.fail("收款类型错误"));
        int auth = infoInt(u, "u_auth_status", 1);
        if (auth != 3) return Reply.of(202, auth == 2 ? "实名认证审核中" : "请先完成实名认证", auth == 2 ? 2 : 1);
        if (tile[0].equals("1") && Ui2Api.devices(backend.state).values().stream().noneMatch(d -> u.phone.equals(d.get("user")))) {
            int stage = infoInt(u, "transeform_user_status", 1);
            Ui1Api.Box b = Ui1Api.box(u);
            int code = stage == 3 || stage == 5 || stage == 7 ? stage : b.posApps.isEmpty() && b.buyOrders.isEmpty() ? 5 : 7;
            return Reply.of(202, "请先绑定收款设备", code);
        }
        boolean rated = false;
        for (String[] x : Ui2Api.RATES) rated |= x[1].equals(type);
        if (rated && infoInt(u, "u_type", 1) != 2 && infoInt(u, "is_pay_money", 1) != 2) {
            return Reply.of(202, "请先升级VIP或缴纳押金", 4);
        }
        return Reply.ok(map("flag", infoInt(u, "u_type", 1) == 2 ? 1 : 0));
    }

    /** QR collection's area check: the city the phone is in (its locality) must be a city of the service (Ui1Api's regions). */
    private Object allowPayAreaScan(Request r) {
        r.user();
        String city = r.param("city") == null ? "" : r.param("city").trim();
        if (city.isEmpty() || city.equals("null")) throw Reply.fail("未获取到您的位置，请开启定位后重试");
        for (Ui1Api.Region x : Ui1Api.catalog(backend.state).regions) {
            if (x.level == 2 && x.name.replace("市", "").equals(city.replace("市", ""))) return Reply.ok("允许收款", map("city", x.name));
        }
        throw Reply.fail("您所在的城市（" + city + "）暂未开通扫码收款");
    }

    /**
     * Credit-card repayment entry, paid from the settlement card: needs real name and that card.
     * status 1 (the opening page with the agreement) while the user has no credit card on file, else 2
     * (the repayment page at once).
     */
    private Object repaymentIndex(Request r) {
        State.User u = r.user();
        if (infoInt(u, "u_auth_status", 1) != 3) throw Reply.fail("请先完成实名认证");
        String card = String.valueOf(info(u, "u_bank_card", ""));
        if (card.isEmpty()) throw Reply.fail("请先绑定结算卡");
        return Reply.ok(map("status", Ui1Api.box(u).cards.isEmpty() ? 1 : 2, "title", "信用卡还款",
                "repay_url", backend.url() + "/core/page/repay?card=" + Ui1Api.last4(card),
                "pact_url", backend.url() + "/core/page/repay_agreement"));
    }

    /**
     * Free-POS application status (replies with "resultcode"): 200 while the catalogue has an offer,
     * status 1 (prompt) until the user has paid an application (Ui1Api changePosSubmit), then 0.
     */
    private Object applyPosStatus(Request r) {
        State.User u = r.userOrNull();
        List<String> o = catalog(backend.state).posOffer;
        Map<String, Object> m = new LinkedHashMap<>();
        if (u == null || o.size() < 2) {
            m.put("resultcode", 400);
            m.put("data", new LinkedHashMap<>());
            return m;
        }
        boolean applied = Ui1Api.box(u).posChanges.stream().anyMatch(x -> Boolean.TRUE.equals(x.get("paid")));
        m.put("resultcode", 200);
        m.put("data", map("status", applied ? 0 : 1, "title", o.get(0), "button_msg", o.get(1),
                "detail", new ArrayList<>(o.subList(2, o.size())), "seconds", catalog(backend.state).posOfferSeconds));
        return m;
    }

    /**
     * Where the device popup's apply button leads: userType is the user's u_type; a VIP (2) applies
     * on the web page in url (the fee is paid), anyone else in the app's own pages (url empty).
     */
    private Object deviceApplySelect(Request r) {
        State.User u = r.user();
        int type = infoInt(u, "u_type", 1);
        return Reply.ok(map("userType", String.valueOf(type), "url", type == 2 ? backend.url() + "/core/page/apply_device" : ""));
    }

    /** The catalogue's device and VIP articles, for a signed-in user. */
    private Object vipNotice(Request r) {
        r.user();
        Catalog c = catalog(backend.state);
        return Reply.ok(map("device_article", new ArrayList<>(c.deviceArticles), "vip_article", new ArrayList<>(c.vipArticles)));
    }

    /** Face re-verification notice: status 1 when the user has been asked to verify again. */
    private Object livingIdentify(Request r) {
        State.User u = r.user();
        boolean again = "1".equals(String.valueOf(info(u, "face_recheck", "0")));
        return Reply.ok(map("status", again ? 1 : 0,
                "message", map("title", "人脸检测", "detail", again ? List.of("为了您的账户安全，请完成人脸验证") : List.of())));
    }

    // ------------------------------------------------------------------ MainActivity's notices
    // They read the user's smart cards, plan tasks, coupons and sign-in records that Ui1Api keeps
    // (State.User.data "ui1"); a task waits while its status is 1.

    private static boolean waiting(Map<String, Object> t) {
        return Integer.valueOf(1).equals(t.get("status"));
    }

    /** A task is missed when its day has passed while it still waits. */
    private static boolean missed(Map<String, Object> t) {
        return waiting(t) && String.valueOf(t.get("day")).compareTo(Ui1Api.today()) < 0;
    }

    /** Puts a plan task on another day. */
    private static void setDay(Map<String, Object> t, LocalDate d) {
        t.put("day", d.format(Ui1Api.DAY));
        t.put("weekDay", Ui1Api.weekDay(d));
        t.put("payTime", d.format(Ui1Api.DAY) + " 10:00");
        t.put("month", d.getYear() + "年" + d.getMonthValue() + "月");
    }

    /** Test code only: dates the user's smart plans back, as if they had been opened days ago. */
    public static void planOpenedDaysAgo(State.User u, int days) {
        for (Ui1Api.Card c : Ui1Api.box(u).cards) {
            for (Map<String, Object> t : c.tasks) setDay(t, LocalDate.parse(String.valueOf(t.get("day"))).minusDays(days));
        }
    }

    /** Open plans with a missed task: the first missed task's number, the task count, the plan's last day. */
    private Object planRemind(Request r) {
        List<Object> l = new ArrayList<>();
        for (Ui1Api.Card c : Ui1Api.box(r.user()).cards) {
            if (c.planStatus != 1) continue;
            for (int i = 0; i < c.tasks.size(); i++) {
                if (!missed(c.tasks.get(i))) continue;
                l.add(map("plan_id", c.id, "bank_name", c.bankName, "bank_card", Ui1Api.last4(c.cardNum),
                        "now_number", String.valueOf(i + 1), "total_number", String.valueOf(c.tasks.size()),
                        "end_time", c.tasks.get(c.tasks.size() - 1).get("day"), "logo", InfraApi.img(r, "bank_" + c.bankCode)));
                break;
            }
        }
        if (l.isEmpty()) return Reply.error(Reply.ERROR, "暂无计划提醒");
        return Reply.ok(l);
    }

    /** The answer to a plan reminder: 1 the missed tasks were repaid; 2 not, the plan goes on with them after its last day. */
    private Object planRemindConfirm(Request r) {
        State.User u = r.user();
        String id = r.need("id", "计划不存在");
        Ui1Api.Card c = Ui1Api.box(u).cards.stream().filter(x -> x.id.equals(id) && x.planStatus == 1).findFirst()
                .orElseThrow(() -> Reply.fail("计划不存在"));
        String status = r.need("status", "参数错误");
        if (!status.equals("1") && !status.equals("2")) throw Reply.fail("参数错误");
        List<Map<String, Object>> missed = new ArrayList<>();
        for (Map<String, Object> t : c.tasks) if (missed(t)) missed.add(t);
        if (missed.isEmpty()) throw Reply.fail("该计划暂无待确认任务");
        for (Map<String, Object> t : missed) {
            if (status.equals("1")) {
                t.put("status", 2);
                t.put("statusMsg", "已完成");
                continue;
            }
            LocalDate next = LocalDate.parse(String.valueOf(c.tasks.get(c.tasks.size() - 1).get("day"))).plusDays(1);
            c.tasks.remove(t);
            setDay(t, next.isBefore(LocalDate.now()) ? LocalDate.now() : next);
            c.tasks.add(t);
        }
        return Reply.ok(status.equals("1") ? "已确认完成" : "未完成的任务已顺延", null);
    }

    /** Cards whose repayment reminder is on and whose reminder day comes within three days. */
    private Object billNotice(Request r) {
        LocalDate now = LocalDate.now();
        List<Object> l = new ArrayList<>();
        for (Ui1Api.Card c : Ui1Api.box(r.user()).cards) {
            if (c.noticeOpen != 1 || c.noticeDay < 1) continue;
            LocalDate due = now.withDayOfMonth(c.noticeDay);   // reminder days are 1-28
            if (due.isBefore(now)) due = due.plusMonths(1);
            if (due.isAfter(now.plusDays(3))) continue;
            l.add(map("bankName", c.bankName, "end", Ui1Api.last4(c.cardNum), "time", due.getMonthValue() + "月" + due.getDayOfMonth() + "日"));
        }
        if (l.isEmpty()) return Reply.error(Reply.ERROR, "暂无账单提醒");
        return Reply.ok(l);
    }

    /** The coupons the user received since the last coupon notice. */
    private Object couponNotice(Request r) {
        State.User u = r.user();
        List<Map<String, Object>> sent = Ui1Api.box(u).couponsSent;
        AtomicInteger shown = u.data("core.couponsShown", AtomicInteger::new);
        int n = sent.size() - shown.get();
        if (n <= 0) return Reply.error(Reply.ERROR, "暂无新优惠券");
        double money = 0;
        for (Map<String, Object> m : sent.subList(shown.get(), sent.size())) money += Double.parseDouble(String.valueOf(m.get("amount")));
        String top = n == 1 ? String.valueOf(sent.get(sent.size() - 1).get("title")) : "共" + n + "张优惠券";
        shown.set(sent.size());
        return Reply.ok(map("title", "恭喜您获得优惠券", "prompt", "优惠券已放入您的账户", "buttonMsg", "去使用",
                "info", map("money", String.format("%.2f", money), "textTop", top, "textBottom", "可在智能还款时抵扣手续费")));
    }

    /** The sign-in reminder: once a day while today's reward is not claimed. */
    private Object signNotice(Request r) {
        State.User u = r.user();
        Ui1Api.Box b = Ui1Api.box(u);
        String today = Ui1Api.today();
        if (today.equals(b.lastClaimDay)) return Reply.error(Reply.ERROR, "今日已签到");
        if (today.equals(u.data.put("core.signReminded", today))) return Reply.error(Reply.ERROR, "今日已提醒");
        int streak = LocalDate.now().minusDays(1).format(Ui1Api.DAY).equals(b.lastClaimDay) ? b.streak : 0;
        int done = (today.equals(b.step1Day) ? 1 : 0) + (today.equals(b.step2Day) ? 1 : 0);
        int level = Ui1Api.rewardLevel(streak + 1);   // the reward receiveAward gives
        return Reply.ok(map("content", List.of("您已连续签到" + streak + "天", "今日任务已完成" + done + "/2",
                "完成任务签到可领" + level + "元优惠券和" + level * 10 + "积分")));
    }

    /** Today's waiting tasks per card; the app asks again after taskNoticeSeconds. */
    private Object taskNotice(Request r) {
        String today = Ui1Api.today();
        List<Object> l = new ArrayList<>();
        int total = 0;
        for (Ui1Api.Card c : Ui1Api.box(r.user()).cards) {
            int n = 0;
            for (Map<String, Object> t : c.tasks) if (waiting(t) && today.equals(t.get("day"))) n++;
            if (n == 0) continue;
            total += n;
            l.add(map("bankName", c.bankName, "cardNum", "(" + Ui1Api.last4(c.cardNum) + ")", "number", String.valueOf(n),
                    "logo", InfraApi.img(r, "bank_" + c.bankCode)));
        }
        if (l.isEmpty()) return Reply.error(Reply.ERROR, "今日暂无任务");
        return Reply.ok(map("title", "今日任务提醒", "head", "您今天有" + total + "笔还款任务待执行",
                "time", String.valueOf(catalog(backend.state).taskNoticeSeconds), "task", l));
    }
}
