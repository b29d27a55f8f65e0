package com.quateza.utils.fingerline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：3x3 个点，编号从左到右、从上到下为1-9。
 * 手指划过的点依次连接（跨过中间未选的点时自动连上中间点，如1到3会经过2）；
 * 每连上一个点回调onGestureStart(已连的点)，抬起时回调onGestureComplete(全部点)，
 * 返回true表示本次绘制有误，路径以错误颜色显示一会儿后清除。
 */
public class Lock9View extends View {

    public static int NORMAL_COLOR = Color.parseColor("#D5D5D5");
    public int selectedColor = Color.parseColor("#3D9AFF");
    private final int errorColor = Color.RED;

    public interface GestureCallback {
        /** 每连上一个点时回调，indexes为已连接的点（编号从1开始） */
        void onGestureStart(@NonNull int[] indexes);

        /** 手指抬起时回调；返回true表示绘制有误，以错误颜色显示 */
        boolean onGestureComplete(@NonNull int[] indexes);
    }

    private static final long CLEAR_DELAY = 600L;

    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] nodeX = new float[9];
    private final float[] nodeY = new float[9];
    private float nodeRadius;
    private final List<Integer> selected = new ArrayList<>();
    private float touchX = -1;
    private float touchY = -1;
    private boolean drawing;
    private boolean showError;
    private GestureCallback gestureCallback;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Lock9View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (280 * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutNodes(w, h);
    }

    private void layoutNodes(int w, int h) {
        float cell = Math.min(w, h) / 3f;
        float offsetX = (w - cell * 3) / 2f;
        float offsetY = (h - cell * 3) / 2f;
        for (int i = 0; i < 9; i++) {
            nodeX[i] = offsetX + cell * (i % 3) + cell / 2f;
            nodeY[i] = offsetY + cell * (i / 3) + cell / 2f;
        }
        nodeRadius = cell / 4f;
        linePaint.setStrokeWidth(nodeRadius / 3f);
    }

    /** 坐标处的点编号（1-9），不在任何点上返回0 */
    private int nodeAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - nodeX[i];
            float dy = y - nodeY[i];
            if (dx * dx + dy * dy <= nodeRadius * nodeRadius * 1.96f) {
                return i + 1;
            }
        }
        return 0;
    }

    private boolean addNode(int node) {
        if (node == 0 || selected.contains(node)) {
            return false;
        }
        if (!selected.isEmpty()) {
            int last = selected.get(selected.size() - 1) - 1;
            int cur = node - 1;
            int lastRow = last / 3, lastCol = last % 3;
            int curRow = cur / 3, curCol = cur % 3;
            if ((lastRow + curRow) % 2 == 0 && (lastCol + curCol) % 2 == 0) {
                int middle = ((lastRow + curRow) / 2) * 3 + (lastCol + curCol) / 2 + 1;
                if (!selected.contains(middle)) {
                    selected.add(middle);
                }
            }
        }
        selected.add(node);
        return true;
    }

    private int[] indexes() {
        int[] result = new int[selected.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = selected.get(i);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (nodeRadius <= 0) {
            layoutNodes(getWidth(), getHeight());
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearRunnable);
                selected.clear();
                showError = false;
                drawing = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return true;
                }
                touchX = x;
                touchY = y;
                if (addNode(nodeAt(x, y)) && gestureCallback != null) {
                    gestureCallback.onGestureStart(indexes());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    return true;
                }
                drawing = false;
                touchX = -1;
                touchY = -1;
                if (!selected.isEmpty()) {
                    boolean error = gestureCallback != null && gestureCallback.onGestureComplete(indexes());
                    showError = error;
                    postDelayed(clearRunnable, error ? CLEAR_DELAY * 2 : CLEAR_DELAY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clear();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** 清除已绘制的路径 */
    private void clear() {
        selected.clear();
        showError = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int activeColor = showError ? errorColor : selectedColor;
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i + 1);
            nodePaint.setStyle(Paint.Style.FILL);
            nodePaint.setColor(on ? activeColor : NORMAL_COLOR);
            canvas.drawCircle(nodeX[i], nodeY[i], nodeRadius / 2.5f, nodePaint);
            if (on) {
                nodePaint.setStyle(Paint.Style.STROKE);
                nodePaint.setStrokeWidth(2);
                canvas.drawCircle(nodeX[i], nodeY[i], nodeRadius, nodePaint);
            }
        }
        linePaint.setColor(activeColor);
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1) - 1;
            int b = selected.get(i) - 1;
            canvas.drawLine(nodeX[a], nodeY[a], nodeX[b], nodeY[b], linePaint);
        }
        if (drawing && !selected.isEmpty() && touchX >= 0) {
            int last = selected.get(selected.size() - 1) - 1;
            canvas.drawLine(nodeX[last], nodeY[last], touchX, touchY, linePaint);
        }
    }
}
