package com.lanlador.paysdk.framework.net;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lanlador.paysdk.framework.beans.Bank;
import com.lanlador.paysdk.framework.beans.BankCard;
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

/**
 * 网关应答解析: 应答为 {code, msg, ...}, 其余字段按结果类型的字段名读取; code 0 为成功
 */
public class ResponseParser {
    private static final String TAG = "ResponseParser";
    private static final Gson GSON = new Gson();

    public static boolean isSuccess(String json, String method) {
        General g = parse(json, method, General.class);
        return g.isSuccess();
    }

    static <T extends General> T parse(String json, String method, Class<T> type) {
        T bean;
        try {
            bean = TextUtils.isEmpty(json) ? null : GSON.fromJson(json, type);
        } catch (Exception e) {
            Log.e(TAG, method + ": " + e);
            bean = null;
        }
        if (bean == null) {
            try {
                bean = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            bean.setCode(-1);
            bean.setMsg("网络连接失败,请稍后再试");
        }
        bean.setSuccess(bean.getCode() == 0);
        return bean;
    }

    public static General parseAppVerify(String json, String method) { return parse(json, method, General.class); }
    public static General parsePayResult(String json, String method) { return parse(json, method, General.class); }
    public static General parseUploadResult(String json, String method) { return parse(json, method, General.class); }
    public static General parseSignUpload(String json, String method) { return parse(json, method, General.class); }
    public static General parsePrsnSignUpload(String json, String method) { return parse(json, method, General.class); }
    public static User parseLogin(String json, String method) { return parse(json, method, User.class); }
    public static User parseMemberInfo(String json, String method) { return parse(json, method, User.class); }
    public static PosDevice parsePosActivation(String json, String method) { return parse(json, method, PosDevice.class); }
    public static PosDevice parsePosDevice(String json, String method) { return parse(json, method, PosDevice.class); }
    public static PosDevice parseDefaultTerm(String json, String method) { return parse(json, method, PosDevice.class); }
    public static FeeObject parseFee(String json, String method) { return parse(json, method, FeeObject.class); }
    public static FunctionContent parseFunctionContent(String json, String method) { return parse(json, method, FunctionContent.class); }
    public static OrderResult parseOrderResult(String json, String method) { return parse(json, method, OrderResult.class); }
    public static DevSignResult parseDevSign(String json, String method) { return parse(json, method, DevSignResult.class); }
    public static DevSignDoubleKeyResult parseDoubleWorkKey(String json, String method) { return parse(json, method, DevSignDoubleKeyResult.class); }
    public static DevSignDoubleKeyResult parseMemberDoubleWorkKey(String json, String method) { return parse(json, method, DevSignDoubleKeyResult.class); }
    public static BlanceResult parseBalance(String json, String method) { return parse(json, method, BlanceResult.class); }
    public static CardIdentifyResult parseCardIdentifyNew(String json, String method) { return parse(json, method, CardIdentifyResult.class); }
    public static CardIdentifyResult parseCardIdentify(String json, String method) { return parse(json, method, CardIdentifyResult.class); }
    public static FourPyCodeResult parseFourPyCode(String json, String method) { return parse(json, method, FourPyCodeResult.class); }
    public static FourGetCodeResult parseFourGetCode(String json, String method) { return parse(json, method, FourGetCodeResult.class); }
    public static IdentifyCardResult parseIdentifyCard(String json, String method) { return parse(json, method, IdentifyCardResult.class); }
    public static ServiceTime parseServiceTime(String json, String method) { return parse(json, method, ServiceTime.class); }
    public static BillDetailInfo parseBillDetail(String json, String method) { return parse(json, method, BillDetailInfo.class); }
    public static Bank parseBank(String json, String method) { return parse(json, method, Bank.class); }
    public static CardResult parseCardResult(String json, String method) { return parse(json, method, CardResult.class); }
    public static BranchsResult parseBranches(String json, String method) { return parse(json, method, BranchsResult.class); }
    public static Citys parseCitys(String json, String method) { return parse(json, method, Citys.class); }
    public static IndustrySet parseIndustrySet(String json, String method) { return parse(json, method, IndustrySet.class); }
    public static MerchantProvinceSet parseMerchantProvinceSet(String json, String method) { return parse(json, method, MerchantProvinceSet.class); }
    public static MerchantIndustrySet parseMerchantIndustrySet(String json, String method) { return parse(json, method, MerchantIndustrySet.class); }
    public static MerchantInfoSet parseMerchantInfoSet(String json, String method) { return parse(json, method, MerchantInfoSet.class); }
    public static FeeInfo parseFeeInfo(String json, String method) { return parse(json, method, FeeInfo.class); }
    public static PosDeviceSet parsePosDeviceSet(String json, String method) { return parse(json, method, PosDeviceSet.class); }
    public static FunctionBeans parseFunctionBeans(String json, String method) { return parse(json, method, FunctionBeans.class); }
    public static QukpasConfig parseQukpasConfig(String json, String method) { return parse(json, method, QukpasConfig.class); }

    public static BankCard parseBankCard(String json) { return parse(json, "bankcard", BankCard.class); }
}
