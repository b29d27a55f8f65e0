/*
 * Mutable holder for an insurance option's settings, message and amounts, with one getter and
 * setter per field and no checks or derived values. Unset Strings read as null and unset ints as
 * 0, and amounts are kept as text, so callers parse them.
 */
package com.quateza.bean;

public class BaoxianBean {
    //是否启用保险
    private int use_insurance;

    private String ret_msg;
    /**
     * min_amount stays a String like insurance_amount, so no number format is imposed here and a
     * value that will not parse reaches the caller unchanged.
     */
    private String min_amount;

    //保险跳转链接
    private String insurance_url;
    //保险开关
    private int index_chose;
    private String notify_url;
    //保险费用
    private String insurance_amount;

    public int getUse_insurance() {
        return use_insurance;
    }

    public void setUse_insurance(int use_insurance) {
        this.use_insurance = use_insurance;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    public String getMin_amount() {
        return min_amount;
    }

    public void setMin_amount(String min_amount) {
        this.min_amount = min_amount;
    }

    public String getInsurance_url() {
        return insurance_url;
    }

    public void setInsurance_url(String insurance_url) {
        this.insurance_url = insurance_url;
    }

    public int getIndex_chose() {
        return index_chose;
    }

    public void setIndex_chose(int index_chose) {
        this.index_chose = index_chose;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getInsurance_amount() {
        return insurance_amount;
    }

    public void setInsurance_amount(String insurance_amount) {
        this.insurance_amount = insurance_amount;
    }
}
