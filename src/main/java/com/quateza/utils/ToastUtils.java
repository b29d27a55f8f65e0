package com.quateza.utils;

import android.content.Context;
import android.support.annotation.StringRes;

import com.quateza.views.CustomToast;

public class ToastUtils {

    public static void showToast(Context context, String text){
        if(context == null) return;
        CustomToast.make(context, text, 0, 0, 0).display();
    }
    public static void showToast(Context context, @StringRes int textID){
        if(context == null) return;
        CustomToast.make(context, context.getResources().getText(textID), 0, 0, 0).display();
    }
}
