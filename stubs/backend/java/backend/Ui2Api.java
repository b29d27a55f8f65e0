package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static backend.Reply.map;

/**
 * Stand-in backend module (ui2): the calls of the ui2 screens: customer service, settings and
 * person-info rows, activity centre, messages, transaction records, more banks, points, the
 * official account, passwords, WeChat binding info, the QR-payment result, card-reader binding,
 * its SN check and the POS payment result, real-name and the
 * merchant-opening steps, deposit/VIP payment, sharing and profit withdrawal.
 * Every reply is computed from the backend's state: the signed-in user (State.User: info u_* keys,
 * data per-user records) and this module's bag (the service settings).
 */
public final class Ui2Api implements StubBackend.Module {

    /** The module's settings (what the real server is configured with). */
    public static final class Settings {
        public String servicePhone = "4008000000";
        public String serviceQq = "800000000";
        public String onlineService = "/ui2/kefu.html";
        public final List<Map<String, Object>> banks = new CopyOnWriteArrayList<>();
        /** VIP upgrade fee by type (1 deposit, 2 VIP) in yuan. */
        public String depositMoney = "99.00";
        public String vipMoney = "199.00";
        public double drawLimit = 10.0;
        public double drawCreditLimit = 100.0;
        /** Pictures and pages the replies point at (paths on this backend). */
        public final List<String> vipImages = new CopyOnWriteArrayList<>(List.of("/ui2/vip_1.png", "/ui2/vip_2.png"));
        public String friendsShareTitle = "邀请好友";
        public String friendsShareImage = "/ui2/share_friends.png";
        public String paySuccessImage = "/ui2/pay_success.png";
        public String collectHelpUrl = "/ui2/collect_help.html";
        public String ysfPayImage = "/ui2/ysf_pay.png";
        /** The collection insurance: on/off, terms, the amount above which it is offered, its fee, ticked by default. */
        public int useInsurance = 1;
        public String insuranceText = "交易资金安全险";
        public String insuranceTerms = "我已阅读并同意《交易资金安全险》";
        public String insuranceMinAmount = "1000";
        public String insuranceAmount = "2.00";
        public int insuranceChosen = 0;
        public String insuranceUrl = "/ui2/insurance.html";
        /** The share link's title and text; the promotion posters (background pictures). */
        public String shareTitle = "邀请您加入久久";
        public String shareText = "注册即享信用卡智能还款";
        public final List<String> posters = new CopyOnWriteArrayList<>(List.of("/ui2/poster_1.png", "/ui2/poster_2.png"));
        /** The deposit and VIP pages' text. */
        public String depositMessage = "缴纳押金即可领取POS机";
        public String vipMessage = "升级VIP，享受更低费率和推广收益";
        /** Activity centre entries: skip, url key, name, keyword, picture name. */
        public final List<String[]> activities = new CopyOnWriteArrayList<>(List.of(
                new String[]{"1", "discountCoupon", "优惠券", "领券还款更优惠", "coupon"},
                new String[]{"1", "myscore", "我的积分", "积分兑好礼", "score"},
                new String[]{"1", "dakaactive", "天天领好礼", "每日签到领奖励", "sign"},
                new String[]{"8", "", "邀请好友", "邀请好友赚收益", "share"},
                new String[]{"13", "", "推荐好友（云闪付）", "推荐好友用云闪付", "share_ysf"}));
        /** Ways to earn points shown on the points page: title, picture name. */
        public final List<String[]> scoreActivities = new CopyOnWriteArrayList<>(List.of(
                new String[]{"每日签到", "score_sign"}, new String[]{"邀请好友", "score_share"}));
        /** The official account page's pictures: background, banner, QR code. */
        public String publicBackground = "/ui2/public_bg.png";
        public String publicBanner = "/ui2/public_banner.png";
        public String publicQr = "/ui2/public_qr.png";
        /** The official account's name (copied on the POS payment success page). */
        public String publicName = "久久支付";
        /** A web page shown after a POS payment instead of the app's page; empty: the app's page. */
        public String posPaySuccessPage = "";
        /** Shop categories: groups (id, name) and categories (group id, code, name). */
        public final List<String[]> categoryGroups = new CopyOnWriteArrayList<>(List.of(
                new String[]{"1", "餐饮美食"}, new String[]{"2", "零售百货"}));
        public final List<String[]> categories = new CopyOnWriteArrayList<>(List.of(
                new String[]{"1", "5812", "餐馆"}, new String[]{"1", "5814", "快餐"},
                new String[]{"2", "5311", "百货商店"}, new String[]{"2", "5411", "超市"}));
    }

    /** A message of the user's message centre. */
    static Map<String, Object> message(String name, String detail) {
        return map("name", name, "time", now(), "detail", detail);
    }

    private StubBackend backend;

