/*
 * Builds the account screen: a list whose header holds the avatar, name, VIP badge, banner image
 * and a grid of service shortcuts, above a menu whose rows come from the server. Several GET
 * requests, each keyed by the session string from preferences, fill personBean (also saved to
 * personDb), the two item lists, topBanner, scanTypeBean and the company labels. Click handlers
 * later read these fields. Grid, row and avatar clicks first re-read the session, then go to
 * login, to a re-login screen chosen by the "againlogin" preference, or dispatch on the item's
 * skip code and url key. Activity results, three broadcasts and an EventBus string event trigger
 * reloads. The share path fetches shareContent before the WeChat and QQ share calls use it.
 */
package com.quateza.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.ServiceChangeAdapter;
import com.quateza.adapter.PersonalAdapter;
import com.quateza.album.PickOrTakeImageActivity;
import com.quateza.bean.IndexActivityPopupBean;
import com.quateza.bean.PersonBean;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.bean.ShareContent;
import com.quateza.bean.TopBannerBean;
import com.quateza.bean.UserScanTypeBean;
import com.quateza.permission.PermissionHelper;
import com.quateza.permission.PermissionCallback;
import com.quateza.permission.PermissionRequest;
import com.quateza.permission.PermissionRationaleListener;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.ui.ApplyFreePosActivoty;
import com.quateza.ui.ApplyPosActivoty;
import com.quateza.ui.ApplyPosHistroryActivoty;
import com.quateza.ui.BaseFragment;
import com.quateza.ui.BuyPosChooseActivoty;
import com.quateza.ui.ContactUsActivity;
import com.quateza.ui.CropImageActivity;
import com.quateza.ui.EwmPayOpenActivity;
import com.quateza.ui.LoginFingerActivity;
import com.quateza.ui.LoginActivity;
import com.quateza.ui.LoginPersonActivity;
import com.quateza.ui.OpenCompanyActivity;
import com.quateza.ui.OrderListsActivity;
import com.quateza.ui.PersonInfoActivity;
import com.quateza.ui.PromotionsActivity;
import com.quateza.ui.RealNameActivity_A;
import com.quateza.ui.RealStatusActivity;
import com.quateza.ui.SettingActivity;
import com.quateza.ui.ShareAppActivity;
import com.quateza.ui.ShareEwmActivity;
import com.quateza.ui.ShareFriendsActivity;
import com.quateza.ui.ShareMoneyActivity;
import com.quateza.ui.ToVipActivcity;
import com.quateza.ui.WebviewServiceActivity;
import com.quateza.ui.YajinVipActivcity;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.CommonUtils;
import com.quateza.views.CircleImageView;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.MyGridview;
import com.quateza.views.ProgressLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PermissionCallback is how PermissionHelper reports back: onRequestPermissionsResult forwards the
 * system result to the helper, which then calls onPermissionsGranted or onPermissionsDenied below.
 */
public class Fragment_Mine_New extends BaseFragment implements OnClickListener, PermissionCallback {
	private View rootView;
	private ImageView bgImage;
	private CircleImageView avatarView;
	private ListView listView;
	private TextView nameView;
	private ProgressLinearLayout progressLayout;
	private ImageView vipImage;
	/**
	 * Assigned in onCreateView and read by nearly every handler as the local copy of the signed-in
	 * person; getPerson() returning null is treated as logged out.
	 */
	private PersonDBManager personDb=null;
	private MyGridview serviceGrid;
	private ServiceChangeAdapter serviceAdapter;
	/**
	 * The adapters keep references to these same list objects, so loadMenuData clears and refills
	 * them in place and calls notifyDataSetChanged instead of assigning new lists.
	 */
	private List<PersonalViewinfo> menuItems=new ArrayList<>();
	/**
	 * Backs the header grid; grid positions index this list directly, unlike menuItems, which is
	 * offset by the list header.
	 */
	private List<PersonalViewinfo> serviceItems=new ArrayList<>();
	private PersonalAdapter menuAdapter=null;
	private TextView openCompanyView;
	/**
	 * Cached session string appended to every request URL; it is re-read from preferences before
	 * clicks and after login because another screen can change it.
	 */
	private String session="";
    /**
     * requestPermission serves two roles: it is the code for the camera and storage permission
     * request, and the activity request code for the company and scan-open pages, whose OK result
     * makes onActivityResult refetch the scan type.
     */
    private final int requestPickImage=0x38d;
	private final int requestCrop=0x38c;
	private final int requestPermission=0x38b;
	/**
	 * Holds sr_status from loadCompanyStatus and starts at 0; when it is 3, onHiddenChanged skips
	 * refetching the scan type.
	 */
	private int companyAuthStatus=0;
	/**
	 * Set to 10 or 11 only by fetchUserScanType for a type-2 scan account, and read by
	 * checkCompanyOpenStatus; it keeps its last value because nothing resets it.
	 */
	private int companyState;
	/**
	 * Stays null until fetchUserScanType succeeds; companyState is only set to 10 after this is
	 * non-null, which checkCompanyOpenStatus depends on.
	 */
	private UserScanTypeBean scanTypeBean;
	/**
	 * Comes from share_type in the user info response; 1 (the default) shows the share popup, any
	 * other value opens ShareFriendsActivity instead.
	 */
	private int shareType=1;
	/**
	 * Null until loadMenuData parses top_banner, so a banner tap before that does nothing.
	 */
	private TopBannerBean topBanner;
	private IWXAPI wxApi;
	
	/**
	 * Replaced by each loadUserInfo response and by refreshUserInfo's database read; uploadAvatar
	 * changes its avatar and writes it back to personDb.
	 */
	private PersonBean personBean=null;
	/**
	 * Stored from the user info response and also copied into the "company_phone" preference.
	 */
	private String telephone="";
	/**
	 * Set only by loadShareContent; the WeChat, QQ and Qzone share calls read it without a null
	 * check, so they must follow a successful share fetch.
	 */
	private ShareContent shareContent=null;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment becomes visible, only stale data is refreshed. User info is skipped
		// when the stored person already has auth status 3, the scan type is skipped when
		// companyAuthStatus is 3, and the menu loads only if it is still empty. For example, a
		// status-3 person with company status 3 and a filled menu triggers no request.
		if(!hidden){
			this.session= PrefUtils.getString(getContext(),"session");
			if(!session.equals("")) {
				this.personBean=this.personDb.getPerson();
				if(this.personBean==null||this.personBean.getU_auth_status()!=3)
					this.loadUserInfo();
				if(this.companyAuthStatus!=3)
					this.fetchUserScanType();
			}
			if(menuItems.size()==0)
				this.loadMenuData();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent; the returned view is kept in rootView so initViews can look
		// up the list and progress layout.
		this.rootView= inflater.inflate(R.layout.fra_mine_new,null);
		this.personDb= CommonUtils.getPersonDBManager(getContext());
		this.session= PrefUtils.getString(getContext(),"session");
		//注册登录监听
		IntentFilter intent=new IntentFilter("Intent.ACTION_NOLOGIN");
		// The three receivers listen for custom action strings and are registered on the host
		// activity, so onDestroy must unregister them from that same activity.
		getActivity().registerReceiver(this.loginReceiver,intent);
		//插入数据监听
		IntentFilter intentFilter= new IntentFilter("Intent.ACTION_INSERT_MAIN");
		getActivity().registerReceiver(this.insertMainReceiver,intentFilter);
		//更新设备监听
		IntentFilter intentFilter2= new IntentFilter("Intent.ACTION_INSERT_EQUIP");
		getActivity().registerReceiver(this.equipReceiver,intentFilter2);
		// The Tencent instance is used for the QQ and Qzone shares, and onActivityResult forwards
		// every result to it so the SDK can deliver share callbacks.
		tencent= Tencent.createInstance("YOUR_QQ_APP_ID",getContext());
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi= WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID",true);
		// Registers the app with the WeChat SDK so wxApi.sendReq in shareToWeChat can hand
		// requests to the WeChat app.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// EventBus registration is balanced by the unregister in onDetach; it enables the
		// refresh(String) subscriber.
		EventBus.getDefault().register(this);
		// initViews has to run before the loads below, because their callbacks write to views it
		// finds, such as the avatar, name, list and progress layout.
		this.initViews();
		this.loadUserInfo();
		this.loadMenuData();
		this.fetchUserScanType();
		return rootView;
	}

