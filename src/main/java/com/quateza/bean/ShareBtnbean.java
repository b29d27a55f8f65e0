/*
 * Holds a set of share-related strings and one int flag in a Serializable bean with one plain
 * getter and setter per field and no other logic.
 */
package com.quateza.bean;

import java.io.Serializable;

public class ShareBtnbean implements Serializable {

    /**
     * No field has an initializer, so every String getter returns null and getHas_union_code
     * returns 0 until the matching setter runs.
     */
    private String title;
    private String url;
    private String share_log_title;
    private String share_log_btn;
    private String share_log_url;
    /**
     * has_union_code is an int, not a boolean; any int passed to its setter is kept unchanged.
     */
    private int has_union_code;
    private String user_share_phone;
    //活动地址
    private String union_base_url;



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShare_log_title() {
        return share_log_title;
    }

    public void setShare_log_title(String share_log_title) {
        this.share_log_title = share_log_title;
    }

    public String getShare_log_btn() {
        return share_log_btn;
    }

    public void setShare_log_btn(String share_log_btn) {
        this.share_log_btn = share_log_btn;
    }

    public String getShare_log_url() {
        return share_log_url;
    }

    public void setShare_log_url(String share_log_url) {
        this.share_log_url = share_log_url;
    }

    public int getHas_union_code() {
        return has_union_code;
    }

    public void setHas_union_code(int has_union_code) {
        this.has_union_code = has_union_code;
    }

    public String getUser_share_phone() {
        return user_share_phone;
    }

    public void setUser_share_phone(String user_share_phone) {
        this.user_share_phone = user_share_phone;
    }

    public String getUnion_base_url() {
        return union_base_url;
    }

    /**
     * Stores the reference as given; no URL parsing or validation happens here.
     */
    public void setUnion_base_url(String union_base_url) {
        this.union_base_url = union_base_url;
    }
}
