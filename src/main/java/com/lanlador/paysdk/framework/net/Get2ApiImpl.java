/*
 * Implements the NetTask interface by turning each call into one request to the server. Most
 * methods start from apiClient.createParams with a fixed method name, add the caller's values
 * under server-side keys, send the map with apiClient.post, and pass the raw response string to
 * the matching ResponseParser method along with that same method name. A few read-only queries go
 * through requestWithCache, which keeps successful responses in a shared ResponseCache for a
 * per-call lifetime; the rest reach the server every time. The constructor has to run first: it
 * initialises the HTTP singleton and builds the ApiClient that every method uses. Card data for
 * balance and payment calls is serialised into a quoted text payload by buildPaymentJson.
 */
package com.lanlador.paysdk.framework.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;

import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.beans.Bank;
import com.lanlador.paysdk.framework.beans.BankCard;
import com.lanlador.paysdk.framework.beans.BankCardInfo;
import com.lanlador.paysdk.framework.beans.BillDetailInfo;
import com.lanlador.paysdk.framework.beans.BlanceResult;
import com.lanlador.paysdk.framework.beans.BranchsResult;
import com.lanlador.paysdk.framework.beans.CardIdentifyResult;
import com.lanlador.paysdk.framework.beans.CardResult;
import com.lanlador.paysdk.framework.beans.Citys;
import com.lanlador.paysdk.framework.beans.DevSignDoubleKeyResult;
import com.lanlador.paysdk.framework.beans.DevSignResult;
import com.lanlador.paysdk.framework.beans.FeeInfo;
import com.lanlador.paysdk.framework.beans.FeeObject;
import com.lanlador.paysdk.framework.beans.FourGetCodeResult;
import com.lanlador.paysdk.framework.beans.FourPyCodeResult;
import com.lanlador.paysdk.framework.beans.FunctionBeans;
import com.lanlador.paysdk.framework.beans.FunctionContent;
import com.lanlador.paysdk.framework.beans.General;
import com.lanlador.paysdk.framework.beans.IdentifyCardResult;
import com.lanlador.paysdk.framework.beans.IndustrySet;
import com.lanlador.paysdk.framework.beans.MerchantIndustrySet;
import com.lanlador.paysdk.framework.beans.MerchantInfoSet;
import com.lanlador.paysdk.framework.beans.MerchantProvinceSet;
import com.lanlador.paysdk.framework.beans.OrderResult;
import com.lanlador.paysdk.framework.beans.PosDevice;
import com.lanlador.paysdk.framework.beans.PosDeviceSet;
import com.lanlador.paysdk.framework.beans.QukpasConfig;
import com.lanlador.paysdk.framework.beans.ServiceTime;
import com.lanlador.paysdk.framework.beans.User;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.core.ResponseCache;
import com.lanlador.paysdk.netlibrary.HTTP;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-request state. Each method builds a fresh parameter map, so calls do not share
 * parameters; only apiClient and responseCache are shared between them.
 */
public class Get2ApiImpl implements NetTask {
    private static final String TAG = "Get2ApiImpl";
    /**
     * Passed to responseCache.buildKey together with the request parameters whenever
     * requestWithCache derives a cache key.
     */
    private static final String TIMESTAMP_KEY = "timestamp";
    private Context context;
    /**
     * Built once in the constructor and used by every request method, including the GET and bitmap
     * calls.
     */
    private ApiClient apiClient;
    /**
     * Shared by all cached queries. Each query uses its own server method name as the cache name,
     * so entries from different queries sit in separate named stores.
     */
    private ResponseCache<String> responseCache;

    public Get2ApiImpl(Context c) {
        this.context = c;
        // The HTTP singleton is initialised with the caller's context before the ApiClient is
        // created. The null second argument is passed through unchanged.
        HTTP.getInstance().init(c, null);
        // The server URL is read from AppEnvService at this moment and handed to ApiClient, so
        // this instance uses whatever serverUrl held when it was constructed.
        apiClient = new ApiClient(AppEnvService.getInstance().serverUrl);
        responseCache = new ResponseCache<String>();
    }

