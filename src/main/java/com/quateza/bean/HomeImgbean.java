/*
 * Mutable holder for one item with an id, a text and image pair, an active text and image pair,
 * two int image values and a boolean check flag, all with plain getters and setters. Nothing here
 * ties check to which pair or which int value is shown; callers choose.
 */
package com.quateza.bean;

public  class HomeImgbean {
    private String id;
    private String text;
    private String img;
    private String active_text;
    private String active_img;
    /**
     * Defaults to false, so a new item starts unchecked until setCheck(true) is called.
     */
    private boolean check;

    /**
     * Both ints read 0 until set, and the bean cannot tell an unset value from a real 0.
     */
    private int res_select_img;
    private int res_normal_img;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getActive_text() {
        return active_text;
    }

    public void setActive_text(String active_text) {
        this.active_text = active_text;
    }

    public String getActive_img() {
        return active_img;
    }

    public void setActive_img(String active_img) {
        this.active_img = active_img;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getRes_select_img() {
        return res_select_img;
    }

    public void setRes_select_img(int res_select_img) {
        this.res_select_img = res_select_img;
    }

    public int getRes_normal_img() {
        return res_normal_img;
    }

    public void setRes_normal_img(int res_normal_img) {
        this.res_normal_img = res_normal_img;
    }
}
