package com.quateza.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向圆角进度条（0-100），进度末端上方显示文字（如"45%"）
 */
public class CustomProgressBar extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private String text = "";

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        bgPaint.setColor(0xFFEEEEEE);
        progressPaint.setColor(0xFFFF5A00);
        textPaint.setColor(0xFFFF5A00);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desired = (int) (textPaint.getTextSize() * 2.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float barHeight = h / 3f;
        float top = h - barHeight;
        rect.set(0, top, w, h);
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, bgPaint);
        float end = w * progress / 100f;
        rect.set(0, top, end, h);
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, progressPaint);
        float half = textPaint.measureText(text) / 2;
        float x = Math.max(half, Math.min(end, w - half));
        canvas.drawText(text, x, top - barHeight / 2, textPaint);
    }
}
