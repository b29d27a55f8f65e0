package com.lanlador.paysdk.framework;

import com.lanlador.paysdk.framework.EnumClass.RET_CODE;
import com.lanlador.paysdk.framework.EnumClass.TYPE_FLOW;
import com.lanlador.paysdk.framework.EnumClass.TYPE_GETFUND;
import com.lanlador.paysdk.framework.EnumClass.TYPE_OPEMODE;

import java.io.Serializable;

/**
 * 一次刷卡或绑定流程的业务信息
 */
public class BusiInfo implements Serializable {
    private TYPE_FLOW flowType;
    private RET_CODE retCode;
    private String retMsg;
    private String serialNo;
    private String amount;
    private TYPE_GETFUND getfundType;
    private IndustryInfo industryInfo;
    private MerchantInfo merchantInfo;
    private TYPE_OPEMODE opemodeType;
    private String attachParams;
    private String remark;
    private String memberNo;
    private String payDate;
    private String tradeNo;

    public TYPE_FLOW getFlowType() { return flowType; }
    public void setFlowType(TYPE_FLOW flowType) { this.flowType = flowType; }
    public RET_CODE getRetCode() { return retCode; }
    public void setRetCode(RET_CODE retCode) { this.retCode = retCode; }
    public String getRetMsg() { return retMsg; }
    public void setRetMsg(String retMsg) { this.retMsg = retMsg; }
    public String getSerialNo() { return serialNo; }
    public void setSerialNo(String serialNo) { this.serialNo = serialNo; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public TYPE_GETFUND getGetfundType() { return getfundType; }
    public void setGetfundType(TYPE_GETFUND getfundType) { this.getfundType = getfundType; }
    public IndustryInfo getIndustryInfo() { return industryInfo; }
    public void setIndustryInfo(IndustryInfo industryInfo) { this.industryInfo = industryInfo; }
    public MerchantInfo getMerchantInfo() { return merchantInfo; }
    public void setMerchantInfo(MerchantInfo merchantInfo) { this.merchantInfo = merchantInfo; }
    public TYPE_OPEMODE getOpemodeType() { return opemodeType; }
    public void setOpemodeType(TYPE_OPEMODE opemodeType) { this.opemodeType = opemodeType; }
    public String getAttachParams() { return attachParams; }
    public void setAttachParams(String attachParams) { this.attachParams = attachParams; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getMemberNo() { return memberNo; }
    public void setMemberNo(String memberNo) { this.memberNo = memberNo; }
    public void setPayDate(String payDate) { this.payDate = payDate; }
    public void setTradeNo(String tradeNo) { this.tradeNo = tradeNo; }
}
