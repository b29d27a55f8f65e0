/*
 * Draws one preview dot that is either a plain dot in normalColor or, once selected, a dot with a
 * surrounding ring in selectedColor. select and reset only change isNormal and request a redraw,
 * and onDraw reads that flag and the colours to paint the matching state.
 */
package com.quateza.utils.fingerline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

/**
 * 说明：手势密码联动关系展示的单个view
 */

public class LinkageView extends View{

    public int normalColor = Lock9View.NORMAL_COLOR;
    public int selectedColor = Color.BLUE;
    /**
     * True until select is called; reset sets it back.
     */
    public boolean isNormal = true;

    private Paint fillPaint;
    private Paint strokePaint;

    public LinkageView(Context context) {
        super(context);
        initPaints(context);
    }

    public LinkageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public LinkageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LinkageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }

    /**
     * 初始化画笔
     * @param context
     */
    public void initPaints(Context context) {
        // fillPaint draws the inner dot and strokePaint draws the ring. onDraw reapplies their
        // colours on each pass, so these starting colours matter only until the first draw.
        fillPaint = new Paint(Paint.DITHER_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(normalColor);

        strokePaint = new Paint(Paint.DITHER_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(selectedColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the width spec for the height too, which gives a square view so the circles fit.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isNormal) {
            // The normal branch first repaints the whole view in white, covering the ring left by
            // an earlier selected state. It leaves strokePaint set to FILL, which is why the
            // selected branch must restore STROKE before drawing the ring.
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(Color.WHITE);           // 颜色要和LinkageGroup背景相同
            canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);

            // 画普通状态的小点
            fillPaint.setColor(normalColor);
            // The dot radius is a quarter of the width using integer division: a 40-pixel view
            // draws a radius-10 dot centred at (20, 20).
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 4, fillPaint);
        } else {
            fillPaint.setColor(selectedColor);
            strokePaint.setColor(selectedColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            // The ring radius is half the width minus 1, so in a 40-pixel view it is 19, and the
            // 1-pixel stroke stays inside the bounds.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 4, fillPaint);

            // 画包住小点的圆环
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 1, strokePaint);
        }
    }

    /**
     * 标记为选中
     * @param color 选中路径表示的颜色
     */
    public void select(int color) {
        // A colour of 0 keeps the previous selectedColor.
        if (color != 0 && selectedColor != color) {
            selectedColor = color;
        }
        isNormal = false;
        // invalidate schedules onDraw so that the new state is painted.
        invalidate();
    }

    /**
     * 重置为普通状态
     */
    public void reset() {
        isNormal = true;
        invalidate();
    }

}
