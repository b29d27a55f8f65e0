package com.quateza.bean;

/**
 * A way to get a device (id 1 deposit, 2 VIP) with its price.
 */
public class ApplyTypeListBean {

    private int id;
    private String name;
    private String money;
    private boolean check;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
