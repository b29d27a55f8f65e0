/*
 * Holds one user's data as a mutable bean: a long run of fields whose names cover account, phone,
 * identity, bank, authentication and deposit details, plus several int status values. Each field
 * has exactly one getter and one setter that copy the value or reference with no checks, so no
 * field depends on another and calls may come in any order. Implementing Serializable lets an
 * instance be written by Java object serialization, and since every field is a String or an int,
 * each serializes as it stands.
 */
package com.quateza.bean;

import java.io.Serializable;

/**
 * @Description:   用户类
 */
public class PersonBean implements Serializable {
    /**
     * This String starts empty and the two ints below start at 0; nothing in the class changes
     * them except their own setters.
     */
    private String plum_session_api="";
    private int online_request_device;
    private int personal_icon_limit;


    /**
     * From here the String fields start as the empty string, so a getter called before its setter
     * returns "" and a caller's isEmpty() check succeeds instead of throwing a
     * NullPointerException.
     */
    private String u_id="";
    private String u_account="";
    private String u_phone="";
    private String u_hide_idCard="";
    private String u_phone_token="";
    private String u_remark="";
    /**
     * Kept as the exact String handed to the setter; the class neither transforms nor checks it.
     */
    private String pos_password="";
    private String u_avatar="";
    /**
     * u_status and u_type default to 0, so a fresh instance cannot tell an unset value from one
     * that was set to 0.
     */
    private int u_status;
    private int u_type;
    private String u_id_number="";
    private String u_real_name="";
    private String u_card_frontal="";
    private String u_card_opposite="";
    private String u_bank_img="";

    private String u_card_bank_img="";
    private String u_bank_card="";
    private String u_bank_card_phone="";
    private String u_bank_name="";
    private String u_bank_provice="";
    private String u_bank_city = "";
    private String u_bank_network = "";
    /**
     * As an int with default 0, u_auth_status, like u_auto_auth below, carries no range check; any
     * int the setter receives is kept.
     */
    private int u_auth_status;


    private int u_auto_auth;


    /**
     * Unlike its neighbours this field has no initializer, so getU_auto_auth_mess returns null,
     * not "", until it is set.
     */
    private String u_auto_auth_mess;
    private String u_auth_notes= "";
    private String u_area_code="";
    /**
     * The deposit fields, including u_deposit_money, are Strings, so an amount such as "100.00" is
     * stored and returned as text and any arithmetic needs parsing by the caller.
     */
    private String u_deposit_type="";
    private String u_deposit_status="";
    private String u_deposit_notes="";
    private String u_deposit_money="";
    private String u_agent_id="";
    private String u_from_type="";
    /**
     * is_bind and is_pay_money are ints rather than booleans; they start at 0 and accept any int,
     * so a caller that treats them as flags must decide which values count as set.
     */
    private int is_bind;
    private int is_pay_money;



    /**
     * Starts at 0 like the other int fields; only setTranseform_user_status changes it.
     */
    private int transeform_user_status;

    private String pro_name ="";//开户省
    private String city_name ="";//开户市
    private String branch_name ="";//支行名称

    /**
     * has_password is a String, not a boolean, and defaults to the empty string.
     */
    private String has_password= "";

    /**
     * Returns null until setU_is_change_pwd runs, since the field declared just below has no
     * initializer.
     */
    public String getU_is_change_pwd() {
        return u_is_change_pwd;
    }

    public void setU_is_change_pwd(String u_is_change_pwd) {
        this.u_is_change_pwd = u_is_change_pwd;
    }

    /**
     * Declared after its accessors; a field's position inside the class has no effect on the
     * methods that use it.
     */
    private String u_is_change_pwd;

    public String getU_change_pwd_mag() {
        return u_change_pwd_mag;
    }

    public void setU_change_pwd_mag(String u_change_pwd_mag) {
        this.u_change_pwd_mag = u_change_pwd_mag;
    }

    /**
     * Also uninitialised, so getU_change_pwd_mag returns null until set.
     */
    private String u_change_pwd_mag;









    public String getU_phone() {
        return u_phone;
    }

    /**
     * A null argument is stored as is, replacing the "" default, after which getU_phone returns
     * null.
     */
    public void setU_phone(String u_phone) {
        this.u_phone = u_phone;
    }



    public String getHas_password() {
        return has_password;
    }

    public void setHas_password(String has_password) {
        this.has_password = has_password;
    }



    public String getPlum_session_api() {
        return plum_session_api;
    }

    public void setPlum_session_api(String plum_session_api) {
        this.plum_session_api = plum_session_api;
    }

    public int getOnline_request_device() {
        return online_request_device;
    }

    public void setOnline_request_device(int online_request_device) {
        this.online_request_device = online_request_device;
    }

    public int getPersonal_icon_limit() {
        return personal_icon_limit;
    }

    public void setPersonal_icon_limit(int personal_icon_limit) {
        this.personal_icon_limit = personal_icon_limit;
    }

    public int getTranseform_user_status() {
        return transeform_user_status;
    }

    public void setTranseform_user_status(int transeform_user_status) {
        this.transeform_user_status = transeform_user_status;
    }

    /**
     * Returns exactly what setU_hide_idCard stored; the class does not derive it from u_id_number
     * or any other field.
     */
    public String getU_hide_idCard() {
        return u_hide_idCard;
    }

    public void setU_hide_idCard(String u_hide_idCard) {
        this.u_hide_idCard = u_hide_idCard;
    }



    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_account() {
        return u_account;
    }

    public void setU_account(String u_account) {
        this.u_account = u_account;
    }

    public String getU_phone_token() {
        return u_phone_token;
    }

    public void setU_phone_token(String u_phone_token) {
        this.u_phone_token = u_phone_token;
    }

