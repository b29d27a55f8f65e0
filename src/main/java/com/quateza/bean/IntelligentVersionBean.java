package com.quateza.bean;

import java.io.Serializable;

/**
 * A plan version to choose.
 */
public class IntelligentVersionBean implements Serializable {

    private String id;
    private String title;
    private String nextPageTitle;
    private String url;
    private boolean check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNextPageTitle() {
        return nextPageTitle;
    }

    public void setNextPageTitle(String nextPageTitle) {
        this.nextPageTitle = nextPageTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
