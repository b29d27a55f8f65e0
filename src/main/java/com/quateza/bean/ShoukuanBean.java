package com.quateza.bean;

import java.io.Serializable;

/**
 * A collect-money way (id 1,3 card pay; 2 QR); passed on as extra "sk".
 */
public class ShoukuanBean implements Serializable {

    private int id;
    private int open;
    private String name;
    private String image;
    private String message;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