    /**
     * 获取数据：先查本地缓存，未命中则请求服务器，返回正确时按 interval 毫秒保存缓存。
     */
    private String requestWithCache(Map<String, String> params, String cacheName, long interval) {
        // buildKey receives the whole parameter map plus TIMESTAMP_KEY; how those become a key is
        // decided inside ResponseCache.
        String key = responseCache.buildKey(params, TIMESTAMP_KEY);
        // The named store is loaded before every lookup, so the get and the possible put below
        // both act on the store for this cacheName.
        responseCache.load(cacheName);
        String rs = responseCache.get(cacheName, key);
        // A null result is treated as a miss, and only then is the server contacted. A hit returns
        // the stored string without any network call.
        if (rs == null) {
            rs = apiClient.post(params, null);
            // Only responses that ResponseParser accepts as successful are stored, with interval
            // as their lifetime in milliseconds. A failed response is still returned to the caller
            // but is not kept, so the next identical call goes to the server again.
            if (ResponseParser.isSuccess(rs, cacheName))
                responseCache.put(cacheName, key, rs, interval);
        }
        return rs;
    }

    @Override
    public Bitmap loadBitmap(String bitmapUrl) {
        // Fetches by URL through apiClient directly. No parameter map, cache or ResponseParser
        // step is involved, so the result is whatever getBitmap returns.
        return apiClient.getBitmap(bitmapUrl);
    }

    @Override
    public General verifyApp(String appName, String appId, String appSign, String versionCode, String versionName) {
        // The method name is used as spelled here, and the same string is passed to the parser.
        // Both must change together.
        Map<String, String> params = apiClient.createParams("oauth.app.sdk.verfy");
        // The platform value is a constant "1" on every verification request. The other values are
        // sent exactly as the caller gives them.
        params.put("platform", "1");
        params.put("app_name", appName);
        params.put("app_id", appId);
        params.put("app_sign", appSign);
        params.put("version_code", versionCode);
        params.put("version_name", versionName);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseAppVerify(rs, "oauth.app.sdk.verfy");
    }

    @Override
    public void release() {

    }

    @Override
    public User login(String account, String password) {
        Map<String, String> params = apiClient.createParams("member.enjoyfin.login");
        params.put("member_id", account);
        params.put("password", password);
        params.put("os_type", "Android");
        params.put("phone_type", AppEnvService.getInstance().phoneType);
        params.put("os_version", AppEnvService.getInstance().osVersion);
        params.put("app_version", AppEnvService.getInstance().appVersion);
        // 添加地理信息
        Location location = AppEnvService.getInstance().locationService.getLocation();
        // The value is always sent as "latitude,longitude". For example, 31.2 and 121.5 give
        // "31.2,121.5", and with no location the value is just ",", so the key is never absent.
        params.put("coordinates", location != null ? location.getLatitude() + "," + location.getLongitude() : ",");

        String rs = apiClient.post(params, null);
        return ResponseParser.parseLogin(rs, "member.enjoyfin.login");
    }

    @Override
    public User getMemberInfo() {
        // No arguments are added beyond what createParams supplies, and the response is not
        // cached, so every call asks the server for the current member data.
        Map<String, String> params = apiClient.createParams("member.enjoyfin.getmemberinfo");
        String rs = apiClient.post(params, null);
        return ResponseParser.parseMemberInfo(rs, "member.enjoyfin.getmemberinfo");
    }

    @Override
    public PosDevice activatePosDevice(String sn, String posNo, String posCaId) {
        // The arguments fill differently named keys: sn goes as pos_id, posNo as device_id, and
        // posCaId as login_user_id.
        Map<String, String> params = apiClient.createParams("linkea.terminal.ipos.activation");
        params.put("pos_id", sn);
        params.put("device_id", posNo);
        params.put("login_user_id", posCaId);
        String rs = apiClient.post(params, null);
        return ResponseParser.parsePosActivation(rs, "linkea.terminal.ipos.activation");
    }

    @Override
    public FeeObject calculateFee(String miniMerInfo, String amt, String bizid, String termId) {
        Map<String, String> params = apiClient
                .createParams("com.bus.interfaces.webservice.IActivityAppCalculationFee");
        params.put("member", miniMerInfo);
        params.put("trade_amt", amt);
        params.put("biz_code", bizid);
        params.put("term_id", termId);
        // Fee results are cached for 120000 ms (two minutes). A repeat call with the same member,
        // amount, biz code and terminal inside that window gets the stored response instead of a
        // new server calculation.
        String rs = requestWithCache(params, "com.bus.interfaces.webservice.IActivityAppCalculationFee", 120000);
        return ResponseParser.parseFee(rs, "com.bus.interfaces.webservice.IActivityAppCalculationFee");
    }

