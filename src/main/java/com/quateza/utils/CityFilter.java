package com.quateza.utils;

import android.text.TextUtils;

import com.quateza.bean.CityBean;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CityFilter {

    public static ArrayList<CityBean> filterCities(CharSequence constraint, ArrayList<CityBean> provinces) {

        ArrayList<CityBean> filtered = new ArrayList<>();
        final PinyinConverter pinyinConverter = PinyinConverter.getInstance();

        for (CityBean p : provinces) {
            pinyinConverter.setInput(constraint.toString());
            if (matchesCity(p, pinyinConverter.getResult())) {
                filtered.add(p);
            }
        }

        return filtered;
    }

    private static boolean matchesCity(CityBean p, String constraint) {
        if (TextUtils.isEmpty(p.getName()) && (TextUtils.isEmpty(p.getName()))) {
            return false;
        }

        boolean nameMatch = false;
        if (constraint.length() < 6) {
            String name = StringNormalizer.normalize(getSearchName(p));
            nameMatch = Pattern.compile(
                    Pattern.quote(constraint), Pattern.CASE_INSENSITIVE).matcher(name).find();
        }
        if (!nameMatch) {
            String pinyin = getSearchName(p);
            final PinyinConverter pinyinConverter = PinyinConverter.getInstance();
            pinyinConverter.setInput(pinyin);
            nameMatch = Pattern.compile(Pattern.quote(constraint), Pattern.CASE_INSENSITIVE).matcher(pinyinConverter.getResult()).find();
        }
        return nameMatch;
    }

    private static String getSearchName(CityBean contact) {
        String data = "";

        if (!TextUtils.isEmpty(contact.getName())) {
            data = contact.getName().replace("市", "");
        }
        return data;
    }
}