    private  void initViews(){
		this.progressLayout=(ProgressLinearLayout)this.rootView.findViewById(R.id.ll_progress);
		this.listView=(ListView)this.rootView.findViewById(R.id.lv_view);
		// The personal header is added as a list header, so list row 0 is the header and menu item
		// n appears at position n + 1.
		View headerView= LayoutInflater.from(getContext()).inflate(R.layout.header_personal_new,null);
		this.listView.addHeaderView(headerView);
		this.openCompanyView=(TextView)headerView.findViewById(R.id.tv_openCompany);
		this.avatarView=(CircleImageView)headerView.findViewById(R.id.img_logo);
		this.bgImage=(ImageView)headerView.findViewById(R.id.iv_bg);
		// Border width is given in dp and converted to pixels for the current screen density.
		this.avatarView.setBorderColor(getResources().getColor(R.color.backgroud));
		this.avatarView.setBorderWidth(DensityUtils.dpToPx(getActivity(),3.0f));
		this.nameView=(TextView)headerView.findViewById(R.id.tv_personame);
		this.vipImage=(ImageView)headerView.findViewById(R.id.img_vip);
		this.serviceGrid=(MyGridview)headerView.findViewById(R.id.gv_service);
		this.avatarView.setOnClickListener(this);
		this.openCompanyView.setOnClickListener(this);
		// Banner taps go straight to openTopBanner, with no login check or fast-click guard.
		this.bgImage.setOnClickListener((View v)->{
				openTopBanner(v);
		});
		this.serviceGrid.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isFastClick drops repeated taps so one tap cannot start the same page twice.
				if (CommonUtils.isFastClick()) {
					return;
				}
				// Re-read because the stored session can change while this fragment stays alive,
				// for example after logging in elsewhere.
				session= PrefUtils.getString(getContext(),"session");
				if(personDb.getPerson()!=null&&!session.equals("")) {
					// The "againlogin" gate: "1" sends the user to LoginFingerActivity only when a
					// fingerprint password is stored or the fingerprint flag is "true", and
					// otherwise falls through; "3" always sends to LoginPersonActivity; any other
					// value continues. Those screens return with code 99, which reloads
					// everything.
					String againLogin=PrefUtils.getPrefString(getContext(),"againlogin");
					String account=personDb.getPerson().getU_account();
					if(againLogin.equals("1")) {
						String password=PrefUtils.getPrefString(getContext(),account+ "fingerprint_pwd");
						if(!password.equals("")||PrefUtils.getPrefString(getContext(),account+ "fingerprint").equals("true")) {
							Intent intentLogin=new Intent(getContext(),LoginFingerActivity.class);
							startActivityForResult(intentLogin,99);
							return;
						}
					}else if(againLogin.equals("3")) {
						Intent intentLogin=new Intent(getContext(),LoginPersonActivity.class);
						startActivityForResult(intentLogin,99);
						return;
					}
					// Grid positions map straight onto serviceItems because the grid has no header
					// row.
					PersonalViewinfo viewinfo=serviceItems.get(position);
					// skip 1 means a native page chosen by the url key, and keys not listed do
					// nothing. skip 2 opens the url in the in-app web page, or a fixed article
					// when the url is empty. skip 20 opens the url only when it is non-empty.
					// Other skip values are ignored.
					if(viewinfo.getSkip()==1){
						switch (viewinfo.getUrl()){
							case "cardManagement":
								PageNavigator.openPageWithAuth(Fragment_Mine_New.this, "cardList");
								break;
							case "DeviceBinding":
								PageNavigator.requireAuthThen(Fragment_Mine_New.this, new Runnable() {
									@Override
									public void run() {
										PageNavigator.startLoginTask(getActivity(), null);
									}
								});
								break;
							case "my_online_share":
								Intent intent=new Intent(getContext(),ShareAppActivity.class);
								intent.putExtra("title",viewinfo.getName());
								startActivity(intent);
								break;
							case "transactionRecord":
								Intent intent2=new Intent(getContext(),OrderListsActivity.class);
								intent2.putExtra("title",viewinfo.getName());
								startActivity(intent2);
								break;
						}
					}else if (viewinfo.getSkip() == 2) {
						// An empty url is not an error here; it falls back to the type-1 article
						// page.
						if(!viewinfo.getUrl().equals("")) {
							Intent intent3 = new Intent(getContext(), WebviewServiceActivity.class);
							intent3.putExtra("title",viewinfo.getName());
							intent3.putExtra("url", viewinfo.getUrl());
							startActivity(intent3);
						}else {
							PageNavigator.openArticleWithType(getActivity(), "artical-detail", 1);
						}
					} else if (viewinfo.getSkip() == 20) {

						// Unlike skip 2, an empty url with skip 20 has no fallback, so the tap
						// does nothing.
						if (!viewinfo.getUrl().equals("")) {
							Intent intent3=new Intent(getContext(),WebviewServiceActivity.class);
							intent3.putExtra("title",viewinfo.getName());
							intent3.putExtra("url",viewinfo.getUrl());
							startActivity(intent3);
						}
					}
				}
				else {
					// Without a stored person or session, the tap opens login with code 99 so the
					// page reloads after a successful login.
					Intent intent5 = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent5, 99);
				}
			}
		});
		// Row taps follow the same fast-click and againlogin gate as the grid, then dispatch on
		// menuItems using the header-adjusted position.
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				if (CommonUtils.isFastClick()) {
					return;
				}
				session= PrefUtils.getString(getContext(),"session");
				// The action needs both a stored person and a non-empty session. Missing either
				// sends the user to LoginActivity with code 99.
				if(personDb.getPerson()!=null&&!session.equals("")) {
					String againLogin=PrefUtils.getPrefString(getContext(),"againlogin");
					String account=personDb.getPerson().getU_account();
					if(againLogin.equals("1")) {
						String password=PrefUtils.getPrefString(getContext(),account+ "fingerprint_pwd");
						if(!password.equals("")||PrefUtils.getPrefString(getContext(),account+ "fingerprint").equals("true")) {
							Intent intentLogin=new Intent(getContext(),LoginFingerActivity.class);
							startActivityForResult(intentLogin,99);
							return;
						}
					}else if(againLogin.equals("3")) {
						Intent intentLogin=new Intent(getContext(),LoginPersonActivity.class);
						startActivityForResult(intentLogin,99);
						return;
					}
					// Position 0 is the personal header added in initViews, which has no menu item
					// behind it.
					if(position==0)
						return;
					// Subtracts one for the header; for example, a tap on position 3 reads
					// menuItems index 2.
					PersonalViewinfo item = menuItems.get(position - 1);
					if(item.getSkip()==1){
						switch (item.getUrl()){
							case "realAuth":  // 实名认证操作

								// Auth status 1 or 4 opens the real-name form for result 100,
								// which reloads user info and menu; 2 and 3 open the status page
								// without a result; any other value does nothing.
								int u_auth_status=personDb.getPerson().getU_auth_status();
								if(u_auth_status==1||u_auth_status==4) {
									Intent intent=new Intent(getContext(),RealNameActivity_A.class);
									intent.putExtra("auth",u_auth_status);
									startActivityForResult(intent,100);
								}
								else if(u_auth_status==2){
									Intent intent=new Intent(getContext(),RealStatusActivity.class);
									intent.putExtra("auth",u_auth_status);
									startActivity(intent);
								}
								else if(u_auth_status==3){
									Intent intent=new Intent(getContext(),RealStatusActivity.class);
									intent.putExtra("auth",u_auth_status);
									startActivity(intent);
								}
								break;
							case "UpgradeMembers": //升级会员
                                // PageNavigator runs the Runnable only after its own full-auth
                                // check passes; the person is read again inside because it can
                                // change before the Runnable runs.
                                PageNavigator.requireFullAuthThen(Fragment_Mine_New.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // A transform status of 5 shows the device popup instead
                                        // of the upgrade flow.
                                        if(personDb.getPerson().getTranseform_user_status()==5) {
											PageNavigator.showEquipPopup(Fragment_Mine_New.this);
                                            return;
                                        }
                                        // is_pay_money 1 or 5 opens ToVipActivcity with type 2, 2
                                        // opens the deposit VIP page, and 3 or 4 only show a
                                        // toast; both pages return with code 906 to reload. Other
                                        // values do nothing.
                                        int is_pay_money=personDb.getPerson().getIs_pay_money();
                                        Intent intent=new Intent(getContext(),ToVipActivcity.class);
                                        switch (is_pay_money){
                                            case 1:
                                                intent.putExtra("type",2);
                                                startActivityForResult(intent,906);
                                                break;
                                            case 2:
                                                startActivityForResult(new Intent(getContext(),YajinVipActivcity.class),906);
                                                break;
                                            case 3:
                                                ToastUtils.showToast(getContext(),"您已经是VIP会员");
                                                break;
											case 4:
												ToastUtils.showToast(getContext(),"您已经是VIP会员");
												break;
                                            case 5:
                                                intent.putExtra("type",2);
                                                startActivityForResult(intent,906);
                                                break;
                                        }
                                    }
                                });
								break;
							case "ChangeDeviceRecord":
								// Cases in a switch share one scope, so the intent declared here
								// is reassigned, not redeclared, by the setup, connectUs and
								// personalInfo cases.
								Intent intent=new Intent(getContext(),ApplyPosHistroryActivoty.class);
								intent.putExtra("title",item.getName());
								intent.putExtra("code", 1);
								startActivity(intent);
								break;
							case "setup":
								// Reuses the intent variable from the case above.
								intent=new Intent(getContext(),SettingActivity.class);
								startActivity(intent);

								break;
							case "ApplyDevice": //申请设备
                                // The Runnable runs only after PageNavigator's certification check
                                // passes.
                                PageNavigator.requireCertifiedThen(Fragment_Mine_New.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Status 7 opens the application history, status 5 opens
                                        // the apply page with type 2, and other statuses do
                                        // nothing.
                                        int transeform_user_status=personDb.getPerson().getTranseform_user_status();
                                        Intent intent;
                                        if(transeform_user_status==7){
                                            intent= new Intent(getContext(), ApplyPosHistroryActivoty.class);
                                            intent.putExtra("title", item.getName());
                                            startActivity(intent);

                                        }
                                        else if(transeform_user_status==5) {
                                            intent = new Intent(getContext(), ApplyPosActivoty.class);
                                            intent.putExtra("type",2);
                                            intent.putExtra("title", item.getName());
                                            startActivity(intent);

                                        }
                                    }
                                });

								break;
							case "generalizeClick":
								// The share-earnings page is reached only through PageNavigator's
								// auth check.
								PageNavigator.requireAuthThen(Fragment_Mine_New.this, new Runnable() {
									@Override
									public void run() {
										Intent intent=new Intent(getContext(),ShareMoneyActivity.class);
										startActivity(intent);
									}
								});
								break;
							case "connectUs"://联系我们
								// The item's display name is passed as the page title.
								intent=new Intent(getContext(),ContactUsActivity.class);
								intent.putExtra("title",item.getName());
								startActivity(intent);

								break;
							case "personalInfo"://个人信息
								intent=new Intent(getContext(),PersonInfoActivity.class);
								intent.putExtra("title",item.getName());
								// This reads the stored person from personDb, not the personBean field.
								intent.putExtra("is_pay_money",String.valueOf(personDb.getPerson().getIs_pay_money()));
								startActivity(intent);
								break;
							case "activeCenter":
                                PageNavigator.requireAuthThen(Fragment_Mine_New.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent=new Intent(getContext(),PromotionsActivity.class);
                                        intent.putExtra("title",item.getName());
                                        startActivity(intent);
                                    }
                                });
                                break;
							case "BuyDevice":
								PageNavigator.requireCertifiedThen(Fragment_Mine_New.this, new Runnable() {
                                    @Override
                                    public void run() {
										Intent intent=new Intent(getContext(),BuyPosChooseActivoty.class);
										intent.putExtra("title",item.getName());
										startActivity(intent);
                                    }
                                });
								break;
							case "replaceEquipment":
								// Opens the free replacement page with the item's name as title
								// and no login-state check beyond the shared gate above.
								Intent intent3=new Intent(getContext(),ApplyFreePosActivoty.class);
								intent3.putExtra("title",item.getName());
								startActivity(intent3);
								break;
							case "shareurl":
								// The share decision happens after the share content arrives:
								// loadShareContent picks the popup, the friends page or an upgrade
								// toast from the response.
								loadShareContent();
								break;
							case "my_online_share":
								Intent intent2=new Intent(getContext(),ShareAppActivity.class);
								intent2.putExtra("title",item.getName());
								startActivity(intent2);
								break;
							// Same behaviour as the grid's DeviceBinding entry: after the auth
							// check, PageNavigator starts its login task.
							case "DeviceBinding":
								PageNavigator.requireAuthThen(Fragment_Mine_New.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        PageNavigator.startLoginTask(getActivity(), null);
                                    }
                                });
                                break;
							// cardManagement opens the same page from the grid and from the list.
							case "cardManagement":
								PageNavigator.openPageWithAuth(Fragment_Mine_New.this, "cardList");
								break;
							// From the list this key opens the "tradingRecord" page through
							// PageNavigator, while the same key in the grid opens
							// OrderListsActivity.
							case "transactionRecord":
								PageNavigator.openPageWithAuth(Fragment_Mine_New.this, "tradingRecord");
								break;
						}
					}else if(item.getSkip()==2){
						// Same web-or-article rule as the grid's skip 2 branch.
						if(!item.getUrl().equals("")){
							Intent intent3=new Intent(getContext(),WebviewServiceActivity.class);
							intent3.putExtra("title",item.getName());
							intent3.putExtra("url",item.getUrl());
							startActivity(intent3);
						}else {
							PageNavigator.openArticleWithType(getActivity(), "artical-detail", 1);
						}
					}
					else if(item.getSkip()==20) {
						if(!item.getUrl().equals("")) {
							Intent intent3=new Intent(getContext(),WebviewServiceActivity.class);
							intent3.putExtra("title",item.getName());
							intent3.putExtra("url",item.getUrl());
							startActivity(intent3);
						}
					}
				}
				else {
					Intent intent5=new Intent(getActivity(),LoginActivity.class);
					startActivityForResult(intent5,99);
				}
			}
		});
	}
	// 打开头部广告页

	private void openTopBanner(View view){
		// Opens the banner only when loadMenuData has set topBanner and its url is non-empty.
		if(topBanner!=null&&!TextUtils.isEmpty(topBanner.getUrl())){
			Intent intent3=new Intent(getContext(),WebviewServiceActivity.class);
			intent3.putExtra("title",topBanner.getName());
			intent3.putExtra("url",topBanner.getUrl());
			startActivity(intent3);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The helper matches the request code and calls onPermissionsGranted or
		// onPermissionsDenied on this fragment.
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
	}
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Only the open-company request (requestPermission) continues here; granting it runs the
		// same login gate as the clicks before checkCompanyOpenStatus.
		if(requestCode==this.requestPermission){
			session= PrefUtils.getString(getContext(),"session");
			// The session is re-read before the check so a login finished during the permission
			// prompt is seen.
			if(personDb.getPerson()!=null&&!session.equals("")) {
				String againLogin=PrefUtils.getPrefString(getContext(),"againlogin");
				String account=personDb.getPerson().getU_account();
				if(againLogin.equals("1")) {
					String password=PrefUtils.getPrefString(getContext(),account+ "fingerprint_pwd");
					if(!password.equals("")||PrefUtils.getPrefString(getContext(),account+ "fingerprint").equals("true")) {
						Intent intentLogin=new Intent(getContext(),LoginFingerActivity.class);
						startActivityForResult(intentLogin,99);
						return;
					}
				}else if(againLogin.equals("3")) {
					Intent intentLogin=new Intent(getContext(),LoginPersonActivity.class);
					startActivityForResult(intentLogin,99);
					return;
				}
				// Runs only for a logged-in user who passed the re-login gate; it decides which
				// company page to open.
				this.checkCompanyOpenStatus();
			}else {
				Intent intent5=new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(intent5,99);
			}
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if(requestCode==this.requestPermission){
			ToastUtils.showToast(getContext(),"获取权限失败");
		}
		// The permanent-denial check runs for any request code and offers the settings dialog with
		// code 110.
		if (PermissionHelper.isPermanentlyDenied(this, perms)) {
			PermissionHelper.settingDialog(this,110).show();
		}
	}

	@Override
	public void onClick(View view) {
		if (CommonUtils.isFastClick()) {
			return;
		}
		int id = view.getId();
		// Avatar taps go through the same fast-click and againlogin gate before auth status is
		// checked.
		if (id == R.id.img_logo) {
			session = PrefUtils.getString(getContext(), "session");
			if (personDb.getPerson() != null && !session.equals("")) {
				String againLogin = PrefUtils.getPrefString(getContext(), "againlogin");
				String account = personDb.getPerson().getU_account();
				if (againLogin.equals("1")) {
					String password = PrefUtils.getPrefString(getContext(), account + "fingerprint_pwd");
					if (!password.equals("") || PrefUtils.getPrefString(getContext(), account + "fingerprint").equals("true")) {
						Intent intentLogin = new Intent(getContext(), LoginFingerActivity.class);
						startActivityForResult(intentLogin, 99);
						return;
					}
				} else if (againLogin.equals("3")) {
					Intent intentLogin = new Intent(getContext(), LoginPersonActivity.class);
					startActivityForResult(intentLogin, 99);
					return;
				}
				// Auth status 3 starts the avatar change: pick one image, then crop, then upload,
				// linked through requestPickImage and requestCrop in onActivityResult.
				int authStatus = personDb.getPerson().getU_auth_status();
				if (authStatus == 3) {
					Intent intentImage = new Intent(getContext(), PickOrTakeImageActivity.class);
					intentImage.putExtra("extra_nums", 1);
					intentImage.putExtra("title", "选择图片");
					startActivityForResult(intentImage, requestPickImage);
				}
				// This is a separate if, but because status 3 matches none of 1, 4 or 2, at most
				// one branch runs per tap.
				if (authStatus == 1 || authStatus == 4) {
					Intent intent = new Intent(getContext(), RealNameActivity_A.class);
					intent.putExtra("auth", authStatus);
					startActivityForResult(intent, 100);
				}
				else if(authStatus==2){
					// Status 2 opens the status page and also shows a toast; other statuses
					// outside 1 to 4 do nothing.
					Intent intent=new Intent(getContext(),RealStatusActivity.class);
					intent.putExtra("auth",authStatus);
					startActivity(intent);
					ToastUtils.showToast(getContext(), R.string.sm_rzz);
				}
			}else {
				Intent intent5=new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(intent5,99);
			}

		}
		else if (id == R.id.tv_openCompany) {
			// The open-company label first asks for camera and storage permissions; the flow
			// continues in onPermissionsGranted, and the rationale listener lets the helper
			// explain the request before asking again.
			PermissionHelper.request(this)
					.requestCode(requestPermission)
					.permissions("android.permission.CAMERA","android.permission.WRITE_EXTERNAL_STORAGE")
					.rationaleListener(new PermissionRationaleListener() {
						@Override
						public void showRequestPermissionRationale(int invoker, PermissionRequest request) {
							PermissionHelper.rationale(getContext(), request).start();
						}
					})
					.start();
		}
	}
	private void fetchUserScanType(){
		// The endpoint URL is the constant base with the session appended; an empty session still
		// sends the request.
		String url=AppConstants.userScanTypeUrl+this.session;
		HttpRequest.get(getActivity(),url,new BaseHttpRequestCallback(){
			@Override
			protected void onSuccess(Object t) {
				this.parseResponse((String)t);
			}
			protected void parseResponse(String response){
				try {
					JSONObject json=new JSONObject(response);
					int ec=json.getInt("ec");
					String em=json.getString("em");
					// Only ec 200 parses data; ec 202 is ignored silently, and any other code
					// shows the server's em text.
					if(ec==200){
						JSONObject data=json.getJSONObject("data");
						Gson gson=new Gson();
						scanTypeBean=gson.fromJson(data.toString(),UserScanTypeBean.class);
						if(scanTypeBean!=null) {
							// Type 1 asks the company endpoint for the label; type 2 sets the
							// label and companyState from status, where 1 gives state 10 and
							// anything else gives state 11.
							if (scanTypeBean.getType() == 1) {
								loadCompanyStatus();
							} else if (scanTypeBean.getType() == 2) {
								// companyState records which scan-open path checkCompanyOpenStatus
								// should take later.
								if (scanTypeBean.getStatus() == 1) {
									openCompanyView.setText(R.string.mine_company);
									companyState = 10;
								} else {
									openCompanyView.setText(R.string.company);
									companyState = 11;
								}
							}
						}
					} else if(ec!=202) {
						ToastUtils.showToast(getContext(),em);
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				// A shared loading dialog covers the request and is dismissed in onFinish.
				loadingDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadingDialog.dismiss();
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the Tencent SDK first, so QQ share callbacks reach
		// qqListener whatever the request code.
		tencent.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			// The crop page returns the cropped file path under "PATH"; type 1 is sent with it to
			// the upload endpoint.
			case requestCrop:
				if(data!=null) {
					String imgPath=data.getStringExtra("PATH");
					this.uploadAvatar(imgPath,1);
				}
				break;
			// Reached when the company or scan-open page started with requestPermission returns
			// OK; the scan type is refetched so the label and companyState update.
			case requestPermission:
				if(resultCode== Activity.RESULT_OK) {
					fetchUserScanType();
				}
				break;
			// The picker was asked for one image, so only the first path in the returned list is
			// sent to the crop page, whose result comes back as requestCrop.
			case requestPickImage:
				if(data!=null) {
					ArrayList<String> pathList=data.getStringArrayListExtra("data");
					Intent intentCrop=new Intent(getActivity(),CropImageActivity.class);
					intentCrop.putExtra("PATH",pathList.get(0));
					startActivityForResult(intentCrop,requestCrop);
				}
				break;
			// On a successful login everything is reloaded with the new session, then a popup is
			// chosen from the stored person's transform status.
			case 99:
				if(resultCode== Activity.RESULT_OK){//登录成功
					session= PrefUtils.getString(getContext(),"session");
					loadUserInfo();
					loadMenuData();
					fetchUserScanType();
					// The status is read from personDb right away, before the asynchronous
					// loadUserInfo response arrives, so it reflects what the database holds at
					// that moment. Status 1 shows the no-real-name popup, 2 a toast, 3, 5 or 7 the
					// device popup, and 4 the VIP popup.
					int status=personDb.getPerson().getTranseform_user_status();
					if(status==1){
						PageNavigator.showNoRealNamePopup(this);
					}else if(status==2){
						ToastUtils.showToast(getContext(),R.string.sm_rzz);
					}else if(status==3||status==5||status==7){

						PageNavigator.showEquipPopup(this);

					}else if(status==4){

						PageNavigator.showVipPopup(Fragment_Mine_New.this);

					}
				}
				break;
			// Codes 100, 103 and 906 only refresh user info and menu after an OK result.
			case 100:  //实名认证本页更新
				if(resultCode== Activity.RESULT_OK){
					loadUserInfo();
					loadMenuData();
				}
				break;
			case 103:
				if(resultCode== Activity.RESULT_OK){
					loadUserInfo();
					loadMenuData();
				}
				break;
			case 906: //升级VIP
				if(resultCode== Activity.RESULT_OK){
					loadUserInfo();
					loadMenuData();
				}
				break;
		}
	}
	private void uploadAvatar(String url,int type){
		// The image is sent as a multipart form with the file under "image" and the numeric type
		// under "type".
		RequestParams params=new RequestParams();
		File file=new File(url);
		params.addFormDataPart("image",file);
		params.addFormDataPart("type",type);
		// The URL is built as base + session + "&time_stamp=<millis>", and the signature is
		// computed over that whole string.
		String urlPath=AppConstants.imgUploadUrl+this.session;
		String timeString="&time_stamp="+System.currentTimeMillis();
		urlPath += timeString;
		// sign_str is appended last, so the signature covers the timestamp; anything appended
		// after signing would not be covered.
		urlPath += "&sign_str="+Md5Utils.signParams(urlPath);
		HttpRequest.post(urlPath,params,new BaseHttpRequestCallback(){
			@Override
			public void onSuccess(Object o) {
				this.parseResponse((String)o);
			}

			@Override
			public void onProgress(int currentLength, long totalLength, boolean done) {
	
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				ToastUtils.showToast(getContext(),"上传失败");
			}

			public void parseResponse(String response) {
				super.onSuccess(response);
				try {
					JSONObject json=new JSONObject(response);
					int ec=json.getInt("ec");
					String em=json.getString("em");
					// The server's em message is shown for every response code, success or not.
					ToastUtils.showToast(getContext(),em);
					if(ec==200){
						JSONObject data=json.getJSONObject("data");
						String url=data.getString("url");
						// On success the avatar is displayed from the returned relative path under
						// the fixed host, and that path is written into personBean and personDb;
						// this step expects loadUserInfo to have set personBean already.
						if(!url.equals("")) {
							ImageLoader.getInstance().displayImage("https://api.mineapp.example/"+url,avatarView,avatarOptions);
							personBean.setU_avatar(url);
							personDb.updatePerson(personBean);
						}
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				CommonUtils.showProgressDialog("请稍候...",getActivity());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				CommonUtils.dismissProgressDialog();
			}
		});
	}
	/**
	 * Memory and disk caching are off, so every display fetches the image from the network; the
	 * placeholder shows while loading and on failure, and RGB_565 uses half the memory of
	 * ARGB_8888.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisc(false)
			.showImageOnLoading(R.drawable.zhanwei_avater)
			.showImageOnFail(R.drawable.zhanwei_avater)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.resetViewBeforeLoading(true)
			.build();
	/**
	 * 加载用户信息
	 */
	public void loadUserInfo(){
		// The person is parsed from user_message, saved to personDb and then shown;
		// refreshUserInfo reads it back from the database rather than using the parsed object
		// directly.
		String url=AppConstants.userPersonalUrl+session;
		HttpRequest.get(getActivity(),url,new BaseHttpRequestCallback(){
			@Override
			protected void onSuccess(Object t) {
				this.parseResponse((String)t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			protected void parseResponse(String response) {
				try {
					JSONObject json=new JSONObject(response);
					int ec=json.getInt("ec");
					// Only ec 200 changes anything; other codes and network failures leave the
					// header as it was.
					if(ec==200){
						JSONObject data=json.getJSONObject("data");
						telephone=data.getString("telephone");
						Gson gson=new Gson();
						JSONObject personInfo=data.getJSONObject("user_message");
						// The parsed person is saved before the header refreshes, so other
						// handlers that read personDb see the new data.
						personBean=gson.fromJson(personInfo.toString(), PersonBean.class);
						personDb.savePerson(personBean);
						ImageLoader.getInstance().displayImage("https://api.mineapp.example/"+personBean.getU_avatar(),avatarView,avatarOptions);
						// share_type is read after the save and refresh, so if it is missing the
						// JSONException leaves the person updated but shareType and the
						// company_phone preference unchanged.
						refreshUserInfo();
						shareType=data.getInt("share_type");
						PrefUtils.putPrefString(getContext(),"company_phone",telephone);
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}
	private void refreshUserInfo(){
		// Rebuilds the header from the database copy, not the network response, so it also works
		// offline after a broadcast.
		this.session= PrefUtils.getString(getContext(),"session");
		personBean=personDb.getPerson();
		// A null stored person means logged out: placeholder avatar, "not logged in" text, the
		// default company label and a hidden VIP badge.
		if(this.personBean==null){
			this.avatarView.setImageResource(R.drawable.zhanwei_avater);
			this.nameView.setText("未登录");
			openCompanyView.setText(R.string.mine_company);
			vipImage.setVisibility(View.GONE);
		}else {
			// An empty or null real name falls back to a fixed label, and an empty avatar path to
			// the placeholder image.
			if(personBean.getU_real_name()!=null&& !personBean.getU_real_name().equals(""))
				this.nameView.setText(personBean.getU_real_name());
			else
				this.nameView.setText("用户名");
			if(personBean.getU_avatar()!=null&& !personBean.getU_avatar().equals(""))
				ImageLoader.getInstance().displayImage("https://api.mineapp.example/"+personBean.getU_avatar(),this.avatarView,avatarOptions);
			else
				this.avatarView.setImageResource(R.drawable.zhanwei_avater);
			// u_type 2 shows the VIP badge image.
			if(personBean.getU_type()==2){
				vipImage.setVisibility(View.VISIBLE);
				vipImage.setImageResource(R.drawable.mine_img_vip);
			}
		}
	}
	/**
	 * 加载菜单数据
	 */
	public void loadMenuData(){
		// Loads the banner, the grid items ("middle") and the menu rows ("list") in one response.
		String url=AppConstants.userPersonalIconUrl+session;
		HttpRequest.get( getActivity(),url,new BaseHttpRequestCallback(){
			@Override
			protected void onSuccess(Object t) {
				this.parseResponse((String)t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			protected void parseResponse(String response) {
				try {
					JSONObject json=new JSONObject(response);
					int ec=json.getInt("ec");
					if(ec==200){
						JSONObject data=json.getJSONObject("data");
						JSONArray list=data.getJSONArray("list");
						JSONArray middleList=data.getJSONArray("middle");
						// top_banner is parsed before the lists are cleared, so a response without
						// it throws and keeps the previous items on screen.
						topBanner=new Gson().fromJson(data.getJSONObject("top_banner").toString(),TopBannerBean.class);
						PersonalViewinfo viewinfo;
						// Both lists are cleared before refilling so repeated loads do not
						// duplicate items.
						menuItems.clear();
						serviceItems.clear();
						// Each array element is converted to a JSON string and parsed with Gson
						// into one PersonalViewinfo, keeping the server's order.
						for(int i=0;i<middleList.length();i++){
							viewinfo=new Gson().fromJson(middleList.get(i).toString(),PersonalViewinfo.class);
							serviceItems.add(viewinfo);
						}

						for(int i=0;i<list.length();i++){
							viewinfo=new Gson().fromJson(list.get(i).toString(),PersonalViewinfo.class);
							menuItems.add(viewinfo);
						}
						// Adapters are created on the first load and only notified afterwards,
						// because they share the lists filled above.
						if(menuAdapter==null) {
							menuAdapter=new PersonalAdapter(menuItems,getContext());
							listView.setAdapter(menuAdapter);
						}else {
							menuAdapter.notifyDataSetChanged();
						}
						if(serviceAdapter==null) {
							serviceAdapter=new ServiceChangeAdapter(getContext(),serviceItems,DensityUtils.dpToPx(getContext(),70.0f));
							serviceGrid.setAdapter(serviceAdapter);
						}else {
							serviceAdapter.notifyDataSetChanged();
						}
						ImageLoader.getInstance().displayImage(topBanner.getImage(),bgImage);
					}else {
						// On a non-200 code the menu adapter is still attached, with whatever the
						// list holds (possibly empty), so the list shows its header; the grid is
						// left untouched.
						if (menuAdapter==null) {
							menuAdapter=new PersonalAdapter(menuItems,getContext());
							listView.setAdapter(menuAdapter);
						}else
							menuAdapter.notifyDataSetChanged();
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				// The progress layout covers the request from onStart to onFinish.
				progressLayout.showLoading();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				progressLayout.hideLoading();
			}
		});
	}
	private void loadCompanyStatus(){
		// Sets the open-company label from sr_status: 3 shows the company label, 1 or 2 the
		// under-review label, and anything else, including a non-200 code, the default label.
		String url=AppConstants.companyAuthUrl+this.session;
		HttpRequest.get(getActivity(),url,new BaseHttpRequestCallback(){
			@Override
			protected void onSuccess(Object t) {
				this.parseResponse((String)t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			protected void parseResponse(String response) {
				try {
					JSONObject json=new JSONObject(response);
					int ec=json.getInt("ec");
					if(ec==200){
						JSONObject data=json.getJSONObject("data");
						// Kept in companyAuthStatus so onHiddenChanged can stop refetching once it
						// reaches 3.
						companyAuthStatus=data.getInt("sr_status");
						if(companyAuthStatus==3) {
							openCompanyView.setText(R.string.company);
						}
						else if(companyAuthStatus==1||companyAuthStatus==2) {
							openCompanyView.setText(R.string.mine_companyshz);
						} else {
							openCompanyView.setText(R.string.mine_company);
						}
					}else {
						openCompanyView.setText(R.string.mine_company);
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}

	private void checkCompanyOpenStatus(){
		// Calls the same endpoint as loadCompanyStatus but turns the answer into navigation after
		// the permission and login checks.
		String url=AppConstants.companyAuthUrl+this.session;
		HttpRequest.get(getActivity(),url,new BaseHttpRequestCallback(){
			@Override
			protected void onSuccess(Object t) {
				this.parseResponse((String)t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			protected void parseResponse(String response) {
				try {
					JSONObject json=new JSONObject(response);
					int ec=json.getInt("ec");
					String em=json.getString("em");
					if(ec==200){
						JSONObject data=json.getJSONObject("data");
						int openStatus=data.getInt("sr_status");
						// sr_status 3 or companyState 11 opens the passed page, 1 or 2 the waiting
						// page, companyState 10 the scan-open page, and anything else
						// OpenCompanyActivity. For example, sr_status 0 with companyState 10 and
						// no register data opens nothing.
						if(openStatus==3||companyState==11) {
							PageNavigator.openPageWithAuth(Fragment_Mine_New.this, "authenticationPass");

						} else if(openStatus==1||openStatus==2) {
							PageNavigator.openPageWithAuth(Fragment_Mine_New.this, "authenticationWaiting");

						} else if(companyState==10) {
							// scanTypeBean is non-null here because companyState becomes 10 only
							// after it was parsed; the register details fill the scan-open form.
							if(scanTypeBean.getRegister()!=null){

								Intent intent=new Intent(getContext(),EwmPayOpenActivity.class);
								intent.putExtra("title","开通扫码");
								intent.putExtra("idNoStartDate",scanTypeBean.getRegister().getIdNoStartDate());
								intent.putExtra("idNoEndDate",scanTypeBean.getRegister().getIdNoEndDate());
								intent.putExtra("card",scanTypeBean.getRegister().getCard());
								intent.putExtra("msg",scanTypeBean.getRegister().getMsg());
								intent.putExtra("from","mine");
								startActivityForResult(intent,requestPermission);

							}
						} else{
							Intent intent=new Intent(getContext(),OpenCompanyActivity.class);
							startActivityForResult(intent,requestPermission);
						}
					} else if(ec==202){
						// ec 202 carries a bare integer status in data instead of an object: 1
						// opens the real-name form, 2 shows a toast, 3, 5 or 7 the device popup, 4
						// the VIP popup, and 10001 the deposit VIP page for result 906.
						if(personDb.getPerson()!=null){
							// getInt also accepts a numeric string, but a non-numeric data value
							// throws and is caught below.
							int realAuthStatus=json.getInt("data");
							int auth_status=personDb.getPerson().getU_auth_status();
							if(realAuthStatus==1){
								Intent intent=new Intent(getContext(),RealNameActivity_A.class);
								intent.putExtra("auth",auth_status);
								startActivityForResult(intent,100);
							}
							else if(realAuthStatus==2){
								ToastUtils.showToast(getContext(),R.string.sm_rzz);
							}else if(realAuthStatus==3||realAuthStatus==5||realAuthStatus==7){

								PageNavigator.showEquipPopup(Fragment_Mine_New.this);

							}else if(realAuthStatus==4){

								PageNavigator.showVipPopup(Fragment_Mine_New.this);

							}else if(realAuthStatus==10001){
								Intent intent=new Intent(getContext(),YajinVipActivcity.class);
								startActivityForResult(intent,906);
							}
						}
					}else{
						// Other codes show em only when it is non-empty.
						if(!TextUtils.isEmpty(em))
							ToastUtils.showToast(getContext(),em);
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});
	}
	private void loadShareContent(){
		// The share flow depends on this response: it sets shareContent before any share method
		// can read it.
		String url=AppConstants.userShareUrl+this.session;
		HttpRequest.get(getActivity(),url,new BaseHttpRequestCallback(){
			@Override
			protected void onSuccess(Object t) {
				this.parseResponse((String)t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			protected void parseResponse(String response) {
				try {
					JSONObject json=new JSONObject(response);
					int ec=json.getInt("ec");
					String em=json.getString("em");
					if(ec==200){
						JSONObject data=json.getJSONObject("data");
						Gson gson=new Gson();
						shareContent=gson.fromJson(data.toString(),ShareContent.class);
						// is_share 1 allows sharing: shareType 1 shows the share popup and any
						// other value opens the friends page; otherwise an upgrade toast is shown.
						if(shareContent.getIs_share()==1){
							if(shareType==1) {
								showSharePopup();
							}else{
								Intent intent = new Intent(getContext(), ShareFriendsActivity.class);
								startActivity(intent);
							}
						}else{
							ToastUtils.showToast(getContext(),"请升级VIP");
						}

					}else {
						// On a non-200 code em is shown first, then data must be an object with
						// transeform_user_status; otherwise the JSONException is caught after the
						// toast.
						ToastUtils.showToast(getContext(),em);

						// The same status mapping as the login result, except that status 2 opens
						// the status page for result 100 here instead of showing a toast.
						JSONObject data=json.getJSONObject("data");
						int realAuthStatus=data.getInt("transeform_user_status");
						int auth_status=personDb.getPerson().getU_auth_status();
						if(realAuthStatus==1){
							Intent intent=new Intent(getContext(),RealNameActivity_A.class);
							intent.putExtra("auth",auth_status);
							startActivityForResult(intent,100);
						}
						else if(realAuthStatus==2){
							Intent intent=new Intent(getContext(),RealStatusActivity.class);
							intent.putExtra("auth",auth_status);
							startActivityForResult(intent,100);
						}else if(realAuthStatus==3||realAuthStatus==5||realAuthStatus==7){

							PageNavigator.showEquipPopup(Fragment_Mine_New.this);
						}else if(realAuthStatus==4){

							PageNavigator.showVipPopup(Fragment_Mine_New.this);

						}
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				CommonUtils.showProgressDialog("请稍候...",getActivity());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				CommonUtils.dismissProgressDialog();
			}
		});
	}

	private void showSharePopup(){
		// Shows a bottom popup with a dimmed background whose five entries each close it: two
		// WeChat scenes, QQ, Qzone and the QR code page.
		View contentView= LayoutInflater.from(getContext()).inflate(R.layout.pop_shareapp, null);
		LinearLayout wxfriends,wxfriendsZone,qqfriends,qqfriendsZone,qrcode;
		CustomPopWindow popWindow=null;
		// The builder creates the window from the inflated layout before it is shown; the views
		// inside are looked up from contentView after showing.
		popWindow = new CustomPopWindow.PopupWindowBuilder(getActivity())
				.size(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
				.setView(contentView)
				.setFocusable(true)
				.setBgDarkAlpha(0.6f)//暗背景的值
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Log.e("TAG","onDismiss");
					}
				})
				.create();
		popWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
		// A final copy lets the anonymous listeners below close the popup.
		final CustomPopWindow finalPopWindow = popWindow;
		wxfriends=(LinearLayout)contentView.findViewById(R.id.ll_wxfriends);
		wxfriendsZone=(LinearLayout)contentView.findViewById(R.id.ll_wxfriendsZone);
		qqfriends=(LinearLayout)contentView.findViewById(R.id.ll_qqfriends);
		qqfriendsZone=(LinearLayout)contentView.findViewById(R.id.ll_qqfriendsZone);
		qrcode=(LinearLayout)contentView.findViewById(R.id.ll_qrCode);
		wxfriends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Scene 0 sends to a WeChat chat and 1 to the WeChat timeline, as mapped in
				// shareToWeChat.
				shareToWeChat(0);
				if(finalPopWindow!=null){
					finalPopWindow.dismiss();
				}
			}
		});
		wxfriendsZone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any value other than 0 selects the timeline scene.
				shareToWeChat(1);
				if(finalPopWindow!=null){
					finalPopWindow.dismiss();
				}
			}
		});
		qqfriends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				shareToQQ();
				if(finalPopWindow!=null){
					finalPopWindow.dismiss();
				}
			}
		});
		qqfriendsZone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				shareToQzone();
				if(finalPopWindow!=null){
					finalPopWindow.dismiss();
				}
			}
		});
		qrcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// This entry closes the popup before opening the QR code page, unlike the share
				// entries, which share first.
				if(finalPopWindow!=null){
					finalPopWindow.dismiss();
				}
				Intent intent=new Intent(getContext(),ShareEwmActivity.class);
				startActivity(intent);
			}
		});
	}
	private void shareToWeChat(int type){
		// The web page object is attached to the message and then filled; both reference the same
		// object, so setting webpageUrl afterwards still reaches the request.
		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		webpage.webpageUrl=this.shareContent.getUrl();
		msg.title =this.shareContent.getTitle();
		msg.description = this.shareContent.getContent();
		// The thumbnail is decoded from a bundled image resource, not fetched from the share image
		// URL.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id for this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A type of 0 selects the chat scene; every other type selects the timeline.
		req.scene =type==0? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);

	}
	// qq分享
	private Tencent tencent;
	/**
	 * QQ share with req_type 1 sends title, summary, target URL and one image URL as strings; the
	 * Tencent instance comes from onCreateView.
	 */
	public void shareToQQ() {
		final Bundle params = new Bundle();
		// The app name shown by QQ comes from a string resource in another module's R class.
		params.putInt("req_type", 1);
		params.putString("appName",getResources().getString(com.wintone.R.string.app_name));
		params.putString("title", this.shareContent.getTitle());
		params.putString("summary",  this.shareContent.getContent());
		params.putString("targetUrl",  this.shareContent.getUrl());
		params.putString("imageUrl",  this.shareContent.getImgPath());
		tencent.shareToQQ(getActivity(), params , qqListener);
	}
	/**
	 * One shared listener serves both the QQ and Qzone shares; all its callbacks are empty, so no
	 * result is shown.
	 */
	private QqShareListener qqListener=new QqShareListener();
	/**
	 * Implements the Tencent IUiListener for cancel, completion and error.
	 */
	private class QqShareListener implements IUiListener{
		@Override
		public void onCancel(){

		}
		@Override
		public void onComplete(Object respose){

		}
		@Override
		public void onError(UiError msg){

		}
	}
	//空间分享
	public void shareToQzone() {
		// Qzone uses the same req_type 1, but its "imageUrl" takes a list, so the single image
		// path is wrapped in an ArrayList.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title",  this.shareContent.getTitle());
		params.putString("summary", this.shareContent.getContent() );
		params.putString("targetUrl",this.shareContent.getUrl() );
		ArrayList<String> imageUrls = new ArrayList<>();
		imageUrls.add(this.shareContent.getImgPath());
		params.putStringArrayList("imageUrl", imageUrls);
		params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
		tencent.shareToQzone(getActivity(), params, qqListener);
	}
	private void showQrCode(String url){
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_code, null);
		CustomPopWindow popWindow = null;
		popWindow = new CustomPopWindow.PopupWindowBuilder(getActivity())
				.size(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
				.setView(contentView)
				.setFocusable(true)
				.setBgDarkAlpha(0.6f)//暗背景的值
				.create();
		popWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		WebView wbQr=(WebView)contentView.findViewById(R.id.wb_qr);
		wbQr.getSettings().setAllowFileAccess(true);
		wbQr.getSettings().setUseWideViewPort(true);
		wbQr.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wbQr.getSettings().setLoadWithOverviewMode(true);
		wbQr.setWebViewClient(new  WebViewClient());

		wbQr.setWebChromeClient(new WebChromeClient());
		wbQr.getSettings().setSupportZoom(false);
		wbQr.getSettings().setBuiltInZoomControls(true);
		wbQr.getSettings().setDomStorageEnabled(true);
		wbQr.loadUrl(url);


	}
	/**
	 * Fired by the no-login broadcast: refreshes the header from the database (which re-reads the
	 * session) and reloads the menu.
	 */
	BroadcastReceiver loginReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUserInfo();
			loadMenuData();
		}
	};
	/**
	 * After main data is inserted, re-reads the session, reloads user info, menu and scan type,
	 * and is the only place that triggers the activity popup.
	 */
	BroadcastReceiver insertMainReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The session must be re-read first because every request below appends it.
			session= PrefUtils.getString(getContext(),"session");
			loadUserInfo();
			loadMenuData();
			loadActivityPopup();
			fetchUserScanType();
		}
	};
	/**
	 * The device-update broadcast reloads user info and menu with the cached session, without
	 * re-reading it.
	 */
	BroadcastReceiver equipReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadUserInfo();
			loadMenuData();
		}
	};

@Override
	public void onDestroy() {
		// Unregisters the three receivers from the activity they were registered on in
		// onCreateView; EventBus is released separately in onDetach.
		super.onDestroy();
		getActivity().unregisterReceiver(loginReceiver);
		getActivity().unregisterReceiver(insertMainReceiver);
	getActivity().unregisterReceiver(equipReceiver);
}

	/**
	 * Delivered on the main thread for any String posted to the default EventBus; only "changeImg"
	 * reloads the menu and other strings are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refresh(String str) {
		if("changeImg".equals(str)){
			loadMenuData();
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Balances the EventBus register in onCreateView.
		EventBus.getDefault().unregister(this);
	}
	public void loadActivityPopup(){
		// On ec 200 the data object is parsed into an IndexActivityPopupBean and shown as a
		// dialog; other codes do nothing.
		String url= AppConstants.indexActivityPopupUrl+this.session;
		HttpRequest.get(getActivity(),url,new BaseHttpRequestCallback(){
			@Override
			protected void onSuccess(Object t) {
				this.parseResponse((String)t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			protected void parseResponse(String response) {

				try {
					JSONObject json=new JSONObject(response);
					int ec=json.getInt("ec");
					if(ec==200){
						JSONObject data=json.getJSONObject("data");
						IndexActivityPopupBean bean=new Gson().fromJson(data.toString(),IndexActivityPopupBean.class);
						showActivityPopup(bean);
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		});

	}
	@SuppressLint("ResourceType")
	public void showActivityPopup(final IndexActivityPopupBean bean){

		// The dialog cannot be cancelled with back or outside taps, so it closes only through the
		// buttons or loadButtonMap.
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_activity_popup, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(activity,R.style.dialog).create();
		alertDialog.setCancelable(false);
        alertDialog.setView(view);
		alertDialog.show();
        LinearLayout protocolLayout=(LinearLayout)view.findViewById(R.id.ll_protocol);
        TextView buttonView=(TextView)view.findViewById(R.id.tv_confrim);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_xieyi1);

        final Button btn_back=(Button)view.findViewById(R.id.btn_back);
        final Button btn_go=(Button)view.findViewById(R.id.btn_go);
        TextView tv_private=(TextView) view.findViewById(R.id.tv_private1);
		WebView tvContent=(WebView)view.findViewById(R.id.tv_content);
		// Downloads requested by the HTML content are passed to an external browsable activity.
		tvContent.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		// Text is drawn at 90% of its normal size.
		tvContent.getSettings().setTextZoom(90);//默认是100，代表是100%
		tvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Both overloads catch every link: http and https links (the "http" prefix matches both)
		// open the in-app web page, and other schemes go to an external ACTION_VIEW handler.
		tvContent.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("http")||url.startsWith("https")){
					Intent intent=new Intent(activity,WebviewServiceActivity.class);
					intent.putExtra("title","");
					intent.putExtra("url",url);
					startActivity(intent);
				}else {
					// If no app handles the scheme, startActivity throws and the exception is only
					// logged, so the tap does nothing.
					try{
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
					} catch (Exception e) {
						Log.d("Exception",e.toString());
					}
				}
				// Returning true keeps the dialog's WebView on its own content.
				return true;
			}

			//	该方法提供了在API level 24上间接替换shouldOverrideUrlLoading(WebView view, String url)的方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url;
				// The WebResourceRequest overload is used by newer WebView versions; its URL is
				// read through getUrl().
				if (Build.VERSION.SDK_INT >= 21) {
					url = request.getUrl().toString();
				} else {
					url = request.toString();
				}
				if(url.startsWith("http")||url.startsWith("https")){
					Intent intent=new Intent(activity,WebviewServiceActivity.class);
					intent.putExtra("title","");
					intent.putExtra("url",url);
					startActivity(intent);
				}else {
					try{
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
					} catch (Exception e) {
						Log.d("Exception",e.toString());
					}
				}
				return true;
			}
		});
		// The popup body is HTML from the bean, loaded with no base URL, so relative links have
		// nothing to resolve against.
		tvContent.loadDataWithBaseURL(null, bean.getContent(), "text/html; charset=utf-8", "utf-8", null);

		// No buttons hides both, one button shows only btn_back, and two or more show both; for
		// example, a list of size 1 gives btn_back visible and btn_go gone.
		btn_go.setVisibility(bean.getButton()!=null&&bean.getButton().size()>1?View.VISIBLE:View.GONE);
		btn_back.setVisibility(bean.getButton()==null||bean.getButton().size()==0?View.GONE:View.VISIBLE);

		// Button 0 drives btn_back and button 1 drives btn_go; their skip codes are strings: "1"
		// closes, "2" opens the url and closes only when it is non-empty, and "3" calls
		// loadButtonMap, which closes on success.
		if(bean.getButton()!=null&&bean.getButton().size()>0){
			btn_back.setText(bean.getButton().get(0).getName());
			// Color.parseColor throws IllegalArgumentException if font_color is not a valid color
			// string.
			btn_back.setTextColor(Color.parseColor(bean.getButton().get(0).getFont_color()));
			btn_back.setOnClickListener((View v)->{
					// Listeners read the bean again at tap time, so they use the same button data
					// the dialog was built from.
					if(bean.getButton().get(0).getSkip().equals("1")){
						alertDialog.dismiss();
					}else if(bean.getButton().get(0).getSkip().equals("2")){
						if(!TextUtils.isEmpty(bean.getButton().get(0).getUrl())){
							Intent intent=new Intent(activity,WebviewServiceActivity.class);
							intent.putExtra("url",bean.getButton().get(0).getUrl());
							startActivity(intent);
							alertDialog.dismiss();
						}
					}else if(bean.getButton().get(0).getSkip().equals("3")){
						// loadButtonMap gets the dialog so it can close it only after the server
						// returns ec 200.
						if(!TextUtils.isEmpty(bean.getButton().get(0).getUrl())){
							loadButtonMap(bean.getButton().get(0).getUrl(),alertDialog);
						}
					}
			});
			// The second button is set up only when the list has at least two entries.
			if(bean.getButton().size()>1){
				btn_go.setText(bean.getButton().get(1).getName());
				btn_go.setTextColor(Color.parseColor(bean.getButton().get(1).getFont_color()));
				btn_go.setOnClickListener((View v)->{
						if(bean.getButton().get(1).getSkip().equals("1")){
							alertDialog.dismiss();
						}else if(bean.getButton().get(1).getSkip().equals("2")){
							if(!TextUtils.isEmpty(bean.getButton().get(1).getUrl())){
								Intent intent=new Intent(activity,WebviewServiceActivity.class);
								intent.putExtra("url",bean.getButton().get(1).getUrl());
								startActivity(intent);
								alertDialog.dismiss();
							}
						}else if(bean.getButton().get(1).getSkip().equals("3")){
							if(!TextUtils.isEmpty(bean.getButton().get(1).getUrl())){
								loadButtonMap(bean.getButton().get(1).getUrl(),alertDialog);
							}
						}
				});
			}

		}
        // A non-empty protocol URL shows the agreement row with a link and a checkbox; otherwise
        // the row is hidden and the checkbox is never wired.
        if(!TextUtils.isEmpty(bean.getProtocol())) {
            protocolLayout.setVisibility(View.VISIBLE);
            tv_private.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(activity, WebviewServiceActivity.class);
                    intent1.putExtra("title", "服务协议");
                    intent1.putExtra("url", bean.getProtocol());
                    startActivity(intent1);
                }
            });
			// Checking the box enables both buttons with the red style. Unchecking disables a
			// button only when its protocol_must is 1, and leaves the others enabled. The size
			// checks keep a one-button list from reading a missing second entry.
			checkBox.setOnCheckedChangeListener((compoundButton, isChecked)->{
					if(isChecked){
						btn_back.setClickable(true);
						btn_back.setTextColor(getResources().getColor(R.color.white));
						btn_back.setBackgroundResource(R.drawable.rect_red);

						btn_go.setClickable(true);
						btn_go.setTextColor(getResources().getColor(R.color.white));
						btn_go.setBackgroundResource(R.drawable.rect_red);
					}else{
						// 按钮个数可能少于两个
						if(bean.getButton()!=null&&bean.getButton().size()>0){
							// protocol_must 1 means the button needs the agreement: it becomes
							// unclickable and grey while the box is unchecked.
							if(bean.getButton().get(0).getProtocol_must()==1){
								btn_back.setClickable(false);
								btn_back.setTextColor(getResources().getColor(R.color.gray_A8));
								btn_back.setBackgroundResource(R.drawable.rect_gray_new);
							}else{
								btn_back.setClickable(true);
								btn_back.setTextColor(getResources().getColor(R.color.white));
								btn_back.setBackgroundResource(R.drawable.rect_red);
							}
						}
						if(bean.getButton()!=null&&bean.getButton().size()>1){
							if(bean.getButton().get(1).getProtocol_must()==1){
								btn_go.setClickable(false);
								btn_go.setTextColor(getResources().getColor(R.color.gray_A8));
								btn_go.setBackgroundResource(R.drawable.rect_gray_new);
							}else{
								btn_go.setClickable(true);
								btn_go.setTextColor(getResources().getColor(R.color.white));
								btn_go.setBackgroundResource(R.drawable.rect_red);
							}
						}
					}
			});

        }else{
            protocolLayout.setVisibility(View.GONE);
        }

	}
	private void loadButtonMap(String map,AlertDialog alertDialog) {
		// The map value and session are inserted into the URL as given, between the fixed host and
		// the shared common parameters.
		String url = "https://api.mineapp.example/api.php?map="+map + AppConstants.COMMONPARAMS + "&plum_session_api=" + session;
		HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {
			@Override
			protected void onSuccess(Object t) {
				this.parseResponse((String) t);
			}

			protected void parseResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int ec = json.getInt("ec");
					String em = json.getString("em");
					// On ec 200, type 1 shows em as a toast and any other type opens the returned
					// url when it is non-empty; the dialog is closed in both cases.
					if (ec == 200) {
						JSONObject data = json.getJSONObject("data");
						int type = data.getInt("type");
						if (type == 1) {
							if(!TextUtils.isEmpty(em)) {
								ToastUtils.showToast(activity, em);
							}
						}else {
							String uri=data.getString("url");
							if(!TextUtils.isEmpty(uri)) {
								Intent intent=new Intent(activity,WebviewServiceActivity.class);
								intent.putExtra("url",uri);
								startActivity(intent);
							}
						}
						// Closing happens only on success, so the user can retry after an error.
						alertDialog.dismiss();
					} else {
						// On other codes the dialog stays open and em is shown when non-empty.
						if(!TextUtils.isEmpty(em))
							ToastUtils.showToast(activity, em);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				// The loading dialog is dismissed on failure and again in onFinish.
				loadingDialog.dismiss();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadingDialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog.show();
			}
		});
	}
}
