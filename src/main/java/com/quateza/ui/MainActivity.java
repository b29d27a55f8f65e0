/*
 * Hosts the app's main screen: a bottom tab bar, filled from the server or from three built-in
 * entries when that load fails, switches between three fragments that are kept alive by hiding and
 * showing them. When the window first gains focus, it starts a chain of server requests in which
 * each response either opens a popup whose buttons lead to the next request or moves straight on:
 * user status, notice, plan reminders, bills, coupon, sign-in, then a daily task popup whose
 * countdown timer leads back to sign-in. Separately, it polls an apply-POS status with its own
 * timer, checks the living-identify status on create and on resume, and initialises the
 * card-reader payment SDK. That SDK's device-binding hook and payment results are answered through
 * further requests and a delayed Handler message. Every request URL carries the session string
 * from preferences, and several fields are shared across these asynchronous callbacks: the
 * session, both timers, the plan index and the pending hook handler.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.PaySdkListener;
import com.lanlador.paysdk.framework.BusiInfo;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.flowhook.FlowHookEnum;
import com.lanlador.paysdk.framework.flowhook.consumer.impl.FlowHookNormalConsumer;
import com.lanlador.paysdk.framework.flowhook.handler.IFlowHookHandler;
import com.lanlador.paysdk.framework.mposdriver.MposDriverService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.MainTabAdapter;
import com.quateza.adapter.TaskNoticeAdapter;
import com.quateza.adapter.ZhangdanAdapter;
import com.quateza.bean.HomeImgbean;
import com.quateza.bean.PersonBean;
import com.quateza.bean.PlanRemind;
import com.quateza.bean.PosPaySuccessBean;
import com.quateza.bean.TaskNoticeBean;
import com.quateza.bean.UserLivingIdentifyBean;
import com.quateza.bean.ZhangdanBean;
import com.quateza.callback.ActionCallback;
import com.quateza.db.PersonDBManager;
import com.quateza.fragment.Fragment_Home_New;
import com.quateza.fragment.Fragment_Live_New;
import com.quateza.fragment.Fragment_Mine_New;
import com.quateza.jiujiu.LoginUtils;
import com.quateza.jiujiu.MyApplication;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.MposDriverFactory;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * requestSignin and requestPosPay both lead back to fetchSignInfo when the started screen
     * returns, whatever its result code. requestApplyPos and requestHome act only on RESULT_OK.
     */
    private final int requestHome = 997;
    private final int requestSignin = 998;
    private final int requestApplyPos = 996;
    private final int requestPosPay = 999;
    /**
     * Assigned in onCreate. checkUserStatus uses it to save the fetched person, and the broadcast
     * receiver uses it to read the stored account, so neither may run before onCreate.
     */
    private PersonDBManager personDbManager = null;

    /**
     * Stays 1 until the window first gains focus, then becomes 2 for the rest of this instance.
     * Focus returns each time a dialog or another screen closes, so this flag keeps the popup
     * chain and the article fetch to a single start.
     */
    private int windowFocusState = 1;
    private GridView gv_bottom;
    private MainTabAdapter homeTabAdapter;
    /**
     * Appended to every request URL. It is read once in onCreate and re-read from preferences by
     * fetchSignInfo, bindDevice, verifySn and the broadcast receiver. Requests made after those
     * calls therefore use the latest stored login.
     */
    private String session;
    /**
     * Bill entries from fetchZhangdan, replaced on each 200 response and handed to a new adapter
     * in showZhangdanDialog.
     */
    private List<ZhangdanBean> zhangList = new ArrayList<>();

    private Fragment_Home_New fg_home;
    private Fragment_Live_New fg_live;
    private Fragment_Mine_New fg_mine;

    /**
     * Holds imgSize from the tab response and is passed to the adapter's setMode. When it is 1,
     * the click handler hides the selected tab's text. It stays 2 when the server tabs fail to
     * load.
     */
    private int tabCount = 2;
    /**
     * Position of the highlighted tab. The click handler reads it to restore the tab being left
     * before overwriting it with the clicked position.
     */
    private int tabIndex = 0;
    /**
     * Daily task countdown, created in fetchTaskNotice. It starts on resume and whenever the task
     * popup closes, and it is cancelled on pause. On finishing it calls fetchSignInfo, which keeps
     * the sign-in and task popups recurring for as long as the activity stays in front.
     */
    private TaskCountdownTimer timer = null;
    private List<TaskNoticeBean> taskList = new ArrayList<>();
    /**
     * The task popup currently shown, if any; showPlanDialog dismisses it before building a new
     * one, so repeated timer rounds never stack popups.
     */
    private CustomPopWindow popWindow = null;
    /**
     * Plan reminders from fetchPlanRemind, shown one per dialog in list order by
     * showPlanDateDialog.
     */
    private List<PlanRemind> remindList = new ArrayList<>();
    /**
     * Index of the next reminder to show. It is reset to 0 with each new list and advanced by
     * either button of the reminder dialog before the confirm request answers.
     */
    private int planIndex = 0;

    /**
     * Tab entries. MainTabAdapter is built on this same list, so loadTabs and loadDefaultTabs
     * clear and refill it in place and then only notify the adapter.
     */
    private List<HomeImgbean> homeImgbeenList = new ArrayList<>();

    /**
     * Options for tab icons loaded by URL. Images are cached in memory and on disk, a placeholder
     * is shown while loading and on failure, and RGB_565 decoding uses two bytes per pixel instead
     * of four.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageOnLoading(R.drawable.zhanwei_avater)
            .showImageOnFail(R.drawable.zhanwei_avater)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(false)
            .resetViewBeforeLoading(false)
            .build();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws, so both must stay in these two callbacks.
        unregisterReceiver(br);
        if (timer != null) {
            timer.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Drops a pending 501 message posted by finishPayListener, so the payment result query
        // cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exist only from API 21, so older
        // devices keep their default status bar. The two layout flags let the content draw under a
        // transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 内容延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 重新绘制状态栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);
        personDbManager = CommonUtils.getPersonDBManager(this);
        // The action is the literal string "Intent.ACTION_INSERT_MAIN", so only broadcasts sent
        // with exactly that action reach br.
        IntentFilter filter = new IntentFilter("Intent.ACTION_INSERT_MAIN");
        registerReceiver(br, filter);
        session = PrefUtils.getString(MainActivity.this, "session");

        // The bar listener is set before showTab(0), so the home fragment shows at once while
        // loadTabs fills the bar asynchronously. fetchApplyStatus starts the apply-status polling.
        // fetchLivingIdentify runs here and again in onResume, so at launch it is requested twice;
        // showIdentifyDialog then replaces the first dialog with the second.
        initBottomBar();
        showTab(0);
        loadTabs();
        fetchApplyStatus();
        fetchLivingIdentify();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the payment SDK is re-initialised with the current notify
        // setting every time the screen returns. CountDownTimer.start restarts the countdown from
        // its full duration. Before fetchTaskNotice has created the timer, nothing starts.
        fetchLivingIdentify();
        initPosSdk();
        if (timer != null) {
            timer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops the countdown from firing fetchSignInfo, and the popups that
        // follow it, while another screen is in front.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The check runs only on the first focus gain; later gains find the state at 2 and do
        // nothing, so the chain is not restarted after each dialog.
        if (hasFocus && windowFocusState == 1) {
            windowFocusState = 2;
            checkUserStatus();
            // Articles are fetched only with a non-empty session. checkUserStatus above is
            // requested regardless.
            if (!session.equals("")) {
                fetchArticles();
            }
        }
    }

    private void initBottomBar() {
        gv_bottom = (GridView) findViewById(R.id.gv_botttom);
        gv_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // showTab runs before the position check, so clicking the current tab still
                // reasserts its fragment. The visual swap below runs only when the position
                // changes.
                showTab(position);
                if (tabIndex != position) {
                    HomeImgbean homeImgbean = homeImgbeenList.get(position);
                    // Passing the clicked view as convertView lets the adapter rebind that same
                    // child, so the lookups below edit the visible cell.
                    View gridView = gv_bottom.getAdapter().getView(position, view, null);
                    TextView tv_text = (TextView) gridView.findViewById(R.id.tab_text);
                    ImageView img_tab = (ImageView) gridView.findViewById(R.id.tab_img);
                    tv_text.setVisibility(View.GONE);

                    if (tabCount == 1) {
                        tv_text.setVisibility(View.GONE);
                    } else {
                        tv_text.setVisibility(View.VISIBLE);
                    }

                    // An empty active_img means the tab uses its bundled select drawable and plain
                    // text. Otherwise the active image is fetched by URL and active_text is shown.
                    // Both branches use the selected text colour.
                    if (TextUtils.isEmpty(homeImgbean.getActive_img())) {
                        tv_text.setText(homeImgbean.getText());
                        tv_text.setTextColor(getResources().getColor(R.color.bottom_textcolor));
                        img_tab.setImageResource(homeImgbean.getRes_select_img());
                    } else {
                        tv_text.setText(homeImgbean.getActive_text());
                        tv_text.setTextColor(getResources().getColor(R.color.bottom_textcolor));
                        ImageLoader.getInstance().displayImage(homeImgbean.getActive_img(), img_tab, imageOptions);
                    }

                    // This lookup must run before tabIndex is updated at the end, because it
                    // locates the tab being left. That tab gets its normal drawable, or its img
                    // URL when it has an active image, together with the other text colour.
                    View gridView_last = gv_bottom.getChildAt(tabIndex);
                    TextView tv_last_text = (TextView) gridView_last.findViewById(R.id.tab_text);
                    ImageView img_last_tab = (ImageView) gridView_last.findViewById(R.id.tab_img);
                    tv_last_text.setVisibility(View.VISIBLE);
                    HomeImgbean homeImgbean_lasttab = homeImgbeenList.get(tabIndex);
                    if (TextUtils.isEmpty(homeImgbean_lasttab.getActive_img())) {
                        tv_last_text.setText(homeImgbean_lasttab.getText());
                        tv_last_text.setTextColor(getResources().getColor(R.color.bottom_textcolor_other));
                        img_last_tab.setImageResource(homeImgbean_lasttab.getRes_normal_img());
                    } else {
                        tv_last_text.setText(homeImgbean_lasttab.getText());
                        tv_last_text.setTextColor(getResources().getColor(R.color.bottom_textcolor_other));
                        ImageLoader.getInstance().displayImage(homeImgbean_lasttab.getImg(), img_last_tab, imageOptions);
                    }
                    // The check flags mirror the new selection. After setData, the adapter then
                    // draws only the clicked tab as selected whenever it rebinds views.
                    for (int i = 0; i < homeImgbeenList.size(); i++) {
                        HomeImgbean homeImgbean_1 = homeImgbeenList.get(i);
                        if (i == position) {
                            homeImgbean_1.setCheck(true);
                        } else {
                            homeImgbean_1.setCheck(false);
                        }
                    }
                    homeTabAdapter.setData(homeImgbeenList);
                    tabIndex = position;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 100 and 906 re-run checkUserStatus on RESULT_OK, which may open the next status
        // popup. requestHome first switches to tab 2, and the sign-in and POS pay codes restart
        // the chain at fetchSignInfo.
        switch (requestCode) {
            case requestApplyPos:
                // Returning OK from the apply screen closes the apply dialog if one is still held.
                // The countdown restarted by its button keeps polling regardless.
                if (resultCode == RESULT_OK) {
                    if (applyPosDialog != null) {
                        applyPosDialog.dismiss();
                    }
                }
                break;
            case 100:
                if (resultCode == RESULT_OK) {
                    checkUserStatus();
                }
                break;
            case 906:
                if (resultCode == RESULT_OK) {
                    checkUserStatus();
                }
                break;
            case requestSignin:
                fetchSignInfo();
                break;
            case requestHome:
                if (resultCode == RESULT_OK) {
                    showTab(2);
                    checkUserStatus();
                }
                break;
            case requestPosPay:
                fetchSignInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Each fragment is created and added under its tag on first use and only shown afterwards.
     * hideFragments first hides every fragment already created, so fragment state survives tab
     * switches. An index outside 0 to 2 hides all fragments and shows none.
     */
    public void showTab(int i) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragments(transaction);
        switch (i) {
            case 0:
                if (fg_home == null) {
                    fg_home = new Fragment_Home_New();
                    transaction.add(R.id.id_content, fg_home, "home");
                } else {
                    transaction.show(fg_home);
                }
                break;
            case 1:
                if (fg_live == null) {
                    fg_live = new Fragment_Live_New();
                    transaction.add(R.id.id_content, fg_live, "live");
                } else {
                    transaction.show(fg_live);
                }
                break;
            case 2:
                // applyMode with 0 is called each time tab 2 is chosen, before the mine fragment
                // is added or shown.
                DensityUtils.applyMode(MainActivity.this, 0);
                if (fg_mine == null) {
                    fg_mine = new Fragment_Mine_New();
                    transaction.add(R.id.id_content, fg_mine, "mine");
                } else {
                    transaction.show(fg_mine);
                }
                break;

        }
        // commit schedules the transaction on the main thread, so the chosen fragment appears
        // after this method returns rather than immediately.
        transaction.commit();

        // The callbacks are set through static setters on the fragment classes once each fragment
        // exists, and they are set again on every call. Their action sends the user to tab 2.
        if (fg_home != null) {
            Fragment_Home_New.setActionCallback(new ActionCallback() {
                @Override
                public void onAction() {
                    showTab(2);
                }
            });
        }
        if (fg_live != null) {
            Fragment_Live_New.setCallback(new ActionCallback() {
                @Override
                public void onAction() {
                    showTab(2);
                }
            });
        }

    }

    /**
     * The null checks are needed because fragments are created lazily; a tab never visited has no
     * fragment to hide.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (fg_home != null) {
            transaction.hide(fg_home);
        }
        if (fg_live != null) {
            transaction.hide(fg_live);
        }
        if (fg_mine != null) {
            transaction.hide(fg_mine);
        }
    }

    private void loadTabs() {
        // The response is read as a string. Any non-200 code, malformed JSON or request failure
        // falls back to loadDefaultTabs, so a failed load still ends with the three built-in tabs.
        HttpRequest.get(this, AppConstants.indexTabShowNewUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int ec = json.getInt("ec");
                    // The list is cleared before the status code is checked. Both the server path
                    // and the default path therefore start from an empty list.
                    homeImgbeenList.clear();
                    if (ec == 200) {
                        JSONObject tabJson = json.getJSONObject("data");
                        tabCount = tabJson.getInt("imgSize");
                        JSONArray dataArray = tabJson.getJSONArray("tab");
                        for (int i = 0; i < dataArray.length(); i++) {
                            HomeImgbean homeImgbean = new Gson().fromJson(dataArray.get(i).toString(), HomeImgbean.class);
                            // The first server tab starts checked and the others unchecked,
                            // matching the initial tabIndex of 0 and the home fragment shown in
                            // onCreate.
                            if (i == 0) {
                                homeImgbean.setCheck(true);
                            } else {
                                homeImgbean.setCheck(false);
                            }
                            homeImgbeenList.add(homeImgbean);
                        }
                        // One column per entry keeps all tabs in a single row; for example, four
                        // tabs give four columns.
                        gv_bottom.setNumColumns(homeImgbeenList.size());
                        // The adapter is created once. Later loads only notify it, since it holds
                        // this same list.
                        if (homeTabAdapter == null) {
                            homeTabAdapter = new MainTabAdapter(homeImgbeenList, getApplicationContext());
                            gv_bottom.setAdapter(homeTabAdapter);
                        } else {
                            homeTabAdapter.notifyDataSetChanged();
                        }
                        // setMode receives the server value imgSize, which is read separately from
                        // the length of the tab array.
                        homeTabAdapter.setMode(tabCount);
                        //添加动画效果
                        Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.middle_in);
                        LayoutAnimationController controller = new LayoutAnimationController(anim);
                        // With a delay of 0.5, each cell's animation starts half an animation
                        // duration after the previous cell's, in list order, so the tabs appear
                        // one after another.
                        controller.setDelay((float) 0.5);
                        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
                        gv_bottom.setLayoutAnimation(controller);
                    } else {
                        loadDefaultTabs();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadDefaultTabs();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                loadDefaultTabs();
            }
        });

    }

    private void loadDefaultTabs() {
        homeImgbeenList.clear();
        // i = 3 falls to default and adds nothing, so three local tabs result, the first checked.
        // They carry no image URLs, so the click handler always takes the bundled-drawable branch
        // for them.
        for (int i = 0; i < 4; i++) {
            HomeImgbean homeImgbean = new HomeImgbean();
            homeImgbean.setCheck(false);
            switch (i) {
                case 0:
                    homeImgbean.setCheck(true);
                    homeImgbean.setText("首页");
                    homeImgbean.setRes_select_img(R.drawable.bottom_select_home3x);
                    homeImgbean.setRes_normal_img(R.drawable.bottom_normal_home3x);
                    homeImgbeenList.add(homeImgbean);
                    break;
                case 1:
                    homeImgbean.setText("生活管家");
                    homeImgbean.setRes_select_img(R.drawable.bottom_select_live3x);
                    homeImgbean.setRes_normal_img(R.drawable.bottom_normal_live3x);
                    homeImgbeenList.add(homeImgbean);
                    break;
                case 2:
                    homeImgbean.setText("我的");
                    homeImgbean.setRes_select_img(R.drawable.bottom_select_mine3x);
                    homeImgbean.setRes_normal_img(R.drawable.bottom_normal_mine3x);
                    homeImgbeenList.add(homeImgbean);
                    break;
                default:
                    break;
            }
        }
        // Same adapter handling and animation as the server path. setMode is not called here, so
        // the adapter keeps whatever mode it had, and tabCount keeps its last value.
        gv_bottom.setNumColumns(homeImgbeenList.size());
        if (homeTabAdapter == null) {
            homeTabAdapter = new MainTabAdapter(homeImgbeenList, getApplicationContext());
            gv_bottom.setAdapter(homeTabAdapter);
        } else {
            homeTabAdapter.notifyDataSetChanged();
        }
        //添加动画效果
        Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.middle_in);
        LayoutAnimationController controller = new LayoutAnimationController(anim);
        controller.setDelay((float) 0.5);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        gv_bottom.setLayoutAnimation(controller);

    }

    public void checkUserStatus() {
        // The fetched person is saved to the local database before branching, so other screens
        // read the new status. A non-200 code continues the chain at fetchNoticeBoard, while
        // malformed JSON or a request failure ends it here.
        HttpRequest.get(this, AppConstants.personalInfoUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int ec = json.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = json.getJSONObject("data");
                        PersonBean personBean = new Gson().fromJson(data.toString(), PersonBean.class);
                        //更新个人信息数据库
                        personDbManager.savePerson(personBean);
                        // Statuses 1 to 5 and 7 each show a popup or a toast and stop the chain
                        // there; onActivityResult can restart it by calling this method again.
                        // Only other values, for example 0 or 6, go on to fetchNoticeBoard.
                        if (personBean.getTranseform_user_status() == 1) {//未实名
                            PageNavigator.showNoRealNamePopupActivity(MainActivity.this);
                        } else if (personBean.getTranseform_user_status() == 2) {//已实名待审核
                            ToastUtils.showToast(getApplicationContext(), R.string.sm_rzz);
                        } else if (personBean.getTranseform_user_status() == 5 || personBean.getTranseform_user_status() == 7
                                || personBean.getTranseform_user_status() == 3) {//绑定设备
                            PageNavigator.showEquipPopupActivity(MainActivity.this);
                        } else if (personBean.getTranseform_user_status() == 4) {//开通流水
                            PageNavigator.showVipPopupActivity(MainActivity.this);
                        } else {
                            fetchNoticeBoard();
                        }
                    } else {
                        fetchNoticeBoard();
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

    private void fetchNoticeBoard() {
        // Requests notice type 1. Only the notice's id, name and detail are read.
        HttpRequest.get(this, AppConstants.messageRecordUrl + session + "&type=1", new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                super.onSuccess(b);
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int ec = json.getInt("ec");
                    if (ec == 200) {
                        JSONObject dataJSON = json.getJSONObject("data");
                        String gongaoId = dataJSON.getString("id");
                        String name = dataJSON.getString("name");
                        String detail = dataJSON.getString("detail");
                        String id = PrefUtils.getSetting(MainActivity.this, "gongaoId");
                        // Each notice id is shown once. The id is stored before the dialog opens,
                        // so the next check with the same id goes straight to fetchPlanRemind. For
                        // example, a stored "12" with a response of "12" skips ahead, while a
                        // response of "13" is stored and shown.
                        if (!id.equals(gongaoId)) {
                            PrefUtils.putSetting(MainActivity.this, "gongaoId", gongaoId);
                            // The chain waits here: only the notice dialog's close area calls
                            // fetchPlanRemind.
                            showNotice(name, detail);
                        } else {
                            fetchPlanRemind();
                        }
                    } else {
                        fetchPlanRemind();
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

    private void fetchZhangdan() {
        // A 200 response always opens the bill dialog, even when the data array is empty. Any
        // other code and any request failure skip to fetchCoupon, while malformed JSON ends the
        // chain.
        HttpRequest.get(this, AppConstants.recordNoticeUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int ec = json.getInt("ec");
                    if (ec == 200) {
                        JSONArray dataArray = json.getJSONArray("data");
                        // Cleared only once a 200 response has arrived, so a failed request leaves
                        // the previous bills in place.
                        zhangList.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            ZhangdanBean zhangdanBean = new Gson().fromJson(dataArray.get(i).toString(), ZhangdanBean.class);
                            zhangList.add(zhangdanBean);
                        }
                        showZhangdanDialog();
                    } else {
                        fetchCoupon();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                fetchCoupon();
            }
        });

    }

    private void fetchArticles() {
        // Not part of the popup chain. It stores the device_article and vip_article arrays as
        // string arrays under "deviceStr" and "vipStr" for other screens. Anything other than a
        // full 200 response leaves the stored arrays unchanged.
        HttpRequest.get(this, AppConstants.vipNoticeUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int ec = json.getInt("ec");
                    if (ec == 200) {
                        JSONObject dataJSON = json.getJSONObject("data");
                        JSONArray deviceJsonArray = dataJSON.getJSONArray("device_article");
                        String[] deviceStr = new String[deviceJsonArray.length()];
                        for (int i = 0; i < deviceJsonArray.length(); i++) {
                            deviceStr[i] = deviceJsonArray.get(i).toString();
                        }
                        JSONArray vipJsonArray = dataJSON.getJSONArray("vip_article");
                        String[] vipStr = new String[vipJsonArray.length()];
                        for (int i = 0; i < vipJsonArray.length(); i++) {
                            vipStr[i] = vipJsonArray.get(i).toString();
                        }
                        PrefUtils.putStringArray(MainActivity.this, "deviceStr", deviceStr);
                        PrefUtils.putStringArray(MainActivity.this, "vipStr", vipStr);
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

    private void fetchTaskNotice() {
        // Last step of the popup chain. Its result decides whether the task popup opens now or a
        // timer waits before sign-in is fetched again.
        HttpRequest.get(this, AppConstants.scTodayTaskNoticeUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int ec = json.getInt("ec");
                    if (ec == 200) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        String title = jsonObject.getString("title");
                        String head = jsonObject.getString("head");
                        String time = jsonObject.getString("time");
                        JSONArray tempJson = jsonObject.getJSONArray("task");
                        // The task list is replaced before the popup is built, so
                        // TaskNoticeAdapter in showPlanDialog shows only today's tasks.
                        taskList.clear();
                        for (int i = 0; i < tempJson.length(); i++) {
                            TaskNoticeBean taskNoticeBean = new Gson().fromJson(tempJson.get(i).toString(), TaskNoticeBean.class);
                            taskList.add(taskNoticeBean);
                        }
                        // time is taken as seconds: "30" gives a 30000 ms countdown with 1000 ms
                        // ticks. Only the first response creates the timer. Later responses cancel
                        // the existing timer, which keeps its first duration, and the popup's
                        // buttons start it again.
                        int temp = Integer.parseInt(time);
                        if (timer == null) {
                            timer = new TaskCountdownTimer(temp * 1000, 1000);
                        } else {
                            timer.cancel();
                        }
                        showPlanDialog(title, head);
                    } else {
                        // Without a task today, the timer is started so that fetchSignInfo runs
                        // again when it ends. A newly created timer runs for 60000 ms, while an
                        // existing one keeps its own duration. A request failure or malformed JSON
                        // starts nothing, ending the chain.
                        if (timer == null) {
                            timer = new TaskCountdownTimer(60000, 1000);
                        }
                        timer.start();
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

    private void fetchPlanRemind() {
        // A 200 response resets planIndex and shows the reminders from the first one. Any other
        // code or a request failure moves on to fetchZhangdan.
        HttpRequest.get(this, AppConstants.scContinuePlanRemindUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int ec = json.getInt("ec");
                    if (ec == 200) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        remindList.clear();
                        planIndex = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PlanRemind remind = new Gson().fromJson(jsonArray.get(i).toString(), PlanRemind.class);
                            remindList.add(remind);
                        }
                        showPlanDateDialog();
                    } else {
                        fetchZhangdan();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                fetchZhangdan();
            }
        });
    }

    /**
     * The response message is only shown as a toast. The next step is decided in onFinish, which
     * reads planIndex already advanced by the button that made this call. With two reminders: the
     * first click moves the index from 0 to 1, and 1 < 2 shows the second; the next click moves it
     * to 2, and 2 < 2 fails, so bills are fetched.
     */
    private void updatePlanStatus(final AlertDialog dialog, String planId, int status) {
        HttpRequest.get(this, AppConstants.scPlanRemindConfirmUrl + session + "&id=" + planId + "&status=" + status, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    json.getInt("ec");
                    String em = json.getString("em");
                    ToastUtils.showToast(getApplicationContext(), em);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (planIndex < remindList.size()) {
                    showPlanDateDialog();
                } else {
                    fetchZhangdan();
                }
                // The reminder dialog is dismissed only after the next dialog or request has been
                // started, so the user sees no gap between reminders.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    private void fetchCoupon() {
        // A 200 response opens the coupon dialog, whose close area calls fetchSignInfo. Any other
        // code or a failure calls fetchSignInfo directly, while malformed JSON ends the chain.
        HttpRequest.get(this, AppConstants.couponTaskUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int ec = json.getInt("ec");
                    if (ec == 200) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        showCouponDialog(jsonObject);
                    } else {
                        fetchSignInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                fetchSignInfo();
            }
        });
    }

    private void fetchSignInfo() {
        // Re-read on each call, because this is re-entered from the coupon dialog, the task timer,
        // handler message 502 and the sign-in and POS pay results, any of which may follow a new
        // login.
        session = PrefUtils.getString(getApplicationContext(), "session");
        HttpRequest.get(this, AppConstants.punchRecordUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int ec = json.getInt("ec");
                    // A 200 response shows the sign-in dialog, whose buttons decide what follows.
                    // Any other code, malformed JSON or a failure goes on to fetchTaskNotice, so
                    // the task step is still reached.
                    if (ec == 200) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        showSignDialog(jsonObject);
                    } else {
                        fetchTaskNotice();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fetchTaskNotice();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                fetchTaskNotice();
            }
        });
    }

    public void showNotice(String title, String content) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_gonggao, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Touching outside dismisses the dialog without calling fetchPlanRemind. Only the close
        // area continues the chain.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(view);
        dialog.show();
        RelativeLayout ll_finish = (RelativeLayout) view.findViewById(R.id.ll_finish);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        WebView tv_content = (WebView) view.findViewById(R.id.tv_content);
        // Links inside the notice that start a download are handed to an outside app through
        // ACTION_VIEW with the browsable category, instead of being handled by the WebView.
        tv_content.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        tv_title.setText(title);
        tv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The content is server HTML rendered with a null base URL. NARROW_COLUMNS makes the
        // WebView fit the text to the dialog's width.
        tv_content.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPlanRemind();
                dialog.dismiss();
            }
        });
    }

    /**
     * The dialog lists the bills fetched by fetchZhangdan. Only its close area goes on to
     * fetchCoupon; a back-key cancel dismisses it and ends the chain.
     */
    public void showZhangdanDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_zhangdan, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(view);
        dialog.show();
        RelativeLayout ll_finish = (RelativeLayout) view.findViewById(R.id.ll_finish);
        ListView lv_zhangdan = (ListView) view.findViewById(R.id.lv_zhangdan);
        ZhangdanAdapter zhangdanAdapter = new ZhangdanAdapter(zhangList, MainActivity.this);
        lv_zhangdan.setAdapter(zhangdanAdapter);

        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                fetchCoupon();
            }
        });
    }

    public void showPlanDialog(String title, String content) {
        // Dismissing the previous popup first means each timer round replaces the task popup
        // rather than stacking another.
        if (popWindow != null) {
            popWindow.dismiss();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.pop_plan, null);
        popWindow = new CustomPopWindow.PopupWindowBuilder(this).
                size(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                .setView(view)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(view, Gravity.CENTER, 0, 0);
        RelativeLayout ll_finish = (RelativeLayout) view.findViewById(R.id.ll_finish);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        ListView lv_plan = (ListView) view.findViewById(R.id.lv_plan);
        TextView btn_goDone = (TextView) view.findViewById(R.id.btn_goDone);

        tv_title.setText(title);
        tv_content.setText(content);
        lv_plan.setAdapter(new TaskNoticeAdapter(taskList, getApplicationContext()));

        btn_goDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card screen opens with select set to 3 once requireLoginThenActivity runs
                // the runnable. The task timer restarts from its full duration there as well, so
                // the loop back to sign-in continues.
                PageNavigator.requireLoginThenActivity(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), IntelligentCardActivity.class);
                        intent.putExtra("select", 3);
                        startActivity(intent);
                        timer.start();
                        popWindow.dismiss();
                    }
                });
            }
        });

        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without acting also restarts the task timer, so sign-in is fetched again
                // after the countdown.
                timer.start();
                popWindow.dismiss();
            }
        });

    }

    public void showPlanDateDialog() {
        // Covers both an empty reminder list and the index passing the last reminder; either way
        // the chain moves on to bills.
        if (planIndex >= remindList.size()) {
            fetchZhangdan();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.pop_plandate, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(view);
        dialog.show();
        ImageView imgplan_logo = (ImageView) view.findViewById(R.id.img_logo);
        TextView tv_bankName = (TextView) view.findViewById(R.id.tv_bankName);
        TextView tv_planDate = (TextView) view.findViewById(R.id.tv_planDate);
        TextView tv_planNum = (TextView) view.findViewById(R.id.tv_planNum);

        TextView tv_planTime = (TextView) view.findViewById(R.id.tv_planTime);
        TextView btn_noDone = (TextView) view.findViewById(R.id.btn_noDone);
        TextView btn_goDone = (TextView) view.findViewById(R.id.btn_goDone);
        final PlanRemind planRemind = remindList.get(planIndex);

        tv_bankName.setText(planRemind.getBank_name() + "(" + planRemind.getBank_card() + ")");
        // The ints are joined to "" to form strings, because setText with a bare int treats it as
        // a string resource id.
        tv_planDate.setText("" + planRemind.getNow_number());
        tv_planNum.setText("" + planRemind.getTotal_number());
        tv_planTime.setText(planRemind.getEnd_time());
        ImageLoader.getInstance().displayImage(planRemind.getLogo(), imgplan_logo);

        btn_noDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The not-done button reports status 2 and the done button status 1. planIndex is
                // increased right after the request is queued and before its response, so onFinish
                // in updatePlanStatus sees the next index.
                updatePlanStatus(dialog, planRemind.getPlan_id(), 2);
                planIndex++;
            }
        });

        btn_goDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePlanStatus(dialog, planRemind.getPlan_id(), 1);
                planIndex++;
            }
        });
    }

    public void showCouponDialog(JSONObject jsonObject) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_coupon, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(view);
        dialog.show();
        RelativeLayout ll_finish = (RelativeLayout) view.findViewById(R.id.ll_finish);
        Button btn_useCoupon = (Button) view.findViewById(R.id.btn_useCoupon);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_prompt = (TextView) view.findViewById(R.id.tv_prompt);
        TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
        TextView tv_desription1 = (TextView) view.findViewById(R.id.tv_desription1);
        TextView tv_desription2 = (TextView) view.findViewById(R.id.tv_desription2);
        // All keys are read before any view is set. One missing key therefore leaves every view
        // with its layout text, while the buttons below still work.
        try {
            String titleStr = jsonObject.getString("title");
            JSONObject infoObject = jsonObject.getJSONObject("info");
            String money = infoObject.getString("money");
            String textTop = infoObject.getString("textTop");
            String textBottom = infoObject.getString("textBottom");
            String buttonMsg = jsonObject.getString("buttonMsg");
            String prompt = jsonObject.getString("prompt");

            tv_title.setText(titleStr);
            tv_money.setText(money);
            tv_desription1.setText(textTop);
            tv_desription2.setText(textBottom);
            tv_prompt.setText(prompt);
            btn_useCoupon.setText(buttonMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        btn_useCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The use button opens the coupon list after the login check and closes the dialog
                // without calling fetchSignInfo, so the chain does not continue from here.
                PageNavigator.requireLoginThenActivity(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), CouponsActivity.class);
                        intent.putExtra("title", "优惠券");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
        });

        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close area continues the chain at fetchSignInfo.
                fetchSignInfo();
                dialog.dismiss();
            }
        });
    }

    public void showSignDialog(JSONObject jsonObject) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_sign, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(view);

        // This runs from an asynchronous callback that may arrive after the activity has begun
        // finishing. Showing a dialog then can throw a window token error, so it is skipped.
        if (!isFinishing()) {
            dialog.show();
        }

        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            String content = "";
            // Lines are joined with newlines and no trailing one: ["a","b","c"] gives "a\nb\nc". A
            // missing content array leaves the layout text.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i == jsonArray.length() - 1) {
                    content += jsonArray.getString(i);
                } else {
                    content += jsonArray.getString(i) + "\n";
                }
            }
            tv_content.setText(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.requireLoginThenActivity(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), AppSigninActivity.class);
                        intent.putExtra("title", "天天领好礼");
                        // The result returns through onActivityResult as requestSignin, which
                        // calls fetchSignInfo again whatever the result, so the sign-in dialog can
                        // reappear.
                        startActivityForResult(intent, requestSignin);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Cancelling skips sign-in and goes on to the task step.
                fetchTaskNotice();
            }
        });

    }

    /**
     * Time of the last back press that showed the exit toast; 0 until the first press.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Exit needs two back presses within 2000 ms. A first press at time t shows the toast
            // and stores t; a second press at t+1500 gives 1500, which is not more than 2000, so
            // the activity finishes. A second press at t+2500 only shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showToast(
                        getApplicationContext(),
                        "再按一次返回键退出" + getResources().getString(com.wintone.R.string.app_name));
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initPosSdk() {
        String notifyUrl = PrefUtils.getSetting(getApplicationContext(), "pos_notify");
        // An empty setting falls back to a fixed notify URL, which is passed to the SDK's init
        // along with the driver service.
        if (notifyUrl.equals("")) {
            notifyUrl = "https://api.payhost.example/callback/xinFuPosPaySuccess";
        }
        MposDriverService mposDriverService = MposDriverFactory.createDriverService();
        PaySdkEnvionment.initSdk(MyApplication.getInstance(), "APP_ID", "APP_KEY", "APP_CODE",
                -1, -1, notifyUrl, mposDriverService, new PaySdkListener() {
                    @Override
                    public void initedSdkListener(boolean b) {
                        // Once the SDK reports that it is ready, flowHookConsumer is registered
                        // for the bind-device confirm hook. The SDK then hands that step's message
                        // to consume, which verifies the device before the binding is confirmed.
                        PaySdkEnvionment.setFlowHookConsumer(flowHookConsumer, FlowHookEnum.TYPE_FLOW_HOOK.BindDeviceConfirmHookHandler);
                    }

                    @Override
                    public void destoryedSdkListener() {

                    }

                    @Override
                    public void startFlowListener(BusiInfo busiInfo) {

                    }

                    @Override
                    public void bindDeviceListener(boolean success, String message, String bluetoothName, String bluetoothCode) {
                        // A failed binding is ignored without a message. A successful one is
                        // recorded on the server by bindDevice.
                        if (!success) {
                            return;
                        }
                        bindDevice(bluetoothName, bluetoothCode);
                    }

                    @Override
                    public void interruptFlowListener(BusiInfo busiInfo) {
                        String message = busiInfo.getRetMsg();
                        // An invalid token gets the retry suffix added to its message. A pay
                        // success brings this activity forward and cancels the task timer, but
                        // unlike finishPayListener it does not query the payment result.
                        if (busiInfo.getRetCode() == EnumClass.RET_CODE.RET_CODE_INVALID_TOKEN) {
                            message += ",请重试";
                            ToastUtils.showToast(getApplicationContext(), message);
                        } else if (busiInfo.getRetCode() == EnumClass.RET_CODE.RET_CODE_PAY_SUCCESS) {
                            // CLEAR_TOP together with SINGLE_TOP reuses the existing MainActivity
                            // instance: screens above it are closed, and the intent goes to this
                            // instance rather than to a new one.
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            ToastUtils.showToast(getApplicationContext(), message);
                            if (timer != null) {
                                timer.cancel();
                            }
                        } else {
                            ToastUtils.showToast(getApplicationContext(), message);
                        }
                    }

                    @Override
                    public void finishPayListener(BusiInfo busiInfo) {
                        String message = busiInfo.getRetMsg();
                        if (busiInfo.getRetCode() == EnumClass.RET_CODE.RET_CODE_INVALID_TOKEN) {
                            message += ",请重试";
                            ToastUtils.showToast(getApplicationContext(), message);
                        } else if (busiInfo.getRetCode() == EnumClass.RET_CODE.RET_CODE_PAY_SUCCESS) {
                            // pos_no is read from preferences into posNo before message 501 is
                            // posted. One second later the handler passes it to queryPosPayResult,
                            // which opens the result screen.
                            posNo = PrefUtils.getString(getApplicationContext(), "pos_no");

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            ToastUtils.showToast(getApplicationContext(), message);
                            if (timer != null) {
                                timer.cancel();
                            }
                            handler.sendEmptyMessageDelayed(501, 1000);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), message);
                        }
                    }
                }, false);
    }

    /**
     * Holds the handler from the latest consume call, so verifySn's asynchronous callback can
     * confirm, cancel or time it out. verifySn depends on this being set first.
     */
    public IFlowHookHandler flowHookHandler;
    /**
     * consume acts only while the handler is still waiting. It stores the handler, reads pos_id
     * from the hook message and sends it to verifySn, whose response answers the hook.
     */
    public FlowHookNormalConsumer flowHookConsumer = new FlowHookNormalConsumer(30 * 1000) {
        @Override
        public void consume(IFlowHookHandler flowHookHandler, String message) {
            //请注意：开发者一定要调用IFlowHookHandler中的timeout/cancel/confirm三个方法中的一个
            if (flowHookHandler.getStatus() == FlowHookEnum.TYPE_FLOW_HOOK_HANDLER_STATUS.WAIT) {
                try {
                    MainActivity.this.flowHookHandler = flowHookHandler;
                    JSONObject json = new JSONObject(message);
                    String code = json.getString("pos_id");
                    verifySn(code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void bindDevice(String bluetoothName, String bluetoothCode) {
        session = PrefUtils.getString(getApplicationContext(), "session");
        // The Bluetooth name is sent as termId and the Bluetooth code as code.
        HttpRequest.get(this, AppConstants.bindDeviceUrl + session + "&termId=" + bluetoothName + "&code=" + bluetoothCode, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int ec = json.getInt("ec");
                    String em = json.getString("em");
                    // On success, an "Intent.ACTION_INSERT_EQUIP" broadcast goes out and
                    // checkUserStatus runs again, so the status popups follow the new binding. The
                    // server message is shown either way.
                    if (ec == 200) {
                        Intent intent = new Intent("Intent.ACTION_INSERT_EQUIP");
                        sendBroadcast(intent);
                        checkUserStatus();
                    }
                    ToastUtils.showToast(getApplicationContext(), em);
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

    public void verifySn(String sn) {
        session = PrefUtils.getString(MainActivity.this.getApplicationContext(), "session");
        // This response uses result_code and result_msg rather than ec and em.
        HttpRequest.get(this, AppConstants.snVerifyUrl + session + "&sn=" + sn, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int result_code = json.getInt("result_code");
                    String result_msg = json.getString("result_msg");
                    // Only code 200 confirms the hook. 401 and every other code cancel it, and
                    // each call first checks that the handler is still waiting, so a handler
                    // already answered is not answered twice.
                    if (result_code == 200) {
                        if (MainActivity.this.flowHookHandler.getStatus() == FlowHookEnum.TYPE_FLOW_HOOK_HANDLER_STATUS.WAIT) {
                            MainActivity.this.flowHookHandler.confirm(null);
                        }
                    } else if (result_code == 401) {
                        if (MainActivity.this.flowHookHandler.getStatus() == FlowHookEnum.TYPE_FLOW_HOOK_HANDLER_STATUS.WAIT) {
                            MainActivity.this.flowHookHandler.cancel(null);
                        }
                    } else {
                        if (MainActivity.this.flowHookHandler.getStatus() == FlowHookEnum.TYPE_FLOW_HOOK_HANDLER_STATUS.WAIT) {
                            MainActivity.this.flowHookHandler.cancel(null);
                        }
                    }
                    ToastUtils.showToast(getApplicationContext(), result_msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response also cancels a waiting hook and shows a generic
                    // message.
                    if (MainActivity.this.flowHookHandler.getStatus() == FlowHookEnum.TYPE_FLOW_HOOK_HANDLER_STATUS.WAIT) {
                        MainActivity.this.flowHookHandler.cancel(null);
                    }
                    ToastUtils.showToast(getApplicationContext(), "异常");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A request failure reports a timeout to the hook handler and shows the no-network
                // string.
                MainActivity.this.flowHookHandler.timeout(null);
                ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.not_net));
            }
        });
    }

    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context $context, Intent $intent) {
            // Resets the account's "errorlogin_count" entry to 5; the key is the account followed
            // by that suffix, so account "a1" uses "a1errorlogin_count". Nothing is reset when no
            // person is stored. The session is reloaded in both cases.
            PersonBean bean = personDbManager.getPerson();
            if (bean != null) {
                String userAccount = bean.getU_account();
                PrefUtils.putInt(getApplicationContext(), userAccount + "errorlogin_count", 5);
            }
            session = PrefUtils.getString(getApplicationContext(), "session");
        }
    };

    public void fetchApplyStatus() {
        // Uses the HttpRequest.get overload without the activity argument. A response without
        // resultcode does nothing and starts no timer, which ends the polling.
        HttpRequest.get(AppConstants.applyPosStatusUrl + PrefUtils.getString(this, "session"), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    if (json.has("resultcode")) {
                        int status = json.getInt("resultcode");
                        // A 200 response hands its data to showApplyPosDialog, which decides from
                        // its status whether to show and may replace the countdown timer.
                        if (status == 200) {
                            JSONObject object = json.getJSONObject("data");
                            MainActivity.this.showApplyPosDialog(MainActivity.this, object.toString());
                        } else {
                            if (applyPosDialog != null) {
                                applyPosDialog.dismiss();
                            }
                            // Any other result closes the dialog and polls again when the
                            // countdown ends. A new timer runs for 30000 ms; an existing one keeps
                            // its duration, which may be the server's seconds value from
                            // showApplyPosDialog.
                            if (countdownTimer == null) {
                                countdownTimer = new ApplyStatusTimer(30 * 1000, 1000);
                            }
                            countdownTimer.start();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void fetchLivingIdentify() {
        // Same overload without the activity argument. The whole body is parsed into
        // UserLivingIdentifyBean, and only a data status of 1 opens the dialog.
        HttpRequest.get(AppConstants.userLivingIdentifyUrl + PrefUtils.getString(this, "session"), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int ec = json.getInt("ec");
                    if (ec == 200) {
                        UserLivingIdentifyBean bean = new Gson().fromJson(b, UserLivingIdentifyBean.class);
                        if (bean != null && bean.getData() != null && bean.getData().getStatus() == 1) {
                            MainActivity.this.showIdentifyDialog(MainActivity.this, bean.getData());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Any earlier dialog is dismissed and replaced, so the two requests at launch leave one
     * dialog. It cannot be cancelled by back or by touching outside, so the button is the only way
     * out.
     */
    private void showIdentifyDialog(final Activity activity, UserLivingIdentifyBean.Data data) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_notice, null);
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        noticeDialog = new AlertDialog.Builder(activity, R.style.dialog).create();
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setView(view);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        Button btn_chenge = (Button) view.findViewById(R.id.btn_chenge);
        StringBuffer sb = new StringBuffer();
        // Each detail line is followed by a newline, so ["x","y"] gives "x\ny\n" with a trailing
        // one, unlike the sign-in text.
        for (int i = 0; i < data.getMessage().getDetail().size(); i++) {
            sb.append(data.getMessage().getDetail().get(i) + "\n");
        }
        tv_title.setText(data.getMessage().getTitle());
        tv_content.setText(sb);
        btn_chenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserLivingIdentifyActivity.class);
                intent.putExtra("title", "人脸检测");
                startActivity(intent);
                noticeDialog.dismiss();
            }
        });

        noticeDialog.show();

    }

    /**
     * noticeDialog holds the identify dialog and applyPosDialog the apply dialog; onActivityResult
     * closes the apply dialog on requestApplyPos.
     */
    public AlertDialog noticeDialog = null;
    public AlertDialog applyPosDialog = null;
    /**
     * Drives the apply-status polling. It is created in fetchApplyStatus or replaced in
     * showApplyPosDialog, restarted by the apply dialog's buttons and cancelled in onDestroy.
     */
    private ApplyStatusTimer countdownTimer = null;

    public void showApplyPosDialog(final Activity activity, String messages) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_applypos, null);
        if (applyPosDialog != null) {
            applyPosDialog.dismiss();
        }
        applyPosDialog = new AlertDialog.Builder(activity, R.style.dialog).create();
        // Back cannot cancel the dialog, but the close area below can dismiss it.
        applyPosDialog.setCancelable(false);
        applyPosDialog.setView(view);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        RelativeLayout ll_finish = (RelativeLayout) view.findViewById(R.id.ll_finish);
        Button btn_chenge = (Button) view.findViewById(R.id.btn_chenge);
        try {
            JSONObject object = new JSONObject(messages);
            int status = object.getInt("status");
            String title = object.getString("title");
            int seconds = object.getInt("seconds");
            String button_msg = object.getString("button_msg");
            JSONArray jsonArray = object.getJSONArray("detail");
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < jsonArray.length(); i++) {
                sb.append(jsonArray.getString(i) + "\n");
            }
            tv_title.setText(title);
            tv_content.setText(sb);
            btn_chenge.setText(button_msg);
            // A non-zero seconds value replaces the countdown timer: 60 gives 60000 ms. A value of
            // 0 keeps the current timer and its duration.
            if (seconds != 0) {
                countdownTimer = new ApplyStatusTimer(seconds * 1000, 1000);
            }
            // Status 1 shows the dialog unless it is already showing; any other status dismisses
            // it. Showing is wrapped in a try because it can throw when the activity's window is
            // gone.
            if (status == 1) {
                try {
                    if (!applyPosDialog.isShowing()) {
                        applyPosDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                applyPosDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        btn_chenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ApplyFreePosActivoty.class);
                // The apply screen's result comes back as requestApplyPos. Cancelling and then
                // starting the timer restarts the countdown from its full duration, so the status
                // is polled again afterwards.
                activity.startActivityForResult(intent, requestApplyPos);
                applyPosDialog.dismiss();
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer.start();
                }
            }
        });

        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing also restarts the countdown, so the dialog can return after the next
                // poll.
                applyPosDialog.dismiss();
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer.start();
                }
            }
        });
    }

    /**
     * Each finish starts the next poll: when logged in it calls fetchApplyStatus, whose result
     * shows the dialog or restarts this timer. Otherwise it restarts the countdown and waits
     * another full period.
     */
    class ApplyStatusTimer extends CountDownTimer {
        public ApplyStatusTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (LoginUtils.isLoggedIn()) {
                fetchApplyStatus();
            } else {
                countdownTimer.start();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Set from preferences in finishPayListener and read when message 501 is handled.
     */
    private String posNo;

    /**
     * The response decides the screen: a non-empty url opens it in WebviewServiceActivity,
     * otherwise PosPaySuccessActivity receives the parsed bean. Both use requestPosPay, whose
     * return calls fetchSignInfo. For a non-200 code, em is shown only when it is non-empty.
     */
    private void queryPosPayResult(String posNo) {
        HttpRequest.get(this, AppConstants.posPaySuccessUrl + session + "&no=" + posNo, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String b) {
                JSONObject json;
                try {
                    json = new JSONObject(b);
                    int ec = json.getInt("ec");
                    String em = json.getString("em");
                    if (ec == 200) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        PosPaySuccessBean posPaySuccessBean = new Gson().fromJson(jsonObject.toString(), PosPaySuccessBean.class);
                        if (!TextUtils.isEmpty(posPaySuccessBean.getUrl())) {
                            Intent intent = new Intent(MainActivity.this, WebviewServiceActivity.class);
                            intent.putExtra("url", posPaySuccessBean.getUrl());
                            startActivityForResult(intent, requestPosPay);
                        } else {
                            Intent intent = new Intent(MainActivity.this, PosPaySuccessActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("posPaySuccessBean", posPaySuccessBean);
                            startActivityForResult(intent, requestPosPay);
                        }
                    } else {
                        if (!TextUtils.isEmpty(em)) {
                            ToastUtils.showToast(getApplicationContext(), em);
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
        });
    }

    /**
     * Message 501 queries the payment result for posNo, and 502 calls fetchSignInfo. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 501:
                    queryPosPayResult(posNo);
                    break;
                case 502:
                    fetchSignInfo();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Each finish calls fetchSignInfo, which closes the loop of sign-in, task notice, task popup
     * and timer. onTick does nothing, so only the finish time matters.
     */
    class TaskCountdownTimer extends CountDownTimer {
        public TaskCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            fetchSignInfo();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

}
