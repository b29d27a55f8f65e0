package com.lanlador.paysdk.framework.net;

import android.graphics.Bitmap;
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

/**
 * 网关服务接口, 每个方法对应一个 service method
 */
public interface NetTask {
    Bitmap loadBitmap(String bitmapUrl);
    General verifyApp(String appName, String appId, String appSign, String versionCode, String versionName);
    void release();
    User login(String account, String password);
    User getMemberInfo();
    PosDevice activatePosDevice(String sn, String posNo, String posCaId);
    FeeObject calculateFee(String miniMerInfo, String amt, String bizid, String termId);
    FunctionContent queryBizCodes(String terminalId, String funcId, String from, String code);
    OrderResult createCollectOrder(int collectType, String amt, String loginId, String loginUserId, String payReason, String termID, String termMac, String summary, String arrvType, String bizCode, String cardNo, String openType, String orderid, String agentUrl, String feeType, String cashBackFrs, String certifiControl, String certifiNotifyUrl);
    DevSignResult getWorkKey(String ksn);
    DevSignDoubleKeyResult getDoubleWorkKey(String ksn);
    DevSignDoubleKeyResult getMemberDoubleWorkKey(String memberNo);
    BankCard queryBankCard(String bank, String cardno, String token, String memberNo);
    BlanceResult getBalance(BankCardInfo payinfo);
    CardIdentifyResult checkBankCardNew(String cardNo, String memberNo);
    CardIdentifyResult checkBankCard(String cardNo, String mobileNo, String token, String beforeCardNo, String memberName, String idenNo);
    FourPyCodeResult verifyFourElements(String memberCode, String bankcardNo, String holderIDNo, String transferAccountNo, String holderName, String holderID, String transferNo, String userBankCode);
    FourGetCodeResult getActivationCode(String userId, String type);
    IdentifyCardResult queryBankCardList(String token);
    ServiceTime getTradeTime(String bizCode);
    General uploadBankCardPic(String bankName, String bankCardFile, String idiFile);
    General payOrder(String orderFlag, BankCardInfo payinfo, String orderNo, String location);
    BillDetailInfo getSignImgInfo(String merchantOrderNo);
    General uploadSignImg(String imgFile, String orderId, String sign);
    General uploadPrsnSignImg(String signImg, String cardNo);
    Bank queryBankInfo(String cardno);
    General authenticate(String company, String city, String bankno, String bankName, String bankMobUrl, String memberPic, String idBackPic, String idHoldPic, String bochuNo, String bochuName, String bochuMobPhone, String bcBanktypeBranch);
    CardResult updateBankBind(BankCard cardtype, String loginId, String subBankCode);
    BranchsResult getBankBranches(String bankcode, String cityId, String provinceId, String subBankCode, String name, String pageSize);
    Citys getCities(String province);
    IndustrySet queryIndustryBizCode(String appkey, String memNo, String arrvType, String longitude, String latitude, String keyword, String businessSource, String termID, String cardNo, String amt);
    MerchantProvinceSet getAreaMercInfo(String industryIds, String longitude, String latitude, String businessSource, String termID, String cardNo, String amt);
    MerchantIndustrySet getIndustryInfo(String cityId, String industryCount, String mercBizType, String termID, String cardNo, String amt);
    MerchantInfoSet getMercListV2(String industryIds, String cityId, String longitude, String latitude, String keyword, String page, String pageSize, String businessSource, String termId, String cardNo, String amount);
    FeeInfo queryTradeModel(String termId, String bizCode, String memberNo);
    PosDeviceSet queryMemberTermIds(String memberNo);
    PosDevice queryMemberTerm(String memberNo);
    FunctionBeans queryInsuranceActivity();
    PosDevice queryDefaultTerm(String memberNo);
    QukpasConfig queryQukpasConfig();
}
