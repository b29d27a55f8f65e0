/*
 * Shows a read-only grid of LinkageView dots that mirrors the lock pattern. initView inflates the
 * row layout and collects the dots in reading order. showPath marks the dots for a path of 1-based
 * indexes, and clearSelection returns them all to normal.
 */
package com.quateza.utils.fingerline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quateza.jiujiu.R;

import java.util.ArrayList;
import java.util.List;

public class LinkageGroup extends LinearLayout {

    /**
     * Holds the dots in row-then-column order, so list position i holds point i + 1.
     */
    public List<LinkageView> linkageViews = new ArrayList<>();

    public LinkageGroup(Context context) {
        super(context);
        initView(context);
    }

    public LinkageGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinkageGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LinkageGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Only LinearLayout children are scanned. Each of their children must be a LinkageView, or the
     * cast throws while the group is being constructed.
     */
    public void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinkageGroup.inflate(context, R.layout.linkage_group_layout, this);

        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof LinearLayout) {
                LinearLayout linearChild = (LinearLayout) childAt;
                for (int j = 0; j < linearChild.getChildCount(); j++) {
                    LinkageView view = (LinkageView) linearChild.getChildAt(j);
                    linkageViews.add(view);
                }
            }
            System.out.println(i);
        }
        System.out.println(linkageViews.size());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the height with the width spec, so the group takes a square size based on its
        // width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


    }

    /**
     * 显示所画的路径
     * @param indexes 路径经过的点序号(从1开始)
     * @param color 选中颜色
     */
    public void showPath(int[] indexes, int color) {
        // Indexes are 1-based, so index 1 selects linkageViews[0]. An out-of-range index is caught
        // and printed, and the dots before it stay selected.
        try {
            for (int i = 0; i < indexes.length; i++) {
                linkageViews.get(indexes[i] - 1).select(color);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets each collected dot, whatever path selected it.
     */
    public void clearSelection() {
        for (LinkageView view : linkageViews) {
            view.reset();
        }
    }
}
