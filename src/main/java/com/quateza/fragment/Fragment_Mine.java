/*
 * Drives the user's profile tab. A list view has a header with the avatar, name, VIP badge and a
 * company or scan-pay entry, and its rows are menu entries fetched from the server. Three loaders
 * (profile, menu rows, scan type) fill shared fields such as person, viewInfos, companyStatus,
 * scanState and shareType, and later taps read those fields to choose a screen. Each protected tap
 * first checks the stored session and person, then may divert to a gesture, fingerprint or
 * password re-check under request 99. Results come back through onActivityResult and three
 * broadcasts, which re-run the loaders.
 */
package com.quateza.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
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
import com.quateza.adapter.PersonalAdapter;
import com.quateza.album.PickOrTakeImageActivity;
import com.quateza.bean.PersonBean;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.bean.ShareContent;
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
import com.quateza.ui.PromotionsActivity;
import com.quateza.ui.RealNameActivity_A;
import com.quateza.ui.RealStatusActivity;
import com.quateza.ui.SettingActivity;
import com.quateza.ui.ShareAppActivity;
import com.quateza.ui.ShareEwmActivity;
import com.quateza.ui.ShareFriendsActivity;
import com.quateza.ui.ShareMoneyActivity;
import com.quateza.ui.ToVipActivcity;
import com.quateza.ui.WebPageModuleActivity;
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
import com.quateza.views.ProgressLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the PermissionCallback so that PermissionHelper can route grant and denial
 * outcomes back through onPermissionsGranted and onPermissionsDenied on this fragment.
 */
public class Fragment_Mine extends BaseFragment implements View.OnClickListener, PermissionCallback{

    private ImageView settingImage;
    private TextView titleText, personInfoText, openCompanyText, personNameText;
    private CircleImageView avatarImage;
    private ListView listView;
    /**
     * Stays null until onCreateView obtains it. The click handlers, the loaders and
     * onHiddenChanged all read the current user through it.
     */
    private PersonDBManager personDBManager=null;
    private ImageView vipImage;
    /**
     * Backs the menu rows. The adapter is built on this same list instance, so loadPersonalViews
     * clears and refills it rather than replacing it. Row position i, counted after the header,
     * maps to index i-1.
     */
    private List<PersonalViewinfo> viewInfos=new ArrayList<>();
    private PersonalAdapter adapter=null;
    /**
     * Session token from preferences, appended to the end of each request URL. Many handlers
     * re-read it before use because login, logout and the broadcasts can change the stored value.
     */
    private String session = "";
    /**
     * These final fields have constant initializers, so they count as constants and can serve as
     * case labels in onActivityResult. Code 909 returns picked image paths, which go on to
     * cropping under 908.
     */
    private final int pickImageCode=909;//选择图片
    private final int cropImageCode=908;//裁剪图片
    /**
     * Serves both as the permission request code for the company entry and as the request code of
     * the company and scan-pay screens, whose result triggers loadUserScanType again.
     */
    private final int openCompanyCode=907;
    /**
     * Last sr_status from loadMineCompanyStatus. While it is 3, onHiddenChanged stops refreshing
     * the scan type.
     */
    private int companyStatus=0;
    /**
     * Set from share_type in the profile response. A value of 1 shows the share popup in
     * requestShareContent, and any other value opens ShareFriendsActivity. It stays 1 until a
     * profile loads.
     */
    private int shareType=1;
    /**
     * Latest parsed profile. uploadAvatar updates its avatar path and writes it back to the
     * database.
     */
    private PersonBean person=null;
    /**
     * Telephone from the profile response, also saved to user preferences under company_phone.
     */
    private String companyPhone="";
    private DisplayImageOptions avatarOptions;
    private View rootView;
    private ProgressLinearLayout progressLayout;
    /**
     * Parsed by loadUserScanType. openCompanyFlow reads its register details when scanState is 10.
     */
    private UserScanTypeBean scanTypeBean;
    /**
     * Set only by a type 2 scan-type response: status 1 gives 10 and any other status gives 11. A
     * type 1 or failed response keeps the previous value, which is 0 at first.
     */
    private int scanState;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the three receivers that onCreateView registered on the host activity.
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // these calls rely on onCreateView having run.
        getActivity().unregisterReceiver(noLoginReceiver);
        getActivity().unregisterReceiver(insertMainReceiver);
        getActivity().unregisterReceiver(insertEquipReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the tab is shown again after being hidden in place. Fragments shown and hidden
        // this way get no fresh onCreateView.
        if(!hidden){
            session = PrefUtils.getString(getContext(), "session");
            if(!session.equals("")){
                // The profile is refetched unless the stored person has auth status 3. A missing
                // person also triggers the fetch.
                person=personDBManager.getPerson();
                if(person==null||person.getU_auth_status()!=3){
                    loadPersonInfo();
                }
                // Once the company status has reached 3, the scan-type check is skipped and the
                // header text from that state stays.
                if(companyStatus!=3){
                    loadUserScanType();
                }
            }
            // The menu is fetched even without a session, but only when no rows have been loaded
            // yet.
            if(viewInfos.size()==0){
                loadPersonalViews();
            }
        }
    }

    public Fragment_Mine() {
        // Avatar images skip memory and disk caching, so each display downloads again. They show
        // the placeholder while loading or on failure, and decode as RGB_565, using two bytes per
        // pixel instead of four for ARGB_8888. They also honor EXIF orientation and clear the view
        // first so an earlier avatar does not linger.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(false)// 设置下载的图片是否缓存在SD卡中
                .showImageOnLoading(R.drawable.zhanwei_avater)  // 设置图片下载期间显示的图片
                .showImageOnFail(R.drawable.zhanwei_avater)  // 设置图片加载或解码过程中发生错误显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .considerExifParams(true)
                .resetViewBeforeLoading(true);// 设置图片在下载前是否重置，复位
        avatarOptions = builder.build();// 构建完成
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fra_mine,null);
        personDBManager= CommonUtils.getPersonDBManager(getContext());
        session = PrefUtils.getString(getContext(),"session");
        // The receivers use custom action strings and are registered on the activity, so they stay
        // live, even while the tab is hidden, until onDestroy unregisters them.
        IntentFilter filter = new IntentFilter("Intent.ACTION_NOLOGIN");
        getActivity().registerReceiver(noLoginReceiver, filter);

