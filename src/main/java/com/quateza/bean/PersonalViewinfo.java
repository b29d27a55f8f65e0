package com.quateza.bean;

/**
 * A menu row of the mine/setting/share pages; skip and url tell where it goes.
 */
public class PersonalViewinfo {

    private String logo;
    private String name;
    private String text;
    private String value;
    private String url;
    private String qq;
    private String qqtype;
    private int span;
    private int skip;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQqtype() {
        return qqtype;
    }

    public void setQqtype(String qqtype) {
        this.qqtype = qqtype;
    }

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }
}
