package com.lanlador.paysdk.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 分组列表(设备类型选择)
 */
public class GroupArrowExpandableListView extends ExpandableListView {

    /** 子项: 名称和图标 */
    public static class ChildItem {
        private final String name;
        private final Drawable icon;
        private final Object data;

        public ChildItem(String name, Drawable icon, Object data) {
            this.name = name;
            this.icon = icon;
            this.data = data;
        }

        public String getName() {
            return name;
        }

        public Drawable getIcon() {
            return icon;
        }

        public Object getData() {
            return data;
        }
    }

    public GroupArrowExpandableListView(Context context) {
        super(context);
    }

    public GroupArrowExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