        IntentFilter mainFiter = new IntentFilter("Intent.ACTION_INSERT_MAIN");
        getActivity().registerReceiver(insertMainReceiver, mainFiter);

        IntentFilter equipFilter = new IntentFilter("Intent.ACTION_INSERT_EQUIP");
        getActivity().registerReceiver(insertEquipReceiver, equipFilter);
        // The share clients are created here. onActivityResult forwards each result to tencent, so
        // it must exist before any activity result arrives.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",getContext());
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // initViews must run before the loaders, because their callbacks write to the header
        // views, the list and the progress layout.
        initViews();
        loadPersonInfo();
        loadPersonalViews();
        loadUserScanType();

        return rootView;
    }

    private void initViews() {
        progressLayout = (ProgressLinearLayout)rootView.findViewById(R.id.ll_progress);
        listView = (ListView) rootView.findViewById(R.id.lv_view);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.header_prsonal, null);
        // The header is added before any adapter is set, since the adapter only arrives in
        // loadPersonalViews; older ListView versions require this order. The header takes position
        // 0 in click callbacks.
        listView.addHeaderView(view);
        settingImage = (ImageView) view.findViewById(R.id.top_right);
        settingImage.setImageResource(R.drawable.mine_set);
        titleText = (TextView) view.findViewById(R.id.top_title);
        personInfoText = (TextView) view.findViewById(R.id.tv_personInfo);
        openCompanyText = (TextView) view.findViewById(R.id.tv_openCompany);
        titleText.setText(R.string.title_mine);
        avatarImage = (CircleImageView) view.findViewById(R.id.img_logo);
        avatarImage.setBorderColor(getResources().getColor(R.color.backgroud));
        // The 3 dp border width is converted to pixels for the current screen density.
        avatarImage.setBorderWidth(DensityUtils.dip2px(getActivity(),3.0F));
        personNameText = (TextView) view.findViewById(R.id.tv_personame);
        vipImage = (ImageView) view.findViewById(R.id.img_vip);
        // All four header controls share onClick, which branches on the view id.
        avatarImage.setOnClickListener(this);
        personInfoText.setOnClickListener(this);
        openCompanyText.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Debounces repeated taps before any lookup or navigation starts.
                if (CommonUtils.isFastClick()) return;

                // Re-read because login and logout elsewhere change the stored session without
                // touching this fragment's copy.
                session = PrefUtils.getString(getContext(), "session");
                // A tap counts as logged in only when both a stored person and a non-empty session
                // exist. Otherwise the else branch opens LoginActivity with request 99.
                if (personDBManager.getPerson() != null && !session.equals("")) {
                    // The againlogin preference selects a re-check. A value of 1 means gesture or
                    // fingerprint, used only when this account has a stored gesture password or
                    // its fingerprint flag is "true". A value of 3 means password. Either re-check
                    // starts with request 99 and returns, so the tapped row is not opened. Any
                    // other value, or 1 without stored data, falls through to the row.
                    String againLogin = PrefUtils.getUserString(getContext(), "againlogin");
                    String u_account = personDBManager.getPerson().getU_account();
                    if (againLogin.equals("1")) {//手势密码
                        String localPwd = PrefUtils.getUserString(getContext(), u_account + "fingerprint_pwd");
                        String is = PrefUtils.getUserString(getContext(), u_account+"fingerprint");
                        if (!localPwd.equals("")||is.equals("true")) {
                            Intent intent = new Intent(getContext(), LoginFingerActivity.class);
                            startActivityForResult(intent, 99);
                            return;
                        }
                    } else if (againLogin.equals("3")) {//密码验证
                        Intent intent = new Intent(getContext(), LoginPersonActivity.class);
                        startActivityForResult(intent, 99);
                        return;
                    }
                    // Position 0 is the header and opens nothing. The first menu row is position 1
                    // and reads index 0.
                    if (i == 0) return;
                    // Declared final so that the runnables below can still read the row when
                    // PageNavigator runs them.
                    final PersonalViewinfo viewInfo = viewInfos.get(i-1);
                    // Skip 1 means the url field holds an action key handled by this switch, and
                    // skip 2 means a web page. Any other skip value does nothing.
                    if (viewInfo.getSkip() == 1) {
                        switch (viewInfo.getUrl()) {
                            case "realAuth"://实名认证
                                int u_auth_status = personDBManager.getPerson().getU_auth_status();

                                // Auth status 1 or 4 opens the real-name form for result 100,
                                // which reloads the profile and the menu. Statuses 2 and 3 only
                                // show the status page, and any other value does nothing.
                                if (u_auth_status == 1||u_auth_status ==4) {
                                    Intent intent = new Intent(getContext(), RealNameActivity_A.class);
                                    intent.putExtra("auth", u_auth_status);
                                    startActivityForResult(intent, 100);
                                } else if (u_auth_status == 2) {
                                    Intent intent = new Intent(getContext(), RealStatusActivity.class);
                                    intent.putExtra("auth", u_auth_status);
                                    startActivity(intent);
                                } else if (u_auth_status == 3) {
                                    Intent intent = new Intent(getContext(), RealStatusActivity.class);
                                    intent.putExtra("auth", u_auth_status);
                                    startActivity(intent);
                                }
                                break;
                            case "transactionRecord"://交易流水
                                // This fragment only supplies itself and a page key here; how that
                                // key is opened is up to PageNavigator.
                                PageNavigator.openPageWithAuth(Fragment_Mine.this, "tradingRecord");
                                break;
                            case "cardManagement"://卡管理
                                PageNavigator.openPageWithAuth(Fragment_Mine.this, "cardList");
                                break;
                            case "generalizeClick"://分享赚钱
                                // The Runnable holds the navigation, and PageNavigator decides
                                // whether and when it runs.
                                PageNavigator.requireAuthThen(Fragment_Mine.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(getContext(), ShareMoneyActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                break;
                            case "DeviceBinding"://设备绑定
                                PageNavigator.requireAuthThen(Fragment_Mine.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        PageNavigator.startLoginTask(getActivity(), null);
                                    }
                                });
                                break;
                            case "ApplyDevice"://申请设备
                                PageNavigator.requireCertifiedThen(Fragment_Mine.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The person is read again when the runnable runs.
                                        // Transform status 7 opens the application history, 5
                                        // opens a new application with type 2, and any other
                                        // status does nothing.
                                        int transeform_user_status = personDBManager.getPerson().getTranseform_user_status();
                                        if (transeform_user_status == 7) {
                                            Intent intent = new Intent(getContext(), ApplyPosHistroryActivoty.class);
                                            intent.putExtra("title", viewInfo.getName());
                                            startActivity(intent);
                                        } else if (transeform_user_status == 5) {
                                            Intent intent = new Intent(getContext(), ApplyPosActivoty.class);
                                            intent.putExtra("type", 2);
                                            intent.putExtra("title", viewInfo.getName());
                                            startActivity(intent);
                                        }
                                    }
                                });
                                break;
                            case "ChangeDeviceRecord":
                                // Opens the same history screen as status 7 above, adds code 1,
                                // and passes through no PageNavigator check.
                                Intent intent = new Intent(getContext(), ApplyPosHistroryActivoty.class);
                                intent.putExtra("title", viewInfo.getName());
                                intent.putExtra("code", 1);
                                startActivity(intent);
                                break;
                            case "replaceEquipment"://更换设备
                                Intent intent1 = new Intent(getContext(), ApplyFreePosActivoty.class);
                                intent1.putExtra("title", viewInfo.getName());
                                startActivity(intent1);
                                break;
                            case "BuyDevice"://购买设备
                                PageNavigator.requireCertifiedThen(Fragment_Mine.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(getContext(), BuyPosChooseActivoty.class);
                                        intent.putExtra("title", viewInfo.getName());
                                        startActivity(intent);
                                    }
                                });
                                break;
                            case "UpgradeMembers"://升级vip
                                PageNavigator.requireFullAuthThen(Fragment_Mine.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Transform status 5 shows the device popup instead of the
                                        // VIP flow. Otherwise is_pay_money decides: 1 or 5 open
                                        // ToVipActivcity with type 2 and 2 opens
                                        // YajinVipActivcity, both for result 906, which reloads
                                        // the profile and the menu. Values 3 and 4 only show a
                                        // toast, and other values do nothing.
                                        if(personDBManager.getPerson().getTranseform_user_status()== 5){
                                            PageNavigator.showEquipPopup(Fragment_Mine.this);
                                        }else{
                                            int is_pay_money = personDBManager.getPerson().getIs_pay_money();
                                            Intent intent = new Intent(getContext(), ToVipActivcity.class);
                                            switch (is_pay_money) {
                                                case 1:
                                                    intent.putExtra("type", 2);
                                                    startActivityForResult(intent, 906);
                                                    break;
                                                case 2:
                                                    startActivityForResult(new Intent(getContext(), YajinVipActivcity.class), 906);
                                                    break;
                                                case 3:
                                                    ToastUtils.showToast(getContext(), "您已经是VIP会员");
                                                    break;
                                                case 4:
                                                    ToastUtils.showToast(getContext(), "您已经是VIP会员");
                                                    break;
                                                case 5:
                                                    intent.putExtra("type", 2);
                                                    startActivityForResult(intent, 906);
                                                    break;
                                            }
                                        }
                                    }
                                });
                                break;
                            case "shareurl":
                                // Fetches the share content first; the popup or share screen is
                                // chosen when its response arrives.
                                requestShareContent();
                                break;
                            case "activeCenter"://我的活动
                                PageNavigator.requireAuthThen(Fragment_Mine.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(getContext(), PromotionsActivity.class);
                                        intent.putExtra("title", viewInfo.getName());
                                        startActivity(intent);
                                    }
                                });
                                break;
                            case "connectUs"://联系我们
                                Intent intent4 = new Intent(getContext(), ContactUsActivity.class);
                                intent4.putExtra("title", viewInfo.getName());
                                startActivity(intent4);
                                break;
                            case "my_online_share":
                                Intent intent3 = new Intent(getContext(), ShareAppActivity.class);
                                intent3.putExtra("title", viewInfo.getName());
                                startActivity(intent3);
                                break;

                        }
                    } else if (viewInfo.getSkip() == 2) {
                        // A non-empty url opens in WebviewServiceActivity with the row name as
                        // title. An empty url opens a fixed article of type 1 instead.
                        if (!viewInfo.getUrl().equals("")){
                            Intent intent = new Intent(getContext(), WebviewServiceActivity.class);
                            intent.putExtra("title", viewInfo.getName());
                            intent.putExtra("url", viewInfo.getUrl());
                            startActivity(intent);
                        }else{
                            PageNavigator.openArticleWithType(getActivity(),"artical-detail",1);
                        }
                    }
                } else {
                    // Reached with no stored person or no session. A successful login returns
                    // under 99, which reloads everything.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class),99);
                }
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to PermissionHelper, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the company entry's code is handled; other codes are ignored. After the grant, the
        // same login and re-check gate as the menu runs, and only then does openCompanyFlow query
        // the status.
        if(requestCode == openCompanyCode){
            session = PrefUtils.getString(getContext(), "session");
            if (personDBManager.getPerson() != null && !session.equals("")) {
                String againLogin = PrefUtils.getUserString(getContext(), "againlogin");
                String u_account = personDBManager.getPerson().getU_account();
                if (againLogin.equals("1")) {//手势密码
                    String localPwd = PrefUtils.getUserString(getContext(), u_account + "fingerprint_pwd");
                    String is = PrefUtils.getUserString(getContext(), u_account+"fingerprint");
                    if (!localPwd.equals("")||is.equals("true")) {
                        Intent intent = new Intent(getContext(), LoginFingerActivity.class);
                        startActivityForResult(intent, 99);
                        return;
                    }
                } else if (againLogin.equals("3")) {//密码验证
                    Intent intent = new Intent(getContext(), LoginPersonActivity.class);
                    startActivityForResult(intent, 99);
                    return;
                }
                openCompanyFlow();
            } else {

                startActivityForResult(new Intent(getActivity(), LoginActivity.class),99);
            }
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The failure toast applies only to the company request. The settings-dialog check runs
        // for any code whose permissions were denied permanently, with 110 as the dialog's request
        // code.
        if (requestCode == openCompanyCode) {
            ToastUtils.showToast(getContext(), "获取权限失败");
        }
        if (PermissionHelper.hasAlwaysDeniedPermission(this, perms)) {
            PermissionHelper.defaultSettingDialog(this, 110).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_logo://打开图库->裁剪图片->上传头像
                // On an avatar tap, after the gate, status 3 opens the single-image picker under
                // 909, which continues to cropping and upload. Statuses 1 and 4 open the real-name
                // form, and 2 opens the status page with a toast. The two if blocks never both
                // fire, because 3 is not tested in the second.
                if (CommonUtils.isFastClick()) return;
                session = PrefUtils.getString(getContext(), "session");
                if (personDBManager.getPerson() != null && !session.equals("")) {
                    String againLogin = PrefUtils.getUserString(getContext(), "againlogin");
                    String u_account = personDBManager.getPerson().getU_account();
                    if (againLogin.equals("1")) {//手势密码
                        String localPwd = PrefUtils.getUserString(getContext(), u_account  + "fingerprint_pwd");
                        String is = PrefUtils.getUserString(getContext(), u_account+"fingerprint");
                        if (!localPwd.equals("")||is.equals("true")) {
                            Intent intent1 = new Intent(getContext(), LoginFingerActivity.class);
                            startActivityForResult(intent1, 99);
                            return;
                        }
                    } else if (againLogin.equals("3")) {//密码验证
                        Intent intent1 = new Intent(getContext(), LoginPersonActivity.class);
                        startActivityForResult(intent1, 99);
                        return;
                    }
                    int u_auth_status = personDBManager.getPerson().getU_auth_status();
                    if (u_auth_status==3) {
                        Intent intent1 = new Intent(getContext(), PickOrTakeImageActivity.class);
                        intent1.putExtra("extra_nums", 1);
                        intent1.putExtra("title", "选择图片");
                        startActivityForResult(intent1, pickImageCode);
                    }
                    if (u_auth_status == 1||u_auth_status == 4) {
                        Intent intent = new Intent(getContext(), RealNameActivity_A.class);
                        intent.putExtra("auth", u_auth_status);
                        startActivityForResult(intent, 100);
                    } else if (u_auth_status == 2) {
                        Intent intent = new Intent(getContext(), RealStatusActivity.class);
                        intent.putExtra("auth", u_auth_status);
                        startActivity(intent);
                        ToastUtils.showToast(getContext(),R.string.sm_rzz);
                    }

                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class),99);
                }
                break;
            case R.id.tv_personInfo:
                if (CommonUtils.isFastClick()) return;
                session = PrefUtils.getString(getContext(), "session");
                if (personDBManager.getPerson() != null && !session.equals("")) {
                    String againLogin = PrefUtils.getUserString(getContext(), "againlogin");
                    String u_account = personDBManager.getPerson().getU_account();
                    if (againLogin.equals("1")) {//手势密码
                        String localPwd = PrefUtils.getUserString(getContext(), u_account  + "fingerprint_pwd");
                        String is = PrefUtils.getUserString(getContext(), u_account+"fingerprint");
                        if (!localPwd.equals("")||is.equals("true")) {
                            Intent intent1 = new Intent(getContext(), LoginFingerActivity.class);
                            startActivityForResult(intent1, 99);
                            return;
                        }
                    } else if (againLogin.equals("3")) {//密码验证
                        Intent intent1 = new Intent(getContext(), LoginPersonActivity.class);
                        startActivityForResult(intent1, 99);
                        return;
                    }
                    // The person page is a web module given the session, app version, platform and
                    // auth status. Its result 103 reloads the profile and the menu.
                    int u_auth_status = personDBManager.getPerson().getU_auth_status();
                    Intent intent = new Intent(getContext(), WebPageModuleActivity.class);
                    intent.putExtra("type","person");
                    intent.putExtra("session",session);
                    intent.putExtra("version",AppConstants.appVersion);
                    intent.putExtra("platform","android");
                    intent.putExtra("auth",u_auth_status);
                    startActivityForResult(intent,103);
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class),99);
                }
                break;
            case R.id.tv_openCompany:
                if (CommonUtils.isFastClick()) return;
                // No login check happens here. CAMERA and WRITE_EXTERNAL_STORAGE are requested
                // first, with a rationale dialog when one is called for, and the login gate then
                // runs in onPermissionsGranted.
                PermissionHelper.with(this).requestCode(openCompanyCode).permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(new PermissionRationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int i, PermissionRequest permissionRequest) {
                        PermissionHelper.rationaleDialog(getContext(), permissionRequest).show();
                    }
                }).send();
                break;
            case R.id.top_right://跳转设置
                if (CommonUtils.isFastClick()) return;
                session = PrefUtils.getString(getContext(), "session");
                if (personDBManager.getPerson() != null && !session.equals("")) {
                    String againLogin=PrefUtils.getUserString(getContext(),"againlogin");
                    String u_account = personDBManager.getPerson().getU_account();
                    if (againLogin.equals("1")) {//手势密码
                        String localPwd = PrefUtils.getUserString(getContext(), u_account  + "fingerprint_pwd");
                        String is = PrefUtils.getUserString(getContext(), u_account+"fingerprint");
                        if (!localPwd.equals("")||is.equals("true")) {
                            Intent intent1 = new Intent(getContext(), LoginFingerActivity.class);
                            startActivityForResult(intent1, 99);
                            return;
                        }
                    } else if (againLogin.equals("3")) {//密码验证
                        Intent intent1 = new Intent(getContext(), LoginPersonActivity.class);
                        startActivityForResult(intent1, 99);
                        return;
                    }
                    // Settings opens only after the gate, and no result is expected back.
                    startActivity(new Intent(getContext(), SettingActivity.class));
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class),99);
                }
                break;
        }
    }

    private void loadUserScanType() {
        // The scan type decides how the company entry behaves. Type 1 hands off to
        // loadMineCompanyStatus for the header text, type 2 sets the text and scanState straight
        // from status, and any other type changes nothing.
        String url = AppConstants.userScanTypeUrl + session;

        HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);

            }
            protected void handleResponse(String data) {
                try {
                    JSONObject _data = new JSONObject(data);
                    // Both ec and em are read before branching, so a response without em lands in
                    // the JSONException catch and nothing is updated.
                    int ec = _data.getInt("ec");
                    String em = _data.getString("em");
                    if (ec == 200) {
                        JSONObject _array = _data.getJSONObject("data");
                        Gson gson = new Gson();
                        // Kept in a field because openCompanyFlow later reads its register
                        // details.
                        scanTypeBean = gson.fromJson(_array.toString(),UserScanTypeBean.class);
                        if (scanTypeBean!= null) {
                            if(scanTypeBean.getType()==1){

                                loadMineCompanyStatus();
                            }else if(scanTypeBean.getType()==2){
                                // For example, type 2 with status 1 gives scanState 10, which lets
                                // openCompanyFlow open the scan-pay form. Type 2 with status 0
                                // gives 11, which sends openCompanyFlow to the passed page.
                                if(scanTypeBean.getStatus()==1){
                                    openCompanyText.setText(R.string.mine_company);
                                    scanState=10;
                                }else {
                                    openCompanyText.setText(R.string.company);
                                    scanState=11;
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToast(getContext(),em);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // loadingDialog is inherited. It is shown on start and dismissed on finish,
                // whatever the outcome.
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
        // Every result goes to the QQ SDK first so that share outcomes reach qqShareListener. The
        // switch below then handles this fragment's own codes.
        tencent.onActivityResult(requestCode,resultCode,data);
        switch (requestCode) {
            case 99:
                // After a login or re-check succeeds, the session is re-read and all three loaders
                // restart.
                if(resultCode == Activity.RESULT_OK){
                    session = PrefUtils.getString(getContext(), "session");
                    loadPersonInfo();
                    loadPersonalViews();
                    loadUserScanType();
                    // The loaders only start their requests here, so this choice uses the person
                    // already in the database. Transform status 1 shows the real-name popup, 2 a
                    // toast, 3, 5 and 7 the device popup, and 4 the VIP popup; other values do
                    // nothing.
                    int transeform_user_status = personDBManager.getPerson().getTranseform_user_status();
                    if (transeform_user_status == 1) {//未实名认证
                        PageNavigator.showNoRealNamePopup(this);
                    } else if (transeform_user_status == 2) {//已提交认证信息但未通过
                        ToastUtils.showToast(getContext(), R.string.sm_rzz);
                    } else  if (transeform_user_status == 3) {//没有设备
                        PageNavigator.showEquipPopup(this);
                    }else if(transeform_user_status == 5){
                        PageNavigator.showEquipPopup(this);
                    }else if(transeform_user_status == 7){
                        PageNavigator.showEquipPopup(this);
                    }else if(transeform_user_status == 4){//是但不是VIP
                        PageNavigator.showVipPopup(this);
                    }
                }
                break;
            case 906://开通vip
                if (resultCode == Activity.RESULT_OK) {
                    loadPersonInfo();
                    loadPersonalViews();
                }
                break;
            // Result of the company and scan-pay screens, which were started under
            // openCompanyCode. Only the scan type is refreshed.
            case 907:
                if (resultCode == Activity.RESULT_OK) {
                    loadUserScanType();
                }

                break;
            // Picker and crop results are not checked for RESULT_OK; a null Intent is what stops a
            // cancelled pick or crop. Only the first selected path is cropped, matching the
            // picker's limit of one image.
            case pickImageCode://相册回调
                if (data == null) return;
                ArrayList<String> mSelectPath = data.getStringArrayListExtra("data");
                Intent intent = new Intent(getActivity(), CropImageActivity.class);
                intent.putExtra("PATH", mSelectPath.get(0));
                startActivityForResult(intent, cropImageCode);
                break;
            case cropImageCode://裁剪回调
                if (data == null) return;
                // The cropped file path is uploaded with type 1.
                String path = data.getStringExtra("PATH");
                uploadAvatar(path, 1);
                break;
            // Real-name results under 100 and person-page results under 103 both reload the
            // profile and the menu on success.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    loadPersonInfo();
                    loadPersonalViews();
                }
                break;
            case 103:
                if(resultCode == Activity.RESULT_OK) {
                    loadPersonInfo();
                    loadPersonalViews();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 上传图片
     */
    private void uploadAvatar(String path, int auth) {
        // Uploads the image file at path as a multipart form, signs the URL, and on success shows
        // and stores the new avatar.
        String imgUrl = AppConstants.imgUploadUrl + session;

        // 处理请求参数
        RequestParams params = new RequestParams();
        params.addFormDataPart("image", new File(path));
        // The type form field carries auth, which is 1 when called from the crop result.
        params.addFormDataPart("type", auth);
        // 签名处理
        String url = imgUrl + "&time_stamp=" + System.currentTimeMillis();
        url = url + "&sign_str=" + Md5Utils.md5Lower(url);
        // 发送请求
        HttpRequest.post(url, params, new BaseHttpRequestCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String data) {
                super.onSuccess(data);
                try {
                    JSONObject json = new JSONObject(data);
                    int ec = json.getInt("ec");
                    String em = json.getString("em");
                    // em is shown whatever ec is. Only ec 200 with a non-empty url updates the
                    // avatar.
                    ToastUtils.showToast(getContext(), em);
                    if (ec == 200) {
                        JSONObject ja = json.getJSONObject("data");
                        String url = ja.getString("url");
                        if (!url.equals("")) {
                            ImageLoader.getInstance().displayImage("https://api.payapp.example/"+url, avatarImage,avatarOptions);
                            // The relative path is stored on person and written back, so later
                            // calls to refreshUserView show the new avatar.
                            person.setU_avatar(url);
                            personDBManager.updatePerson(person);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(getContext(), "上传失败");
            }

            @Override
            public void onStart() {
                super.onStart();
                // A progress dialog covers the upload from start to finish, failures included.
                CommonUtils.showProgressDialog("请稍候...", getActivity());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }

            @Override
            public void onProgress(int progress, long total, boolean done) {
                // 本接口可显示当前上传进度
            }
        });
    }

    public void loadPersonInfo() {
        // Fetches the profile and saves it. The header is then redrawn from the database copy.
        String url = AppConstants.userPersonalUrl + session;
        HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String data) {
                try {
                    JSONObject _data = new JSONObject(data);
                    int ec = _data.getInt("ec");
                    if (ec == 200) {
                        JSONObject _array = _data.getJSONObject("data");
                        // Fields are read in this order: telephone, user_message, then share_type.
                        // A missing field throws JSONException and skips everything after it. So a
                        // missing share_type still leaves the saved person and the redrawn header,
                        // but no new shareType or company_phone.
                        companyPhone = _array.getString("telephone");
                        Gson gson = new Gson();
                        JSONObject obj = _array.getJSONObject("user_message");
                        person = gson.fromJson(obj.toString(), PersonBean.class);
                        // Saved before refreshUserView, which reads the person back from the
                        // database rather than using this object.
                        personDBManager.savePerson(person);
                        ImageLoader.getInstance().displayImage("https://api.payapp.example/"+person.getU_avatar(), avatarImage, avatarOptions);
                        refreshUserView();
                        shareType = _array.getInt("share_type");
                        PrefUtils.putUserString(getContext(), "company_phone", companyPhone);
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

    private void refreshUserView() {
        // Reads both the session and the person fresh, so the header reflects the database even
        // when called from the no-login broadcast.
        session = PrefUtils.getString(getContext(), "session");
        person =personDBManager.getPerson();
        // With no stored person, the header shows the placeholder avatar, a not-logged-in label,
        // the default company text and no VIP badge.
        if (person == null) {
            avatarImage.setImageResource(R.drawable.zhanwei_avater);
            personNameText.setText("未登录");
            openCompanyText.setText(R.string.mine_company);
            vipImage.setVisibility(View.GONE);
        } else {
            // A null or empty real name falls back to a generic user-name label, and a null or
            // empty avatar path falls back to the placeholder.
            if (person.getU_real_name() != null && !person.getU_real_name().equals("")) {
                personNameText.setText(person.getU_real_name());
            } else {
                personNameText.setText("用户名");
            }
            if (person.getU_avatar() != null && !person.getU_avatar().equals("")) {
                ImageLoader.getInstance().displayImage("https://api.payapp.example/" + person.getU_avatar(), avatarImage, avatarOptions);
            } else {
                avatarImage.setImageResource(R.drawable.zhanwei_avater);
            }
            // Only u_type 2 shows the VIP badge. Other types leave the badge with whatever
            // visibility it already had.
            if (person.getU_type()==2) {
                vipImage.setVisibility(View.VISIBLE);
                vipImage.setImageResource(R.drawable.vip_kaitong3x);
            }
        }
    }

    public void loadPersonalViews() {
        // Fetches the menu rows, with or without a session, appending whatever session currently
        // holds.
        String url = AppConstants.userPersonalIconUrl + session;
        HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String data) {
                try {
                    JSONObject _data = new JSONObject(data);
                    int ec = _data.getInt("ec");
                    if (ec == 200) {
                        JSONArray _array = _data.getJSONArray("data");
                        // The list is cleared only after ec 200, then refilled one element at a
                        // time by running Gson on each element's JSON text.
                        viewInfos.clear();
                        for (int i = 0; i < _array.length(); i++) {
                            Object img = _array.get(i);
                            Gson gson = new Gson();
                            PersonalViewinfo iconInfo = gson.fromJson(img.toString(), PersonalViewinfo.class);
                            viewInfos.add(iconInfo);
                        }
                        // The adapter is created once, on the first response, and is only notified
                        // after that. Any other ec leaves the rows untouched but still creates or
                        // notifies the adapter, so the list gets bound.
                        if(adapter == null){
                            adapter = new PersonalAdapter(viewInfos, getContext());
                            listView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if(adapter == null){
                            adapter = new PersonalAdapter(viewInfos, getContext());
                            listView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // This request is covered by the inline progress layout, not by a dialog.
                progressLayout.showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.hideProgress();
            }
        });

    }
    private void loadMineCompanyStatus() {
        // Called only for scan type 1. sr_status 3 shows the company label, 1 or 2 the
        // under-review label, and anything else or a non-200 response the default label. The value
        // is kept in companyStatus.
        String url = AppConstants.companyAuthUrl + session;
        HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);

            }

            protected void handleResponse(String data) {
                try {
                    JSONObject _data = new JSONObject(data);
                    int ec = _data.getInt("ec");
                    if (ec == 200) {
                        JSONObject _array = _data.getJSONObject("data");
                        companyStatus = _array.getInt("sr_status");
                        if (companyStatus == 3) {
                            openCompanyText.setText(R.string.company);
                        } else if (companyStatus == 1 || companyStatus == 2) {
                            openCompanyText.setText(R.string.mine_companyshz);
                        } else {
                            openCompanyText.setText(R.string.mine_company);
                        }
                    } else {

                        openCompanyText.setText(R.string.mine_company);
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

    private void openCompanyFlow() {
        // Same endpoint as loadMineCompanyStatus, but here the result decides where to navigate
        // instead of what to show.
        String url = AppConstants.companyAuthUrl+ session;
        HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }
            protected void handleResponse(String data) {
                try {
                    JSONObject _data = new JSONObject(data);
                    int ec = _data.getInt("ec");
                    String em = _data.getString("em");
                    if (ec == 200) {
                        JSONObject _array = _data.getJSONObject("data");
                        int state = _array.getInt("sr_status");
                        // The order of checks matters. sr_status 3 or scanState 11 wins first, so
                        // status 1 with scanState 11 still goes to the passed page. Status 1 or 2
                        // then goes to the waiting page. Next, scanState 10 opens the scan-pay
                        // form only if register details exist; otherwise nothing happens. Anything
                        // else starts the company process, and both screens return under 907.
                        if (state==3||scanState==11) {//认证已经通过
                            PageNavigator.openPageWithAuth(Fragment_Mine.this, "authenticationPass");
                        } else if (state==1||state==2){
                            PageNavigator.openPageWithAuth(Fragment_Mine.this, "authenticationWaiting");
                        }else if (scanState==10) {
                            if (scanTypeBean.getRegister()!=null) {
                                Intent intent = new Intent(getContext(), EwmPayOpenActivity.class);
                                intent.putExtra("title", "开通扫码");
                                intent.putExtra("idNoStartDate", scanTypeBean.getRegister().getIdNoStartDate());
                                intent.putExtra("idNoEndDate", scanTypeBean.getRegister().getIdNoEndDate());
                                intent.putExtra("card", scanTypeBean.getRegister().getCard());
                                intent.putExtra("msg", scanTypeBean.getRegister().getMsg());
                                intent.putExtra("from", "mine");
                                startActivityForResult(intent, openCompanyCode);
                            }
                        }else {//还没有走完认证流程跳转到认证流程
                            Intent intent5 = new Intent(getContext(), OpenCompanyActivity.class);
                            startActivityForResult(intent5, openCompanyCode);
                        }
                    } else if (ec == 202) {
                        if(personDBManager.getPerson()!= null){
                            int transeform_user_status = _data.getInt("data");
                            int u_auth_status = personDBManager.getPerson().getU_auth_status();
                            if (transeform_user_status == 1) {//未实名认证
                                Intent intent = new Intent(getContext(), RealNameActivity_A.class);
                                intent.putExtra("auth", u_auth_status);
                                startActivityForResult(intent, 100);
                            } else if (transeform_user_status == 2) {//已提交认证信息但未通过
                                ToastUtils.showToast(getContext(), R.string.sm_rzz);
                            }  else if (transeform_user_status == 3) {//没有设备
                                PageNavigator.showEquipPopup(Fragment_Mine.this);
                            }else if (transeform_user_status == 5) {
                                PageNavigator.showEquipPopup(Fragment_Mine.this);
                            }else if (transeform_user_status == 7) {
                                PageNavigator.showEquipPopup(Fragment_Mine.this);
                            }else if (transeform_user_status == 4) {//是但不是VIP
                                PageNavigator.showVipPopup(Fragment_Mine.this);
                            }else if (transeform_user_status == 10001) {
                                Intent intent = new Intent(getContext(), YajinVipActivcity.class);
                                startActivityForResult(intent, 906);
                            }
                        }

                    } else {
                        // Any other ec shows the server message.
                        ToastUtils.showToast(getContext(),em);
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
     * On the no-login broadcast, redraws the header from the database and reloads the menu,
     * without fetching the profile.
     */
    BroadcastReceiver noLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserView();
            loadPersonalViews();
        }
    };
    /**
     * 微信
     */
    private IWXAPI wxApi;
    /**
     * Filled by requestShareContent before any share popup opens. The share methods read it
     * directly.
     */
    private ShareContent shareContent=null;
    private void requestShareContent(){
        // Asks the server whether this user may share, then opens the popup or the share screen,
        // or routes the user through verification.
        String url = AppConstants.userShareUrl+session;
        HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }
            protected void handleResponse(String data) {
                try {
                    JSONObject _data = new JSONObject(data);
                    int ec = _data.getInt("ec");
                    String em = _data.getString("em");
                    if (ec == 200) {
                        JSONObject _array = _data.getJSONObject("data");
                        Gson gson = new Gson();
                        shareContent  = gson.fromJson(_array.toString(),ShareContent.class);
                        // is_share 1 allows sharing, and shareType from the profile then picks the
                        // bottom popup (1) or ShareFriendsActivity. Any other is_share shows an
                        // upgrade-to-VIP toast.
                        if (shareContent.getIs_share() == 1) {
                            if(shareType==1){
                                showSharePopup();
                            }else {
                                Intent intent = new Intent(getContext(),ShareFriendsActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            ToastUtils.showToast(getContext(), "请升级VIP");
                        }
                    } else {
                        // On refusal, the message is shown and then data.transeform_user_status
                        // picks the next step. Status 1 opens the real-name form and 2 the status
                        // page, both for result 100. Statuses 3, 5 and 7 show the device popup and
                        // 4 the VIP popup.
                        ToastUtils.showToast(getContext(), em);
                        JSONObject _array = _data.getJSONObject("data");
                        int transeform_user_status = _array.getInt("transeform_user_status");
                        int u_auth_status = personDBManager.getPerson().getU_auth_status();
                        if (transeform_user_status==1){//未实名认证
                            Intent intent = new Intent(getContext(), RealNameActivity_A.class);
                            intent.putExtra("auth", u_auth_status);
                            startActivityForResult(intent, 100);
                        }else if(transeform_user_status==2){//已提交认证信息但未通过
                            Intent intent = new Intent(getContext(), RealStatusActivity.class);
                            intent.putExtra("auth", u_auth_status);
                            startActivityForResult(intent, 100);
                        } else if (transeform_user_status==3){//没有设备
                            PageNavigator.showEquipPopup(Fragment_Mine.this);
                        }else if (transeform_user_status==5){
                            PageNavigator.showEquipPopup(Fragment_Mine.this);
                        }else if (transeform_user_status==7){
                            PageNavigator.showEquipPopup(Fragment_Mine.this);
                        }else if (transeform_user_status==4){//是但不是VIP
                            PageNavigator.showVipPopup(Fragment_Mine.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // A progress dialog covers the request from start to finish.
                CommonUtils.showProgressDialog("请稍候...", getActivity());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }
        });
    }
    /**
     * Shows a bottom popup with a 0.6 dim behind it and five entries: WeChat chat (0), WeChat
     * timeline (1), QQ, Qzone and a QR-code screen. Each entry closes the popup after acting,
     * except the QR entry, which closes it before starting its screen.
     */
    private void showSharePopup() {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.pop_shareapp, null);
        // Declared final so that the click listeners below can capture it and dismiss the popup.
        final CustomPopWindow popupWindow = new CustomPopWindow.PopupWindowBuilder(getActivity())
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(popupView)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create()
                .showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        LinearLayout ll_wxfriends = (LinearLayout) popupView.findViewById(R.id.ll_wxfriends);
        LinearLayout ll_wxfriendsZone = (LinearLayout) popupView.findViewById(R.id.ll_wxfriendsZone);
        LinearLayout ll_qqfriends = (LinearLayout) popupView.findViewById(R.id.ll_qqfriends);
        LinearLayout ll_qqfriendsZone = (LinearLayout) popupView.findViewById(R.id.ll_qqfriendsZone);
        LinearLayout ll_qrCode = (LinearLayout) popupView.findViewById(R.id.ll_qrCode);
        ll_wxfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeChat(0);
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        ll_wxfriendsZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeChat(1);
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        ll_qqfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToQQ();
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        ll_qqfriendsZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToQzone();
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        ll_qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                Intent intent = new Intent(getContext(), ShareEwmActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Shows a centered popup holding a WebView that loads the given URL. File access and DOM
     * storage are enabled, and the page is fitted to the view width through wide viewport and
     * overview mode.
     */
    private void showQrCodePopup(String urlString)
    {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_code, null);
        new CustomPopWindow.PopupWindowBuilder(getActivity())
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(popupView)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(popupView, Gravity.CENTER, 0, 0);
        WebView webView = (WebView) popupView.findViewById(R.id.wb_qr);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(urlString);

    }

    /**
     * Builds a web-page message from shareContent. Type 0 sends it to a chat, and any other value
     * to the timeline.
     */
    private void shareToWeChat(int type) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getUrl();
        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        // The thumbnail is decoded from a bundled image on each share.
        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo));

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());//transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = type==0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    // 监听qq分享的回调
    private QqShareListener qqShareListener = new QqShareListener();
    /**
     * Created in onCreateView and used by shareToQQ, shareToQzone and onActivityResult.
     */
    private Tencent tencent = null;

    /**
     * Listener given to both QQ share calls. All three outcomes are ignored here.
     */
    private class QqShareListener implements IUiListener {
        @Override public void onCancel() {}
        @Override public void onComplete(Object response) {}
        @Override public void onError(UiError e) {}
    }
    /**
     * QQ gets a single imageUrl string, while shareToQzone passes the same image as a one-element
     * list under that key.
     */
    public void shareToQQ() {
        final Bundle b = new Bundle();
        b.putInt("req_type", 1);
        b.putString("title", shareContent.getTitle());
        b.putString("summary", shareContent.getContent());
        b.putString("targetUrl", shareContent.getUrl());

        b.putString("imageUrl", shareContent.getImgPath());
        // app_name is read from the com.wintone resource class, not from this app's R.
        b.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        tencent.shareToQQ(getActivity(), b, qqShareListener);
    }

    public void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareContent.getTitle());
        params.putString("summary", shareContent.getContent());
        params.putString("targetUrl", shareContent.getUrl());
        ArrayList<String> img = new ArrayList<>();
        img.add(shareContent.getImgPath());
        params.putStringArrayList("imageUrl", img);
        params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        tencent.shareToQzone(getActivity(), params, qqShareListener);
    }
    /**
     * Re-reads the session first so that the three loaders use the currently stored token.
     */
    BroadcastReceiver insertMainReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            session = PrefUtils.getString(getContext(), "session");
            loadPersonInfo();
            loadPersonalViews();
            loadUserScanType();
        }
    };
    /**
     * Refreshes the profile and the menu only, leaving the scan type as it is.
     */
    BroadcastReceiver insertEquipReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPersonInfo();
            loadPersonalViews();
        }
    };
}
