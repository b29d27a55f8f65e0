package com.quateza.ui;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;

/** Test stand-in: the phone's geocoder places every location in 深圳市 (Robolectric's answers no address). */
@Implements(Geocoder.class)
public class ShadowCityGeocoder {
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("广东省");
        a.setLocality("深圳市");
        return List.of(a);
    }
}