    public String getU_remark() {
        return u_remark;
    }

    public void setU_remark(String u_remark) {
        this.u_remark = u_remark;
    }

    public String getPos_password() {
        return pos_password;
    }

    public void setPos_password(String pos_password) {
        this.pos_password = pos_password;
    }

    public String getU_avatar() {
        return u_avatar;
    }

    public void setU_avatar(String u_avatar) {
        this.u_avatar = u_avatar;
    }

    public int getU_status() {
        return u_status;
    }

    public void setU_status(int u_status) {
        this.u_status = u_status;
    }

    public int getU_type() {
        return u_type;
    }

    public void setU_type(int u_type) {
        this.u_type = u_type;
    }

    public String getU_id_number() {
        return u_id_number;
    }

    public void setU_id_number(String u_id_number) {
        this.u_id_number = u_id_number;
    }

    public String getU_real_name() {
        return u_real_name;
    }

    public void setU_real_name(String u_real_name) {
        this.u_real_name = u_real_name;
    }

    public String getU_card_frontal() {
        return u_card_frontal;
    }

    public void setU_card_frontal(String u_card_frontal) {
        this.u_card_frontal = u_card_frontal;
    }

    public String getU_card_opposite() {
        return u_card_opposite;
    }

    public void setU_card_opposite(String u_card_opposite) {
        this.u_card_opposite = u_card_opposite;
    }

    public String getU_bank_img() {
        return u_bank_img;
    }

    public void setU_bank_img(String u_bank_img) {
        this.u_bank_img = u_bank_img;
    }

    public String getU_card_bank_img() {
        return u_card_bank_img;
    }

    public void setU_card_bank_img(String u_card_bank_img) {
        this.u_card_bank_img = u_card_bank_img;
    }

    public String getU_bank_card() {
        return u_bank_card;
    }

    public void setU_bank_card(String u_bank_card) {
        this.u_bank_card = u_bank_card;
    }

    public String getU_bank_card_phone() {
        return u_bank_card_phone;
    }

    public void setU_bank_card_phone(String u_bank_card_phone) {
        this.u_bank_card_phone = u_bank_card_phone;
    }

    public String getU_bank_name() {
        return u_bank_name;
    }

    public void setU_bank_name(String u_bank_name) {
        this.u_bank_name = u_bank_name;
    }

    public String getU_bank_provice() {
        return u_bank_provice;
    }

    public void setU_bank_provice(String u_bank_provice) {
        this.u_bank_provice = u_bank_provice;
    }

    public String getU_bank_city() {
        return u_bank_city;
    }

    public void setU_bank_city(String u_bank_city) {
        this.u_bank_city = u_bank_city;
    }

    public String getU_bank_network() {
        return u_bank_network;
    }

    public void setU_bank_network(String u_bank_network) {
        this.u_bank_network = u_bank_network;
    }

    public int getU_auth_status() {
        return u_auth_status;
    }

    public void setU_auth_status(int u_auth_status) {
        this.u_auth_status = u_auth_status;
    }

    /**
     * Returns the int as set, 0 by default; the class does not relate it to u_auth_status.
     */
    public int getU_auto_auth() {
        return u_auto_auth;
    }

    public void setU_auto_auth(int u_auto_auth) {
        this.u_auto_auth = u_auto_auth;
    }

    public String getU_auto_auth_mess() {
        return u_auto_auth_mess;
    }

    public void setU_auto_auth_mess(String u_auto_auth_mess) {
        this.u_auto_auth_mess = u_auto_auth_mess;
    }

    public String getU_auth_notes() {
        return u_auth_notes;
    }

    public void setU_auth_notes(String u_auth_notes) {
        this.u_auth_notes = u_auth_notes;
    }

    public String getU_area_code() {
        return u_area_code;
    }

    public void setU_area_code(String u_area_code) {
        this.u_area_code = u_area_code;
    }

    public String getU_deposit_type() {
        return u_deposit_type;
    }

    public void setU_deposit_type(String u_deposit_type) {
        this.u_deposit_type = u_deposit_type;
    }

    public String getU_deposit_status() {
        return u_deposit_status;
    }

    public void setU_deposit_status(String u_deposit_status) {
        this.u_deposit_status = u_deposit_status;
    }

    public String getU_deposit_notes() {
        return u_deposit_notes;
    }

    public void setU_deposit_notes(String u_deposit_notes) {
        this.u_deposit_notes = u_deposit_notes;
    }

    /**
     * Returns the amount as the String that was stored, "" on a fresh instance.
     */
    public String getU_deposit_money() {
        return u_deposit_money;
    }

    public void setU_deposit_money(String u_deposit_money) {
        this.u_deposit_money = u_deposit_money;
    }

    public String getU_agent_id() {
        return u_agent_id;
    }

    public void setU_agent_id(String u_agent_id) {
        this.u_agent_id = u_agent_id;
    }

    public String getU_from_type() {
        return u_from_type;
    }

    public void setU_from_type(String u_from_type) {
        this.u_from_type = u_from_type;
    }

    public int getIs_bind() {
        return is_bind;
    }

    public void setIs_bind(int is_bind) {
        this.is_bind = is_bind;
    }

    public int getIs_pay_money() {
        return is_pay_money;
    }

    public void setIs_pay_money(int is_pay_money) {
        this.is_pay_money = is_pay_money;
    }

    /**
     * pro_name, city_name and branch_name are separate from u_bank_provice, u_bank_city and
     * u_bank_network; setting one group leaves the other unchanged.
     */
    public String getPro_name() {
        return pro_name;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getBranch_name() {
        return branch_name;
    }

    /**
     * Like every setter here, this one overwrites the previous value with no validation or side
     * effects.
     */
    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }
}
