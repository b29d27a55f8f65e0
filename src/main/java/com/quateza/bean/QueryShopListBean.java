package com.quateza.bean;

/**
 * A shop.
 */
public class QueryShopListBean {

    private String shopName;
    private String shopCode;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }
}
