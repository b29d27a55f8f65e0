/*
 * Draws a radio button as two stacked bitmaps scaled into a centred square, taking the checked or
 * unchecked pair of images from styled attributes. Measuring records the spec sizes. Layout copies
 * them into the drawing area and rebuilds the images and their rectangles. Drawing paints an
 * outline and then both bitmaps. While a finger moves, the two images shift toward the touch by
 * different amounts, and release puts both back in the centre. Checked-state changes first reach
 * an internal listener that swaps the images, then any listener set from outside.
 */
package com.quateza.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quateza.jiujiu.R;

class CentralTractionButton extends RadioButton {

	// primary & secondary图片，文本
	private int uncheckedPrimaryResId = 0;
	private int uncheckedSecondaryResId = 0;
	// checked状态，primary & secondary图片

	private int checkedSecondaryResId = 0;
	private int checkedPrimaryResId = 0;
	private float minSize = 0;
	private String label = "";
	private Paint paint = null;
	private float inset = 0;
	private int measuredWidth = 0;
	private int measuredHeight = 0;
	private float width = 0;
	private float height = 0;

	// 控件在父布局中的中心
	private float centerX = 0;
	private float centerY = 0;
	private float halfWidth = 0;
	private float halfHeight = 0;
	// 大圆半径
	float radius = 0;
	// 小圆半径
	float halfRadius = 0;
	/* Draw area related values */
	Rect primarySrc = null;
	Rect primaryDst = null;

	Rect secondarySrc = null;
	Rect secondaryDst = null;

	BitmapDrawable primaryDrawable = null;
	BitmapDrawable secondaryDrawable = null;
	// The listener set from outside; the button's own listener calls it.
	private OnCheckedChangeListener checkedListener = null;

