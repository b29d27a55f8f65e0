/*
 * Shows a floating icon in its own application window, anchored to the bottom right of the screen,
 * so the layout offsets count from the right and bottom edges. The constructor inflates the icon,
 * adds the window and starts hidden. show and hide then control visibility, and detach removes the
 * window, so it must come last. Touch handling tells a tap, which calls the click listener, from a
 * drag, which moves the window under the finger and then snaps it to the left or right edge.
 */
package com.quateza.views;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.callback.FloatClickListener;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;

public class ChatView extends RelativeLayout {

    /**
     * The down positions feed the tap and drag thresholds; rawX and rawY hold the latest screen
     * position for updatePosition.
     */
    private float downLocalX, downLocalY, rawX, rawY, downRawX, downRawY, upRawX, upRawY;

    private ImageView icon;

    private boolean dragging;

    // 在左边
    private static final int EDGE_LEFT = 0;

    // 在右边
    private static final int EDGE_RIGHT = 1;

    // 在下面
    private static final int EDGE_BOTTOM = 3;

    // 在上面
    private static final int EDGE_TOP = 4;

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private FloatClickListener listener;

    private int iconSize;
    private int screenWidth;
    private int screenHeight;
    /**
     * initWindowManager replaces this with 60 dp. The value sets the first offset from the bottom
     * and is subtracted again while dragging.
     */
    private int topOffset = 200;

    public ChatView(Activity activity) {
        super(activity);
        iconSize = DensityUtils.dp2px(getContext(), 70f);

        View view = LayoutInflater.from(activity).inflate(R.layout.view_chat, this);
        icon = (ImageView) view.findViewById(R.id.imageView);

        initWindowManager(activity);
        hide();
    }

    private void initWindowManager(Activity activity) {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = 1;
        // With bottom-right gravity, x is the gap between the window's right edge and the
        // screen's, and y is the gap to the bottom, so larger values move the icon left and up.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The window never takes key focus, so key input stays with the activity behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = iconSize;
        layoutParams.height = iconSize;
        layoutParams.x = 0;
        topOffset = DensityUtils.dp2px(activity,60f);
        layoutParams.y = topOffset;
        windowManager.addView(this, layoutParams);
    }

    public void setOnFloatClickListener(FloatClickListener listener) {
        this.listener = listener;
    }

    public void setImage(String url) {
        ImageLoader.getInstance().displayImage(url, icon);
    }

    public void show() {
        // Returns early when the view is already visible, so repeated calls do nothing.
        if (isShown())
            return;
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void detach() {
        hide();
        windowManager.removeViewImmediate(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downLocalX = event.getX();
                downLocalY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once the finger moves more than a third of the icon size from
                // where it went down in the view; with a 210 px icon that is 70 px. Later moves
                // then follow the finger without checking again.
                if (dragging) {
                    updatePosition();
                } else if (Math.abs(downLocalX - event.getX()) > iconSize / 3 || Math.abs(downLocalY - event.getY()) > iconSize / 3) {
                    updatePosition();
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                // A release within 10px of the down point counts as a click unless the icon was
                // dragged. A move above 10px that never passed the drag threshold neither clicks nor
                // snaps.
                boolean hasMove = Math.abs(upRawX - downRawX) > 10 || Math.abs(upRawY - downRawY) > 10;
                if (hasMove || dragging) {
                    // 放手要移动
                    if (dragging)
                        snapToNearestEdge();
                    dragging = false;
                    downLocalX = 0;
                    downLocalY = 0;
                } else {
                    // 为点击
                    if (listener != null)
                        listener.onFloatClick();
                }
                break;
        }

        // Returning true keeps every event of the gesture coming to this view.
        return true;
    }

    /**
     * 贴近边缘
     */
    private void snapToNearestEdge() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int x = location[0];

        // Compares the window's left edge with where it would sit if centred, so the icon goes to
        // the side its centre is on. On a 1080 px wide screen with a 210 px view the split is at
        // 435.
        boolean isLeft = x < screenWidth / 2 - getWidth() / 2;
        if (isLeft) {
            // 吸在最左边
            moveToEdge(EDGE_LEFT);
        } else {
            // 吸在最右边
            moveToEdge(EDGE_RIGHT);
        }
    }

    /**
     * 移动到某个边缘（x、y 为距右下角的偏移）
     *
     * @param direction 边缘的直接量表示
     */
    private void moveToEdge(int direction) {
        switch (direction) {
            // Right gravity flips x: 0 is flush right, and screenWidth minus the icon size is
            // flush left, which is 870 for a 1080 px screen and a 210 px icon.
            case EDGE_RIGHT:
                layoutParams.x = 0;
                break;
            case EDGE_LEFT:
                int left = screenWidth - iconSize;
                layoutParams.x = left;
                break;
            case EDGE_TOP:
                int top = screenHeight - iconSize;
                layoutParams.y = top;
                break;
            case EDGE_BOTTOM:
                layoutParams.y = 0;
                break;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * 按照手指移动图标位置
     */
    private void updatePosition() {
        // Puts the window's right edge under the finger: with screenWidth 1080 and rawX 800, x is
        // 280. For y, screenHeight 1920, rawY 1000, downLocalY 100, 1920/25 = 76 and topOffset 180
        // give 916 from the bottom.
        layoutParams.x = (int) (screenWidth - rawX);
        layoutParams.y = (int) (screenHeight - rawY + downLocalY + screenHeight/25 - topOffset);
        windowManager.updateViewLayout(this, layoutParams);
    }
}
