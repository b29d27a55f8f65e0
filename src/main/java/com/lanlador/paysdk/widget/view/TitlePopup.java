package com.lanlador.paysdk.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏弹出菜单
 */
public class TitlePopup extends PopupWindow {

    /** 菜单项 */
    public class PopupItem {
        public String title;
        public Drawable icon;
        public Object tag;

        public PopupItem(String title, Drawable icon, Object tag) {
            this.title = title;
            this.icon = icon;
            this.tag = tag;
        }
    }

    public interface PopupItemListener {
        void onItemClick(PopupItem item, int position);
    }

    private final Context context;
    private final LinearLayout list;
    private final List<PopupItem> items = new ArrayList<PopupItem>();
    private PopupItemListener listener;

    public TitlePopup(Context context, int width, int height) {
        super(width, height);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.DKGRAY);
        setContentView(list);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addAction(PopupItem item) {
        final int position = items.size();
        items.add(item);
        TextView tv = new TextView(context);
        tv.setText(item.title);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(30, 20, 30, 20);
        tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onItemClick(items.get(position), position);
            }
        });
        list.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setItemOnClickListener(PopupItemListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
