/*
 * Runs the home tab. It loads the home payload, the service-item grid and the user profile over
 * HTTP with the stored session, then routes taps on those items to login screens, certification
 * checks or feature screens. The shoukuan path starts in openSelectedShoukuan and, for the QR
 * entry, goes on to requestUserScanType. From there it goes either to checkMerchantStatus or to
 * the location chain: permission request, locateUser, geocoding on a worker thread, MessageHandler
 * and finally requestCityInfo. State such as session, selectedShoukuan, userScanType, city and
 * publicIp is written by earlier steps and read by later ones, so the steps depend on running in
 * that order. A broadcast sets refreshFlag, and the next time the tab is shown or a login returns,
 * that flag triggers a data reload.
 */
package com.quateza.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.ServiceItemAdapter;
import com.quateza.adapter.ShoukuanAdapter;
import com.quateza.bean.PersonBean;
import com.quateza.bean.ServiceItemBean;
import com.quateza.bean.ShoukuanBean;
import com.quateza.bean.UserScanTypeBean;
import com.quateza.callback.ActionCallback;
import com.quateza.permission.PermissionCallback;
import com.quateza.permission.PermissionHelper;
import com.quateza.permission.PermissionRationaleListener;
import com.quateza.permission.PermissionRequest;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.mzbanner.holder.MZViewHolder;
import com.quateza.mzbanner.holder.MZHolderCreator;
import com.quateza.ui.AppSigninActivity;
import com.quateza.ui.ApplyCardActivity;
import com.quateza.ui.ApplyFreePosActivoty;
import com.quateza.ui.BaseFragment;
import com.quateza.ui.CardtestActivity;
import com.quateza.ui.CouponsActivity;
import com.quateza.ui.CreditCardPersonActivity;
import com.quateza.ui.DongTaiScanActivity;
import com.quateza.ui.EwmInputMoneyActivity;
import com.quateza.ui.EwmPayOpenActivity;
import com.quateza.ui.IntelligentCardActivity;
import com.quateza.ui.KefuActivity;
import com.quateza.ui.LoginFingerActivity;
import com.quateza.ui.LoginActivity;
import com.quateza.ui.LoginPersonActivity;
import com.quateza.ui.MessageListsActivity;
import com.quateza.ui.OpenCompanyActivity;
import com.quateza.ui.RealNameActivity_A;
import com.quateza.ui.RealStatusActivity;
import com.quateza.ui.ShareFriendsActivity;
import com.quateza.ui.ShareFriendsYsfActivity;
import com.quateza.ui.ShoukuanActivity;
import com.quateza.ui.ShoukuanNewActivity;
import com.quateza.ui.WebviewService1Activity;
import com.quateza.ui.WebviewServiceActivity;
import com.quateza.ui.YajinVipActivcity;
import com.quateza.utils.AppConstants;
import com.quateza.utils.AppDownloader;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.IpUtils;
import com.quateza.utils.LocationUtils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页fragment
 */
public class Fragment_Home extends BaseFragment implements View.OnClickListener, PermissionCallback {
    /**
     * Inflated once in onCreateView; initViews looks up each child view from it.
     */
    private View rootView;
    private ProgressLinearLayout progressLayout;
    private LinearLayout loginLayout;
    private ImageView topRightIcon, logoImage;
    private GridView shoukuanGrid, changeImgGrid;
    private MZBannerView bannerView;
    private TextView titleText;
    /**
     * Static, so one callback is shared by all instances of this fragment; handleServiceItem
     * invokes it for skip value 7 only when it is non-null.
     */
    public static ActionCallback callback;

    /**
     * These lists are cleared and refilled in place by loadHomeData and loadServiceItems, and the
     * click listeners index them by adapter position, so they must match what the banner and grids
     * currently show.
     */
    private List<ServiceItemBean> bannerItems = new ArrayList<>();
    private List<ServiceItemBean> detailItems = new ArrayList<>();
    private List<ShoukuanBean> shoukuanItems = new ArrayList<>();
    /**
     * Assigned in onCreateView before initViews runs, because initViews reads the stored person
     * straight away to pick the header.
     */
    private PersonDBManager personDbManager = null;

    /**
     * Copied from preferences at creation, on becoming visible, after a login result and on taps,
     * then appended to every request URL in this fragment; a new login reaches requests only after
     * one of those re-reads.
     */
    private String session = "";
    private ShoukuanAdapter shoukuanAdapter = null; // banner下的收款跳转数据适配器
    private ServiceItemAdapter serviceAdapter = null; // 底部切换图
    /**
     * Guards checkAppUpdate so the downloader starts at most once; sessionReceiver clears it so
     * the next successful home load can offer the update again.
     */
    private boolean updateChecked = false;
    /**
     * Read later by openSelectedShoukuan, requestCityInfo and checkMerchantStatus without a null
     * check, so those steps must only run after a shoukuan grid tap has set it.
     */
    private ShoukuanBean selectedShoukuan = null; // 当前点击的收款项

    /**
     * Request codes for startActivityForResult and the permission request; onActivityResult and
     * onPermissionsGranted switch on them alongside the literal codes 99 and 100.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 200;
    private static final int REQUEST_OPEN_COMPANY = 124;
    private static final int REQUEST_LOCATION_PERMISSION = 201;
    private static final int REQUEST_EWM_OPEN = 10002;
    private int refreshFlag = 0; // 0不需要刷新数据  1需要刷新数据
    /**
     * Measured grid heights handed to the adapters; both stay 0 until the global-layout listeners
     * installed in initViews have run.
     */
    private int changeImgGridHeight = 0;
    private int shoukuanGridHeight = 0;

