/*
 * Serializable description of one payment fee option. It holds a code and display name, the fee
 * and fixed charge as text, on/off and selection flags as ints, an industry list, and optional
 * activity content in the nested ActivityContentBean. Fields and accessors are interleaved rather
 * than grouped, and several fields are declared after the methods that use them, which Java
 * allows. Every member only stores or returns a value: no flag is interpreted and no fee is
 * computed.
 */
package com.quateza.bean;

import java.io.Serializable;
import java.util.List;

public class FeilvBean implements Serializable{

    /**
     * id : 3
     * fee : 0.0560
     * code : WX
     * codename : 微信支付
     * checked : 0
     * isUse : 1
     * isOpen : 1
     * industry : [{"id":5,"name":"餐饮"},{"id":20,"name":"通信器材"},{"id":3,"name":"批发"},{"id":9,"name":"娱乐"},{"id":13,"name":"能源"},{"id":18,"name":"办公用品"},{"id":22,"name":"房地产"},{"id":23,"name":"汽车"},{"id":4,"name":"零售"},{"id":6,"name":"住宿"},{"id":10,"name":"旅游"},{"id":11,"name":"家居建材"},{"id":15,"name":"金融投资"},{"id":16,"name":"农林渔牧"},{"id":17,"name":"环保"},{"id":19,"name":"服饰鞋包"},{"id":21,"name":"公司服务"},{"id":24,"name":"快消品/保险/交通运输/其他"}]
     */

    private int id;
    /**
     * fee stays a String, so a value like the sample's keeps its exact digits and trailing zeros,
     * and callers parse it when they need a number.
     */
    private String fee;
    private String code;
    private String codename;
    private int checked;
    private int isUse;
    private int isOpen;
    /**
     * Null until set, and the setter keeps the given list reference rather than copying it. When
     * the object is serialized, every element must itself be serializable for writing to succeed.
     */
    private List<IdNameListBean> industry;
    private String fixed;//打包费

    private int activity;
    private int explain;
    private String explainUrl;

    //秒到设置
    private int ysf;

    private String bizname;
    private String bussiness_code;
    private int channel_type;
    /**
     * old_fee and old_fixed are independent of fee and fixed; nothing here copies the current
     * values into them when those change.
     */
    private String old_fee;
    private String old_fixed;

    public String getRate_name() {
        return rate_name;
    }

    public void setRate_name(String rate_name) {
        this.rate_name = rate_name;
    }

    private String rate_name;

    public String getOld_fee() {
        return old_fee;
    }

    public void setOld_fee(String old_fee) {
        this.old_fee = old_fee;
    }

    public String getOld_fixed() {
        return old_fixed;
    }

    public void setOld_fixed(String old_fixed) {
        this.old_fixed = old_fixed;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public int getExplain() {
        return explain;
    }

    public void setExplain(int explain) {
        this.explain = explain;
    }

    public String getExplainUrl() {
        return explainUrl;
    }

    public void setExplainUrl(String explainUrl) {
        this.explainUrl = explainUrl;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    private int select;//是否必选


    /**
     * selectMsg is stored separately from select, and the bean never checks that a message exists
     * when select is set.
     */
    private String selectMsg;

    public String getSelectMsg() {
        return selectMsg;
    }

    public void setSelectMsg(String selectMsg) {
        this.selectMsg = selectMsg;
    }

    public String getBizname() {
        return bizname;
    }

    public void setBizname(String bizname) {
        this.bizname = bizname;
    }

    public String getBussiness_code() {
        return bussiness_code;
    }

    public void setBussiness_code(String bussiness_code) {
        this.bussiness_code = bussiness_code;
    }

    public int getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(int channel_type) {
        this.channel_type = channel_type;
    }

    public int getId() {
        return id;
    }

    public String getFixed() {
        return fixed;
    }

    public void setFixed(String fixed) {
        this.fixed = fixed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public int getIsUse() {
        return isUse;
    }

    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public List<IdNameListBean> getIndustry() {
        return industry;
    }

    public void setIndustry(List<IdNameListBean> industry) {
        this.industry = industry;
    }

    /**
     * Reads the same field as getChecked() and returns the same int; despite the is-prefix it does
     * not turn the value into a boolean.
     */
    public int isChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    /**
     * type, message, show and hot have no fixed set of allowed values here; an unset int reads 0
     * and an unset String reads null.
     */
    private int type;
    private String message;
    private int show;

    private int hot;

    //是否显示购买按钮的描述
    private String buttonMsg;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodename() {
        return codename;
    }

    public void setCodename(String codename) {
        this.codename = codename;
    }

    public int getChecked() {
        return checked;
    }

    public int getYsf() {
        return ysf;
    }

    public void setYsf(int ysf) {
        this.ysf = ysf;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public String getButtonMsg() {
        return buttonMsg;
    }

    public void setButtonMsg(String buttonMsg) {
        this.buttonMsg = buttonMsg;
    }

    /**
     * Null unless set, so callers must check it before reading notes or text values.
     */
    private ActivityContentBean activity_content;

    public ActivityContentBean getActivity_content() {
        return activity_content;
    }

    public void setActivity_content(ActivityContentBean activity_content) {
        this.activity_content = activity_content;
    }

    /**
     * Static nested, so it can be created and deserialized without a FeilvBean instance. It is
     * Serializable itself because a FeilvBean holding a non-serializable activity_content would
     * fail to write.
     */
    public static class ActivityContentBean implements Serializable{

        private String notes;
        private String text_title;
        /**
         * Stored by reference like industry, so later changes to the caller's list show through
         * getText_value().
         */
        private List<String> text_value;

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public String getText_title() {
            return text_title;
        }

        public void setText_title(String text_title) {
            this.text_title = text_title;
        }

        public List<String> getText_value() {
            return text_value;
        }

        public void setText_value(List<String> text_value) {
            this.text_value = text_value;
        }
    }
}
