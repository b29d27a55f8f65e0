/*
 * Collects a handwritten signature and then drives a chain of background tasks that pays for an
 * order. OK needs a signature of at least three strokes; the stroke bitmap is drawn onto white,
 * compressed and encoded into signData. SignUploadTask uploads that data, then PayTask2 always
 * places the payment. On success BillDetailTask fetches the sales slip and sends message 38; if
 * that fails, SignRequestTask uploads the signature against the order, saves it locally for later
 * when the upload fails, and sends message 39. The tasks share the activity's fields (signData,
 * signBitmap, orderNo, cardInfo, price), so those fields must be filled before the chain starts.
 */
package com.lanlador.paysdk.ui.payflow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.BusiInfo;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.beans.BankCardInfo;
import com.lanlador.paysdk.framework.beans.BillDetailInfo;
import com.lanlador.paysdk.framework.beans.General;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.framework.util.BitmapUtil;
import com.lanlador.paysdk.framework.util.ByteEncoder;
import com.lanlador.paysdk.framework.util.DateUtil;
import com.lanlador.paysdk.util.MaskUtil;
import com.lanlador.paysdk.widget.dialog.ProgressTask;
import com.lanlador.paysdk.widget.view.TouchCanvasView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;

public class HandSignActivity extends ExActivity implements View.OnClickListener {

	private static final String TAG = "HandSignActivity";
	private TextView priceView;
	private TextView cardNoView;
	private TextView okView;
	private TextView clearView;
	// 标题item
	private TextView titleView;
	// 返回键
	private ImageView backButton;
	/**
	 * Price is kept as the string from the FLAG_PRICE extra; it is shown and passed on to the
	 * result bundle without any parsing.
	 */
	private String price;
	/**
	 * Set by encodeSignData before any upload task starts; while it is empty, both upload tasks
	 * skip their network call and return null.
	 */
	private String signData;
	private String orderNo;
	private TouchCanvasView signView = null;// 签名显示view
	private Paint paint = null;
	private BankCardInfo cardInfo;
	private TextView handSignHint;
	/**
	 * The white-backed copy of the signature, used both for encoding and for the local file
	 * fallback in saveBitmap.
	 */
	private Bitmap signBitmap;
	/**
	 * Holds the OK button's label from before it was changed to "提交中...", so restoreOkView can put
	 * it back.
	 */
	private CharSequence okText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//

		setContentView(R.layout.handsignre_vertical_paysdk);
		initViews();
		initPaint();

