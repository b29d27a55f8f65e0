/*
 * Shows why a trade failed for the card-authentication state read from the "zhenxin_sign" extra (0
 * unauthenticated, 1 in review, 3 failed) and offers the next step. onCreate copies the extras
 * into fields that onClick later forwards, so they must be read before initViews. In state 0,
 * initViews runs the submit action at once. Submit opens page 83 for a result when opMode is
 * TYPE_SAC or recommend is 2, or opens page 81 when recommend is 1. An OK result from page 83 is
 * passed back to this activity's caller and closes it. The back key, back icon, quit button and
 * the in-review submit all call exitFlow instead of just finishing.
 */
package com.lanlador.paysdk.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.ui.ExActivity;

public class TradeCardIdentifyStateActivity extends ExActivity implements
		View.OnClickListener {

	private ImageView backImage;
	/**
	 * Defaults to 0 when the extra is missing, which selects the unauthenticated branch and its
	 * immediate submit.
	 */
	private int state;
	private String cardNum;
	/**
	 * Chooses the submit route; with the default 0 and an opMode other than TYPE_SAC, submit opens
	 * no page.
	 */
	private int recommend;
	private EnumClass.TYPE_OPEMODE opMode;
	private boolean hidePhotoEntry;// 隐藏拍照上传按钮
	/**
	 * Matched in onActivityResult to recognise the result of page 83.
	 */
	private static final int REQUEST_CODE = 4368;

	private String detail;
	private ImageView iconImage;
	private TextView statusView;
	private TextView detailView;
	private TextView submitView;
	private TextView quitView;
	private TextView telView;
	private ImageView validingImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_card_identify_paysdk);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("zhenxin_sign")) {
				state = bundle.getInt("zhenxin_sign");
			}
			if (bundle.containsKey("cardNum")) {
				cardNum = bundle.getString("cardNum");
			}
			if (bundle.containsKey("zhenxin_recommand")) {
				recommend = bundle.getInt("zhenxin_recommand");
			}
			if (bundle.containsKey("detail")) {
				detail = bundle.getString("detail");
			}
			if (bundle.containsKey("FLAG_OPEMODE")) {
				opMode = (EnumClass.TYPE_OPEMODE) bundle
						.getSerializable("FLAG_OPEMODE");
			}
			if (bundle.containsKey("FLAG_HIDE_PHOTOENTRY")) {
				hidePhotoEntry = bundle.getBoolean("FLAG_HIDE_PHOTOENTRY");
			}

		}
		initViews();
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.img_back);
		((TextView) findViewById(R.id.tv_title)).setText("交易失败");

		iconImage = (ImageView) findViewById(R.id.ivIcon);
		statusView = (TextView) findViewById(R.id.tv_successpay);
		detailView = (TextView) findViewById(R.id.tv_detail);
		submitView = (TextView) findViewById(R.id.tvSubmit);
		quitView = (TextView) findViewById(R.id.tvQuit);
		telView = (TextView) findViewById(R.id.tv_tel);
		validingImage = (ImageView) findViewById(R.id.iv_validing);

		backImage.setOnClickListener(this);
		telView.setOnClickListener(this);
		submitView.setOnClickListener(this);
		quitView.setOnClickListener(this);

		// States other than 0, 1 and 3 change no view here, and submit then opens nothing.
		if (state == 1) {
			iconImage.setImageResource(R.drawable.image_rzz_paysdk);
			statusView.setText("银行卡认证中");
			statusView.setTextColor(this.getResources().getColor(R.color.theme_paysdk));
			validingImage.setVisibility(View.VISIBLE);
			detailView.setVisibility(View.GONE);
			submitView.setText("确定");
		} else if (state == 0) {
			iconImage.setImageResource(R.drawable.image_cryface_paysdk);
			statusView.setText("银行卡未认证");
			statusView.setTextColor(this.getResources().getColor(R.color.themeDark_paysdk));
			detailView.setText("请在银行卡认证功能中进行认证后才可支付货款");
			detailView.setVisibility(View.VISIBLE);
			validingImage.setVisibility(View.GONE);
			submitView.setText("立即前往认证");
			quitView.setVisibility(View.VISIBLE);

			// Calling onClick directly runs the same routing as a tap, so in state 0 the
			// authentication page opens as soon as this screen is created; this screen is not
			// finished here.
			onClick(submitView);
		} else if (state == 3) {
			iconImage.setImageResource(R.drawable.image_cryface_paysdk);
			statusView.setText("银行卡认证失败");
			statusView.setTextColor(this.getResources().getColor(R.color.themeDark_paysdk));
			// If the "detail" extra was absent, Java string concatenation shows the word null
			// after the prefix.
			detailView.setText("失败原因：" + detail);
			detailView.setVisibility(View.VISIBLE);
			validingImage.setVisibility(View.GONE);
			submitView.setText("重新验证");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish does not run and exitFlow
		// handles leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UiEnvService.getInstance().exitFlow();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			UiEnvService.getInstance().exitFlow();
		} else if (v.getId() == R.id.tvSubmit) {
			if (state == 1) {
				UiEnvService.getInstance().exitFlow();
			} else if (state == 3) {
				// The mode check comes first, so TYPE_SAC with recommend 1 still goes to page 83;
				// states 0 and 3 build the same bundle.
				if (opMode == EnumClass.TYPE_OPEMODE.TYPE_SAC || recommend == 2) {
					Bundle bundle2 = new Bundle();
					bundle2.putInt("zhenxin_sign", state);
					bundle2.putString("cardNum", cardNum);
					bundle2.putSerializable("FLAG_OPEMODE", opMode);
					bundle2.putBoolean("FLAG_HIDE_PHOTOENTRY", hidePhotoEntry);
					// Forwards the state, card number, mode and photo-entry flag, and waits for a
					// result under REQUEST_CODE.
					UiEnvService.getInstance().startPageForResult(83, bundle2, REQUEST_CODE);
				} else if (recommend == 1) {
					Bundle bundle2 = new Bundle();
					bundle2.putString("cardNum", cardNum);
					// Page 81 receives only the card number and is started without a result.
					UiEnvService.getInstance().startPage(81, bundle2);
				}
			} else if (state == 0) {
				if (opMode == EnumClass.TYPE_OPEMODE.TYPE_SAC || recommend == 2) {
					Bundle bundle2 = new Bundle();
					bundle2.putInt("zhenxin_sign", state);
					bundle2.putString("cardNum", cardNum);
					bundle2.putSerializable("FLAG_OPEMODE", opMode);
					bundle2.putBoolean("FLAG_HIDE_PHOTOENTRY", hidePhotoEntry);
					UiEnvService.getInstance().startPageForResult(83, bundle2, REQUEST_CODE);
				} else if (recommend == 1) {
					Bundle bundle2 = new Bundle();
					bundle2.putString("cardNum", cardNum);
					UiEnvService.getInstance().startPage(81, bundle2);
				}
			}
		} else if (v.getId() == R.id.tvQuit) {
			UiEnvService.getInstance().exitFlow();
		} else if (v.getId() == R.id.tv_tel) {
			// The number comes from a string resource with dashes stripped, so "12-34" dials
			// "1234".
			String phoneNo = getResources().getString(
					R.string.demand_kefu_paysdk).replaceAll("-", "");
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phoneNo));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, and results for other request codes, leave this screen open.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
