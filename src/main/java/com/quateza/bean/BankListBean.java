package com.quateza.bean;

import java.io.Serializable;

/**
 * A generic id/name/code entry: banks, industries, branch lines.
 */
public class BankListBean implements Serializable {

    private String id;
    private String name;
    private String code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