    @Override
    public FunctionContent queryBizCodes(String terminalId, String funcId, String from, String code) {
        Map<String, String> params = apiClient.createParams("linkea.trade.model.bizcodes");
        // A null terminalId leaves member_id out entirely, while an empty string is still sent.
        if (terminalId != null)
            params.put("member_id", terminalId);
        // term_id is always present. A null or empty funcId both become an empty string, so these
        // two cases produce the same request and the same cache key.
        if (TextUtils.isEmpty(funcId))
            params.put("term_id", "");
        else
            params.put("term_id", funcId);
        // status is omitted only for null, whereas biz_codes below is omitted for both null and
        // empty strings.
        if (from != null) {
            params.put("status", from);
        }
        if (!TextUtils.isEmpty(code)) {
            params.put("biz_codes", code);
        }

        // Cached for 300000 ms (five minutes) under the bizcodes cache name.
        String rs = requestWithCache(params, "linkea.trade.model.bizcodes", 300000);
        return ResponseParser.parseFunctionContent(rs, "linkea.trade.model.bizcodes");
    }

    @Override
    public OrderResult createCollectOrder(int collectType, String amt,
                                          String loginId, String loginUserId, String payReason,
                                          String termID, String termMac, String summary, String arrvType,
                                          String bizCode, String cardNo, String openType, String orderid,
                                          String agentUrl, String feeType, String cashBackFrs, String certifiControl, String certifiNotifyUrl) {
        String api = "";
        // A collectType of 0 selects the ".cert" method and every other value selects the plain
        // one. The chosen name is also passed to the parser at the end, so both stay in step.
        if (collectType == 0) {
            api = "postaop.prsnfinance.prsncollect.create.cert";
        } else {
            api = "postaop.prsnfinance.prsncollect.create";
        }
        Map<String, String> params = apiClient.createParams(api);
        params.put("amount", amt);
        // Optional keys such as arriveAccountType, payReason, balanceLoginId and notify_url are
        // left out when their value is null or empty. Keys such as biz_code, term_id, summary and
        // deduction_flag are always put.
        if (!TextUtils.isEmpty(arrvType))
            params.put("arriveAccountType", arrvType);
        params.put("biz_code", bizCode);
        params.put("login_id", loginId);
        params.put("login_user_id", loginUserId);
        if (!TextUtils.isEmpty(payReason)) {
            params.put("payReason", payReason);
        }
        params.put("term_id", termID);
        params.put("term_mac", termMac);
        params.put("summary", summary);
        params.put("deduction_flag", openType);

        if (!TextUtils.isEmpty(cardNo)) {
            // cardNo is sent under balanceLoginId, not under a card-number key.
            params.put("balanceLoginId", cardNo);
        }

        params.put("down_order_no", orderid);
        if (!TextUtils.isEmpty(agentUrl))
            params.put("notify_url", agentUrl);

        // How the two fee arguments are used depends on the method. For type 0, feeType goes as
        // fee and cashBackFrs as fee_t1. For other types, cashBackFrs goes as fee and feeType is
        // not sent. For example, type 1 with feeType "A" and cashBackFrs "B" sends only fee=B.
        if (collectType == 0) {
            if (!TextUtils.isEmpty(feeType))
                params.put("fee", feeType);
            if (!TextUtils.isEmpty(cashBackFrs))
                params.put("fee_t1", cashBackFrs);
        } else {
            if (!TextUtils.isEmpty(cashBackFrs)) {
                params.put("fee", cashBackFrs);
            }
        }

        // insure_notify_url is only considered when is_insure is sent. A notify URL given without
        // certifiControl is dropped.
        if (!TextUtils.isEmpty(certifiControl)) {
            params.put("is_insure", certifiControl);
            if (!TextUtils.isEmpty(certifiNotifyUrl)) {
                params.put("insure_notify_url", certifiNotifyUrl);
            }
        }

        // Order creation is never cached, so each call creates a new request on the server.
        String rs = apiClient.post(params, null);
        return ResponseParser.parseOrderResult(rs, api);
    }

    @Override
    public DevSignResult getWorkKey(String ksn) {
        // Work keys are fetched fresh on every call and never cached. The ksn is the only value
        // added.
        Map<String, String> params = apiClient.createParams("psostaop.ipos.getworkkey");
        params.put("ksn", ksn);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseDevSign(rs, "psostaop.ipos.getworkkey");
    }

    @Override
    public DevSignDoubleKeyResult getDoubleWorkKey(String ksn) {
        // This is the same request shape as getWorkKey under a different method name, and its
        // result goes to the double-key parser.
        Map<String, String> params = apiClient.createParams("termmng.ipos.doubleworkkey");
        params.put("ksn", ksn);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseDoubleWorkKey(rs, "termmng.ipos.doubleworkkey");
    }

