package com.lanlador.paysdk.framework.mposdriver.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 型号图片(动画时为 animation-list)
 */
public class ModelDrawable {
    private final int resId;

    public ModelDrawable(int resId, boolean anim) {
        this.resId = resId;
    }

    public Drawable getDrawable(Context context) {
        return context.getResources().getDrawable(resId);
    }
}
