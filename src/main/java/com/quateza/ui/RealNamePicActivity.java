/*
 * Shows the bitmap held in ScanTakepicActivity.capturedBitmap for review and reports the user's
 * choice through the result code. Confirm finishes with 222, while back and cancel finish with
 * 111, as does opening with no bitmap.
 */
package com.quateza.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.jiujiu.R;

/**
 * @desc: 图片预览
 */
public class RealNamePicActivity extends BaseWhiteActivity implements
		View.OnClickListener {
	private ImageView backButton, previewImage;
	private TextView titleView, cancelView, confirmView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realpic);
		
		initViews();
		
		// The image comes from a static field rather than the intent, so it has to be set before
		// this screen starts.
		Bitmap bitmap = ScanTakepicActivity.capturedBitmap;
		if (bitmap != null) {
			previewImage.setImageBitmap(bitmap);
		} else {
			// Finishing at once with 111 gives the caller the same result as cancelling.
			setResult(111);
			finish();
		}
	}
	
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText("预览图片");
		previewImage = (ImageView) findViewById(R.id.img_bitmap);
		cancelView = (TextView) findViewById(R.id.tv_cancle);
		confirmView = (TextView) findViewById(R.id.tv_confrim);
		
		backButton.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			setResult(111);
			finish();
			break;
		case R.id.tv_cancle:
			setResult(111);
			finish();
			break;
		case R.id.tv_confrim:
			setResult(222);
			finish();
			break;

		default:
			break;
		}
	}
	
}