    @Override
    public DevSignDoubleKeyResult getMemberDoubleWorkKey(String memberNo) {
        // This variant identifies the key owner by member_no rather than by ksn.
        Map<String, String> params = apiClient.createParams("termmng.member.doubleworkkey");
        params.put("member_no", memberNo);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseMemberDoubleWorkKey(rs, "termmng.member.doubleworkkey");
    }

    @Override
    public BankCard queryBankCard(String bank, String cardno, String token, String memberNo) {
        // A plain GET built from the bankCardUrlFormat template. String.format ignores surplus
        // arguments, so the memberNo branch only adds a fourth value. A template with four
        // placeholders needs memberNo to be non-null, otherwise format throws for the missing
        // argument.
        String rs = memberNo == null ? apiClient.doGet(String.format(AppEnvService.getInstance().bankCardUrlFormat, bank, cardno, token))
                : apiClient.doGet(String.format(AppEnvService.getInstance().bankCardUrlFormat, bank, cardno, token, memberNo));
        // The parser is given only the response, with no method name, because this call does not
        // go through the method-name parameter scheme.
        return ResponseParser.parseBankCard(rs);
    }

    @Override
    public BlanceResult getBalance(BankCardInfo payinfo) {
        Map<String, String> params = apiClient.createParams("linkea.trade.ipos.getbalance");
        // The card payload is sent as one string parameter, ipos_json, rather than as separate
        // keys.
        StringBuilder builder = buildPaymentJson(payinfo);
        params.put("ipos_json", builder.toString());
        String rs = apiClient.post(params, null);
        return ResponseParser.parseBalance(rs, "linkea.trade.ipos.getbalance");
    }

    /**
     * Writes the card fields in a fixed order as 'key':'value' pairs wrapped in single quotes.
     * Each later segment starts with "','", which closes the previous value, and the final "'}"
     * closes the last one. For example, the output looks like
     * {'ksn':'K','cardNo':'C',...,'encWorkingKey':'W'}. Required fields are written even when
     * their getter returns null, in which case StringBuilder appends the text null.
     */
    private StringBuilder buildPaymentJson(BankCardInfo payinfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("{'ksn':'");
        builder.append(payinfo.getKsn());
        builder.append("','cardNo':'");
        builder.append(payinfo.getMaskedPAN());
        builder.append("','encPin':'");
        builder.append(payinfo.getEncPin());
        builder.append("','encTrack2':'");
        builder.append(payinfo.getEncTrack2());
        builder.append("','encTrack3':'");
        builder.append(payinfo.getEncTrack3());
        builder.append("','track2Length':'");
        builder.append(payinfo.getTrack2Length());
        builder.append("','track3Length':'");
        builder.append(payinfo.getTrack3Length());
        builder.append("','encWorkingKey':'");
        builder.append(payinfo.getEncWorkingKey());
        // The expiry date comes from getExpiryDate when it is non-empty, otherwise from getA14.
        // When both are empty, the expiryDate key is left out altogether.
        if (!TextUtils.isEmpty(payinfo.getExpiryDate())) {
            builder.append("','expiryDate':'");
            builder.append(payinfo.getExpiryDate());
        } else if (!TextUtils.isEmpty(payinfo.getA14())) {
            builder.append("','expiryDate':'");
            builder.append(payinfo.getA14());
        }
        // icCardSeqNo, icData and opeType are only included when their source values are
        // non-empty, so these keys can be absent from the payload.
        if (!TextUtils.isEmpty(payinfo.getA23())) {
            builder.append("','icCardSeqNo':'");
            builder.append(payinfo.getA23());
        }
        if (!TextUtils.isEmpty(payinfo.getA55())) {
            builder.append("','icData':'");
            builder.append(payinfo.getA55());
        }
        if (!TextUtils.isEmpty(payinfo.getOpeType())) {
            builder.append("','opeType':'");
            builder.append(payinfo.getOpeType());
        }
        builder.append("'}");
        return builder;
    }

    @Override
    public CardIdentifyResult checkBankCardNew(String cardNo, String memberNo) {
        Map<String, String> params = apiClient.createParams("member.bankcard.check.new");
        // cardNo goes as bankCard and memberNo as loginId.
        params.put("bankCard", cardNo);
        params.put("loginId", memberNo);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseCardIdentifyNew(rs, "member.bankcard.check.new");
    }

