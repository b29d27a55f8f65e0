/*
 * Serializable holder for one merchant's registration data: names, address, licence number and
 * photo references, bank-account details and a contact telephone. It also keeps three region
 * choices as AddressBean objects and two list picks as BankListBean objects. It only stores and
 * returns values, and no field is validated, combined or derived. Default Java serialization
 * writes every field, so any non-null AddressBean or BankListBean reference must itself be
 * serializable or writing throws NotSerializableException. No serialVersionUID is declared, so the
 * JVM derives one from the class shape, and adding or removing fields makes older serialized
 * copies unreadable.
 */
package com.quateza.bean;

import java.io.Serializable;

public class CompanyBean implements Serializable {

    /**
     * Kept as a String, so any account-type code goes in and comes out as text with no range
     * check.
     */
    private String sr_account_type;
    /**
     * pro, city and county are independent references, and nothing here keeps them consistent with
     * each other or with sr_address.
     */
    private AddressBean pro;
    private AddressBean city;
    private AddressBean county;
    /**
     * The three photo fields store String references only; the bean never loads, checks or clears
     * the images they point to.
     */
    private String sr_company_photo;
    private String sr_mer_name;
    private String sr_address;
    private String sr_license_code;
    private String sr_license_photo;
    private String sr_bk_license_photo;
    private String sr_short_name;
    /**
     * Bank number, account name and telephone stay Strings, so leading zeros and long digit runs
     * survive that a numeric type would lose.
     */
    private String sr_bank_no;
    private String sr_card_account_name;
    private String sr_account_tel;
    /**
     * sr_industry_id holds a whole BankListBean, the same type as sr_contact_line, not a plain id
     * value.
     */
    private BankListBean sr_industry_id;
    private BankListBean sr_contact_line;
    /**
     * sr_bank_id and sr_bank_name are separate Strings, and setting one does not update the other.
     */
    private String sr_bank_id;
    private String sr_bank_name;

    public String getSr_account_type() {
        return sr_account_type;
    }

    public void setSr_account_type(String sr_account_type) {
        this.sr_account_type = sr_account_type;
    }

    public AddressBean getPro() {
        return pro;
    }

    public void setPro(AddressBean pro) {
        this.pro = pro;
    }

    public AddressBean getCity() {
        return city;
    }

    public void setCity(AddressBean city) {
        this.city = city;
    }

    public AddressBean getCounty() {
        return county;
    }

    public void setCounty(AddressBean county) {
        this.county = county;
    }

    public String getSr_company_photo() {
        return sr_company_photo;
    }

    public void setSr_company_photo(String sr_company_photo) {
        this.sr_company_photo = sr_company_photo;
    }

    public String getSr_mer_name() {
        return sr_mer_name;
    }

    public void setSr_mer_name(String sr_mer_name) {
        this.sr_mer_name = sr_mer_name;
    }

    public String getSr_address() {
        return sr_address;
    }

    public void setSr_address(String sr_address) {
        this.sr_address = sr_address;
    }

    public String getSr_license_code() {
        return sr_license_code;
    }

    public void setSr_license_code(String sr_license_code) {
        this.sr_license_code = sr_license_code;
    }

    public String getSr_license_photo() {
        return sr_license_photo;
    }

    public void setSr_license_photo(String sr_license_photo) {
        this.sr_license_photo = sr_license_photo;
    }

    public String getSr_bk_license_photo() {
        return sr_bk_license_photo;
    }

    public void setSr_bk_license_photo(String sr_bk_license_photo) {
        this.sr_bk_license_photo = sr_bk_license_photo;
    }

    public String getSr_short_name() {
        return sr_short_name;
    }

    public void setSr_short_name(String sr_short_name) {
        this.sr_short_name = sr_short_name;
    }

    public String getSr_bank_no() {
        return sr_bank_no;
    }

    public void setSr_bank_no(String sr_bank_no) {
        this.sr_bank_no = sr_bank_no;
    }

    public String getSr_card_account_name() {
        return sr_card_account_name;
    }

    public void setSr_card_account_name(String sr_card_account_name) {
        this.sr_card_account_name = sr_card_account_name;
    }

    public String getSr_account_tel() {
        return sr_account_tel;
    }

    public void setSr_account_tel(String sr_account_tel) {
        this.sr_account_tel = sr_account_tel;
    }

    public BankListBean getSr_industry_id() {
        return sr_industry_id;
    }

    public void setSr_industry_id(BankListBean sr_industry_id) {
        this.sr_industry_id = sr_industry_id;
    }

    public BankListBean getSr_contact_line() {
        return sr_contact_line;
    }

    public void setSr_contact_line(BankListBean sr_contact_line) {
        this.sr_contact_line = sr_contact_line;
    }

    public String getSr_bank_id() {
        return sr_bank_id;
    }

    public void setSr_bank_id(String sr_bank_id) {
        this.sr_bank_id = sr_bank_id;
    }

    public String getSr_bank_name() {
        return sr_bank_name;
    }

    public void setSr_bank_name(String sr_bank_name) {
        this.sr_bank_name = sr_bank_name;
    }
}
