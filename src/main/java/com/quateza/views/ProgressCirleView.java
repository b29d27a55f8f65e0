/*
 * Draws a square circular progress gauge covering 270 degrees. It has an outer gradient arc, a
 * dashed progress arc and a dashed track for the remaining span, with a percent line and a message
 * line at the center. onMeasure fixes the size from the height and builds both sweep gradients.
 * onDraw reads those gradients, so it depends on a measure pass having run first. The setters only
 * store values; onDraw invalidates itself every frame, so new values show on the next frame.
 */
package com.quateza.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.quateza.jiujiu.R;

public class ProgressCirleView extends View {

    private Canvas canvas;

    //out arc paint  控制外弧的
    private Paint progressPaint;
    //break arc paint  控制打断弧的
    private Paint dashPaint;
    //track arc paint 控制轨迹弧的
    private Paint trackDashPaint;
    //fill circle paint
    private Paint fillPaint;
    //center percent text paint  百分比
    private Paint percentPaint;
    //center msg text paint  底部提示语
    private Paint msgPaint;
    /**
     * Side length in pixels, taken from the measured height and used for both dimensions.
     */
    int size;
    /**
     * Integer division happens before the float conversion, so a size of 301 gives a center of
     * 150.
     */
    private float center;
    private float radius;
    /**
     * Fixed 20 px inset of the outer arc from the view edges, set in onMeasure.
     */
    private int padding;
    //旋转变化度数
    private float secondDegree = 0;
    //progress color gradient
    private SweepGradient progressGradient;
    //track color gradient
    private SweepGradient trackGradient;
    //rotation matrix for the gradients
    private Matrix rotateMatrix;
    //translate X Y coordinate
    private float offsetX;
    private float offsetY;
    //center percent text
    private String progressPer = "0%";
    //center msg text
    private String progressMsg = "任务进度";

    public ProgressCirleView(Context context) {
        this(context, null);
    }

    public ProgressCirleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds every paint once. The gradients are left to onMeasure because they depend on the
     * measured center.
     */
    public ProgressCirleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //out arc paint  控制外弧的
        progressPaint = new Paint();
        // This color is not what appears on screen once onDraw sets the gradient shader on this
        // paint.
        progressPaint.setColor(Color.parseColor("#f46c64"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(2);
        progressPaint.setAntiAlias(true);
        //center percent text paint  百分比
        percentPaint = new Paint();
        percentPaint.setColor(Color.parseColor("#ffffff"));
        percentPaint.setTextAlign(Paint.Align.CENTER);
        percentPaint.setStrokeWidth(3);
        percentPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.textSize_alert_title));
        //center msg text paint  底部提示语
        msgPaint = new Paint();
        msgPaint.setColor(Color.parseColor("#ffffff"));
        msgPaint.setTextAlign(Paint.Align.CENTER);
        msgPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.textSize));
        //rotation matrix
        rotateMatrix = new Matrix();
        //init only
        arcPath = new Path();
        //break arc
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        // Dashes are 5 px on and 5 px off.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        //track arc
        trackDashPaint = new Paint();
        trackDashPaint.setStyle(Paint.Style.STROKE);
        trackDashPaint.setAntiAlias(true);
        trackDashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        //fill circle
        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#3e4454"));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    private Path arcPath;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;

        // progressPaint  out arc gradient color (draw arc effect)
        rotateMatrix.setRotate(secondDegree - 225, center, center);
        progressGradient.setLocalMatrix(rotateMatrix);
        progressPaint.setShader(progressGradient);

        // translate canvas
        canvas.save();
        canvas.translate(offsetX, offsetY);

        rotateMatrix.setRotate(secondDegree - 225, center, center);
        progressGradient.setLocalMatrix(rotateMatrix);
        dashPaint.setShader(progressGradient);
        dashPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.width8dp));

        trackGradient.setLocalMatrix(rotateMatrix);
        trackDashPaint.setShader(trackGradient);
        trackDashPaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.width8dp));

        // Used as the inset between the outer arc and the two dashed arcs.
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.textSize_actionsheet_msg);

        // The drawArc overload with float bounds needs API 21, so older devices fall back to full
        // circles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //out arc
            canvas.drawArc(padding, padding, size - padding, size - padding, 135, secondDegree, false, progressPaint);
            //track
            canvas.drawArc(padding + textSize, padding + textSize, size - textSize - padding, size - textSize - padding, secondDegree + 135, 270 - secondDegree, false, trackDashPaint);
            //break
            canvas.drawArc(padding + textSize, padding + textSize, size - textSize - padding, size - textSize - padding, 135, secondDegree, false, dashPaint);
        } else {
            // Pulls the break circle 1dp inside the half height.
            float circleRadius = radius - getContext().getResources().getDimensionPixelSize(R.dimen.widthdp1);
            //draw out circle
            canvas.drawCircle(center, center, circleRadius + textSize, progressPaint);
            //draw break circle
            canvas.drawCircle(center, center, circleRadius, dashPaint);
            //draw fill circle below the center
            canvas.drawCircle(center, (float) (center + sqrt2 * circleRadius), circleRadius, fillPaint);
        }

        //when done draw operate, then rollback
        canvas.restore();

        // Schedules another onDraw, which makes the view redraw continuously and picks up setter
        // changes without each setter calling invalidate.
        invalidate();

        //draw center text
        canvas.drawText(progressPer, center, center - getContext().getResources().getDimensionPixelSize(R.dimen.width8dp), percentPaint);
        canvas.drawText(progressMsg, center, center + getContext().getResources().getDimensionPixelSize(R.dimen.marginBottom_alert_msg), msgPaint);
    }

    private float sqrt2 = 1.4142f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Only the height is used, so the view is always square regardless of the width spec.
        size = mHeight;
        center = size / 2;
        radius = mHeight / 2;
        padding = 20;
        // Positions 0.5–1.0 place the three reds on the second half of the sweep. Angles below 0.5
        // take the first color.
        progressGradient = new SweepGradient(center, center, new int[]{Color.parseColor("#fb8f88"), Color.parseColor("#ff6474"), Color.parseColor("#f71d2e")}, new float[]{0.5f, 0.75f, 1.0f});
        // Uses a single translucent white at both stops, so the track has no visible gradient.
        trackGradient = new SweepGradient(center, center, new int[]{Color.parseColor("#88ffffff"), Color.parseColor("#88ffffff")}, null);
        setMeasuredDimension(size, size);
    }

    /**
     * Degrees of progress from the 135 degree start. The track sweep is 270 minus this value, so
     * keeping it within 0–270 keeps that sweep non-negative.
     */
    public void setmSecondDegree(float mSecondDegree) {
        this.secondDegree = mSecondDegree;
    }

    public void setProgressPer(String progressPer) {
        this.progressPer = progressPer;
    }

    public void setProgressMsg(String progressMsg) {
        this.progressMsg = progressMsg;
    }
}