    @Override
    public CardIdentifyResult checkBankCard(String cardNo, String mobileNo,
                                            String token, String beforeCardNo, String memberName,
                                            String idenNo) {
        Map<String, String> params = apiClient.createParams("prsncollect.bankcard.check");
        // Each argument fills a differently named key: cardNo as card_no, mobileNo as member_no,
        // token as media_type, beforeCardNo as sel_type, memberName as trade_type, and idenNo as
        // biz_code, the last only when non-empty.
        params.put("card_no", cardNo);
        params.put("member_no", mobileNo);
        params.put("media_type", token);
        params.put("sel_type", beforeCardNo);
        params.put("trade_type", memberName);
        if (!TextUtils.isEmpty(idenNo)) {
            params.put("biz_code", idenNo);
        }
        String rs = apiClient.post(params, null);
        return ResponseParser.parseCardIdentify(rs, "prsncollect.bankcard.check");
    }

    @Override
    public FourPyCodeResult verifyFourElements(String memberCode, String bankcardNo,
                                               String holderIDNo, String transferAccountNo,
                                               String holderName, String holderID,
                                               String transferNo, String userBankCode) {
        Map<String, String> params = apiClient.createParams("member.bankcard.fourpvf");
        // Key mapping: memberCode goes as appKey, bankcardNo as bankCard, holderIDNo as certNo,
        // userBankCode as smsCode, holderName as holderName, holderID as loginId, and transferNo
        // as mobile.
        params.put("appKey", memberCode);
        params.put("bankCard", bankcardNo);
        params.put("certNo", holderIDNo);
        params.put("smsCode", userBankCode);
        params.put("holderName", holderName);
        params.put("loginId", holderID);
        params.put("mobile", transferNo);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseFourPyCode(rs, "member.bankcard.fourpvf");
    }

    @Override
    public FourGetCodeResult getActivationCode(String userId, String type) {
        Map<String, String> params = apiClient
                .createParams("linkea.user.member.activation.code.get");
        // userId is sent as app_key and type as mobile_phone.
        params.put("app_key", userId);
        params.put("mobile_phone", type);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseFourGetCode(rs, "linkea.user.member.activation.code.get");
    }

    @Override
    public IdentifyCardResult queryBankCardList(String token) {
        Map<String, String> params = apiClient.createParams("member.bankcard.querybankcardnew");
        // The token argument is what fills login_id.
        params.put("login_id", token);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseIdentifyCard(rs, "member.bankcard.querybankcardnew");
    }

    @Override
    public ServiceTime getTradeTime(String bizCode) {
        Map<String, String> params = apiClient.createParams("com.trade.get.trade.time.verfiy");
        params.put("biz_code", bizCode);
        // Trade-time windows are cached for 300000 ms (five minutes) per biz code.
        String rs = requestWithCache(params, "com.trade.get.trade.time.verfiy", 300000);
        return ResponseParser.parseServiceTime(rs, "com.trade.get.trade.time.verfiy");
    }

    @Override
    public General uploadBankCardPic(String bankName, String bankCardFile, String idiFile) {
        Map<String, String> params = apiClient.createParams("member.bankcard.upload");
        // bankName is sent as bank_code. The two file entries travel in the separate map passed as
        // post's second argument.
        params.put("bank_code", bankName);
        Map<String, String> files = apiClient.createParams("member.bankcard.upload");
        files.put("card_pic", bankCardFile);
        files.put("member_pic", idiFile);
        // post takes file entries as its second argument. Calls that upload nothing pass null
        // there.
        String rs = apiClient.post(params, files);
        return ResponseParser.parseUploadResult(rs, "member.bankcard.upload");
    }

    @Override
    public General payOrder(String orderFlag, BankCardInfo payinfo,
                            String orderNo, String location) {
        Map<String, String> params = apiClient.createParams("linkea.trade.order.pay");
        params.put("pay_channel", orderFlag);
        params.put("trade_no", orderNo);
        // The location string is sent exactly as given, unlike login, which builds the coordinates
        // from the location service itself.
        params.put("coordinates", location);
        StringBuilder builder = buildPaymentJson(payinfo);
        // Uses the same payload builder as getBalance, but under the key pay_detail_json.
        params.put("pay_detail_json", builder.toString());
        String rs = apiClient.post(params, null);
        return ResponseParser.parsePayResult(rs, "linkea.trade.order.pay");
    }

    @Override
    public BillDetailInfo getSignImgInfo(String merchantOrderNo) {
        Map<String, String> params = apiClient.createParams("tradequery.enjoyfin.getSignImgInfo");
        params.put("order_id", merchantOrderNo);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseBillDetail(rs, "tradequery.enjoyfin.getSignImgInfo");
    }

