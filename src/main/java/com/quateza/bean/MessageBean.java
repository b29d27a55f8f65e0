package com.quateza.bean;

import java.io.Serializable;

/**
 * A message of the message centre; detail is HTML.
 */
public class MessageBean implements Serializable {

    private String name;
    private String time;
    private String detail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
