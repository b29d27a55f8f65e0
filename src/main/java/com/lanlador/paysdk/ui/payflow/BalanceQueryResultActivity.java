/*
 * Shows the result of a balance query. It reads a card number and an amount from the launching
 * intent, shows the card number through MaskUtil and the amount with a yuan sign, and lets both
 * the back icon and the done button close the screen.
 */
package com.lanlador.paysdk.ui.payflow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.util.MaskUtil;

/**
 * 余额查询结果页
 */
public class BalanceQueryResultActivity extends ExActivity implements
		View.OnClickListener {
	private TextView titleView;
	private ImageView backButton;
	private TextView nextView;// 完成
	private TextView cardNumberView;
	private TextView amountView;

	private String cardNumber;
	private float money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_query_result_paysdk);

		initViews();
		Intent intent = getIntent();
		cardNumber = intent.getStringExtra("cardnumber");
		// A missing "money" extra shows as 0.0; String.valueOf prints the float as is, so 12.5f
		// shows "￥12.5" and 100f shows "￥100.0".
		money = intent.getFloatExtra("money", 0);

		fillData();

	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("查询结果");
		cardNumberView = (TextView) findViewById(R.id.tv_cardnumber);
		amountView = (TextView) findViewById(R.id.tv_amount);
		nextView = (TextView) findViewById(R.id.lin_next);
		nextView.setOnClickListener(this);
	}

	private void fillData() {
		cardNumberView.setText(MaskUtil.formatCardNumber(cardNumber));
		amountView.setText("￥" + String.valueOf(money));
	}

	@Override
	public void onClick(View v) {

		// Back and done act the same way: each only finishes, and no result is handed to the
		// caller.
		if (v.getId() == R.id.img_back) {
			finish();
		} else if (v.getId() == R.id.lin_next) {
			finish();
		}
	}
}