    @Override
    public General uploadSignImg(String imgFile, String orderId, String sign) {
        Map<String, String> params = apiClient.createParams("linkea.clientweb.sign.img.upload");
        // When sign equals the name of TYPE_SIGN, the order id gets a "-sign" suffix, so "A1"
        // becomes "A1-sign". Any other value, including null, sends the order id unchanged.
        if (EnumClass.ImgType.TYPE_SIGN.name().equals(sign)) {
            params.put("order_id", orderId + "-sign");
        } else {
            params.put("order_id", orderId);
        }
        // Unlike the other upload calls, the file map here is a plain HashMap holding only the
        // sign_img entry.
        Map<String, String> files = new HashMap<String, String>();
        files.put("sign_img", imgFile);
        String rs = apiClient.post(params, files);
        return ResponseParser.parseSignUpload(rs, "linkea.clientweb.sign.img.upload");
    }

    @Override
    public General uploadPrsnSignImg(String signImg, String cardNo) {
        Map<String, String> params = apiClient.createParams("prsncollect.sign.img.upload");
        // The card number identifies the upload, and the image goes in the file map under
        // sign_img.
        params.put("card_no", cardNo);
        Map<String, String> files = new HashMap<String, String>();
        files.put("sign_img", signImg);
        String rs = apiClient.post(params, files);
        return ResponseParser.parsePrsnSignUpload(rs, "prsncollect.sign.img.upload");
    }

    @Override
    public Bank queryBankInfo(String cardno) {
        Map<String, String> params = apiClient.createParams("qdcrm.bankcard.querybankcardinfo");
        // The card number is sent under the key account.
        params.put("account", cardno);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseBank(rs, "qdcrm.bankcard.querybankcardinfo");
    }

    @Override
    public General authenticate(String company, String city, String bankno,
                                String bankName, String bankMobUrl, String memberPic,
                                String idBackPic, String idHoldPic, String bochuNo,
                                String bochuName, String bochuMobPhone, String bcBanktypeBranch) {
        Map<String, String> params = apiClient.createParams("member.enjoyfin.authentication");
        // The three image names are derived from bochuMobPhone, which is also sent as member_id.
        // For example, "X" gives "Xhead.jpg", "Xback.jpg" and "Xid.jpg".
        params.put("id_img_name", bochuMobPhone + "head.jpg");
        params.put("id_back_img_name", bochuMobPhone + "back.jpg");
        params.put("id_hold_img_name", bochuMobPhone + "id.jpg");
        // Arguments and keys differ: city goes as company_address, bochuNo as member_name,
        // bochuName as people_id, bankno as bank, bankName as card_holder, bankMobUrl as
        // card_n_u_m, and bcBanktypeBranch as sub_bank_code.
        params.put("company_name", company);
        params.put("company_address", city);
        params.put("member_name", bochuNo);
        params.put("people_id", bochuName);
        params.put("member_id", bochuMobPhone);
        params.put("bank", bankno);
        params.put("card_holder", bankName);
        params.put("card_n_u_m", bankMobUrl);
        params.put("sub_bank_code", bcBanktypeBranch);
        // The three picture paths travel in this second map under id_img, id_back_img and
        // id_hold_img.
        Map<String, String> files = apiClient.createParams("member.enjoyfin.authentication");
        files.put("id_img", memberPic);
        files.put("id_back_img", idBackPic);
        files.put("id_hold_img", idHoldPic);
        String rs = apiClient.post(params, files);
        return ResponseParser.parseUploadResult(rs, "member.enjoyfin.authentication");
    }

    @Override
    public CardResult updateBankBind(BankCard cardtype, String loginId, String subBankCode) {
        Map<String, String> params = apiClient.createParams("linkea.user.bankbind.update");
        // With a null cardtype the three card keys are omitted, but login_id and sub_bank_code are
        // still sent.
        if (cardtype != null) {
            params.put("bank_name", cardtype.getCardname());
            params.put("card_holder", cardtype.getCardholder());
            params.put("card_no", cardtype.getCardNumber());
        }
        params.put("login_id", loginId);
        params.put("sub_bank_code", subBankCode);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseCardResult(rs, "linkea.user.bankbind.update");
    }

    @Override
    public BranchsResult getBankBranches(String bankcode, String cityId, String provinceId, String subBankCode, String name, String pageSize) {
        Map<String, String> params = apiClient.createParams("linkea.util.bank.branch.get");
        // subBankCode fills keyword and name fills page. The paging values are sent as given.
        params.put("bank_code", bankcode);
        params.put("city_code", cityId);
        params.put("province_code", provinceId);
        params.put("keyword", subBankCode);
        params.put("page", name);
        params.put("page_size", pageSize);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseBranches(rs, "linkea.util.bank.branch.get");
    }

    @Override
    public Citys getCities(String province) {
        Map<String, String> params = apiClient.createParams("postaop.util.city.get");
        params.put("province_code", province);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseCitys(rs, "postaop.util.city.get");
    }

