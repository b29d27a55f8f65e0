package com.quateza.bean;

import java.io.Serializable;

/**
 * One splash advert; the list goes to AdvertActivity as extra "content".
 */
public class AdvertBean implements Serializable {

    private String image;
    private String jump;
    private String url;
    private String title;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
