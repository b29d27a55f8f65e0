package com.quateza.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A province with its cities.
 */
public class ProvinceBean implements Serializable {

    private String province;
    private ArrayList<CityBean> city;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public ArrayList<CityBean> getCity() {
        return city;
    }

    public void setCity(ArrayList<CityBean> city) {
        this.city = city;
    }
}