    @Override
    public IndustrySet queryIndustryBizCode(String appkey, String memNo, String arrvType,
                                            String longitude, String latitude, String keyword,
                                            String businessSource, String termID, String cardNo, String amt) {
        Map<String, String> params = apiClient.createParams("cif.industrybizcode.query");
        params.put("app_key", appkey);
        params.put("member_no", memNo);
        // keyword goes as industry_count rather than as a search term.
        params.put("arrv_type", arrvType);
        if (!TextUtils.isEmpty(longitude)) {
            params.put("longitude", longitude);
        }
        if (!TextUtils.isEmpty(latitude)) {
            params.put("latitude", latitude);
        }
        params.put("industry_count", keyword);
        // A business source of "4" is sent as "1". getAreaMercInfo, getIndustryInfo and
        // getMercListV2 apply the same substitution. Here mercBizType is always put, even when
        // null.
        if ("4".equals(businessSource)) {
            businessSource = "1";
        }
        params.put("mercBizType", businessSource);
        if (!TextUtils.isEmpty(termID)) {
            params.put("term_id", termID);
        }
        if (!TextUtils.isEmpty(cardNo)) {
            params.put("card_no", cardNo);
        }
        if (!TextUtils.isEmpty(amt)) {
            params.put("amount", amt);
        }
        // Not cached, unlike the three merchant queries below.
        String rs = apiClient.post(params, null);
        return ResponseParser.parseIndustrySet(rs, "cif.industrybizcode.query");
    }

    @Override
    public MerchantProvinceSet getAreaMercInfo(String industryIds, String longitude, String latitude, String businessSource, String termID, String cardNo, String amt) {
        Map<String, String> params = apiClient
                .createParams("com.anypay.merchant.route.rpc.webservice.MercInfoService.getAreaMercInfo");
        if (!TextUtils.isEmpty(industryIds)) {
            params.put("industryIds", industryIds);
        }
        if (!TextUtils.isEmpty(longitude)) {
            // latitude is only sent together with a non-empty longitude, and in that case it is
            // sent even if empty. A latitude given without a longitude is dropped.
            params.put("longitude", longitude);
            params.put("latitude", latitude);
        }
        if ("4".equals(businessSource)) {
            businessSource = "1";
        }
        params.put("mercBizType", businessSource);
        if (!TextUtils.isEmpty(termID)) {
            params.put("term_id", termID);
        }
        if (!TextUtils.isEmpty(cardNo)) {
            params.put("card_no", cardNo);
        }
        if (!TextUtils.isEmpty(amt)) {
            params.put("amount", amt);
        }
        // Cached for 30000 ms (thirty seconds), a shorter lifetime than the other cached calls.
        String rs = requestWithCache(params, "com.anypay.merchant.route.rpc.webservice.MercInfoService.getAreaMercInfo", 30000);
        return ResponseParser.parseMerchantProvinceSet(rs, "com.anypay.merchant.route.rpc.webservice.MercInfoService.getAreaMercInfo");
    }

    @Override
    public MerchantIndustrySet getIndustryInfo(String cityId, String industryCount, String mercBizType, String termID, String cardNo, String amt) {
        Map<String, String> params = apiClient
                .createParams("com.anypay.merchant.route.rpc.webservice.MercInfoService.getIndustryInfo");
        // cityId and industryCount are always sent. The remaining filters are only sent when
        // non-empty.
        params.put("cityId", cityId);
        params.put("industryCount", industryCount);
        // 类型 4 按 1 上送
        if ("4".equals(mercBizType)) {
            mercBizType = "1";
        }
        params.put("mercBizType", mercBizType);
        if (!TextUtils.isEmpty(termID)) {
            params.put("term_id", termID);
        }
        if (!TextUtils.isEmpty(cardNo)) {
            params.put("card_no", cardNo);
        }
        if (!TextUtils.isEmpty(amt)) {
            params.put("amount", amt);
        }
        // Cached for thirty seconds under its own cache name.
        String rs = requestWithCache(params, "com.anypay.merchant.route.rpc.webservice.MercInfoService.getIndustryInfo", 30000);
        return ResponseParser.parseMerchantIndustrySet(rs, "com.anypay.merchant.route.rpc.webservice.MercInfoService.getIndustryInfo");
    }

