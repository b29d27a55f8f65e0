package com.quateza.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.quateza.qrcode.view.QrCodeFinderNewView;

/**
 * 银行卡/身份证扫描取景框：屏幕中央按卡片比例(85.6:54)留出取景区，四周半透明遮罩，四角画框线。
 * side：1 正面，2 反面（只影响提示文字）
 */
public class ViewfinderViewCard extends View {

    private static final float CARD_RATIO = 85.6f / 54f;

    private final int width;
    private final int height;
    private final boolean is43;
    private final int side;
    private final Rect frame = new Rect();
    private final Paint maskPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderViewCard(Context context, int width, int height, int side) {
        this(context, width, height, false, side);
    }

    public ViewfinderViewCard(Context context, int width, int height, boolean is43, int side) {
        super(context);
        this.width = width;
        this.height = height;
        this.is43 = is43;
        this.side = side;
        maskPaint.setColor(0x99000000);
        linePaint.setColor(Color.GREEN);
        linePaint.setStrokeWidth(6);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
        computeFrame();
    }

    private void computeFrame() {
        // 横屏预览：取景框宽为屏幕宽的0.8（4:3预览时0.75）
        int frameWidth = (int) (width * (is43 ? 0.75f : 0.8f));
        int frameHeight = (int) (frameWidth / CARD_RATIO);
        if (frameHeight > height * 0.8f) {
            frameHeight = (int) (height * 0.8f);
            frameWidth = (int) (frameHeight * CARD_RATIO);
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        frame.set(left, top, left + frameWidth, top + frameHeight);
    }

    public Rect getFrame() {
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        QrCodeFinderNewView.drawMaskAndCorners(canvas, frame, w, h, maskPaint, linePaint);
        String tip = side == 2 ? "请将证件反面置于框内" : "请将卡片正面置于框内";
        canvas.drawText(tip, w / 2f, frame.bottom + textPaint.getTextSize() * 2, textPaint);
    }
}