    /**
     * Location text state: locateUser writes latitude and longitude, the geocoding thread writes
     * adminArea and city, and requestCityInfo sends city. Empty text means no value yet.
     */
    String latitude = "";
    String longitude = "";
    String adminArea = "";
    String city = "";
    /**
     * Written by the worker thread started in loadPublicIp and read by requestCityInfo.
     */
    private String publicIp;
    /**
     * Parsed in requestUserScanType and forwarded to EwmInputMoneyActivity by requestCityInfo
     * several steps later.
     */
    private UserScanTypeBean userScanType;
    /**
     * Created in onCreateView on the main thread, so the geocoding thread can post its outcome
     * back to that thread.
     */
    private Handler handler;

    /**
     * Replaces the shared static callback for every instance of this fragment at once.
     */
    public static void setCallback(ActionCallback callback) {
        Fragment_Home.callback = callback;
    }

    /**
     * Fires for the action text registered in onCreateView. It does not reload anything itself; it
     * only marks the data stale for the next show or login result and re-arms the update check.
     */
    BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFlag = 1;
            updateChecked = false;
        }
    };

    /**
     * Passed to setPages in loadHomeData together with bannerItems.
     */
    MZHolderCreator<ServiceItemBannerHolder> bannerHolderCreator = new MZHolderCreator<ServiceItemBannerHolder>() {
        @Override
        public ServiceItemBannerHolder createViewHolder() {
            return new ServiceItemBannerHolder();
        }
    };

    /**
     * Runs when a fragment transaction shows or hides this tab; all the work is done only when it
     * becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Re-read because a login elsewhere may have changed the stored session while the tab
            // was hidden.
            session = PrefUtils.readString(getContext(), "session");
            // Reloads when either list is still empty or a broadcast set refreshFlag. Example:
            // shoukuanItems has 4 entries and detailItems has 0, so both requests are sent again
            // and the flag returns to 0.
            if (shoukuanItems.size() == 0 || detailItems.size() == 0 || refreshFlag == 1) {
                // 切到此界面再次获取数据
                loadHomeData();
                loadServiceItems();
                refreshFlag = 0;
            }

            // The profile is fetched only when there is a session, and it is fetched again on each
            // show until the stored auth status is 3.
            if (!session.equals("")) {
                if (personDbManager.getPerson() == null || personDbManager.getPerson().getU_auth_status() != 3) {
                    loadPersonInfo();
                }
            }
            // The logo appears when no person is stored, when againlogin is 3, or when againlogin
            // is 1 and a fingerprint password or fingerprint flag exists; otherwise the title
            // appears. Example: againlogin 1, empty fingerprint_pwd, fingerprint false gives a
            // visible title and a hidden logo. initViews and the login result apply the same rule.
            if (personDbManager.getPerson() == null) {
                logoImage.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
            } else {
                String str = PrefUtils.getString(getContext(), "againlogin");
                String uaccount = personDbManager.getPerson().getU_account();
                if (str.equals("1")) {
                    if (PrefUtils.getString(getContext(), uaccount + "fingerprint_pwd").equals("") &&
                            !PrefUtils.getString(getContext(), uaccount + "fingerprint").equals("true")) {
                        logoImage.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        logoImage.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                    }
                } else if (str.equals("3")) {
                    logoImage.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                } else {
                    logoImage.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Inflates without a parent, registers the broadcast receiver and EventBus, starts the IP
     * lookup and wires the views. The first data loads wait for the layout pass that initViews
     * listens for.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fra_home, null);
        session = PrefUtils.readString(getContext(), "session");
        personDbManager = CommonUtils.getPersonDBManager(getContext());
        // The action is the literal text shown, not a constant from Intent, so senders must use
        // the same text. The receiver is unregistered in onDestroy, and the EventBus registration
        // that follows is undone in onDetach.
        IntentFilter intentFilter = new IntentFilter("Intent.ACTION_INSERT_MAIN");
        getActivity().registerReceiver(sessionReceiver, intentFilter);
        //订阅事件
        EventBus.getDefault().register(this);

        // Started before the views are wired; requestCityInfo reads its result much later in the
        // shoukuan flow.
        loadPublicIp();
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with bannerView.pause in onPause. This start call runs even with a single banner,
        // whereas loadHomeData starts the banner only when there is more than one.
        bannerView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerView.pause();
    }

    /**
     * Binds the views, sizes the banner, installs one-shot layout listeners that trigger the first
     * data load, wires click handling and sets the initial header.
     */
    private void initViews() {
        loginLayout = rootView.findViewById(R.id.ll_login); // 登录状态
        topRightIcon = rootView.findViewById(R.id.top_right);
        titleText = rootView.findViewById(R.id.top_title); // 标题文案
        topRightIcon.setImageResource(R.drawable.title_tongzhi2x);
        topRightIcon.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        titleText.setText("禾禾");

        logoImage = rootView.findViewById(R.id.img_logo); // 图片logo
        shoukuanGrid = rootView.findViewById(R.id.gv_shoukuan); // 收款顶部数据
        progressLayout = rootView.findViewById(R.id.ll_progress); // 圈圈
        changeImgGrid = rootView.findViewById(R.id.gv_changeImg); // 收款底部数据
        bannerView = rootView.findViewById(R.id.mMZBanner); // 文案下的banner

        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        // Height comes from the screen width using integer arithmetic with the division first. At
        // 1080 px wide, 1080 / 25 = 43, and 43 × 9 = 387 px, close to a 25:9 box.
        layoutParam.height = getResources().getDisplayMetrics().widthPixels / 25 * 9;
        bannerView.setLayoutParams(layoutParam);

        // Data loading waits for this first layout so that shoukuanGridHeight is a measured value
        // when loadHomeData builds ShoukuanAdapter.
        shoukuanGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Removed straight away so that loading happens only on the first layout
                        // pass, not on every later relayout.
                        shoukuanGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int height = shoukuanGrid.getHeight();
                        int width = shoukuanGrid.getWidth();
                        shoukuanGridHeight = shoukuanGrid.getHeight();

                        loadHomeData();
                        loadServiceItems();
                    }
                }
        );

        // Records the measured height for ServiceItemAdapter; loadServiceItems also re-reads the
        // height, because its response can arrive before or after this pass.
        changeImgGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        changeImgGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int height = changeImgGrid.getHeight();
                        int width = changeImgGrid.getWidth();

                        changeImgGridHeight = changeImgGrid.getHeight();
                    }
                }
        );

        shoukuanGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns when CommonUtils.isFastClick reports true, so rapid repeat taps do not
                // start a second flow.
                if (CommonUtils.isFastClick()) {
                    return;
                }

                // Stored before any login detour; a login started here comes back through
                // onActivityResult case 99, which only refreshes the header and data and does not
                // open the item.
                selectedShoukuan = shoukuanItems.get(position);
                session = PrefUtils.readString(getContext(), "session");
                // No stored person or an empty session leads to a full login via LoginActivity
                // with request code 99.
                if (personDbManager.getPerson() == null || session.equals("")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 99);
                } else {
                    // With againlogin 1 and a fingerprint password or flag, the tap goes to
                    // LoginFingerActivity; with 3 it goes to LoginPersonActivity; both return
                    // early. Any other value, and 1 without fingerprint data, falls through to
                    // opening the item directly.
                    String str = PrefUtils.getString(getContext(), "againlogin");
                    String uaccount = personDbManager.getPerson().getU_account();
                    if (str.equals("1")) {
                        if (!PrefUtils.getString(getContext(), uaccount + "fingerprint_pwd").equals("") ||
                                PrefUtils.getString(getContext(), uaccount + "fingerprint").equals("true")) {
                            Intent intent = new Intent(getContext(), LoginFingerActivity.class);  // 指纹
                            startActivityForResult(intent, 99);
                            return;
                        }
                    } else if (str.equals("3")) {
                        Intent intent = new Intent(getContext(), LoginPersonActivity.class);
                        startActivityForResult(intent, 99);
                        return;
                    }

                    openSelectedShoukuan();
                }
            }
        });

        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                if (CommonUtils.isFastClick()) {
                    return;
                }

                // The position indexes bannerItems, which must still match the pages last passed
                // to setPages.
                ServiceItemBean serviceItemBean = bannerItems.get(position);
                handleServiceItem(serviceItemBean);
            }
        });

        changeImgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastClick()) {
                    return;
                }

                // The position indexes detailItems, the same list that ServiceItemAdapter was
                // built with.
                ServiceItemBean serviceItemBean = detailItems.get(position);
                handleServiceItem(serviceItemBean);
            }
        });

        // Same logo-or-title rule as in onHiddenChanged, applied at creation so the header is set
        // before any data arrives.
        if (personDbManager.getPerson() == null) {
            logoImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            String str = PrefUtils.getString(getContext(), "againlogin");
            String uaccount = personDbManager.getPerson().getU_account();

            if (str.equals("1")) { // fingerprint
                if (PrefUtils.getString(getContext(), uaccount + "fingerprint_pwd").equals("") &&
                        !PrefUtils.getString(getContext(), uaccount + "fingerprint").equals("true")) {
                    logoImage.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    logoImage.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                }
            } else if (str.equals("3")) { // person
                logoImage.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
            } else {
                logoImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the header views: tv_change reloads the service grid, top_right opens the message
     * list and ll_login starts a login screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change:
                loadServiceItems();
                break;
            case R.id.top_right:
                Intent intent = new Intent(getContext(), MessageListsActivity.class);
                intent.putExtra("title", "消息中心");
                startActivity(intent);
                break;
            case R.id.ll_login:
                session = PrefUtils.readString(getContext(), "session");
                // When a person is stored and the session is present, only againlogin 1 with
                // fingerprint data or 3 starts a screen; every other case falls out of the switch
                // with no action.
                if (personDbManager.getPerson() == null || session.equals("")) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 99);
                } else {
                    String str = PrefUtils.getString(getContext(), "againlogin");
                    String uaccount = personDbManager.getPerson().getU_account();
                    if (str.equals("1")) {
                        if (!PrefUtils.getString(getContext(), uaccount + "fingerprint_pwd").equals("") ||
                                PrefUtils.getString(getContext(), uaccount + "fingerprint").equals("true")) {
                            startActivityForResult(new Intent(getContext(), LoginFingerActivity.class), 99);
                        }

                    } else if (str.equals("3")) {
                        startActivityForResult(new Intent(getContext(), LoginPersonActivity.class), 99);
                    }
                }
                break;
        }
    }

    /**
     * Routes a banner or grid item by its skip value. Value 6 goes through
     * PageNavigator.requireRealNameThen; every other value goes through requireCertifiedThen,
     * whose Runnable then picks a screen. Values outside 1 to 14 match no branch inside the
     * Runnable and do nothing.
     */
    private void handleServiceItem(final ServiceItemBean item) {
        if (item.getSkip() == 6) {
            PageNavigator.requireRealNameThen(this,
                    new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getContext(), IntelligentCardActivity.class);
                            startActivity(intent);
                        }
                    });
        } else {
            PageNavigator.requireCertifiedThen(this, new Runnable() {
                @Override
                public void run() {
                    if (item.getSkip() == 1) {
                        // Skip 1 opens a screen only when skipValue is not empty, and it passes
                        // the whole item as the service extra.
                        if (!item.getSkipValue().equals("")) {
                            Intent intent = new Intent(getContext(), WebviewService1Activity.class);
                            intent.putExtra("title", item.getName());
                            intent.putExtra("service", item);
                            startActivity(intent);
                        }
                    } else if (item.getSkip() == 2) {
                        PageNavigator.openWebPage(Fragment_Home.this, item.getSkipValue());
                    } else if (item.getSkip() == 3) {
                        if (!TextUtils.isEmpty(item.getMessage())) {
                            ToastUtils.showToast(getContext(), item.getMessage());
                        }
                    } else if (item.getSkip() == 4) {
                        Intent intent = new Intent(getContext(), CardtestActivity.class);
                        intent.putExtra("title", item.getName());
                        startActivity(intent);
                    } else if (item.getSkip() == 5) {
                        // 办卡
                        Intent intent = new Intent(getContext(), ApplyCardActivity.class);
                        intent.putExtra("title", item.getName());
                        startActivity(intent);
                    } else if (item.getSkip() == 7) {
                        // Skip 7 delegates to the shared static callback; if no callback is set,
                        // the tap does nothing.
                        if (callback != null) {
                            callback.onAction();
                        }
                    } else if (item.getSkip() == 8) {  // 分享
                        Intent intent = new Intent(getContext(), ShareFriendsActivity.class);
                        intent.putExtra("title", item.getName());
                        startActivity(intent);
                    } else if (item.getSkip() == 9) {  // 优惠券
                        Intent intent = new Intent(getContext(), CouponsActivity.class);
                        intent.putExtra("title", item.getName());
                        startActivity(intent);
                    } else if (item.getSkip() == 10) {  // 应用签到
                        Intent intent = new Intent(getContext(), AppSigninActivity.class);
                        intent.putExtra("title", item.getName());
                        startActivity(intent);
                    } else if (item.getSkip() == 11) {  // 客服中心
                        Intent intent = new Intent(getContext(), KefuActivity.class);
                        intent.putExtra("title", item.getName());
                        startActivity(intent);
                    } else if (item.getSkip() == 12) {    // 信用卡代还
                        // Skip 12 asks the server first, and openCreditCardPage chooses a native
                        // page or a web page from the answer.
                        openCreditCardPage();
                    } else if (item.getSkip() == 13) {
                        Intent intent = new Intent(getContext(), ShareFriendsYsfActivity.class);
                        intent.putExtra("title", item.getName());
                        // Skip 13 is the only branch that suppresses the start animation.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    } else if (item.getSkip() == 14) { // 申请免费pos
                        Intent intent = new Intent(getContext(), ApplyFreePosActivoty.class);
                        intent.putExtra("title", item.getName());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Dispatches on the request codes this fragment starts activities with; results are acted on
     * only in the cases listed here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 99: {
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful login the session is re-read, and data reloads only if a
                    // broadcast set refreshFlag in the meantime.
                    session = PrefUtils.readString(getContext(), "session");
                    if (refreshFlag == 1) {
                        loadHomeData();
                        loadServiceItems();
                        refreshFlag = 0;
                    }

                    if (personDbManager.getPerson() == null) {
                        logoImage.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                    } else {
                        // 认证状态为1或4时弹出未实名提示
                        int authState = personDbManager.getPerson().getU_auth_status();
                        if (authState == 4 || authState == 1) {
                            PageNavigator.showNoRealNamePopup(this);
                        }

                        // Same logo-or-title rule as in onHiddenChanged.
                        String str = PrefUtils.getString(getContext(), "againlogin");
                        String uaccount = personDbManager.getPerson().getU_account();
                        if (str.equals("1")) {
                            if (PrefUtils.getString(getContext(), uaccount + "fingerprint_pwd").equals("") &&
                                    !PrefUtils.getString(getContext(), uaccount + "fingerprint").equals("true")) {
                                logoImage.setVisibility(View.GONE);
                                titleText.setVisibility(View.VISIBLE);
                            } else {
                                logoImage.setVisibility(View.VISIBLE);
                                titleText.setVisibility(View.GONE);
                            }
                        } else if (str.equals("3")) {
                            logoImage.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.GONE);
                        } else {
                            logoImage.setVisibility(View.GONE);
                            titleText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            break;
            // When EwmPayOpenActivity returns RESULT_OK, the QR flow continues at the location
            // step.
            case REQUEST_EWM_OPEN:
                if (resultCode == Activity.RESULT_OK) {
                    checkLocationPermission();
                }
                break;
            // Any return from the system location settings, whatever the result code, calls
            // requestCityInfo with the city currently stored. locateUser does not run again, so
            // the city can still be empty.
            case REQUEST_LOCATION_SETTINGS: {
                requestCityInfo();
            }
            break;
            // When RealNameActivity_A or RealStatusActivity returns RESULT_OK, the profile is
            // reloaded so the stored auth status is refreshed.
            case 100: {
                if (resultCode == Activity.RESULT_OK) {
                    loadPersonInfo();
                }
            }
            break;
        }
    }

    /**
     * 收款中心钱包模块跳转处理
     */
    public void openSelectedShoukuan() {
        // Items whose open flag is not 1 only show their message, and no request is sent.
        if (selectedShoukuan.getOpen() != 1) {
            ToastUtils.showToast(getContext(), selectedShoukuan.getMessage());
            return;
        }

        // The item type is appended after the session value, and the server's answer decides the
        // next step.
        String userScanTypeUrl = AppConstants.moneyUserLimitUrl + session + "&type=" + selectedShoukuan.getType();
        HttpRequest.get(getActivity(), userScanTypeUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((String) data);
            }

            // With ec 200 the item id decides the next step: id 2 enters the QR chain, ids 1 and 3
            // pick a screen by data.flag, and other ids do nothing. With ec 202 an int data code
            // is mapped as in checkMerchantStatus. Any other ec shows em.
            protected void handleResponse(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");

                    if (ec == 200) {
                        if (selectedShoukuan.getId() == 2) {
                            // 二维码收款
                            requestUserScanType();
                        } else if (selectedShoukuan.getId() == 1 || selectedShoukuan.getId() == 3) {
                            // 根据flag判断进入哪个界面
                            if (jsonObject.getJSONObject("data").getInt("flag") == 1) {
                                Intent intent = new Intent(getContext(), ShoukuanNewActivity.class);
                                intent.putExtra("sk", selectedShoukuan);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getContext(), ShoukuanActivity.class);
                                intent.putExtra("sk", selectedShoukuan);
                                startActivity(intent);
                            }


                        }

                    } else if (ec == 202) {
                        // Acts only when a person is stored. Data 1 opens RealNameActivity_A and
                        // data 2 opens RealStatusActivity, both with request code 100 and the
                        // stored auth status. Data 3, 5 or 7 shows PageNavigator.showEquipPopup, 4
                        // shows showVipPopup and 10001 opens YajinVipActivcity. Other codes do
                        // nothing.
                        if (personDbManager.getPerson() != null) {
                            int data1 = jsonObject.getInt("data");
                            int authStatus = personDbManager.getPerson().getU_auth_status();

                            if (data1 == 1) {
                                Intent intent = new Intent(getContext(), RealNameActivity_A.class);
                                intent.putExtra("auth", authStatus);
                                startActivityForResult(intent, 100);
                            } else if (data1 == 2) {
                                Intent intent = new Intent(getContext(), RealStatusActivity.class);
                                intent.putExtra("auth", authStatus);
                                startActivityForResult(intent, 100);
                            } else if (data1 == 3 || data1 == 5 || data1 == 7) {
                                PageNavigator.showEquipPopup(Fragment_Home.this);
                            } else if (data1 == 4) {
                                PageNavigator.showVipPopup(Fragment_Home.this);
                            } else if (data1 == 10001) {
                                Intent intent = new Intent(getContext(), YajinVipActivcity.class);
                                startActivityForResult(intent, 906);
                            }
                        }
                    } else {
                        ToastUtils.showToast(getContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog brackets the request: shown in onStart and dismissed in
                // onFinish.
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
     * 在子线程获取ip地址
     */
    private void loadPublicIp() {
        // The handler is created here, on the main thread, before locateUser can need it.
        handler = new MessageHandler();
        // IpUtils.getIpAddress runs off the main thread; its result is written to publicIp with no
        // notification, so readers see it only once the thread has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                publicIp = IpUtils.getIpAddress();
            }
        }).start();
    }

    /**
     * 提交所在城市和ip，成功后进入二维码收款金额输入页
     */
    private void requestCityInfo() {
        // loadingDialog is inherited from BaseFragment; this request closes it in handleResponse
        // on success and in onFailure.
        loadingDialog.show();

        // Reached from MessageHandler after geocoding, including after message 1113, or on return
        // from location settings; city then holds its last value, which is empty if it was never
        // set.
        String url = AppConstants.allowPayAreaScanUrl + session + "&city=" + city + "&ip=" + publicIp;
        HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((String) data);
            }

            protected void handleResponse(String jsonString) {
                super.onSuccess(jsonString);
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");

                    // Relies on requestUserScanType having stored userScanType and on a shoukuan
                    // item being selected.
                    if (ec == 200) {
                        Intent intent = new Intent(getContext(), EwmInputMoneyActivity.class);
                        intent.putExtra("title", selectedShoukuan.getName());
                        intent.putExtra("userScanTypeBean", userScanType);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(getContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Type 1 goes to checkMerchantStatus. Type 2 with status 1 opens EwmPayOpenActivity when
     * register data exists. Type 2 with any other status goes straight to the location step. Other
     * types, or a null bean, do nothing.
     */
    private void requestUserScanType() {
        String userScanTypeUrl = AppConstants.userScanTypeUrl + session;
        HttpRequest.get(getActivity(), userScanTypeUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((String) data);
            }

            protected void handleResponse(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");

                    if (ec == 200) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        // Kept in the field because requestCityInfo, several steps later, forwards
                        // it.
                        userScanType = gson.fromJson(jsonObject1.toString(), UserScanTypeBean.class);

                        if (userScanType != null) {
                            if (userScanType.getType() == 1) {
                                checkMerchantStatus();
                            } else if (userScanType.getType() == 2) {
                                if (userScanType.getStatus() == 1) {
                                    // Without register data nothing opens. The register fields
                                    // fill the open screen, and its RESULT_OK resumes the flow at
                                    // checkLocationPermission.
                                    if (userScanType.getRegister() != null) {
                                        Intent openIntent = new Intent(getContext(), EwmPayOpenActivity.class);
                                        openIntent.putExtra("title", "开通扫码");
                                        openIntent.putExtra("idNoStartDate", userScanType.getRegister().getIdNoStartDate());
                                        openIntent.putExtra("idNoEndDate", userScanType.getRegister().getIdNoEndDate());
                                        openIntent.putExtra("card", userScanType.getRegister().getCard());
                                        openIntent.putExtra("msg", userScanType.getRegister().getMsg());
                                        startActivityForResult(openIntent, REQUEST_EWM_OPEN);
                                    }
                                } else {
                                    // 定位
                                    checkLocationPermission();
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToast(getContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Single entry point to the location step. It is used by requestUserScanType, after
     * EwmPayOpenActivity, and by the ewm_open event.
     */
    private void checkLocationPermission() {
        requestLocationPermission();
    }

    /**
     * Asks for fine location through PermissionHelper with REQUEST_LOCATION_PERMISSION, so the
     * answer can be matched in onPermissionsGranted and onPermissionsDenied.
     */
    private void requestLocationPermission() {
        PermissionHelper.with(this)
                .requestCode(REQUEST_LOCATION_PERMISSION)
                .permission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .rationale(new PermissionRationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, PermissionRequest request) {
                        // Builds the helper's rationale dialog on the activity field inherited
                        // from BaseFragment.
                        PermissionHelper.rationaleDialog(Fragment_Home.this.activity, request).show();
                    }
                })
                .send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the platform result to PermissionHelper together with this fragment as its
        // PermissionCallback.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // Only the location request code continues, leading to locateUser.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // 定位同意
            locateUser();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        // A denial ends the flow with a toast; nothing in this fragment retries the request.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            ToastUtils.showToast(getContext(), "我们需要的权限被您禁止，请手动设置");
        }
    }

    /**
     * Tries the shared LocationUtils instance, then a new one. A null location leaves latitude and
     * longitude as they were, so after any earlier fix the settings dialog is skipped and the old
     * coordinates are geocoded again.
     */
    private void locateUser() {
        Location location = LocationUtils.getInstance(getContext()).getLocation();
        if (location == null) {
            location = new LocationUtils(getContext()).getLocation();
        }
        if (location != null) {
            // Stored as text; empty text is the marker for no fix, which is checked below and
            // again inside the thread.
            latitude = "" + location.getLatitude();
            longitude = "" + location.getLongitude();
        }
        if (latitude.equals("") || longitude.equals("")) {
            // 设置
            showLocationSettingsDialog();
        } else {
            // 解析地址
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Geocoder.getFromLocation blocks while it looks up the address, so it runs on
                    // this worker thread, and the outcome reaches the main thread through handler.
                    Geocoder geoCoder = new Geocoder(Fragment_Home.this.getContext());
                    List<Address> addresses = null;
                    try {
                        if (!latitude.equals("") && !longitude.equals("")) {
                            // Asks for at most one address, and only the first entry is used.
                            addresses = geoCoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
                            if (addresses != null && addresses.size() > 0) {
                                Address address = addresses.get(0);
                                adminArea = address.getAdminArea(); // 省份
                                city = address.getLocality(); // 城市
                                // Both outcomes post to handler: 1112 after storing adminArea and
                                // city, and 1113 when there is no result, the coordinates are
                                // empty, or an IOException occurs.
                                handler.sendEmptyMessage(1112);
                            } else {
                                // 定位失败
                                handler.sendEmptyMessage(1113);
                            }
                        } else {
                            // 定位失败
                            handler.sendEmptyMessage(1113);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // 定位失败
                        handler.sendEmptyMessage(1113);
                    }
                }
            }).start();
        }
    }

    /**
     * Handles messages on the main thread. Message 1112 and message 1113 both call
     * requestCityInfo, so a failed geocode still sends the request.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1112: //定位成功
                case 1113: //定位失败
                {
                    requestCityInfo();
                }
                break;
            }
        }
    }

    /**
     * A dialog appears only on API 19 or later and only when the location mode is off or
     * sensors-only. In any other mode, or on older devices, no dialog appears and the flow stops
     * here.
     */
    public void showLocationSettingsDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF || locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("打开定位服务");
                    builder.setMessage("无法定位，请打开定位服务进行设置，选择GPS,WLAN,移动网络");
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The result returns as REQUEST_LOCATION_SETTINGS, and
                            // onActivityResult continues from there with requestCityInfo.
                            startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
                            dialog.dismiss();
                        }
                    });

                    // Cancelling only closes the dialog, which ends the flow.
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            } catch (Settings.SettingNotFoundException e) {
                // If LOCATION_MODE cannot be read, the exception is logged and no dialog appears.
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives String events on the main thread; only ewm_open resumes the location step, and
     * other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(String event) {
        if ("ewm_open".equals(event)) {
            checkLocationPermission();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the EventBus registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Fetches the home payload and updates the title, shoukuan grid, banner, update prompt and
     * header icons, in that order. The org.json getters throw on a missing key, so parsing stops
     * at the first one and later sections keep their old state. Example: a payload without
     * app_config still refreshes the title, grid and banner, but skips the update check and the
     * icons.
     */
    public void loadHomeData() {
        String url = AppConstants.indexMessageUrl + session;
        HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((String) data);
            }

            protected void handleResponse(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int ec = jsonObject.getInt("ec");

                    if (ec == 200) {
                        // Both lists are emptied before parsing, so a reload replaces their
                        // contents instead of appending to them.
                        shoukuanItems.clear();
                        bannerItems.clear();
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        /****** 标题 ******/
                        String name = jsonObject1.getString("name");
                        titleText.setText(name);

                        String posStatus = jsonObject1.getString("pos_notify");
                        // pos_notify is only stored in preferences here; nothing in this fragment
                        // reads it back.
                        PrefUtils.putString(getContext(), "pos_notify", posStatus);

                        /****** 收款数据 ******/
                        JSONArray skArray = jsonObject1.getJSONArray("soukuan");
                        // Each element is turned back into text and mapped with Gson into a
                        // ShoukuanBean, in server order, which is also the order the grid click
                        // listener indexes.
                        for (int i = 0; i < skArray.length(); i++) {
                            String serviceJson = skArray.get(i).toString();
                            Gson gson = new Gson();
                            ShoukuanBean shoukuanBean = gson.fromJson(serviceJson, ShoukuanBean.class);
                            shoukuanItems.add(shoukuanBean);

                        }
                        // The adapter is built once, with the height measured in initViews. Later
                        // loads reuse it and call notifyDataSetChanged after refilling
                        // shoukuanItems.
                        if (shoukuanAdapter == null) {
                            shoukuanAdapter = new ShoukuanAdapter(shoukuanItems, getContext(), shoukuanGridHeight);
                            shoukuanGrid.setAdapter(shoukuanAdapter);
                        } else {
                            shoukuanAdapter.notifyDataSetChanged(); // 数据集内的数据发生变化时
                        }

                        /****** banner ******/
                        JSONArray bannerArray = jsonObject1.getJSONArray("banner");
                        for (int i = 0; i < bannerArray.length(); i++) {
                            String serviceJson = bannerArray.get(i).toString();
                            Gson gson = new Gson();
                            ServiceItemBean service = gson.fromJson(serviceJson, ServiceItemBean.class);
                            bannerItems.add(service);
                        }
                        // Zero or one banner hides the indicator. Example: with 1 item there is no
                        // indicator and no start call here, although onResume still calls
                        // bannerView.start.
                        if (bannerItems.size() < 2) {
                            bannerView.setIndicatorVisible(false);
                        } else {
                            bannerView.setIndicatorVisible(true);
                        }

                        bannerView.setPages(bannerItems, bannerHolderCreator);
                        if (bannerItems.size() > 1) {
                            bannerView.start();
                        }

                        /****** 版本更新 ******/
                        JSONObject updateJson = jsonObject1.getJSONObject("app_config");
                        // Runs on every successful load, but checkAppUpdate starts a download only
                        // once per reset of updateChecked.
                        checkAppUpdate(updateJson);

                        JSONObject imgBgJson = jsonObject1.getJSONObject("icon");

                        /*************** 个人中心背景  ***************/
                        if (imgBgJson.has("mine_bg")) {
                            String minebg = imgBgJson.getString("mine_bg");
                            PrefUtils.putString(getContext(), "mine_bg", minebg);

                        }

                        /*************** 消息通知         ***************/
                        if (imgBgJson.has("tongz")) {
                            String tongzhi = imgBgJson.getString("tongz");
                            PrefUtils.putString(getContext(), "icon_tongzhi", tongzhi);

                            // An empty icon URL restores the bundled notification drawable at 0.8
                            // scale; otherwise Glide loads the URL into the same view.
                            if (tongzhi.equals("")) {
                                topRightIcon.setScaleX(0.8f);
                                topRightIcon.setScaleY(0.8f);
                                topRightIcon.setImageResource(R.drawable.title_tongzhi2x);
                            } else {
                                Glide.with(Fragment_Home.this).load(tongzhi).into(topRightIcon);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A network failure only shows a toast; the lists keep their previous contents.
                ToastUtils.showToast(getActivity(), "请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
                // The progressLayout spinner covers the request from onStart to onFinish.
                progressLayout.showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.hideProgress();
            }
        });
    }

    /**
     * Banner page holder: createView inflates banner_item_margin and keeps its ImageView, and
     * onBind passes the item's image URL to Universal Image Loader.
     */
    public static class ServiceItemBannerHolder implements MZViewHolder<ServiceItemBean> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item_margin, null);
            imageView = view.findViewById(R.id.iv);

            return view;
        }

        @Override
        public void onBind(Context context, int position, ServiceItemBean data) {
            // onBind uses the ImageView found in createView, so createView must run first for
            // each holder. The creator above makes a new holder for each page.
            ImageLoader.getInstance().displayImage(data.getImage(), imageView);
        }
    }

    /**
     * Same pattern as the banner holder, but for ShoukuanBean, inflating item_home_sk and binding
     * into img_shuaka.
     */
    public static class ShoukuanBannerHolder implements MZViewHolder<ShoukuanBean> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_sk, null);
            imageView = view.findViewById(R.id.img_shuaka);
            return view;
        }

        @Override
        public void onBind(Context context, int position, ShoukuanBean data) {
            ImageLoader.getInstance().displayImage(data.getImage(), imageView);
        }
    }

    /**
     * 检查app版本更新
     */
    public void checkAppUpdate(JSONObject updateJson) {
        // All four keys are read before anything else, so a missing one throws into the catch and
        // nothing is stored. The address is saved on every call, but the downloader runs only on
        // the first call after updateChecked was cleared, and only when update is 1. Example:
        // update 0 still sets updateChecked to true.
        try {
            int update = updateJson.getInt("update");
            int force = updateJson.getInt("force");
            String address = updateJson.getString("address");
            String content = updateJson.getString("content");

            PrefUtils.putString(getContext(), "app_address", address);

            if (!updateChecked) {
                updateChecked = true;
                if (update == 1) {
                    if (force == 1) {
                        // The two builder chains differ only in setForce; force 1 passes true and
                        // any other value passes false.
                        new AppDownloader.Builder(getActivity())
                                .setUrl(address)
                                .setTitle("版本更新")
                                .setAppName(getString(com.wintone.R.string.app_name))
                                .setDescription(content)
                                .setForce(true)
                                .build().startDownload();
                    } else {
                        new AppDownloader.Builder(getActivity())
                                .setUrl(address)
                                .setTitle("版本更新")
                                .setAppName(getString(com.wintone.R.string.app_name))
                                .setDescription(content)
                                .setForce(false)
                                .build().startDownload();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the detail list for the lower grid and refills detailItems in place. It is called
     * after the first layout, when the tab is shown or a login result arrives with stale data, and
     * from the tv_change handler.
     */
    public void loadServiceItems() {

        String url = AppConstants.anotherBatchUrl + session;
        HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((String) data);
            }

            protected void handleResponse(String jsonString) {
                try {
                    JSONObject jsonObject1 = new JSONObject(jsonString);
                    int ec = jsonObject1.getInt("ec");

                    if (ec == 200) {
                        detailItems.clear();
                        JSONObject jsonObject = jsonObject1.getJSONObject("data");

                        JSONArray skArray1 = jsonObject.getJSONArray("detail");
                        for (int i = 0; i < skArray1.length(); i++) {
                            String serviceJson = skArray1.get(i).toString();
                            Gson gson = new Gson();
                            ServiceItemBean serviceItemBean = gson.fromJson(serviceJson, ServiceItemBean.class);
                            detailItems.add(serviceItemBean);

                        }

                        // A live measurement, when the grid already has one, takes priority over
                        // the value saved by the layout listener.
                        if (changeImgGrid.getHeight() != 0) {
                            changeImgGridHeight = changeImgGrid.getHeight();
                        }

                        // The first response creates the adapter with detailItems; later responses
                        // only pass the current height through setTotalWidth.
                        if (serviceAdapter == null) {
                            serviceAdapter = new ServiceItemAdapter(getActivity(), detailItems, changeImgGridHeight);
                            changeImgGrid.setAdapter(serviceAdapter);
                        } else {
                            serviceAdapter.setTotalWidth(changeImgGridHeight);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failures are silent, and detailItems keeps its last contents.
                super.onFailure(errorCode, msg);


            }
        });

    }

    /**
     * Fetches the profile with the current session and overwrites the stored person through
     * savePerson. A failure or a non-200 answer leaves the stored person unchanged.
     */
    public void loadPersonInfo() {
        String url = AppConstants.personalInfoUrl + session;
        HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((String) data);
            }

            protected void handleResponse(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int ec = jsonObject.getInt("ec");

                    if (ec == 200) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");

                        Gson gson = new Gson();
                        PersonBean person = gson.fromJson(dataJsonObject.toString(), PersonBean.class);
                        personDbManager.savePerson(person);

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
     * 检查用户的商户认证状态
     */
    private void checkMerchantStatus() {
        // Used for scan type 1. An sr_status of 3 opens DongTaiScanActivity, titled with the
        // selected item; 1 or 2 shows a toast; any other value opens OpenCompanyActivity with
        // REQUEST_OPEN_COMPANY.
        String companyAuthUrl = AppConstants.companyAuthUrl + session;
        HttpRequest.get(getActivity(), companyAuthUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((String) data);
            }

            protected void handleResponse(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");

                    if (ec == 200) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        int simpleRegister = jsonObject1.getInt("sr_status");

                        if (simpleRegister == 3) {
                            Intent scanIntent = new Intent(getContext(), DongTaiScanActivity.class);
                            scanIntent.putExtra("title", selectedShoukuan.getName());
                            startActivity(scanIntent);
                        } else if (simpleRegister == 1 || simpleRegister == 2) {
                            ToastUtils.showToast(getContext(), "商户信息审核中");
                        } else {
                            Intent openIntent = new Intent(getContext(), OpenCompanyActivity.class);
                            startActivityForResult(openIntent, REQUEST_OPEN_COMPANY);
                        }
                    } else if (ec == 202) {
                        // Same 202 mapping as in openSelectedShoukuan, and it likewise requires a
                        // stored person.
                        if (personDbManager.getPerson() != null) {
                            int data1 = jsonObject.getInt("data");
                            int authStatus = personDbManager.getPerson().getU_auth_status();

                            if (data1 == 1) {
                                Intent intent = new Intent(getContext(), RealNameActivity_A.class);
                                intent.putExtra("auth", authStatus);
                                startActivityForResult(intent, 100);
                            } else if (data1 == 2) {
                                Intent intent = new Intent(getContext(), RealStatusActivity.class);
                                intent.putExtra("auth", authStatus);
                                startActivityForResult(intent, 100);
                            } else if (data1 == 3 || data1 == 5 || data1 == 7) {
                                PageNavigator.showEquipPopup(Fragment_Home.this);
                            } else if (data1 == 4) {
                                PageNavigator.showVipPopup(Fragment_Home.this);
                            } else if (data1 == 10001) {
                                Intent intent = new Intent(getContext(), YajinVipActivcity.class);
                                startActivityForResult(intent, 906);
                            }
                        }
                    } else {
                        ToastUtils.showToast(getContext(), em);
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
     * Status, repay_url, pact_url and title are all read before branching, so a response missing
     * any of them throws and opens nothing. Status 1 passes the whole data object as text to
     * CreditCardPersonActivity; any other status opens repay_url in WebviewServiceActivity with
     * the server's title.
     */
    private void openCreditCardPage() {
        // status 为1进入独立页面，否则打开网页
        String creditCardUrl = AppConstants.repaymentIndexUrl + session;
        HttpRequest.get(getActivity(), creditCardUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((String) data);
            }

            protected void handleResponse(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");

                    if (ec == 200) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        int status = jsonObject1.getInt("status");
                        String repayUrl = jsonObject1.getString("repay_url"); // webview
                        String pactUrl = jsonObject1.getString("pact_url");
                        String title = jsonObject1.getString("title");
                        if (status == 1) {
                            Intent intent = new Intent(getContext(), CreditCardPersonActivity.class);
                            intent.putExtra("data", jsonObject1.toString());
                            startActivity(intent);
                        } else {
                            // webview
                            Intent intent = new Intent(getContext(), WebviewServiceActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("url", repayUrl);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.showToast(getContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failures are silent, and no page opens.
                super.onFailure(errorCode, msg);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters, from the hosting activity, the receiver registered in onCreateView.
        getActivity().unregisterReceiver(sessionReceiver);
    }

}