    @Override
    public MerchantInfoSet getMercListV2(String industryIds, String cityId, String longitude,
                                         String latitude, String keyword, String page,
                                         String pageSize, String businessSource, String termId, String cardNo, String amount) {
        Map<String, String> params = apiClient
                .createParams("com.anypay.merchant.route.rpc.webservice.MercInfoService.getMercListV2");
        if (!TextUtils.isEmpty(industryIds)) {
            params.put("industryIds", industryIds);
        }
        if (!TextUtils.isEmpty(cityId)) {
            params.put("cityId", cityId);
        }
        if (!TextUtils.isEmpty(longitude)) {
            params.put("longitude", longitude);
            params.put("latitude", latitude);
        }
        // The keyword is sent as mercName for a name search.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("mercName", keyword);
        }
        // The paging values are always put, so each page is a separate request with its own
        // parameters.
        params.put("pageIndex", page);
        params.put("pageSize", pageSize);
        // Here an empty business source leaves mercBizType out entirely. Otherwise the "4" to "1"
        // substitution applies.
        if (!TextUtils.isEmpty(businessSource)) {
            if ("4".equals(businessSource)) {
                businessSource = "1";
            }
            params.put("mercBizType", businessSource);
        }
        if (!TextUtils.isEmpty(termId)) {
            params.put("term_id", termId);
        }
        if (!TextUtils.isEmpty(cardNo)) {
            params.put("card_no", cardNo);
        }
        if (!TextUtils.isEmpty(amount)) {
            params.put("amount", amount);
        }
        // Cached for thirty seconds under the getMercListV2 cache name.
        String rs = requestWithCache(params,
                "com.anypay.merchant.route.rpc.webservice.MercInfoService.getMercListV2", 30000);
        return ResponseParser
                .parseMerchantInfoSet(rs,
                        "com.anypay.merchant.route.rpc.webservice.MercInfoService.getMercListV2");
    }

    @Override
    public FeeInfo queryTradeModel(String termId, String bizCode, String memberNo) {
        Map<String, String> params = apiClient.createParams("cif.trademodel.query");
        params.put("term_id", termId);
        params.put("biz_code", bizCode);
        // member_no is optional and only sent when non-empty.
        if (!TextUtils.isEmpty(memberNo)) {
            params.put("member_no", memberNo);
        }
        String rs = apiClient.post(params, null);
        return ResponseParser.parseFeeInfo(rs, "cif.trademodel.query");
    }

    @Override
    public PosDeviceSet queryMemberTermIds(String memberNo) {
        // Sends the same method name and parameters as queryMemberTerm; the two differ only in how
        // ResponseParser reads the response, here as a set of devices.
        Map<String, String> params = apiClient
                .createParams("linkea.outsidePortal.queryMemberSdkTermIdByMemberNo");
        params.put("member_no", memberNo);
        String rs = apiClient.post(params, null);
        return ResponseParser.parsePosDeviceSet(rs,
                "linkea.outsidePortal.queryMemberSdkTermIdByMemberNo");
    }

    @Override
    public PosDevice queryMemberTerm(String memberNo) {
        // This is the same request as queryMemberTermIds, read through the parser as a single
        // device.
        Map<String, String> params = apiClient
                .createParams("linkea.outsidePortal.queryMemberSdkTermIdByMemberNo");
        params.put("member_no", memberNo);
        String rs = apiClient.post(params, null);
        return ResponseParser.parsePosDevice(rs,
                "linkea.outsidePortal.queryMemberSdkTermIdByMemberNo");
    }

    @Override
    public FunctionBeans queryInsuranceActivity() {
        Map<String, String> params = apiClient.createParams("insuranceServiceWs.queryInsuranceActivity");
        // No caller parameters are added, so every call shares one cache entry for five minutes.
        String rs = requestWithCache(params, "insuranceServiceWs.queryInsuranceActivity", 300000);
        return ResponseParser.parseFunctionBeans(rs,
                "insuranceServiceWs.queryInsuranceActivity");
    }

    @Override
    public PosDevice queryDefaultTerm(String memberNo) {
        Map<String, String> params = apiClient
                .createParams("linkea.cif.defaultterm.query");
        // The member number is the only value added, and the result is parsed as a single default
        // terminal.
        params.put("member_no", memberNo);
        String rs = apiClient.post(params, null);
        return ResponseParser.parseDefaultTerm(rs, "linkea.cif.defaultterm.query");
    }

    @Override
    public QukpasConfig queryQukpasConfig() {
        Map<String, String> params = apiClient
                .createParams("prsncollect.brand.qukpasconfig.query");
        // Sends only what createParams supplies and is not cached, so each call fetches the
        // current configuration.
        String rs = apiClient.post(params, null);
        return ResponseParser.parseQukpasConfig(rs, "prsncollect.brand.qukpasconfig.query");
    }

}
