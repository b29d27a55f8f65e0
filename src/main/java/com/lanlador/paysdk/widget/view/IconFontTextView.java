package com.lanlador.paysdk.widget.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图标字体文字(字体在 SDK 初始化时加载)
 */
public class IconFontTextView extends TextView {
    public static Typeface iconTypeface;

    public IconFontTextView(Context context) {
        this(context, null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (iconTypeface != null) {
            setTypeface(iconTypeface);
        }
    }
}
