package com.quateza.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 本地存储 (SharedPreferences). 各处用的读写方法名不同, 但都读写同一个文件,
 * 读取字符串时没有值返回 "" (不返回 null).
 */
public class PrefUtils {

    private static final String PREF_NAME = "jiujiu_config";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        String value = sp(context).getString(key, "");
        return value == null ? "" : value;
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value == null ? "" : value).apply();
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static String[] getStringArray(Context context, String key) {
        String json = getString(context, key);
        if (json.isEmpty()) {
            return new String[0];
        }
        try {
            JSONArray array = new JSONArray(json);
            String[] result = new String[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = array.optString(i, "");
            }
            return result;
        } catch (JSONException e) {
            return new String[0];
        }
    }

    public static void putStringArray(Context context, String key, String[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String v : values) {
                array.put(v == null ? "" : v);
            }
        }
        putString(context, key, array.toString());
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }

    // 以下为同一存储的其他读写名称

    public static String readString(Context context, String key) {
        return getString(context, key);
    }

    public static String getValue(Context context, String key) {
        return getString(context, key);
    }

    public static String get(Context context, String key) {
        return getString(context, key);
    }

    public static String loadString(Context context, String key) {
        return getString(context, key);
    }

    public static String readValue(Context context, String key) {
        return getString(context, key);
    }

    public static String getStringValue(Context context, String key) {
        return getString(context, key);
    }

    public static String getStringOrEmpty(Context context, String key) {
        return getString(context, key);
    }

    public static String getPrefString(Context context, String key) {
        return getString(context, key);
    }

    public static String getUserString(Context context, String key) {
        return getString(context, key);
    }

    public static String getSetting(Context context, String key) {
        return getString(context, key);
    }

    public static String getSettingString(Context context, String key) {
        return getString(context, key);
    }

    public static String getLoginString(Context context, String key) {
        return getString(context, key);
    }

    public static String getCommonString(Context context, String key) {
        return getString(context, key);
    }

    public static void putValue(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void writeValue(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putPrefString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putUserString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putSetting(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putSettingString(Context context, String key, String value) {
        putString(context, key, value);
    }
}
