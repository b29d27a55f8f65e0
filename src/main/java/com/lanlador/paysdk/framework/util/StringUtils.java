package com.lanlador.paysdk.framework.util;

/**
 * 字符串工具
 */
public class StringUtils {
    /** 全部为汉字(可含间隔号) */
    public static boolean isChinese(String s) {
        return s != null && s.matches("[\\u4e00-\\u9fa5·]+");
    }
}
