package com.quateza.utils;

import android.text.TextUtils;

import com.quateza.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ProvinceFilter {

    public static ArrayList<ProvinceBean> filterProvinces(CharSequence constraint, ArrayList<ProvinceBean> provinces) {

        ArrayList<ProvinceBean> filtered = new ArrayList<>();
        final PinyinConverter pinyinConverter = PinyinConverter.getInstance();

        for (ProvinceBean p : provinces) {
            pinyinConverter.setInput(constraint.toString());
            if (matchesProvince(p, pinyinConverter.getResult())) {
                filtered.add(p);
            }
        }

        return filtered;
    }

    private static boolean matchesProvince(ProvinceBean p, String constraint) {
        if (TextUtils.isEmpty(p.getProvince()) && (TextUtils.isEmpty(p.getProvince()))) {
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

    private static String getSearchName(ProvinceBean contact) {
        String data = "";

        if (!TextUtils.isEmpty(contact.getProvince())) {
            data = contact.getProvince().replace("省", "");
        }
        return data;
    }
}
