/*
 * Shows the real-name status page: the success layout when the "auth" extra is 3 and the
 * under-review layout for any other value. Both phone labels show the same company phone read from
 * common preferences. The back arrow simply finishes the screen.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.jiujiu.R;
import com.quateza.utils.PrefUtils;

/**
 * @desc: 实名认证状态:审核中、成功
 */
public class RealStatusActivity extends BaseWhiteActivity implements
		View.OnClickListener {

	private ImageView backButton;
	private LinearLayout successLayout, reviewLayout;
	private TextView titleView, callViewLower, callView;

	private int authType;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status);

		// A missing extra defaults to 3, so the success layout is shown.
		authType = getIntent().getIntExtra("auth", 3);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		successLayout = (LinearLayout) findViewById(R.id.ll_sucess);
		reviewLayout = (LinearLayout) findViewById(R.id.ll_shenhezhong);

		callView = (TextView) findViewById(R.id.tv_call);
		callView.setText("官方电话：" + PrefUtils.getCommonString(this, "company_phone"));
		callViewLower = (TextView) findViewById(R.id.tv_calll);
		callViewLower.setText("官方电话：" + PrefUtils.getCommonString(this, "company_phone"));

		backButton.setOnClickListener(this);

		titleView.setText("实名认证");

		if (authType == 3) {
			successLayout.setVisibility(View.VISIBLE);
			reviewLayout.setVisibility(View.GONE);
		} else {
			// RESULT_OK is set while building the view, so it goes back to the caller however the
			// review screen is closed; the success branch leaves the default result.
			setResult(RESULT_OK);
			successLayout.setVisibility(View.GONE);
			reviewLayout.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}
	}
}
