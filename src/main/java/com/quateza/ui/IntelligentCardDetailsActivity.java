/*
 * Shows one card's details: a header with logo, bank name and card type, plus a list of action
 * items, all loaded from the server using the session and the card's id. The card and a position
 * come in through the intent. Tapping an item dispatches on its jumpType. Type 1 opens the
 * card-info or card-plan screen for a result, 2 composes an SMS, 3 opens the dialer, 6 opens a URL
 * in an external viewer, and 7 opens an in-app web page. When either child screen returns
 * RESULT_OK, this screen also returns RESULT_OK and finishes, which passes the success up to its
 * own caller.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.CardAdapter2;
import com.quateza.bean.CardDetailsBean;
import com.quateza.bean.IntelligentCard;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PhoneUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentCardDetailsActivity extends BaseWhiteActivity
		implements View.OnClickListener {
	private ImageView backIcon;
	private TextView titleView;
	private ListView listView;
	private ProgressLinearLayout progressLayout;
	private CardAdapter2 adapter = null;
	private String session = "";
	private List<CardDetailsBean> cardDetails = new ArrayList<CardDetailsBean>();
	private IntelligentCard card = null;
	/**
	 * Position received from the intent, forwarded unchanged to the plan screen.
	 */
	private int position = 0;
	public static final int REQUEST_PLAN = 103;
	/**
	 * Only REQUEST_PLAN and this code are handled in onActivityResult. Results for any other
	 * request code are ignored.
	 */
	private final int REQUEST_CHANGE_CARD = 112;

	private ImageView logoView;
	private TextView bankNameView;
	private TextView bankInfoView;
	private String cardPhone = "";/*卡片信息中的cardPhone，用于选择短信模式*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intelligentcarddetails);
		session = PrefUtils.getString(IntelligentCardDetailsActivity.this,
				"session");
		card = (IntelligentCard) getIntent().getSerializableExtra(
				"intelligentCard");
		position = getIntent().getIntExtra("position", 0);
		initViews();
		loadCardDetails();
	}

	private void initViews() {
		progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
		backIcon = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		listView = (ListView) findViewById(R.id.lv_carddetailslist);
		logoView = (ImageView) findViewById(R.id.img_logo);
		bankNameView = (TextView) findViewById(R.id.tv_bankName);
		bankInfoView = (TextView) findViewById(R.id.tv_bankInfo);

		titleView.setText(R.string.intelligent_title);
		backIcon.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows map one-to-one onto cardDetails, which is filled by the same response that
				// created the adapter.
				CardDetailsBean cardBean = cardDetails.get(position);
				// For jumpType 1 the jump string selects the target screen. Any value other than
				// the two checked does nothing.
				if (cardBean.getJumpType() == 1) {
					if (cardBean.getJump().equals("cardMessage")) { // 卡片信息
						Intent intent = new Intent(
								getApplicationContext(),
								IntelligentChangeCardActivity.class);
						intent.putExtra("intelligentCard", card);
						startActivityForResult(intent,
								REQUEST_CHANGE_CARD);
					} else if (cardBean.getJump().equals("cardWork")) { // 卡片计划
						Intent intent = new Intent(getApplicationContext(),
								IntelligentPlanActivity.class);
						intent.putExtra("intelligentCard", card);
						// The listener's own position parameter shadows the field, so the field is
						// reached through the outer instance.
						intent.putExtra("position", IntelligentCardDetailsActivity.this.position);
						startActivityForResult(intent, REQUEST_PLAN);
					}
				} else if (cardBean.getJumpType() == 2) { // 发送短信
					sendSms(cardBean);

				} else if (cardBean.getJumpType() == 3) { // 拨打电话
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// ACTION_DIAL only pre-fills the number in the dialer. The user still has to
					// place the call.
					intent.setData(Uri.parse("tel:" + cardBean.getPhone()));
					startActivity(intent);
				} else if (cardBean.getJumpType() == 6) { // 外链
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(cardBean.getUrl()));
					startActivity(intent);
				} else if (cardBean.getJumpType() == 7) { // 客服
					Intent intent = new Intent(getApplicationContext(),
							WebviewServiceActivity.class);
					intent.putExtra("title", cardBean.getName());
					intent.putExtra("url", cardBean.getUrl());
					startActivity(intent);
				}
			}
		});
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child screens are treated the same way: success closes this screen with RESULT_OK,
		// and a cancel keeps it open.
		switch (requestCode) {
		case REQUEST_PLAN:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;

		case REQUEST_CHANGE_CARD:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
	
	/**
	 * 根据号码判断填充哪一个模式的内容
	 * @param cardBean
	 */
	private void sendSms(CardDetailsBean cardBean){
		// cardPhone decides which of the three number and text pairs is used. TYPE_FIRST uses
		// sendPhone1/content1, TYPE_SECOND uses pair 2, and TYPE_THIRD uses pair 3. cardPhone is
		// set by the same response that creates the list items.
		String smsPhoneType = PhoneUtils.getPhoneType(cardPhone);
		if (smsPhoneType.equals(PhoneUtils.TYPE_FIRST)) { // 第一种
			// In every branch the composer opens only when the chosen number passes
			// isGlobalPhoneNumber. Otherwise the tap does nothing.
			if(PhoneNumberUtils.isGlobalPhoneNumber(cardBean.getSendPhone1())){
				Intent smsToIntent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + cardBean.getSendPhone1()));
				smsToIntent.putExtra("sms_body", cardBean.getContent1());
				startActivity(smsToIntent);
			}
		} else if (smsPhoneType.equals(PhoneUtils.TYPE_SECOND)) { // 第二种
			if(PhoneNumberUtils.isGlobalPhoneNumber(cardBean.getSendPhone2())){
				Intent smsToIntent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + cardBean.getSendPhone2()));
				smsToIntent.putExtra("sms_body", cardBean.getContent2());
				startActivity(smsToIntent);
			}
		} else if (smsPhoneType.equals(PhoneUtils.TYPE_THIRD)) { // 第三种
			if(PhoneNumberUtils.isGlobalPhoneNumber(cardBean.getSendPhone3())){
				Intent smsToIntent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + cardBean.getSendPhone3()));
				smsToIntent.putExtra("sms_body", cardBean.getContent3());
				startActivity(smsToIntent);
			}
		} else { // 其它，取本机默认
			// If the card's phone type is unrecognised, the device SIM's operator code picks the
			// pair instead. The codes fall into three fixed groups that map to pairs 1, 2 and 3.
			TelephonyManager info = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
			String operatorId = info.getSimOperator();  
			// An operator code that is in none of the groups sends nothing.
			if (operatorId != null) {
				if (operatorId.equals("46000") || operatorId.equals("46002") || operatorId.equals("46007")) { //中国移动
					if(PhoneNumberUtils.isGlobalPhoneNumber(cardBean.getSendPhone1())){
						Intent smsToIntent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + cardBean.getSendPhone1()));
						smsToIntent.putExtra("sms_body", cardBean.getContent1());
						startActivity(smsToIntent);
					}
				} else if (operatorId.equals("46001") || operatorId.equals("46006") || operatorId.equals("46009")
							|| operatorId.equals("46010")) { //中国联通
					if(PhoneNumberUtils.isGlobalPhoneNumber(cardBean.getSendPhone2())){
						Intent smsToIntent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + cardBean.getSendPhone2()));
						smsToIntent.putExtra("sms_body", cardBean.getContent2());
						startActivity(smsToIntent);
					}
				} else if (operatorId.equals("46003") || operatorId.equals("46005") || operatorId.equals("46011")) { //中国电信
					if(PhoneNumberUtils.isGlobalPhoneNumber(cardBean.getSendPhone3())){
						Intent smsToIntent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + cardBean.getSendPhone3()));
						smsToIntent.putExtra("sms_body", cardBean.getContent3());
						startActivity(smsToIntent);
					}
				}
			}
		}
	}

	/**
	 * 获取银行卡详情
	 */
	public void loadCardDetails() {
		// Needs card from the "intelligentCard" extra. The URL is the detail URL, then the
		// session, then "&id=" and the card id.
		HttpRequest.get(IntelligentCardDetailsActivity.this,
				AppConstants.scPlanBankDetailUrl + session + "&id="
						+ card.getId(), new BaseHttpRequestCallback() {
					@Override
					protected void onSuccess(Object t) {
						String response = (String) t;
						parseCardDetails(response);
					}

					protected void parseCardDetails(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							int ec = obj.getInt("ec");
							if (ec == 200) {
								JSONObject data = obj.getJSONObject("data");
								String name = data.getString("name");
								String cardType = data.getString("cardType");
								String end = data.getString("end");
								String logo = data.getString("logo");
								// The header fields are read before the list is touched, so if any
								// of them is missing, the JSONException leaves the old list
								// unchanged.
								cardPhone = data.getString("cardPhone");
								
								// The list is refilled in place, so the adapter built over
								// cardDetails sees the new items after notifyDataSetChanged.
								cardDetails.clear();
								JSONArray jsonArray = data.getJSONArray("icon");
								for (int i = 0; i < jsonArray.length(); i++) {
									Object object = jsonArray.get(i);
									String json = object.toString();
									CardDetailsBean cardDetailsBean = new Gson()
											.fromJson(json,
													CardDetailsBean.class);
									cardDetails.add(cardDetailsBean);
								}

								ImageLoader.getInstance().displayImage(logo,
										logoView);
								bankNameView.setText(name);
								// For example, cardType "credit" and end "1234" display as
								// "credit|1234".
								bankInfoView.setText(cardType + "|" + end);

								// The adapter is created on the first successful load with this
								// card's id and the activity as its context. Later loads only
								// notify it of changes.
								if (adapter == null) {
									adapter = new CardAdapter2(cardDetails,
											card.getId(),
											IntelligentCardDetailsActivity.this);
									listView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							// Parse errors are only printed. The screen keeps whatever it showed
							// before.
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