    static Settings settings(State s) {
        return s.bag("ui2.settings", () -> {
            Settings c = new Settings();
            String[][] b = {{"招商银行", "cmb"}, {"中信银行", "citic"}, {"广发银行", "cgb"}, {"浦发银行", "spdb"}};
            for (String[] x : b) {
                c.banks.add(map("name", x[0], "introduction", x[0] + "信用卡", "image", "/ui2/bank_" + x[1] + ".png",
                        "url", "/ui2/card_" + x[1] + ".html", "hot", 0, "more", 1));
            }
            return c;
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The user's messages (newest first); other actions add to it. */
    static List<Map<String, Object>> messages(State.User u) {
        return u.data("ui2.messages", CopyOnWriteArrayList::new);
    }

    /** The user's collection orders (transaction records). */
    static List<Map<String, Object>> orders(State.User u) {
        return u.data("ui2.orders", CopyOnWriteArrayList::new);
    }

    static String str(State.User u, String key) {
        Object v = u.info.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static int num(State.User u, String key) {
        try {
            return (int) Double.parseDouble(str(u, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user as the app's PersonBean, with the session it is to keep (infra's form). */
    static Map<String, Object> person(State.User u, String session) {
        return InfraApi.person(u, session);
    }

    /** The user's WeChat binding (unionid, openid, nick, img), empty when unbound. */
    static Map<String, Object> wechat(State.User u) {
        Map<String, Object> w = u.data("wechat", LinkedHashMap::new);
        Object unionid = u.info.get("wx_unionid");
        if (w.isEmpty() && unionid != null && !String.valueOf(unionid).isEmpty()) {
            w.put("unionid", unionid);
            w.put("openid", u.info.getOrDefault("wx_openid", ""));
            w.put("nick", u.info.getOrDefault("wx_nick", ""));
            w.put("img", u.info.getOrDefault("wx_img", ""));
        }
        return w;
    }

    @Override
    public void register(StubBackend b) {
        this.backend = b;
        b.map("onlineService", this::onlineService);
        b.map("indexSet", this::indexSet);
        b.map("userBasicInfo", this::userBasicInfo);
        b.map("indexActive", this::indexActive);
        b.map("recordMessage", this::recordMessage);
        b.map("recordTransaction", this::recordTransaction);
        b.map("cardBankMore", r -> {
            r.user();
            return Reply.ok(absolute(settings(backend.state).banks));
        });
        b.map("userScores", this::userScores);
        b.map("wechatPublic", this::wechatPublic);
        b.map("userPerfectPassword", this::perfectPassword);
        b.map("userChangePassword", this::changePassword);
        b.map("verifyLoginPassword", this::verifyPassword);
        b.map("wchatGetNick", this::wechatNick);
        b.map("synchronizeWechat", this::syncWechat);
        b.map("wchatUnbind", this::unbindWechat);
        b.map("wchatSetNick", this::setWechatNick);
        b.path("/ui2/", this::ownFile);
        b.path("/ui2img/", this::uploadedImage);
        b.map("imgUpload", this::imgUpload);
        b.map("imgUploadNew", this::imgUpload);
        b.map("uploadLivingImg", this::imgUpload);
        b.map("authFaceMath", r -> Reply.ok(r.user().data.containsKey("ui2.face") ? 2 : 1));
        b.map("authBankList", r -> {
            r.user();
            return Reply.ok(BANKS);
        });
        b.map("bankInfo", this::bankInfo);
        b.map("realAuthSubmit", this::realAuthSubmit);
        b.map("depositPage", this::depositPage);
        b.map("receiveUp", this::receiveUp);
        b.path("/ui2pay/", this::webPay);
        b.map("upgradeVipImg", r -> {
            r.user();
            List<String> l = new ArrayList<>();
            for (String img : settings(backend.state).vipImages) l.add(url(img));
            return Reply.ok(l);
        });
        b.map("receiveUpChange", this::upgradeByPassword);
        b.map("receiveUpGetCode", this::upgradeSendCode);
        b.map("receiveUpChangeByCode", this::upgradeByCode);
        b.map("userShare", this::userShare);
        b.map("vipUserShare", r -> {
            r.user();
            Settings st = settings(backend.state);
            return Reply.ok(map("title", st.friendsShareTitle, "image", url(st.friendsShareImage)));
        });
        b.map("userMultyShare", this::multyShare);
        b.map("profitShareMoneyLayout", this::shareLayout);
        b.map("userProfitPage", this::profitPage);
        b.map("profitDraw", this::profitDraw);
        b.map("completeSharePoster", this::completeSharePoster);
        b.map("paySuccessImg", r -> {
            r.user();
            return Reply.ok(map("img", url(settings(backend.state).paySuccessImage)));
        });
        b.map("companyAuthStepOne", this::companyStepOne);
        b.map("companyAuthStepTwo", this::companyStepTwo);
        b.map("shopCategory", this::shopCategory);
        b.map("companyBankList", r -> {
            r.user();
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> bank : BANKS) l.add(map("name", bank.get("name"), "bank", bank.get("code")));
            return Reply.ok(l);
        });
        for (String m : new String[]{"feilv", "feeRateList"}) b.map(m, this::feeRates);
        for (String m : new String[]{"skBank", "defaultBankCard"}) b.map(m, this::defaultCard);
        for (String m : new String[]{"skBankList", "bankCardList"}) b.map(m, this::cardList);
        for (String m : new String[]{"insuranceArticle", "collectInfo"}) b.map(m, r -> {
            r.user();
            Settings st = settings(backend.state);
            return Reply.ok(map("article_url", url(st.collectHelpUrl), "insurance_text", st.insuranceText,
                    "ysf_pay_img", url(st.ysfPayImage)));
        });
        b.map("personInfo", r -> Reply.ok(person(r.user(), r.param("plum_session_api"))));
        b.map("insuranceInfo", r -> {
            r.user();
            Settings st = settings(backend.state);
            return Reply.ok(map("use_insurance", st.useInsurance, "ret_msg", st.insuranceTerms, "min_amount", st.insuranceMinAmount,
                    "insurance_url", url(st.insuranceUrl), "index_chose", st.insuranceChosen,
                    "notify_url", url("/ui2/insurance_notify"), "insurance_amount", st.insuranceAmount));
        });
        for (String m : new String[]{"skSession", "webPay"}) b.map(m, this::quickPay);
        for (String m : new String[]{"submitOrder", "posOrder"}) b.map(m, this::posOrder);
        b.map("merchant", this::merchant);
        b.map("bindDevice", this::bindDevice);
        b.map("snVerify", this::snVerify);
        b.map("posPaySuccess", this::posPaySuccess);
    }

    private String url(String path) {
        return path.startsWith("/") ? backend.url() + path : path;
    }

    private List<Map<String, Object>> absolute(List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) {
            Map<String, Object> c = new LinkedHashMap<>(m);
            for (Map.Entry<String, Object> e : c.entrySet()) {
                if (e.getValue() instanceof String && ((String) e.getValue()).startsWith("/")) {
                    e.setValue(url((String) e.getValue()));
                }
            }
            out.add(c);
        }
        return out;
    }

    /** Customer service: the user's agent (who referred them) and the company's phone and QQ. */
    private Object onlineService(Request r) {
        State.User u = r.user();
        Settings s = settings(backend.state);
        List<Object> agent = new ArrayList<>();
        State.User ref = backend.state.byPhone(str(u, "u_agent_id"));
        if (ref != null) {
            agent.add(map("id", 2, "name", "我的推荐人", "show", ref.phone, "content", ref.phone));
        }
        List<Object> kefu = new ArrayList<>();
        kefu.add(map("id", 1, "name", "客服电话", "show", s.servicePhone, "content", s.servicePhone));
        kefu.add(map("id", 2, "name", "客服QQ", "show", s.serviceQq, "content", s.serviceQq));
        return Reply.ok(map("onlineService", url(s.onlineService), "agent", agent, "kefu", kefu));
    }

    /** Settings rows: WeChat binding, set or change the password, security, about, account. */
    private Object indexSet(Request r) {
        State.User u = r.user();
        boolean bound = !wechat(u).isEmpty();
        boolean hasPwd = u.password != null && !u.password.isEmpty();
        List<Object> rows = new ArrayList<>();
        if (bound) {
            rows.add(map("skip", 4, "url", "", "name", "微信账号", "text", String.valueOf(wechat(u).get("nick"))));
        } else {
            rows.add(map("skip", 1, "url", "wchatBound", "name", "绑定微信", "text", "未绑定"));
        }
        rows.add(map("skip", 1, "url", hasPwd ? "changePsw" : "setPsw", "name", hasPwd ? "修改登录密码" : "设置登录密码", "text", ""));
        rows.add(map("skip", 1, "url", "accountSafe", "name", "账户安全", "text", ""));
        rows.add(map("skip", 1, "url", "modifyAccount", "name", "修改账号", "text", u.phone));
        rows.add(map("skip", 1, "url", "aboutUs", "name", "关于我们", "text", ""));
        return Reply.ok(rows);
    }

    /** Person-info rows: avatar, real name (by auth status), settlement card, deposit page. */
    private Object userBasicInfo(Request r) {
        State.User u = r.user();
        int auth = num(u, "u_auth_status");
        String[] authText = {"未认证", "未认证", "审核中", "已认证", "认证失败"};
        // the avatar row's value is the image's path on the server (a value with "/" is shown as an image)
        String avatar = str(u, "u_avatar").startsWith(backend.url() + "/") ? str(u, "u_avatar").substring(backend.url().length() + 1) : "";
        List<Object> rows = new ArrayList<>();
        rows.add(map("skip", 2, "url", "changeAvatar", "name", "头像", "value", avatar));
        rows.add(map("skip", 1, "url", "", "name", "账号", "value", u.phone));
        rows.add(map("skip", 2, "url", "realAuth", "name", "实名认证", "value", authText[Math.max(0, Math.min(auth, 4))]));
        if (auth == 3) {
            rows.add(map("skip", 2, "url", "changeCard", "name", "结算卡", "value", str(u, "u_bank_card")));
        }
        rows.add(map("skip", 2, "url", "marginPage", "name", "保证金", "value", str(u, "u_deposit_status")));
        return Reply.ok(rows);
    }

    /** Activity centre: coupons, points, daily sign-in, invite friends. */
    private Object indexActive(Request r) {
        r.user();
        List<Object> rows = new ArrayList<>();
        for (String[] a : settings(backend.state).activities) {
            rows.add(map("skip", Integer.parseInt(a[0]), "url", a[1], "name", a[2], "nextPageTitle", a[2], "keyword", a[3],
                    "hint", "立即参与", "icon", url("/ui2/act_" + a[4] + ".png"), "logo", url("/ui2/act_" + a[4] + "_bg.png")));
        }
        return Reply.ok(rows);
    }

    private static int page(Request r) {
        try {
            return Math.max(0, Integer.parseInt(r.param("page")));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The user's messages, 10 a page (page from 0). */
    private Object recordMessage(Request r) {
        State.User u = r.user();
        List<Map<String, Object>> all = messages(u);
        int from = page(r) * 10;
        if (from >= all.size()) {
            return Reply.error(Reply.ERROR, from == 0 ? "暂无消息" : "没有更多消息了");
        }
        return Reply.ok(new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10))));
    }

    /** Collection orders of one month, by type (0 all, 1 quick pay, 2 card reader), 10 a page. */
    private Object recordTransaction(Request r) {
        State.User u = r.user();
        String year = r.need("year", "请选择年份");
        String month = r.need("month", "请选择月份");
        String type = r.param("orderType") == null ? "0" : r.param("orderType");
        if (!year.matches("\\d{4}") || !month.matches("\\d{1,2}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
            throw Reply.fail("请选择月份");
        }
        String ym = String.format("%s-%02d", year, Integer.parseInt(month));
        List<Map<String, Object>> list = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> o : orders(u)) {
            if (!String.valueOf(o.get("time")).startsWith(ym)) continue;
            if (!"0".equals(type) && !type.equals(String.valueOf(o.get("orderType")))) continue;
            Map<String, Object> row = new LinkedHashMap<>(o); // the row shows its status as text
            row.put("status", "2".equals(String.valueOf(o.get("status"))) ? "交易成功" : "未支付");
            list.add(row);
            if ("2".equals(String.valueOf(o.get("status")))) total += Double.parseDouble(String.valueOf(o.get("money")));
        }
        int from = page(r) * 10;
        if (list.isEmpty() || from >= list.size()) {
            return Reply.error(Reply.ERROR, from == 0 ? "本月暂无交易记录" : "没有更多记录了");
        }
        return Reply.ok(map("total", String.format("%.2f", total),
                "list", new ArrayList<>(list.subList(from, Math.min(list.size(), from + 10)))));
    }

    /** Points: the user's points and how to earn more. */
    private Object userScores(Request r) {
        State.User u = r.user();
        int scores = Ui1Api.totalScores(Ui1Api.box(u)); // points come from the daily sign-in rewards
        List<Object> act = new ArrayList<>();
        List<String[]> ways = settings(backend.state).scoreActivities;
        for (int i = 0; i < ways.size(); i++) {
            act.add(map("id", i + 1, "title", ways.get(i)[0], "url", "", "img", url("/ui2/" + ways.get(i)[1] + ".png")));
        }
        return Reply.ok(map("title", "我的积分", "totalScoresAmount", String.valueOf(scores),
                "scoresAmount", String.valueOf(scores), "activityTitle", "积分活动", "activity", act));
    }

    private Object wechatPublic(Request r) {
        r.user();
        Settings st = settings(backend.state);
        return Reply.ok(map("bg_img", url(st.publicBackground), "banner", url(st.publicBanner), "wachat_img", url(st.publicQr)));
    }

    /** Sets the first login password (accounts made by SMS or WeChat have none). */
    private Object perfectPassword(Request r) {
        State.User u = r.user();
        String pwd = r.need("newPassword", "请输入新密码");
        String again = r.need("confirmPassword", "请再次输入新密码");
        if (!pwd.equals(again)) throw Reply.fail("两次输入的密码不一致");
        if (pwd.length() < 6) throw Reply.fail("密码至少6位");
        u.password = pwd;
        u.info.put("u_is_change_pwd", "1");
        String session = r.param("plum_session_api");
        messages(u).add(0, message("密码设置成功", "您已设置登录密码。"));
        return Reply.ok("设置成功", person(u, session));
    }

    /** Changes the password; the user then logs in again (the session ends). */
    private Object changePassword(Request r) {
        State.User u = r.user();
        String old = r.need("oldPassword", "请输入原密码");
        String pwd = r.need("password", "请输入新密码");
        if (!old.equals(u.password)) throw Reply.fail("原密码错误");
        if (pwd.length() < 6) throw Reply.fail("密码至少6位");
        u.password = pwd;
        u.info.put("u_is_change_pwd", "1");
        backend.state.logout(r.param("plum_session_api"));
        messages(u).add(0, message("密码修改成功", "您的登录密码已修改。"));
        return Reply.ok("修改成功", null);
    }

    private Object verifyPassword(Request r) {
        State.User u = r.user();
        String pwd = r.need("psw", "请输入登录密码");
        if (!pwd.equals(u.password)) throw Reply.fail("登录密码错误");
        return Reply.ok("验证成功", null);
    }

    private Object wechatNick(Request r) {
        State.User u = r.user();
        Map<String, Object> w = wechat(u);
        if (w.isEmpty()) throw Reply.fail("未绑定微信");
        return Reply.ok(map("nick", w.getOrDefault("nick", ""), "img", w.getOrDefault("img", ""), "phone", u.phone,
                "syncStatus", 1, "syncMsg", "同步微信昵称和头像"));
    }

    /** Takes the WeChat nick and avatar as the account's. */
    private Object syncWechat(Request r) {
        State.User u = r.user();
        Map<String, Object> w = wechat(u);
        if (w.isEmpty()) throw Reply.fail("未绑定微信");
        if ("0".equals(String.valueOf(u.info.get("wx_subscribe"))))   // 0: this WeChat does not follow the official account
            return Reply.of(301, "请先关注公众号，再同步微信资料", map("qrcodeUrl", url("/ui2/gzh_qrcode.png"),
                    "wechatName", "久久服务号", "title", "关注公众号"));
        u.info.put("u_nick", w.getOrDefault("nick", ""));
        u.info.put("u_avatar", w.getOrDefault("img", ""));
        return Reply.ok("同步成功", map("nick", w.getOrDefault("nick", ""), "headUrl", w.getOrDefault("img", "")));
    }

    private Object unbindWechat(Request r) {
        State.User u = r.user();
        if (wechat(u).isEmpty()) throw Reply.fail("未绑定微信");
        wechat(u).clear();
        u.info.remove("wx_unionid");
        u.info.remove("wx_openid");
        return Reply.ok("解绑成功", null);
    }

    private Object setWechatNick(Request r) {
        State.User u = r.user();
        Map<String, Object> w = wechat(u);
        if (w.isEmpty()) throw Reply.fail("未绑定微信");
        if (r.param("nick") != null) w.put("nick", r.param("nick"));
        if (r.param("img") != null) w.put("img", r.param("img"));
        return Reply.ok(null);
    }

    // ---- uploads ----

    /** Stores an uploaded image; its address is served back under /ui2img/. */
    private Object imgUpload(Request r) {
        State.User u = r.user();
        byte[] img = r.files.get("image");
        if (img == null || img.length == 0) throw Reply.fail("请选择图片");
        String type = r.need("type", "缺少图片类型");
        Map<String, byte[]> store = backend.state.bag("ui2.images", java.util.concurrent.ConcurrentHashMap::new);
        String name = u.id + "_" + type + "_" + backend.state.nextId() + ".jpg";
        store.put(name, img);
        String link = url("/ui2img/" + name);
        Map<String, Object> data = map("url", link);
        switch (type) {
            case "1": // avatar
                u.info.put("u_avatar", link);
                break;
            case "2": // ID card front: the name and number the app read off the card
                data.put("name", r.param("name") == null ? "" : r.param("name"));
                data.put("idcard", r.param("idcard") == null ? "" : r.param("idcard"));
                u.info.put("u_card_frontal", link);
                break;
            case "3": // ID card back
                data.put("sxday", r.param("period") == null ? "" : r.param("period"));
                data.put("qfday", "");
                u.info.put("u_card_opposite", link);
                break;
            case "5": // face picture; through uploadLivingImg it answers the face re-verification notice
                u.data.put("ui2.face", link);
                if ("uploadLivingImg".equals(r.query("map"))) u.info.put("face_recheck", "0");
                break;
            case "6": // business licence: no licence OCR here, the user types the fields
                data.put("reg_num", "");
                data.put("name", "");
                data.put("address", "");
                break;
            case "10": // handwritten signature (withdrawal)
                u.data.put("ui2.signature", link);
                break;
            default:
                break;
        }
        return Reply.ok("上传成功", data);
    }

    /** The module's own pictures (/ui2/NAME.png, a solid colour from the name) and pages (/ui2/NAME.html). */
    private Object ownFile(Request r) throws Exception {
        String name = r.path.substring("/ui2/".length());
        if (!name.endsWith(".png")) {
            return "<html><head><title>" + name + "</title></head><body>" + name + "</body></html>";
        }
        int h = name.hashCode();
        java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = im.getGraphics();
        g.setColor(new java.awt.Color(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    private Object uploadedImage(Request r) {
        Map<String, byte[]> store = backend.state.bag("ui2.images", java.util.concurrent.ConcurrentHashMap::new);
        byte[] img = store.get(r.path.substring("/ui2img/".length()));
        if (img == null) throw new Reply.Fail(404, "no such image");
        return img;
    }

    private boolean uploaded(String link) {
        if (link == null || !link.startsWith(url("/ui2img/"))) return false;
        Map<String, byte[]> store = backend.state.bag("ui2.images", java.util.concurrent.ConcurrentHashMap::new);
        return store.containsKey(link.substring(url("/ui2img/").length()));
    }

    // ---- real name ----

    /** Banks accepted for the settlement card, with their card-number prefixes (BIN). */
    static final List<Map<String, Object>> BANKS = List.of(
            map("id", "1", "name", "工商银行", "code", "622202"),
            map("id", "2", "name", "建设银行", "code", "621700"),
            map("id", "3", "name", "农业银行", "code", "622848"),
            map("id", "4", "name", "招商银行", "code", "621483"));

    static boolean luhn(String card) {
        if (card == null || !card.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    static boolean idNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String check = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return Character.toUpperCase(id.charAt(17)) == check.charAt(sum % 11);
    }

    static Map<String, Object> bankOf(String card) {
        if (!luhn(card)) return null;
        for (Map<String, Object> b : BANKS) {
            if (card.startsWith(String.valueOf(b.get("code")))) return b;
        }
        return null;
    }

    private Object bankInfo(Request r) {
        r.user();
        String card = r.need("card", "请输入银行卡号");
        Map<String, Object> b = bankOf(card);
        if (b == null) throw Reply.fail("暂不支持该银行卡");
        return Reply.ok(b);
    }

    private Object realAuthSubmit(Request r) {
        State.User u = r.user();
        String name = r.need("name", "请输入姓名");
        String phone = r.need("phone", "请输入银行预留手机号");
        String id = r.need("idCard", "请输入身份证号");
        String bankId = r.need("bankId", "请选择银行");
        String card = r.need("bankCard", "请输入银行卡号");
        if (!phone.matches("1\\d{10}")) throw Reply.fail("手机号格式不正确");
        if (!idNumber(id)) throw Reply.fail("身份证号不正确");
        Map<String, Object> bank = bankOf(card);
        if (bank == null || !bankId.equals(bank.get("id"))) throw Reply.fail("银行卡号与所选银行不符");
        if (!uploaded(r.param("frontal")) || !uploaded(r.param("opposite"))) throw Reply.fail("请上传身份证照片");
        if (!uploaded(r.param("bankCardImg"))) throw Reply.fail("请上传银行卡照片");
        if (!uploaded(r.param("handImg"))) throw Reply.fail("请完成人脸识别");
        int auth = num(u, "u_auth_status");
        if (auth == 2 || auth == 3) throw Reply.fail("已提交实名认证");
        u.info.put("u_real_name", name);
        u.info.put("u_id_number", id);
        u.info.put("u_hide_idCard", id.substring(0, 4) + "**********" + id.substring(14));
        u.info.put("u_bank_card", card);
        u.info.put("u_bank_card_phone", phone);
        u.info.put("u_bank_name", bank.get("name"));
        u.info.put("u_card_frontal", r.param("frontal"));
        u.info.put("u_card_opposite", r.param("opposite"));
        u.info.put("u_card_bank_img", r.param("bankCardImg"));
        u.info.put("u_auth_status", 3);
        messages(u).add(0, message("实名认证通过", "您的实名认证已通过审核。"));
        return Reply.ok("认证成功", null);
    }

    // ---- deposit / VIP ----

    /** Payment orders of this module (deposit, VIP fee), by order number. */
    static Map<String, Map<String, Object>> payOrders(State s) {
        return s.bag("ui2.payOrders", java.util.concurrent.ConcurrentHashMap::new);
    }

    private static String vipType(Request r) {
        String t = r.need("type", "缺少类型");
        if (!t.equals("1") && !t.equals("2")) throw Reply.fail("类型错误");
        return t;
    }

    private List<Object> payTypes() {
        List<Object> l = new ArrayList<>();
        l.add(map("id", 1, "name", "支付宝", "remarks", "", "url", url("/ui2/pay_alipay.png")));
        l.add(map("id", 2, "name", "微信支付", "remarks", "", "url", url("/ui2/pay_wx.png")));
        l.add(map("id", 3, "name", "快捷支付", "remarks", "银行卡支付", "url", url("/ui2/pay_web.png")));
        l.add(map("id", 4, "name", "浏览器支付", "remarks", "", "url", url("/ui2/pay_browser.png")));
        return l;
    }

    private Object depositPage(Request r) {
        State.User u = r.user();
        String type = vipType(r);
        Settings s = settings(backend.state);
        String money = type.equals("1") ? s.depositMoney : s.vipMoney;
        String msg = type.equals("1") ? s.depositMessage : s.vipMessage;
        if (type.equals("2") && num(u, "u_type") == 2) msg = "您已是VIP会员";
        return Reply.ok(map("banner", url("/ui2/vip_banner_" + type + ".png"), "money", money, "message", msg,
                "pay_icon", payTypes()));
    }

    /** Makes the payment order and answers what the chosen pay type needs. */
    private Object receiveUp(Request r) {
        State.User u = r.user();
        String type = vipType(r);
        String payType = r.need("payType", "请选择支付方式");
        if (type.equals("2") && num(u, "u_type") == 2) throw Reply.fail("您已是VIP会员");
        if (type.equals("1") && num(u, "is_pay_money") == 2) throw Reply.fail("您已缴纳押金");
        Settings s = settings(backend.state);
        String money = type.equals("1") ? s.depositMoney : s.vipMoney;
        String no = "UP" + backend.state.nextId() + System.currentTimeMillis() % 100000;
        payOrders(backend.state).put(no, map("no", no, "user", u.phone, "type", type, "money", money, "paid", false));
        switch (payType) {
            case "1":
                return Reply.ok("请在支付宝完成支付", map("sign_str", "out_trade_no=" + no + "&total_amount=" + money
                        + "&subject=" + (type.equals("1") ? "押金" : "VIP")));
            case "2":
                return Reply.ok("请在微信完成支付", map("sign_str", map("appid", "YOUR_WX_APP_ID", "mch_id", "YOUR_WX_MCH_ID",
                        "prepay_id", no, "nonce_str", Long.toHexString(System.nanoTime()),
                        "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "")));
            case "3":
                return Reply.ok("请完成支付", map("title", "支付", "url", url("/ui2pay/page?no=" + no),
                        "direct_url", url("/ui2pay/done?no=" + no)));
            case "4":
                return Reply.ok("请在浏览器完成支付", map("url", url("/ui2pay/page?no=" + no)));
            default:
                throw Reply.fail("不支持的支付方式");
        }
    }

    /**
     * The web pay page of an order. The pay service behind it is a billing stand-in: the page
     * shows the order and never pays; only test code marks an order paid (markPaid).
     */
    private Object webPay(Request r) {
        String no = r.need("no", "缺少订单号");
        Map<String, Object> o = payOrders(backend.state).get(no);
        boolean paid;
        if (o != null) {
            paid = Boolean.TRUE.equals(o.get("paid"));
        } else if (collections(backend.state).containsKey(no)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> c = (Map<String, Object>) collections(backend.state).get(no).get("order");
            o = c;
            paid = "2".equals(c.get("status"));
        } else {
            throw Reply.fail("订单不存在");
        }
        return "<html><body><p>订单 " + no + " 金额 " + o.get("money") + " 元</p><p>"
                + (paid ? "已支付" : "未支付") + "</p></body></html>";
    }

    /** Test code only: the pay service reports the order paid; the deposit or the VIP takes effect. */
    public static void markPaid(State s, String no) {
        Map<String, Object> o = payOrders(s).get(no);
        if (o == null) throw new IllegalArgumentException(no);
        paid(s, o);
    }

    /** An order is paid: the deposit or the VIP takes effect, the referrer earns 20%. */
    static void paid(State s, Map<String, Object> o) {
        synchronized (o) {
            if (Boolean.TRUE.equals(o.get("paid"))) return;
            o.put("paid", true);
        }
        State.User u = s.byPhone(String.valueOf(o.get("user")));
        if (u == null) return;
        double money = Double.parseDouble(String.valueOf(o.get("money")));
        if ("1".equals(o.get("type"))) {
            u.info.put("is_pay_money", 2);
            u.info.put("u_deposit_status", "已缴纳");
            u.info.put("u_deposit_money", String.valueOf(o.get("money")));
        } else {
            becomeVip(u);
        }
        messages(u).add(0, message("支付成功", "您已支付 " + o.get("money") + " 元。"));
        State.User ref = s.byPhone(str(u, "u_agent_id"));
        if (ref != null) {
            addProfit(ref, money * 0.2);
        }
    }

    static void becomeVip(State.User u) {
        u.info.put("u_type", 2);
        u.info.put("is_pay_money", 3);
    }

    static synchronized void addProfit(State.User u, double amount) {
        double b = 0;
        try {
            b = Double.parseDouble(str(u, "u_profit"));
        } catch (NumberFormatException e) {
            b = 0;
        }
        u.info.put("u_profit", String.format("%.2f", b + amount));
    }

    private void requireDeposit(State.User u) {
        if (num(u, "u_type") == 2) throw Reply.fail("您已是VIP会员");
        if (num(u, "is_pay_money") != 2) throw Reply.fail("您还没有缴纳押金");
    }

    /** Upgrades to VIP with the paid deposit, confirmed by the login password. */
    private Object upgradeByPassword(Request r) {
        State.User u = r.user();
        String pwd = r.need("password", "请输入登录密码");
        requireDeposit(u);
        if (!pwd.equals(u.password)) throw Reply.fail("登录密码错误");
        becomeVip(u);
        messages(u).add(0, message("升级VIP成功", "您已使用押金升级为VIP会员。"));
        return Reply.ok("升级成功", null);
    }

    private Object upgradeSendCode(Request r) {
        State.User u = r.user();
        String phone = r.need("phone", "缺少手机号");
        if (!phone.equals(u.phone)) throw Reply.fail("手机号与账号不符");
        requireDeposit(u);
        backend.state.sendSms(phone, "vip");
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        return Reply.ok("验证码已发送", map("timestamp", ts, "signature", Integer.toHexString((phone + ts).hashCode())));
    }

    private Object upgradeByCode(Request r) {
        State.User u = r.user();
        String phone = r.need("phone", "缺少手机号");
        String code = r.need("code", "请输入验证码");
        if (!phone.equals(u.phone)) throw Reply.fail("手机号与账号不符");
        requireDeposit(u);
        if (!backend.state.checkSms(phone, "vip", code)) throw Reply.fail("验证码错误");
        becomeVip(u);
        messages(u).add(0, message("升级VIP成功", "您已使用押金升级为VIP会员。"));
        return Reply.ok("升级成功", null);
    }

    // ---- sharing and profit ----

    private boolean canShare(State.User u) {
        return num(u, "u_type") == 2;
    }

    private Object userShare(Request r) {
        State.User u = r.user();
        return Reply.ok(canShare(u) ? "成功" : "升级VIP开始推广得收益", map("is_share", canShare(u) ? 1 : 0,
                "url", url("/ui2/register.html?recommend=" + u.phone), "title", settings(backend.state).shareTitle,
                "content", settings(backend.state).shareText, "codeImg", url("/ui2/qr_" + u.phone + ".png"),
                "imgPath", url("/ui2/share_logo.png")));
    }

    private Object multyShare(Request r) {
        State.User u = r.user();
        List<Object> codes = new ArrayList<>();
        for (String poster : settings(backend.state).posters) {
            codes.add(map("backImg", url(poster), "ewm", url("/ui2/qr_" + u.phone + ".png"),
                    "ewmW", "200", "ewmH", "200", "ewmX", "100", "ewmY", "400", "backImgX", "750", "backImgY", "1334"));
        }
        return Reply.ok(canShare(u) ? "成功" : "请升级VIP", map("title", "推广海报", "is_share", canShare(u) ? 1 : 0,
                "codeImg", codes));
    }

    /** Users who registered with this user's invitation (their u_agent_id is this phone). */
    private List<State.User> invited(State.User u) {
        List<State.User> l = new ArrayList<>();
        for (State.User x : backend.state.usersByPhone.values()) {
            if (u.phone.equals(str(x, "u_agent_id"))) l.add(x);
        }
        return l;
    }

    private Object shareLayout(Request r) {
        State.User u = r.user();
        List<State.User> inv = invited(u);
        int vips = 0;
        for (State.User x : inv) if (num(x, "u_type") == 2) vips++;
        String balance = str(u, "u_profit").isEmpty() ? "0.00" : str(u, "u_profit");
        List<Object> details = new ArrayList<>();
        details.add(map("title", "邀请人数", "num", String.valueOf(inv.size())));
        details.add(map("title", "VIP人数", "num", String.valueOf(vips)));
        List<Object> share = new ArrayList<>(); // the ways of sharing: their icon is the url the grid shows
        share.add(map("id", 1, "title", "二维码", "url", url("/ui2/share_qr.png")));
        share.add(map("id", 2, "title", "分享链接", "url", url("/ui2/share_link.png")));
        share.add(map("id", 3, "title", "推广海报", "url", url("/ui2/share_poster.png")));
        return Reply.ok(map("balance", balance, "profitList", "", "banner", new ArrayList<>(),
                "connections", map("title", "我的分享", "url", url("/ui2/connections.html"), "active_title", "查看全部",
                        "details", details),
                "share", map("title", "分享方式", "details", share),
                "button_msg", "提现", "button_display", 1, "balance_display", 1));
    }

    private Object profitPage(Request r) {
        State.User u = r.user();
        Settings s = settings(backend.state);
        String balance = str(u, "u_profit").isEmpty() ? "0.00" : str(u, "u_profit");
        List<Object> rows = new ArrayList<>();
        rows.add(map("skip", 2, "url", url("/ui2/profit_detail.html"), "name", "收益明细", "text", ""));
        List<Object> agreement = new ArrayList<>();
        agreement.add(map("title", "《提现协议》", "type", 9));
        return Reply.ok(map("list", rows, "balance", balance, "draw_money_limit", (int) s.drawLimit,
                "draw_money_credit_card_limit", (int) s.drawCreditLimit, "tixian", "提现到储蓄卡",
                "huankuan", "提现到信用卡", "notices", "提现金额不低于" + (int) s.drawLimit + "元", "agreement", agreement));
    }

    /** Withdraws the whole balance to the settlement card; needs real name and a signature. */
    private Object profitDraw(Request r) {
        State.User u = r.user();
        Settings s = settings(backend.state);
        if (num(u, "u_auth_status") != 3) {
            return Reply.of(304, "请先完成实名认证", map("title", "实名认证", "jump_url", url("/ui2/realname.html"),
                    "redirect_url", url("/ui2/realname_done.html")));
        }
        if (!u.data.containsKey("ui2.signature")) {
            return Reply.of(202, "请先签名", map("text", "本人同意将收益提现至本人结算卡"));
        }
        double b;
        try {
            b = Double.parseDouble(str(u, "u_profit"));
        } catch (NumberFormatException e) {
            b = 0;
        }
        if (b < s.drawLimit) throw Reply.fail("可提现金额不足" + (int) s.drawLimit + "元");
        u.info.put("u_profit", "0.00");
        messages(u).add(0, message("提现成功", String.format("%.2f 元已提现至尾号%s的结算卡。", b,
                str(u, "u_bank_card").length() > 4 ? str(u, "u_bank_card").substring(str(u, "u_bank_card").length() - 4) : "")));
        return Reply.ok("提现成功", null);
    }

    private Object completeSharePoster(Request r) {
        State.User u = r.user();
        u.info.put("u_share_poster", num(u, "u_share_poster") + 1);
        Ui1Api.box(u).step2Day = Ui1Api.today();   // the sign-in's step 2 is done by the share
        return Reply.ok("分享成功", null);
    }

    // ---- collecting payments ----

    /** Rates: type 1 quick pay (web), type 2 card reader / NFC. */
    static final String[][] RATES = {
            // id, type, name, fee %, fixed, channel_type, code, checked
            {"11", "1", "快捷支付", "0.60", "1.00", "2", "KJ01", "1"},
            {"21", "2", "刷卡收款（D0）", "0.55", "2.00", "2", "POS01", "1"},
            {"22", "2", "刷卡收款（商户）", "0.60", "2.00", "1", "5311", "0"}}; // the merchant channel's code: the industry (百货) the SDK picks merchants of

    private Object feeRates(Request r) {
        r.user();
        String type = r.need("type", "缺少收款类型");
        List<Object> l = new ArrayList<>();
        for (String[] x : RATES) {
            if (!x[1].equals(type)) continue;
            l.add(map("id", Integer.parseInt(x[0]), "type", Integer.parseInt(x[1]), "rate_name", x[2], "codename", x[2],
                    "fee", x[3], "fixed", x[4], "channel_type", Integer.parseInt(x[5]), "code", x[6],
                    "checked", Integer.parseInt(x[7]), "isUse", 1, "isOpen", 1, "ysf", 0,
                    "industry", List.of(map("id", 4, "name", "零售"), map("id", 5, "name", "餐饮")),
                    // the SDK gateway's business code the app pays the rate under: an industry channel (2) as T1, a merchant channel (1) as custom-merchant D0
                    "bussiness_code", x[5].equals("1") ? "3043" : "3022", "bizname", "百货", "show", 1, "message", "", "text_title", "", "text_value", ""));
        }
        if (l.isEmpty()) throw Reply.fail("暂无可用通道");
        return Reply.ok(map("data", l, "buttonMsg", "确认收款", "is_check", 1, "NFCButton", type.equals("2") ? "手机NFC收款" : "",
                "payType", Integer.parseInt(type)));
    }

    private static String[] rate(String id) {
        for (String[] x : RATES) if (x[0].equals(id)) return x;
        throw Reply.fail("请选择收款通道");
    }

    /** The user's credit cards (the card manager's), as the pay card list shows them. */
    private List<Map<String, Object>> creditCards(State.User u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Ui1Api.Card c : Ui1Api.box(u).cards) {
            String end = Ui1Api.last4(c.cardNum);
            l.add(map("bankName", c.bankName, "card", c.cardNum, "end", end, "endCard", end, "check", false));
        }
        return l;
    }

    private Object defaultCard(Request r) {
        List<Map<String, Object>> l = creditCards(r.user());
        if (l.isEmpty()) throw Reply.fail("请先绑定信用卡");
        return Reply.ok(l.get(0));
    }

    private Object cardList(Request r) {
        List<Map<String, Object>> l = creditCards(r.user());
        if (l.isEmpty()) throw Reply.fail("请先绑定信用卡");
        return Reply.ok(l);
    }

    private static double amount(Request r) {
        String m = r.need("money", "请输入收款金额");
        double v;
        try {
            v = Double.parseDouble(m);
        } catch (NumberFormatException e) {
            throw Reply.fail("金额格式不正确");
        }
        if (v < 10) throw Reply.fail("单笔收款金额不能低于10元");
        if (v > 50000) throw Reply.fail("单笔收款金额不能超过50000元");
        return v;
    }

    /** The gates before collecting: real name, then VIP or deposit (202 with the popup code). */
    private static Object gate(State.User u) {
        if (num(u, "u_auth_status") != 3) throw Reply.fail("请先完成实名认证");
        if (num(u, "u_type") != 2 && num(u, "is_pay_money") != 2) return Reply.of(202, "请先升级VIP或缴纳押金", 4);
        return null;
    }

    private Map<String, Object> newCollection(State.User u, double money, String[] rate, int orderType) {
        double fee = Math.ceil(Double.parseDouble(rate[3]) * money) / 100 + Double.parseDouble(rate[4]);
        String no = (orderType == 1 ? "KJ" : "POS") + backend.state.nextId();
        Map<String, Object> o = map("no", no, "status", "1", "money", String.format("%.2f", money), "fee", String.format("%.2f", fee),
                "orderType", String.valueOf(orderType), "time", now(), "logo", url("/ui2/order_" + orderType + ".png"),
                "bankName", "", "bankCard", "", "array_data", new ArrayList<>());
        orders(u).add(0, o);
        collections(backend.state).put(no, map("order", o, "user", u.phone));
        return o;
    }

    static Map<String, Map<String, Object>> collections(State s) {
        return s.bag("ui2.collections", java.util.concurrent.ConcurrentHashMap::new);
    }

    /** Test code only: the card was charged for the collection order (the pay service is a stand-in). */
    public static void markCollected(State s, String no) {
        Map<String, Object> c = collections(s).get(no);
        if (c == null) throw new IllegalArgumentException(no);
        @SuppressWarnings("unchecked")
        Map<String, Object> o = (Map<String, Object>) c.get("order");
        o.put("status", "2");
        State.User u = s.byPhone(String.valueOf(c.get("user")));
        if (u != null) messages(u).add(0, message("收款成功", "收款 " + o.get("money") + " 元已到账。"));
    }

    /** Quick pay: an order paid on the quick-pay web page with the chosen credit card. */
    private Object quickPay(Request r) {
        State.User u = r.user();
        double money = amount(r);
        String card = r.need("bankCard", "请选择支付信用卡");
        String[] rate = rate(r.need("feeId", "请选择收款通道"));
        Object gate = gate(u);
        if (gate != null) return gate;
        boolean own = false;
        for (Map<String, Object> c : creditCards(u)) own |= card.equals(c.get("card"));
        if (!own) throw Reply.fail("请选择支付信用卡");
        Map<String, Object> o = newCollection(u, money, rate, 1);
        o.put("bankCard", card.substring(card.length() - 4));
        return Reply.ok(map("name", rate[2], "url", url("/ui2pay/collect?no=" + o.get("no"))));
    }

    /** Card reader / NFC: the order the pay SDK then charges. */
    private Object posOrder(Request r) {
        State.User u = r.user();
        double money = amount(r);
        String[] rate = rate(r.need("feeId", "请选择收款通道"));
        Object gate = gate(u);
        if (gate != null) return gate;
        Map<String, Object> o = newCollection(u, money, rate, 2);
        Settings st = settings(backend.state);
        if ("1".equals(r.param("insurance")) && st.useInsurance == 1 && money > Double.parseDouble(st.insuranceMinAmount)) {
            o.put("fee", String.format("%.2f", Double.parseDouble(String.valueOf(o.get("fee"))) + Double.parseDouble(st.insuranceAmount)));
        }
        String d0 = String.valueOf(o.get("fee"));
        return Reply.ok(map("pos_no", o.get("no"), "D0Fee", d0, "T1Fee", d0, "hidMerchant", "1", "hidBusiness", "1"));
    }

    /** The merchant a card-reader payment goes through, picked by the city the user is in. */
    private Object merchant(Request r) {
        State.User u = r.user();
        amount(r);
        String city = r.param("city") == null ? "" : r.param("city");
        Map<String, String> known = PaysdkApi.gateway(backend.state).outsideMerchants; // the gateway pays at the merchant picked here
        if (city.isEmpty()) {
            String id = "M5311" + u.id;
            known.put(id, "久久百货");
            return Reply.of(302, "未获取到您的位置，将为您匹配默认商户", map("mcc_code", "5311", "merc_id", id, "merc_name", known.get(id)));
        }
        String id = String.format("M5812%03d", Math.abs(city.hashCode() % 1000));
        known.put(id, city + "久久快餐");
        return Reply.ok(map("mcc_code", "5812", "merc_id", id, "merc_name", known.get(id)));
    }

    /** Card readers bound to users (MainActivity's bindDevice after the pay SDK bound one): by SN. */
    public static Map<String, Map<String, Object>> devices(State s) {
        return s.bag("ui2.devices", java.util.concurrent.ConcurrentHashMap::new);
    }

    /** A user's phone changed: the readers, pay orders, collections and invitees filed under the old one follow. */
    static void phoneChanged(State s, String old, String phone) {
        for (Map<String, Map<String, Object>> records : List.of(devices(s), payOrders(s), collections(s)))
            for (Map<String, Object> m : records.values()) if (old.equals(m.get("user"))) m.put("user", phone);
        for (State.User x : s.usersByPhone.values()) if (old.equals(x.info.get("u_agent_id"))) x.info.put("u_agent_id", phone);
    }

    /** The pay SDK bound a reader (termId, its SN as code) for the user; one reader, one user. */
    private Object bindDevice(Request r) {
        State.User u = r.user();
        String termId = r.need("termId", "终端号不能为空");
        String sn = r.need("code", "设备号不能为空");
        Map<String, Object> d = devices(backend.state).get(sn);
        if (d != null && !u.phone.equals(d.get("user"))) throw Reply.fail("该设备已被其他用户绑定");
        devices(backend.state).put(sn, map("sn", sn, "termId", termId, "user", u.phone, "time", now()));
        messages(u).add(0, message("设备绑定成功", "设备 " + sn + " 已绑定到您的账户。"));
        return Reply.ok("绑定成功", null);
    }

    /** The SN check before the SDK binds a reader: {result_code, result_msg}, 401 when another user holds it. */
    private Object snVerify(Request r) {
        State.User u = r.userOrNull();
        String sn = r.param("sn") == null ? "" : r.param("sn").trim();
        Map<String, Object> d = sn.isEmpty() ? null : devices(backend.state).get(sn);
        int code = u == null ? Reply.RELOGIN : sn.isEmpty() ? Reply.ERROR : d != null && !u.phone.equals(d.get("user")) ? 401 : 200;
        String msg = code == 200 ? "设备校验通过" : code == 401 ? "该设备已被其他用户绑定" : code == Reply.ERROR ? "设备号不能为空" : "请重新登录";
        return map("result_code", code, "result_msg", msg);
    }

    /** The success page of a paid card-reader order: paid at the SDK gateway (order no as down_order_no) or collected. */
    private Object posPaySuccess(Request r) {
        State.User u = r.user();
        String no = r.need("no", "订单不存在");
        Map<String, Object> c = collections(backend.state).get(no);
        if (c == null || !u.phone.equals(c.get("user"))) throw Reply.fail("订单不存在");
        @SuppressWarnings("unchecked")
        Map<String, Object> o = (Map<String, Object>) c.get("order");
        if (!"2".equals(o.get("orderType"))) throw Reply.fail("订单不存在");
        for (PaysdkApi.Order g : PaysdkApi.gateway(backend.state).orders.values()) {
            if (no.equals(g.downOrderNo) && "PAID".equals(g.status) && "1".equals(o.get("status"))) markCollected(backend.state, no);
        }
        if (!"2".equals(o.get("status"))) throw Reply.fail("订单未支付");
        Settings st = settings(backend.state);
        String page = st.posPaySuccessPage.isEmpty() ? "" : url(st.posPaySuccessPage) + "?no=" + no;
        List<Object> tips = List.of(
                map("type", 1, "title", "关注公众号", "text", "复制公众号名称，在微信中搜索关注，到账通知早知道", "name", st.publicName, "img", ""),
                map("type", 2, "title", "保存公众号二维码", "text", "保存二维码，在微信中扫码关注", "name", st.publicName, "img", url(st.publicQr)));
        return Reply.ok(map("url", page, "pay_img", url(st.paySuccessImage), "money", o.get("money"),
                "attention_type", map("type", tips)));
    }

    // ---- company merchant ----

    private Object companyStepOne(Request r) {
        State.User u = r.user();
        if (num(u, "u_auth_status") != 3) throw Reply.fail("请先完成实名认证");
        int status = num(u, "sr_status");
        if (status == 1 || status == 2) throw Reply.fail("资料审核中，不能修改"); // in review, as the home QR tile tells (4, 5: sent back, photos kept)
        String type = r.need("account_type", "请选择账户类型");
        String name = r.need("mer_name", "请输入商户全称");
        String code = r.need("license_code", "请输入营业执照编码");
        String address = r.need("address", "请输入公司经营地址");
        if (!uploaded(r.param("license_photo"))) throw Reply.fail("请上传营业执照");
        if (!uploaded(r.param("bk_license_photo"))) throw Reply.fail(type.equals("1") ? "请上传开户许可证" : "请上传银行卡正面");
        if (!uploaded(r.param("company_photo"))) throw Reply.fail("请上传门头照");
        u.info.put("sr_account_type", type);
        u.info.put("sr_mer_name", name);
        u.info.put("sr_license_code", code);
        u.info.put("sr_address", address);
        u.info.put("sr_license_photo", r.param("license_photo"));
        u.info.put("sr_bk_license_photo", r.param("bk_license_photo"));
        u.info.put("sr_company_photo", r.param("company_photo"));
        return Reply.ok("提交成功", null);
    }

    private Object companyStepTwo(Request r) {
        State.User u = r.user();
        if (!u.info.containsKey("sr_mer_name")) throw Reply.fail("请先提交商户资料");
        String shortName = r.need("short_name", "请输入商户简称");
        String bankNo = r.need("bank_no", "请输入银行账号");
        String tel = r.need("account_tel", "请输入银行预留手机号");
        String industry = r.need("industry_id", "请选择店铺类型");
        String county = r.need("county", "请选择开户省市");
        String branch = r.need("contact_no", "请选择开户支行");
        String bankName = r.need("bank_name", "请选择开户银行");
        if (!tel.matches("1\\d{10}")) throw Reply.fail("手机号格式不正确");
        if (!bankNo.matches("\\d{8,30}")) throw Reply.fail("银行账号不正确");
        u.info.put("sr_short_name", shortName);
        u.info.put("sr_bank_no", bankNo);
        u.info.put("sr_bank_name", bankName);
        u.info.put("sr_account_tel", tel);
        u.info.put("sr_industry_id", industry);
        u.info.put("sr_county_code", county);
        u.info.put("sr_contact_no", branch);
        u.info.put("sr_status", 1);
        messages(u).add(0, message("商户资料已提交", "您的商户入驻资料已提交，正在审核。"));
        return Reply.ok("提交成功，请等待审核", null);
    }

    /** Shop categories: level 1 groups, level 2 the categories of group fid. */
    private Object shopCategory(Request r) {
        r.user();
        String level = r.need("level", "缺少级别");
        List<String[]> groups = settings(backend.state).categoryGroups;
        List<String[]> subs = settings(backend.state).categories;
        List<Object> l = new ArrayList<>();
        if (level.equals("1")) {
            for (String[] g : groups) l.add(map("id", g[0], "name", g[1], "code", g[0]));
        } else {
            String fid = r.need("fid", "请先选择行业");
            for (String[] x : subs) if (x[0].equals(fid)) l.add(map("id", x[1], "name", x[2], "code", x[1]));
        }
        if (l.isEmpty()) throw Reply.fail("暂无行业分类");
        return Reply.ok(l);
    }
}
