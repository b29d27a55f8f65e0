package com.quateza.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音 (全拼, 小写, 不带空格和声调). 非汉字原样保留.
 * 用法: setInput(文字) 后 getResult().
 */
public class PinyinConverter {

    private static PinyinConverter instance;
    private static Transliterator transliterator;
    private String input = "";

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    public void setInput(String input) {
        this.input = input == null ? "" : input;
    }

    public String getResult() {
        return toPinyin(input).replace(" ", "").toLowerCase();
    }

    static synchronized String toPinyin(String text) {
        if (text == null || text.isEmpty()) return "";
        boolean hasHan = false;
        for (int i = 0; i < text.length(); i++) {
            if (isHan(text.charAt(i))) {
                hasHan = true;
                break;
            }
        }
        if (!hasHan) return text;
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }

    static boolean isHan(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }
}
