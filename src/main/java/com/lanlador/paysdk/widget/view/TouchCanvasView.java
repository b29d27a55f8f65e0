package com.lanlador.paysdk.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写签名画板: 记录笔画, 可取出签名图片
 */
public class TouchCanvasView extends View {

    public interface HandSignViewListener {
        boolean onSignTouch(MotionEvent event);
    }

    private final List<Path> strokes = new ArrayList<Path>();
    private Path current;
    private Paint paint = new Paint();
    private HandSignViewListener listener;
    private String defaultDataImagepath;

    public TouchCanvasView(Context context) {
        this(context, null);
    }

    public TouchCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public void setHandSignViewListener(HandSignViewListener listener) {
        this.listener = listener;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
        invalidate();
    }

    /** 签名图片的默认保存路径 */
    public void setDefault_data_imagepath(String path) {
        this.defaultDataImagepath = path;
    }

    public boolean hasSignature() {
        return !strokes.isEmpty();
    }

    /** 笔画数(一次按下到抬起为一画) */
    public int getStrokeNum() {
        return strokes.size();
    }

    /** 签名图片(透明底) */
    public Bitmap getBottomBitmap() {
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Path p : strokes) canvas.drawPath(p, paint);
        return bitmap;
    }

    public void clear() {
        strokes.clear();
        current = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) listener.onSignTouch(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(event.getX(), event.getY());
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) current.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) current.lineTo(event.getX(), event.getY());
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path p : strokes) canvas.drawPath(p, paint);
    }
}
