package com.quateza.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 扫码取景框：中间正方形扫描区，四周半透明遮罩，四角框线和上下移动的扫描线
 */
public class QrCodeFinderNewView extends RelativeLayout {

    private static final long ANIMATION_DELAY = 30L;

    private final Paint maskPaint = new Paint();
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Rect frame = new Rect();
    private int scanLineTop;

    public QrCodeFinderNewView(Context context) {
        this(context, null);
    }

    public QrCodeFinderNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        maskPaint.setColor(0x60000000);
        cornerPaint.setColor(0xFFFF5A00);
        cornerPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        linePaint.setColor(0xFFFF5A00);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = Math.min(w, h) * 2 / 3;
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        frame.set(left, top, left + size, top + size);
        scanLineTop = frame.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        drawMaskAndCorners(canvas, frame, getWidth(), getHeight(), maskPaint, cornerPaint);
        scanLineTop += 5;
        if (scanLineTop >= frame.bottom) {
            scanLineTop = frame.top;
        }
        canvas.drawRect(frame.left + 4, scanLineTop, frame.right - 4, scanLineTop + 3, linePaint);
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /** 画取景框四周的遮罩和四角框线（扫卡取景框 ViewfinderViewCard 也用） */
    public static void drawMaskAndCorners(Canvas canvas, Rect frame, int w, int h, Paint mask, Paint corner) {
        canvas.drawRect(0, 0, w, frame.top, mask);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mask);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, mask);
        canvas.drawRect(0, frame.bottom, w, h, mask);
        int len = frame.width() / 10;
        canvas.drawLine(frame.left, frame.top, frame.left + len, frame.top, corner);
        canvas.drawLine(frame.left, frame.top, frame.left, frame.top + len, corner);
        canvas.drawLine(frame.right, frame.top, frame.right - len, frame.top, corner);
        canvas.drawLine(frame.right, frame.top, frame.right, frame.top + len, corner);
        canvas.drawLine(frame.left, frame.bottom, frame.left + len, frame.bottom, corner);
        canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - len, corner);
        canvas.drawLine(frame.right, frame.bottom, frame.right - len, frame.bottom, corner);
        canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - len, corner);
    }
}