	public CentralTractionButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.radioButtonStyle);
	}

	public CentralTractionButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// Indices 0 to 3 are the unchecked primary, unchecked secondary, checked primary and
		// checked secondary images, each 0 when absent. Index 4 is the label and 5 the minimum
		// size, which defaults to 1.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ctattrs);
		label = array.getString(4);
		minSize = array
				.getDimension(5, 1);

		uncheckedPrimaryResId = array
				.getResourceId(0, 0);
		uncheckedSecondaryResId = array.getResourceId(
				1, 0);
		checkedSecondaryResId = array
				.getResourceId(3, 0);
		checkedPrimaryResId = array.getResourceId(
				2, 0);

		array.recycle();
		// This runs before any layout, so width and height are still 0 and both target rectangles
		// collapse to a point at the origin until onLayout rebuilds them.
		setupDrawables();

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
		// Uses the sizes kept by onMeasure, then rebuilds the rectangles so the images are centred
		// for the new size.
		width = measuredWidth;
		height = measuredHeight;
		inset = (width) / 6;
		centerY = (getBottom() + getTop()) / 2;
		centerX = (getRight() + getLeft()) / 2;

		halfWidth = width / 2;
		halfHeight = height / 2;
		setupDrawables();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Keeps the size part of each spec, which for an AT_MOST spec is the parent's limit rather
		// than the size super chose; onLayout uses these values as the drawing area.
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

	}

	/**
	 * Radius is half the larger side and halfRadius a quarter of it, so each image fills a square
	 * of side radius centred in the view. For 200 by 120 that gives radius 100 and the rectangle
	 * (50, 10, 150, 110). The source rectangles cover the whole bitmap, so drawing scales each
	 * image into that square.
	 */
	private void setupDrawables() {
		initPaint();

		if (height > width) {
			radius = height / 2;
		} else {
			radius = width / 2;
		}

		halfRadius = radius / 2;
		primaryDst = new Rect((int) (halfWidth - (halfRadius)),
				(int) (halfHeight - (halfRadius)),
				(int) (halfWidth + (halfRadius)),
				(int) (halfHeight + (halfRadius)));

		secondaryDst = new Rect((int) (halfWidth - (halfRadius)),
				(int) (halfHeight - (halfRadius)),
				(int) (halfWidth + (halfRadius)),
				(int) (halfHeight + (halfRadius)));

		/* Intrinsic areas */
		primaryDrawable = (BitmapDrawable) getContext().getResources()
				.getDrawable(isChecked() ? checkedPrimaryResId : uncheckedPrimaryResId);
		primarySrc = new Rect(0, 0, primaryDrawable.getIntrinsicWidth(),
				primaryDrawable.getIntrinsicHeight());

		secondaryDrawable = (BitmapDrawable) getContext().getResources()
				.getDrawable(isChecked() ? checkedSecondaryResId : uncheckedSecondaryResId);
		secondarySrc = new Rect(0, 0, secondaryDrawable.getIntrinsicWidth(),
				secondaryDrawable.getIntrinsicHeight());

		// Runs again on every layout; a listener set from outside is kept and called after it.
		super.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			// Swaps both images to match the new state. Only checking plays a pop-in scale from
			// 0.1 to 1 over 500 ms that overshoots slightly. The outside listener is told last,
			// once the images already match.
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					primaryDrawable = (BitmapDrawable) getContext()
							.getResources().getDrawable(checkedPrimaryResId);
					secondaryDrawable = (BitmapDrawable) getContext()
							.getResources().getDrawable(checkedSecondaryResId);
					ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(CentralTractionButton.this, 
					        PropertyValuesHolder.ofFloat("scaleX", 0.1f,1f),  
					        PropertyValuesHolder.ofFloat("scaleY", 0.1f,1.f));
					anim1.setDuration(500);//动画执行时间500ms
					anim1.setInterpolator(new OvershootInterpolator(1.2f));
					anim1.start();
					postInvalidate();
				} else {
					primaryDrawable = (BitmapDrawable) getContext()
							.getResources().getDrawable(uncheckedPrimaryResId);
					secondaryDrawable = (BitmapDrawable) getContext()
							.getResources().getDrawable(uncheckedSecondaryResId);
					postInvalidate();
				}
				if (checkedListener != null) {
					checkedListener.onCheckedChanged(buttonView, isChecked);
				}
			}
		});

	}

	private void initPaint() {

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

	};

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		Paint wallPaint = new Paint();
		wallPaint.setAntiAlias(true);
		wallPaint.setStrokeWidth(2f);
		wallPaint.setStyle(Paint.Style.STROKE);
		wallPaint.setColor(getContext().getResources().getColor(
				android.R.color.black));

		// The 2 px black outline spans the stored drawing area. The secondary bitmap is drawn
		// second, so it lies on top of the primary.
		canvas.drawRect(0, 0, width, height, wallPaint);

		canvas.drawBitmap(primaryDrawable.getBitmap(), primarySrc, primaryDst,
				paint);
		canvas.drawBitmap(secondaryDrawable.getBitmap(), secondarySrc,
				secondaryDst, paint);

	}

	/**
	 * Only stores the listener: the slot in super stays held by the internal listener from
	 * setupDrawables, which forwards each change here.
	 */
	@Override
	public void setOnCheckedChangeListener(
			android.widget.CompoundButton.OnCheckedChangeListener listener) {
		checkedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// x and y become the primary image's centre below, while x1 and y1 keep the raw touch
		// point.
		float x = event.getX();
		float y = event.getY();

		float x1 = event.getX();
		float y1 = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example with a 120 px square view: the centre is (60, 60) and halfRadius is 30, so
			// r1 is 7.5 and r2 is 15. A touch at (100, 60) is 40 away, beyond 7.5, so the primary
			// centre moves to (67.5, 60) and the secondary to (75, 60), both on the line toward
			// the finger.
			float d1 = distance(x, y, halfWidth, halfHeight);
			float r1;
			float r2 = halfRadius / 2;
			float x2;
			float y2;
			if (d1 > halfRadius / 4) {
				// 超出范围时，两张图沿触点方向分别停在不同半径上
				float x_d = x1 - halfWidth;
				float d2 = distance(halfWidth, halfHeight, x1, y1);
				r1 = halfRadius / 4;
				float r_y1 = r1 * ((halfHeight - y1) / d2);
				x = halfWidth + (r1 * (x_d / d2));
				y = halfHeight - r_y1;

				x_d = x1 - halfWidth;
				d2 = distance(halfWidth, halfHeight, x1, y1);
				float r_y2 = r2 * ((halfHeight - y1) / d2);
				x2 = halfWidth + (r2 * (x_d / d2));
				y2 = halfHeight - r_y2;
			} else {
				// Close to the centre, the primary follows the finger exactly and the secondary
				// moves twice as far from the centre: a touch at (65, 60) puts them at (65, 60)
				// and (70, 60).
				float y_d = y1 - halfHeight;
				float d2 = x1 - halfWidth;
				x2 = halfWidth + (d2 * 2);
				y2 = halfHeight + (y_d * 2);
				d1 = distance(x, y, halfWidth, halfHeight);
				if (d1 > halfRadius / 4) {
					return super.onTouchEvent(event);
				}
			}

			int primaryLeft = (int) (x - halfRadius);
			int primaryTop = (int) (y - halfRadius);
			int primaryRight = (int) (x + halfRadius);
			int primaryBottom = (int) (y + halfRadius);

			primaryDst = new Rect(primaryLeft, primaryTop, primaryRight,
					primaryBottom);

			int secondaryLeft = (int) (x2 - halfRadius);
			int secondaryTop = (int) (y2 - halfRadius);
			int secondaryRight = (int) (x2 + halfRadius);
			int secondaryBottom = (int) (y2 + halfRadius);
			secondaryDst = new Rect(secondaryLeft, secondaryTop,
					secondaryRight, secondaryBottom);
			postInvalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			// Release puts both images back in the centred square built by setupDrawables.
			primaryDst = new Rect((int) (halfWidth - (halfRadius)),
					(int) (halfHeight - (halfRadius)),
					(int) (halfWidth + (halfRadius)),
					(int) (halfHeight + (halfRadius)));

			secondaryDst = new Rect((int) (halfWidth - (halfRadius)),
					(int) (halfHeight - (halfRadius)),
					(int) (halfWidth + (halfRadius)),
					(int) (halfHeight + (halfRadius)));

			postInvalidate();
			break;
		}
		// Every action still reaches the RadioButton handling, so a click toggles the checked
		// state as usual.
		return super.onTouchEvent(event);
	}

	public float distance(float x1, float y1, float x2, float y2) {

		float d = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
		return d;
	}

}
