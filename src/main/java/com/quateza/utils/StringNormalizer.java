package com.quateza.utils;

/**
 * 取文字的拼音首字母 (小写), 如 "中国银行" 为 "zgyh"; 非汉字原样保留 (小写).
 */
public class StringNormalizer {

    public static String normalize(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (PinyinConverter.isHan(c)) {
                String py = PinyinConverter.toPinyin(String.valueOf(c)).trim();
                sb.append(py.isEmpty() ? c : py.charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString().toLowerCase();
    }
}