		// Each extra is optional; a missing key leaves its field null.
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("FLAG_PRICE"))
			price = extras.getString("FLAG_PRICE");
		if (extras.containsKey("FLAG_ORDER_NO"))
			orderNo = extras.getString("FLAG_ORDER_NO");
		if (extras.containsKey("cardinfo")) {
			cardInfo = (BankCardInfo) extras
					.getSerializable("cardinfo");
		}
		showInfo();
	}

	private void initViews() {
		signView = (TouchCanvasView) findViewById(R.id.myView);
		signView.setHandSignViewListener(new TouchCanvasView.HandSignViewListener() {

			/**
			 * 实现接口,控制隐藏提示
			 */
			@Override
			public boolean onSignTouch(MotionEvent event) {
				// Hides the hint on the first touch; the clear button shows it again.
				handSignHint.setVisibility(View.GONE);
				return false;
			}
		});
		priceView = (TextView) findViewById(R.id.tv_price);
		cardNoView = (TextView) findViewById(R.id.tv_cardno);

		okView = (TextView) findViewById(R.id.tv_ok);
		clearView = (TextView) findViewById(R.id.tv_clear);

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("签购单签名");

		backButton = (ImageView) findViewById(R.id.img_back);
		backButton.setOnClickListener(HandSignActivity.this);

		handSignHint = (TextView) findViewById(R.id.hand_sign_txt);
		okView.setOnClickListener(this);
		clearView.setOnClickListener(this);
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(0xFF000000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Width 12 with round caps and joins gives smooth strokes; the same Paint object is handed
		// to the view, which draws with it.
		paint.setStrokeWidth(12);
		signView.setPaint(paint);
		// 手动设置底图路径
		signView.setDefault_data_imagepath(AppEnvService.getInstance().defaultSignImagePath);
	}

	private void showInfo() {
		priceView.setText("￥" + price);

		// The card number is only shown when the masked PAN is longer than 10 characters;
		// otherwise the layout's own text stays.
		if (cardInfo != null
				&& (cardInfo.getMaskedPAN().length() > 10))
			cardNoView.setText(MaskUtil.formatCardNumber(cardInfo.getMaskedPAN()));

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.img_back) {
			finish();
		} else if (v.getId() == R.id.tv_ok) {

			if (signView.hasSignature()) {
				// More than two strokes means at least three; a two-stroke signature only gets the
				// warning message and nothing is submitted.
				if (signView.getStrokeNum() > 2) {
					// 保存签名图片
					AppEnvService.getInstance().signatureBitmap = signView.getBottomBitmap();

					
					// Disabling the button before the task starts blocks a second submission;
					// restoreOkView turns it back on in the failure paths.
					okView.setEnabled(false);
					okView.setClickable(false);
					
					okText = okView.getText();
					okView.setText("提交中...");

					// This must run before SignUploadTask, because the task reads signData in the
					// background.
					encodeSignData();
					// 上传签名图片
					new SignUploadTask(this).isAllowNull(true).executeFast(new String[0]);
				} else {
					UiEnvService
							.getInstance()
							.showMessage(this,
									"签名无效，请楷体书写，至少包括三画（连笔算一画）", new Object[0]);
				}
			} else {
				UiEnvService.getInstance().showMessage(this, "请在空白区域手写签名!!!", new Object[0]);
			}
		} else if (v.getId() == R.id.tv_clear) {
			// Clearing only empties the canvas; signData and signatureBitmap keep their last
			// values until the next OK.
			signView.clear();
			// 按下清除按钮，显示提示文字
			handSignHint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If no signature bitmap was stored, signData keeps its earlier value (null on first use), so
	 * the uploads are skipped.
	 */
	private void encodeSignData() {
		if (AppEnvService.getInstance().signatureBitmap != null) {
			// The background is drawn first because addBackground's RGB_565 target has no alpha,
			// so transparent parts of the strokes bitmap end up white instead of black.
			signBitmap = addBackground(AppEnvService.getInstance().signatureBitmap, Color.WHITE);
			ByteArrayOutputStream bos = BitmapUtil.compress(signBitmap, 100);
			ByteEncoder encoder = new ByteEncoder();
			signData = encoder.encode(bos.toByteArray());
			
			
			try {
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			Log.e(TAG, "signdata 无法转成bitmap");
	}

	/**
	 * Writes the bitmap as "<billnumber>.jpg" under signImageDir, creating the folder if needed.
	 * The pending-upload record is only added after compress and flush succeed, so a failed write
	 * leaves no record; exceptions are only printed.
	 */
	private void saveBitmap(Bitmap mBitmap,String billnumber) {
		File file = new File(AppEnvService.getInstance().signImageDir);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		
		file = new File(AppEnvService.getInstance().signImageDir + File.separator + billnumber + ".jpg");

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			// 签名保存本地，并记录到表中
			AppEnvService.getInstance().localStore.addPendingSign(billnumber, EnumClass.UploadType.TYPE_SIGN.name());
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void restoreOkView() {
		okView.setEnabled(true);
		okView.setClickable(true);
		if (okText != null)
			okView.setText(okText);
	}

	/**
	 * 签名上传
	 */
	private class SignUploadTask extends ProgressTask {

		public SignUploadTask(Activity ctx) {
			super(ctx);
		}

		@Override
		public Object doInBackground(Object... params) {
			return requestSignUpload((String[]) params);

		}

		@Override
		public void doStuffWithResult(Object result) {
			onUploadResult((General) result);
		}

		public General requestSignUpload(String... params) {
			General general = null;
			if (!TextUtils.isEmpty(signData)) {
				general = AppEnvService
						.getInstance()
						.api
						.uploadPrsnSignImg(signData,cardInfo.getMaskedPAN());
			}
			return general;
		}

		/**
		 * The upload result is ignored: payment starts whether the personal signature upload
		 * worked or not.
		 */
		public void onUploadResult(General result) {
			// 签名图片上传之后，开始支付
			new PayTask2(HandSignActivity.this).executeFast(new String[0]);
		}
	}

	/**
	 * 支付请求
	 */
	private class PayTask2 extends ProgressTask {

		public PayTask2(Activity ctx) {
			super(ctx);
		}

		@Override
		public Object doInBackground(Object... params) {
			return requestPay((String[]) params);

		}

		@Override
		public void doStuffWithResult(Object result) {
			handlePayResult((General) result);
		}

		public General requestPay(String... params) {
			General result = null;

			// 位置：纬度,经度
			String loc = ",";
			Location location = AppEnvService.getInstance().locationService.getLocation();
			if (location != null) {
				loc = location.getLatitude() + ","
						+ location.getLongitude();
			}
			result = AppEnvService.getInstance().api
					.payOrder("PAY_IPOS", cardInfo, orderNo, loc);
			return result;
		}

		public void handlePayResult(General result) {
			// A null result or code -1 counts as a load failure: the button comes back and
			// load_fail_paysdk is shown. Code 29 restores the button and reports an invalid token.
			// Any other failure sends message 39 with a failure bundle, shows the server message
			// and finishes.
			if (null != result && result.getCode() != -1) {
				// The pay date is set for every answered response, including failures, and set
				// again on success.
				AppEnvService.getInstance().busiInfo.setPayDate(DateUtil.formatDate(new Date()));

				if (result.isSuccess()) {
					// 交易成功
					BusiInfo info = AppEnvService.getInstance().busiInfo;
					info.setRetCode(EnumClass.RET_CODE.RET_CODE_PAY_SUCCESS);
					info.setRetMsg(EnumClass.RET_CODE.RET_CODE_PAY_SUCCESS.msg);
					info.setTradeNo(orderNo);

					info.setPayDate(DateUtil.formatDate(new Date()));
					Bundle bundle = new Bundle();
					bundle.putString("title",
							getResources().getString(R.string.cswpierpay_paysdk));

					bundle.putBoolean("FLAG_SUCCESS", true);
					bundle.putInt("FLAG_CODE", result.getCode());
					bundle.putString("FLAG_RESULT_MSG", "交易成功");
					bundle.putString("FLAG_DETAIL_MSG", "");
					bundle.putString("FLAG_PRICE", price);
					bundle.putString("FLAG_ORDER_NO", orderNo);
					bundle.putSerializable("cardinfo", cardInfo);

					// The success path does not finish here; BillDetailTask finishes the activity
					// once the slip query or the signature upload is done.
					new BillDetailTask(mActivity, bundle)
							.isAllowNull(true).executeFast(new Void[0]);
				} else if (result.getCode() == 29) {
					restoreOkView();
					ErrorHandler.handleError(EnumClass.RET_CODE.RET_CODE_INVALID_TOKEN);
				} else {
					// 发消息走结果界面

					Bundle extras = new Bundle();
					extras.putString("title",
							getResources().getString(R.string.cswpierpay_paysdk));
					extras.putBoolean("FLAG_SUCCESS", false);
					extras.putInt("FLAG_CODE", result.getCode());
					if (!TextUtils.isEmpty(result.getMsg()))
						extras.putString("FLAG_RESULT_MSG", result.getMsg());
					else
						extras.putString("FLAG_RESULT_MSG", "交易失败");
					extras.putString("FLAG_DETAIL_MSG",
							"交易遇到问题,请稍后查询订单状态或致电客服核实");

					UiEnvService
							.getInstance()
							.sendMessage(39,
									extras);
					UiEnvService
							.getInstance()
							.showMessage(HandSignActivity.this, result.getMsg(), new Object[0]);
					finish();
				}
			} else {
				restoreOkView();
				UiEnvService
						.getInstance()
						.showMessage(HandSignActivity.this,
								getString(R.string.load_fail_paysdk), new Object[0]);
			}
		}
	}

	/**
	 * 请求签名
	 */
	private class SignRequestTask extends ProgressTask {
		private Bundle extras;

		public SignRequestTask(Activity ctx, Bundle extras) {
			super(ctx);
			this.extras = extras;
		}

		@Override
		public Object doInBackground(Object... params) {
			return requestSign((String[]) params);

		}

		@Override
		public void doStuffWithResult(Object result) {
			handleSignResult((General) result);
		}

		public General requestSign(String... params) {
			General result = null;
			if (!TextUtils.isEmpty(signData)) {
			result = AppEnvService
							.getInstance()
							.api
							.uploadSignImg(signData, orderNo, EnumClass.UploadType.TYPE_SIGN.name());
			}
			return result;
		}

		public void handleSignResult(General result) {
			// Any result other than success (null, code -1 or a server failure) saves the
			// signature to disk for a later upload. Message 39 is then sent with the success
			// bundle from PayTask2, and the screen closes in every case.
			if (null != result && result.getCode() != -1) {
				if (result.isSuccess()) {
					// 上传成功，无需本地保存
				} else {
					// 请求失败处理
					saveBitmap(signBitmap, orderNo);
				}
			} else {
				saveBitmap(signBitmap, orderNo);
			}
			UiEnvService.getInstance().sendMessage(39, extras);
			finish();
		}
	}

	/**
	 * 获取签购单
	 */
	private class BillDetailTask extends ProgressTask {
		private Bundle extras;

		public BillDetailTask(Activity ctx, Bundle extras) {
			super(ctx);
			this.extras = extras;
		}

		@Override
		public Object doInBackground(Object... params) {
			return queryBillDetail((Void[]) params);

		}

		@Override
		public void doStuffWithResult(Object result) {
			handleBillDetail((BillDetailInfo) result);
		}

		public BillDetailInfo queryBillDetail(Void... params) {
			return AppEnvService.getInstance().api.getSignImgInfo(orderNo);
		}

		public void handleBillDetail(BillDetailInfo result) {
			// Success adds the slip to the bundle, sends message 38 and finishes. Code 29 only
			// reports the invalid token. Any other outcome falls back to SignRequestTask, which
			// uploads the signature on its own.
			if (null != result && result.getCode() != -1) {
				if (result.isSuccess()) {
					// 查询签购单成功

					// 发消息走结果界面
					extras.putSerializable("billdetailinfo", result);

					UiEnvService.getInstance().sendMessage(38, extras);
					finish();
				} else if (result.code == 29) {
					ErrorHandler.handleError(EnumClass.RET_CODE.RET_CODE_INVALID_TOKEN);
				} else {
					// 查询签购单失败
					new SignRequestTask(mActivity, extras).isAllowNull(true)
							.executeFast(new String[0]);
				}

			} else {
				new SignRequestTask(mActivity, extras).isAllowNull(true)
						.executeFast(new String[0]);
			}

		}
	}

	/**
	 * 为bitmap添加背景
	 * 
	 * @param bitmap
	 * @param dstColor
	 * @return
	 */
	private Bitmap addBackground(Bitmap bitmap, int dstColor) {
		// Builds a new bitmap of the same size, fills it with dstColor and draws the source at
		// (0,0) on top. RGB_565 drops alpha, which is why a solid fill is needed first.
		Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(dstColor);
		canvas.drawBitmap(bitmap, 0, 0, null);

		return bm;
	}
}
