package com.quateza.bean;

import java.io.Serializable;

/**
 * A province/city/county entry (sa_code, sa_name); check marks the row picked in AddressListAdapter.
 */
public class AddressBean implements Serializable {

    private String sa_code;
    private String sa_name;
    private boolean check;

    public AddressBean() {
    }

    public AddressBean(String sa_name, String sa_code) {
        this.sa_name = sa_name;
        this.sa_code = sa_code;
    }

    public String getSa_code() {
        return sa_code;
    }

    public void setSa_code(String sa_code) {
        this.sa_code = sa_code;
    }

    public String getSa_name() {
        return sa_name;
    }

    public void setSa_name(String sa_name) {
        this.sa_name = sa_name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
