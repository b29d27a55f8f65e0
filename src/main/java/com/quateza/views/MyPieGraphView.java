package com.quateza.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quateza.bean.IntelligentPlanreport;

import java.util.ArrayList;
import java.util.List;

/**
 * 环形饼图：每项按其角度(angles)和颜色(color)画一段，环中间显示总金额
 */
public class MyPieGraphView extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float ringWidthFactor = 0.3f;
    private String totalMoney = "0.00";
    private List<IntelligentPlanreport> lists = new ArrayList<>();

    public MyPieGraphView(Context context) {
        this(context, null);
    }

    public MyPieGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        holePaint.setColor(Color.WHITE);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        labelPaint.setColor(0xFF999999);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(12 * density);
    }

    /** 环宽占半径的比例，0-1 */
    public void setRingWidthFactor(float ringWidthFactor) {
        this.ringWidthFactor = ringWidthFactor;
        invalidate();
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
        invalidate();
    }

    public void setLists(List<IntelligentPlanreport> lists) {
        this.lists = lists == null ? new ArrayList<IntelligentPlanreport>() : lists;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (radius <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float start = -90f;
        if (lists.isEmpty()) {
            arcPaint.setColor(0xFFDDDDDD);
            canvas.drawArc(oval, 0, 360, true, arcPaint);
        }
        for (IntelligentPlanreport item : lists) {
            arcPaint.setColor(item.getColor());
            canvas.drawArc(oval, start, item.getAngles(), true, arcPaint);
            start += item.getAngles();
        }
        canvas.drawCircle(cx, cy, radius * (1 - ringWidthFactor), holePaint);
        canvas.drawText(totalMoney == null ? "" : totalMoney, cx, cy, textPaint);
        canvas.drawText("总金额(元)", cx, cy + labelPaint.getTextSize() * 1.5f, labelPaint);
    }
}
