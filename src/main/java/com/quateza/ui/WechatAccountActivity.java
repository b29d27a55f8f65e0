/*
 * Shows the profile of the account bound to the current session (nickname, avatar, phone) and lets
 * the user sync or unbind it. onCreate reads the session from preferences, then loadAccountInfo
 * fetches the profile. Its reply also sets syncStatus and syncMessage, which decide whether a tap
 * on the top-right area calls syncWechat or only shows that message. Every request concatenates
 * the session onto a URL constant and reads a JSON reply whose "ec" is the status code and "em"
 * the text to show. A sync reply of 301 opens the QR dialog instead of updating the profile.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatAccountActivity extends BaseWhiteActivity implements
		View.OnClickListener {

	private ImageView backButton;
	private TextView titleView, nicknameView, accountView;
	private LinearLayout rightLayout;
	private RoundImageView wechatAvatar, jiujiuAvatar;
	private Button unbindButton;
	private String session;

	/**
	 * Shared by the avatar and the QR image. Nothing is cached in memory or on disc, and the
	 * placeholder avatar shows while loading and on failure. RGB_565 stores 2 bytes per pixel
	 * instead of the 4 of ARGB_8888.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisc(false)
			.showImageOnLoading(R.drawable.zhanwei_avater)
			.showImageOnFail(R.drawable.zhanwei_avater)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.resetViewBeforeLoading(true)
			.build();

	/**
	 * Sync state, filled only by a 200 reply in loadAccountInfo. Until then syncStatus stays 0, so
	 * a tap on the top-right area toasts the empty message instead of syncing.
	 */
	private String syncMessage = "";
	private int syncStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechataccount);

		// Read once here and appended as-is after each request URL constant below; it is not
		// refreshed while the screen is open.
		session = PrefUtils.getString(this, "session");

		initViews();
		loadAccountInfo();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		rightLayout = (LinearLayout) findViewById(R.id.top_right);
		wechatAvatar = (RoundImageView) findViewById(R.id.img_wechat);
		jiujiuAvatar = (RoundImageView) findViewById(R.id.img_jiujiu);
		nicknameView = (TextView) findViewById(R.id.tv_nickName);
		accountView = (TextView) findViewById(R.id.tv_account);
		unbindButton = (Button) findViewById(R.id.btn_nobind);

		// When the launching Intent has no "title" extra, getStringExtra returns null and the
		// title is left blank.
		titleView.setText(getIntent().getStringExtra("title"));

		backButton.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		unbindButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.top_right:
			if (syncStatus == 1){
				syncWechat();
			}else{
				ToastUtils.showToast(getApplicationContext(), syncMessage);
			}

			break;
		case R.id.btn_nobind:
			// The unbind request is sent only from the positive button; the negative button just
			// dismisses, so nothing happens unless the user confirms.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定解除微信绑定关系吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							unbindWechat();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;

		}

	}

	/**
	 * Inflates the QR layout into a dialog with R.style.dialog, shows it, then fills the views
	 * from data's "title", "wechatName" and "qrcodeUrl", each only when non-empty. All three keys
	 * are read before any of them is applied, so a missing key skips all three. The copy listener
	 * is set after the catch, so it is attached either way.
	 */
	private void showQrDialog(String tipString, JSONObject data) {
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.pop_gzhqrcode, null);
		AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog)
				.create();
		dialog.setView(dialogView);
		dialog.show();

		ImageView qrImageView = (ImageView) dialogView.findViewById(R.id.img_qr);
		final TextView gzhTitleView = (TextView) dialogView.findViewById(R.id.tv_gzhTitle);
		TextView titleTextView = (TextView) dialogView.findViewById(R.id.tv_title);
		TextView tipTextView = (TextView) dialogView.findViewById(R.id.tv_tishi);

		LinearLayout copyLayout = (LinearLayout) dialogView.findViewById(R.id.ll_copy);
		try {
			tipTextView.setText(tipString);

			String qrUrl = data.getString("qrcodeUrl");
			String title = data.getString("wechatName");
			String titleString = data.getString("title");

			if (!TextUtils.isEmpty(titleString)) {
				titleTextView.setText(titleString);
			}

			if (!TextUtils.isEmpty(title)) {
				gzhTitleView.setText(Html.fromHtml("<u>" + title + "</u>"));
			}

			if (!TextUtils.isEmpty(qrUrl)) {
				ImageLoader.getInstance().displayImage(qrUrl, qrImageView,
						imageOptions);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		copyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the name view's text; toString drops the underline markup. When
				// "wechatName" was empty, the layout's default text is what lands on the
				// clipboard.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("Label", gzhTitleView
						.getText().toString()));
				ToastUtils.showToast(WechatAccountActivity.this, "微信公众号名称复制成功！");
			}
		});
	}

	/**
	 * On ec 200 shows nick, img and phone, each only when non-empty, and stores syncStatus and
	 * syncMsg for the top-right tap; any other ec toasts em. A missing key aborts before any view
	 * changes, though syncStatus is already updated if only "syncMsg" is missing.
	 */
	private void loadAccountInfo() {
		HttpRequest.get(this, AppConstants.wchatGetNickUrl + session,
				new BaseHttpRequestCallback() {
					@Override
					protected void onSuccess(Object t) {
						handleResponse((String) t);
					}

					protected void handleResponse(String result) {
						try {
							JSONObject allObject = new JSONObject(result);

							int status = allObject.getInt("ec");
							String message = allObject.getString("em");

							if (status == 200) {
								JSONObject dataObject = allObject.getJSONObject("data");
								String nickname = dataObject.getString("nick");
								String headUrl = dataObject.getString("img");
								String phone = dataObject.getString("phone");
								syncStatus = dataObject.getInt("syncStatus");
								syncMessage = dataObject.getString("syncMsg");

								if (!TextUtils.isEmpty(nickname)){
									nicknameView.setText(nickname);
								}

								if (!TextUtils.isEmpty(headUrl)){
									ImageLoader.getInstance().displayImage(headUrl, wechatAvatar, imageOptions);
								}

								if (!TextUtils.isEmpty(phone)){
									accountView.setText(phone);
								}
							} else {
								ToastUtils.showToast(
										getApplicationContext(),
										message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						super.onFailure(errorCode, msg);
					}
				});
	}

	/**
	 * On 200 shows the returned "nick" and "headUrl" at once and toasts em. On 301 passes em as
	 * the tip and the "data" object to showQrDialog. Any other code only toasts em.
	 */
	private void syncWechat() {
		HttpRequest.get(this, AppConstants.synchronizeWechatUrl + session,
				new BaseHttpRequestCallback() {
					@Override
					protected void onSuccess(Object t) {
						handleResponse((String) t);
					}

					protected void handleResponse(String result) {
						try {
							JSONObject allObject = new JSONObject(result);

							int status = allObject.getInt("ec");
							String message = allObject.getString("em");

							if (status == 200) {
								// This fetch is asynchronous, so its later reply repaints nickname
								// and avatar and refreshes syncStatus after the values set just
								// below.
								loadAccountInfo();
								JSONObject dataObject = allObject.getJSONObject("data");
								String nickString = dataObject.getString("nick");
								String headUrlString = dataObject.getString("headUrl");

								if (!TextUtils.isEmpty(nickString)){
									nicknameView.setText(nickString);
								}
								if (!TextUtils.isEmpty(headUrlString)){
									ImageLoader.getInstance().displayImage(headUrlString, wechatAvatar, imageOptions);
								}
								ToastUtils.showToast(
										getApplicationContext(),
										message);
							} else if (status == 301) {
								JSONObject dataObject = allObject.getJSONObject("data");
								showQrDialog(message, dataObject);
							} else {
								ToastUtils.showToast(
										getApplicationContext(),
										message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						super.onFailure(errorCode, msg);
					}
				});
	}

	/**
	 * On 200 returns RESULT_OK and closes the screen. em is toasted for every parsed reply; the
	 * application context keeps that toast visible after finish().
	 */
	private void unbindWechat() {
		HttpRequest.get(this, AppConstants.wchatUnbindUrl + session,
				new BaseHttpRequestCallback() {
					@Override
					protected void onSuccess(Object t) {
						handleResponse((String) t);
					}

					protected void handleResponse(String result) {
						try {
							JSONObject allObject = new JSONObject(result);

							int status = allObject.getInt("ec");
							String message = allObject.getString("em");

							if (status == 200) {
								setResult(Activity.RESULT_OK);
								finish();
							}

							ToastUtils.showToast(
									getApplicationContext(),
									message);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						super.onFailure(errorCode, msg);
					}
				});
	}
}
