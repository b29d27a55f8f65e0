/*
 * Shows a contact screen whose list rows come from a server, and whose taps open a feedback page,
 * dial dialogs, a support web page, a chat link or another screen. onCreate reads the stored
 * session string and starts three independent GET requests. One fills viewInfos for the main list,
 * one fills nameContents for the hotline dialog, and one fills the telephone, service-line and
 * online-service fields used by the phone dialog and the online-service row. The responses arrive
 * in no fixed order, so each tap handler reads whatever its field holds at tap time. Until the
 * service request succeeds, the phone row and the online-service row do nothing.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.NameContentAdapter;
import com.quateza.adapter.PersonalSettingAdapter;
import com.quateza.bean.NameContent;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends BaseWhiteActivity implements View.OnClickListener{

	
	private ImageView top_back;
	private TextView top_title;
	private ListView lv_contact;
	private ProgressLinearLayout progressLayout;

	/**
	 * Read from the "session" preference in onCreate and appended unchanged to each of the three
	 * request URLs.
	 */
	private String session = "";

	/**
	 * Never shown: it only loads a chat page URL in the background, and its client keeps it hidden
	 * or hands non-http links to the system.
	 */
	private WebView wv_webview;
	/**
	 * Filled by parseViewInfos; a tapped row's position indexes this list directly, so it is only
	 * cleared and refilled in place while the adapter holds it.
	 */
	private List<PersonalViewinfo> viewInfos = new ArrayList<PersonalViewinfo>();
	/**
	 * Shared with every NameContentAdapter that showHotlineDialog builds, so parseNameContents
	 * refills it in place instead of replacing it.
	 */
	private List<NameContent> nameContents = new ArrayList<NameContent>();

	private PersonalSettingAdapter viewInfoAdapter = null;
	/**
	 * Stays null until the hotline dialog first opens, then refers to the adapter of the most
	 * recently opened dialog.
	 */
	private NameContentAdapter nameContentAdapter = null;
	private PersonDBManager personDbManager = null;

	/**
	 * These four stay empty until parseServiceInfo sees ec 200; showPhoneDialog and the
	 * online-service row check for the empty string before acting.
	 */
	private String serviceLineName = "";
	private String serviceLineTel = "";
	private String onlineServiceUrl = "";
	private String telephone = "";
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contactus);
    // Fetched before the list can be tapped, because the online-service row reads the stored
    // person's name and account from it.
    personDbManager = CommonUtils.getPersonDBManager(this);
    session = PrefUtils.getString(getApplicationContext(), "session");
    // initViews has to run before the loads, since their callbacks write into progressLayout and
    // lv_contact.
    initViews();
    loadViewInfos();
    loadNameContents();
    loadServiceInfo();
}

	private void initViews() {
		progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
		top_back = (ImageView) findViewById(R.id.top_back);
		top_title = (TextView) findViewById(R.id.top_title);
		lv_contact = (ListView) findViewById(R.id.lv_contact);
		top_back.setOnClickListener(this);
		String title = getIntent().getStringExtra("title");
		top_title.setText(title);
		wv_webview = (WebView) findViewById(R.id.wv_webview);
		wv_webview.getSettings().setJavaScriptEnabled(true);
		wv_webview.setVisibility(View.GONE);

		wv_webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// A check for "http" alone already matches "https" links. Such links load in the
				// same hidden WebView, and any other scheme is handed to the system as an
				// ACTION_VIEW intent.
				if (url.startsWith("http") || url.startsWith("https")) {
					view.loadUrl(url);
					view.setVisibility(View.GONE);
				} else {// 不能直接加载,通过隐式意图处理url链接
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
				// Returning true tells the WebView the link was handled here, so it does not
				// navigate on its own.
				return true;
			}
		});

		lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PersonalViewinfo viewinfo = viewInfos.get(position);
				int skip = viewinfo.getSkip();
				// Rows whose skip value is anything other than 1 ignore taps.
				if(skip == 1){// 1 跳转
					String url = viewinfo.getUrl();
					// The url string is first mapped to a type. An unmatched string keeps -1,
					// which no case of the second switch handles, so the tap does nothing; for
					// example "OfficialQQ" maps to 4.
					int type = -1;
					switch (url){
						case "AccountManagerClick": //账号管理
							type = 1;
							break;
						case "OfficialService"://官方客服
							type = 2;
							break;
						case "OnlineService"://在线客服
							type = 3;
							break;
						case "OfficialQQ"://官方qq
							type = 4;
							break;
						case "wechatpublic"://微信公众号
							type = 5;
							break;
						case "feedback"://意见反馈
							type = 0;
							break;
					}
					switch (type){
						case 0: // 意见反馈
                            Intent intent3 = new Intent(getApplicationContext(), WebPageModuleActivity.class);
                            intent3.putExtra("type","feedback");
                            intent3.putExtra("session", session);
                            intent3.putExtra("version", AppConstants.appVersion);
                            intent3.putExtra("platform", "android");
                            startActivity(intent3);
							break;
						case 1://账号管理
                            showHotlineDialog();
							break;
						case 2:
							showPhoneDialog();
							break;
						case 3://在线客服
							// Acts only after loadServiceInfo has stored a URL; the name and
							// account come from the locally stored person.
							if(!onlineServiceUrl.equals("")){
								String name = personDbManager.getPerson().getU_real_name();
								String account = personDbManager.getPerson().getU_account();
								Intent intent4 = new Intent(getApplicationContext(), WebviewKefuActivity.class);
								intent4.putExtra("title", viewinfo.getName());
								intent4.putExtra("url",onlineServiceUrl);
								intent4.putExtra("name",name);
								intent4.putExtra("account",account);
								startActivity(intent4);
							}
							break;
						case 4://官方qq
							// An empty getQq() only shows a toast. If the client is installed,
							// qqtype "1" opens a custom-scheme chat intent directly, and "2" loads
							// a web URL into the hidden WebView, whose client may forward a
							// redirect to the system. Any other qqtype does nothing.
							if (viewinfo.getQq().equals("")) {
								ToastUtils.showToast(getApplicationContext(), "暂时没有qq号");
							} else {
								if(isQqInstalled(getApplicationContext())){
									if(viewinfo.getQqtype().equals("1")){
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri
												.parse("mqqwpa://im/chat?chat_type=wpa&uin="
														+ viewinfo.getQq() + "&version=1"));
										startActivity(intent);
									}else if(viewinfo.getQqtype().equals("2")){
										String customerURL = "http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin="
												+ viewinfo.getQq();
										wv_webview.loadUrl(customerURL);
									}
								}else{
									ToastUtils.showToast(getApplicationContext(), "未安装QQ客户端");
								}
							}
							break;
						case 5://微信公众号
							// 打开微信公众号界面
                            Intent intent5 = new Intent(ContactUsActivity.this,OfficialAccountActivity.class);
                            intent5.putExtra("title", viewinfo.getName());
                            startActivity(intent5);
							break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only top_back is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * @Title: isQqInstalled
	 * @Description: 是否安装了QQ客户端
	 */
	public static boolean isQqInstalled(Context context) {
		// Scans every installed package (flags 0, no extra info) and returns true on the first
		// name that matches either listed package, ignoring case. A null list counts as not
		// installed.
		PackageManager manager = context.getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		if (null == pkgList)
			return false;
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			String packageName = pI.packageName;
			if (packageName.equalsIgnoreCase("com.tencent.qqlite") || packageName.equalsIgnoreCase("com.tencent.mobileqq"))
				return true;
		}
		return false;
	}

	/**
	 * @Description 请求联系方式列表
	 */
	public void loadViewInfos() {
		// This is the only request that drives progressLayout; the other two load without a
		// spinner. A failure only calls super, so the list keeps its previous rows.
		String url = AppConstants.indexContactUrl + this.session;
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {

			@Override
			public void onStart() {
				super.onStart();
				progressLayout.showProgress();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressLayout.hideProgress();
			}

			@Override
			protected void onSuccess(Object userTag) {
				parseViewInfos((String) userTag);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}

	protected void parseViewInfos(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing "ec" or "data" throws a JSONException, which is printed and leaves the
			// list untouched.
			int ec = jsonObject.getInt("ec");
			if (ec == 200) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// On ec 200 the list is cleared and refilled from "data", with each element
				// converted through Gson. Any other ec keeps the old rows, but the adapter is
				// still attached or notified the same way.
				viewInfos.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					Object jsonObject2 = jsonArray.get(i);
					Gson gson = new Gson();
					PersonalViewinfo viewinfo = gson.fromJson(jsonObject2.toString(), PersonalViewinfo.class);
					viewInfos.add(viewinfo);
				}
				// The adapter is created only once over the shared list; later responses only
				// notify it, since it already sees the same list object.
				if (viewInfoAdapter == null) {
					viewInfoAdapter = new PersonalSettingAdapter(viewInfos, getApplicationContext());
					lv_contact.setAdapter(viewInfoAdapter);
				} else {
					viewInfoAdapter.notifyDataSetChanged();
				}
			}else{
				if (viewInfoAdapter == null) {
					viewInfoAdapter = new PersonalSettingAdapter(viewInfos, getApplicationContext());
					lv_contact.setAdapter(viewInfoAdapter);
				} else {
					viewInfoAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void loadNameContents() {
		// The result lands in nameContents and shows nothing until the hotline dialog is opened.
		String url = AppConstants.customerManagerUrl + session;
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object userTag) {
				parseNameContents((String) userTag);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}

	protected void parseNameContents(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int ec = jsonObject.getInt("ec");
			// showHotlineDialog builds a new adapter over this list each time it opens. An open
			// dialog's adapter is notified below, so it shows the names once they arrive.
			if (ec == 200) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Cleared before refilling, so a repeated response replaces entries instead of
				// duplicating them; a non-200 code leaves the old entries in place.
				nameContents.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					Object jsonObject2 = jsonArray.get(i);
					Gson gson = new Gson();
					NameContent nameContent = gson.fromJson(jsonObject2.toString(), NameContent.class);
					nameContents.add(nameContent);
				}
				if (nameContentAdapter != null) {
					nameContentAdapter.notifyDataSetChanged();
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    private void showHotlineDialog(){
        // Each call builds a new dialog over the current nameContents, even if that list is still
        // empty because its request has not returned.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(this, R.layout.dialog_dailishang, null);
        dialog.setView(dialogView);
        dialog.show();
        ListView listView = (ListView) dialogView.findViewById(R.id.lv_dailishang);
        nameContentAdapter = new NameContentAdapter(nameContents, getApplicationContext(), 0);
        listView.setAdapter(nameContentAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NameContent nameContent = nameContents.get(position);
            // Only entries with id 2 react to taps. Their getShow() value becomes a tel: URI for
            // ACTION_DIAL, which opens the dialer without placing the call.
            if(nameContent.getId() == 2){ // 拨打电话
              Intent intent = new Intent();
              intent.setAction(Intent.ACTION_DIAL);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              intent.setData(Uri.parse("tel:" + nameContent.getShow()));
              startActivity(intent);
            }
          }
        });

      }
	private void showPhoneDialog() {
		// Nothing opens while telephone is empty, that is, until parseServiceInfo has succeeded.
		if (!this.telephone.equals("")) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			View dialogView = View.inflate(this, R.layout.dialog_phone, null);
			RelativeLayout rl_servicePhone = (RelativeLayout) dialogView.findViewById(R.id.rl_servicePhone);
			RelativeLayout rl_gfPhone = (RelativeLayout) dialogView.findViewById(R.id.rl_gfPhone);

			TextView tv_name = (TextView) dialogView.findViewById(R.id.tv_name);
			TextView tv_servicePhone = (TextView) dialogView.findViewById(R.id.tv_servicePhone);
			TextView tv_gfPhone = (TextView)dialogView.findViewById(R.id.tv_gfPhone);

			// With a service-line number, both rows are shown along with the line's name.
			// Otherwise only the official-number row stays visible.
			if (!this.serviceLineTel.equals("")) {
				rl_servicePhone.setVisibility(View.VISIBLE);
				tv_name.setText(this.serviceLineName);
				tv_servicePhone.setText(this.serviceLineTel);
				tv_gfPhone.setText(this.telephone);

			} else {// 客服电话为空
				tv_gfPhone.setText(this.telephone);
				rl_servicePhone.setVisibility(View.GONE);
			}

			rl_gfPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The listeners read the fields at click time, so they dial whatever value the
					// field holds when tapped.
					intent.setData(Uri.parse("tel:" + telephone));
					startActivity(intent);
				}
			});

			rl_servicePhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse("tel:" + serviceLineTel));
					startActivity(intent);
				}
			});

			dialog.setView(dialogView);
			dialog.show();
		}
	}

	/**
	 * @Description 官方客服电话
	 */
	public void loadServiceInfo() {
		String url = AppConstants.userPersonalUrl + session;
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object userTag) {
				parseServiceInfo((String) userTag);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}

	protected void parseServiceInfo(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int ec = jsonObject.getInt("ec");
			if (ec == 200) {
				// getJSONObject and getString throw on a missing key, so the fields can end up
				// partly set. For example, if "serviceLine" is missing, telephone and
				// onlineServiceUrl are already updated but the service-line fields keep their
				// earlier values.
				JSONObject object = jsonObject.getJSONObject("data");
				this.telephone = object.getString("telephone");
				this.onlineServiceUrl = object.getString("online_service_url");
				JSONObject serviceLineObj = object.getJSONObject("serviceLine");
				this.serviceLineName = serviceLineObj.getString("name");
				this.serviceLineTel = serviceLineObj.getString("tel");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
