/*
 * Shows the user's profit balance page. It fetches the balance, withdrawal limits, a menu list,
 * notices and agreement links from the server and renders them. Once the agreement box is ticked,
 * the user can withdraw to a savings card or open the profitCard article page. A withdrawal reply
 * may ask the app to open a web page, or to collect a handwritten signature, which is uploaded as
 * a signed multipart request. The fields balance, drawLimit, creditCardLimit and agreements are
 * written by loadData and read by the click checks and the signature dialog. The share methods
 * read shareContent, which only checkShareQualification fills, so that request must succeed before
 * any of them runs.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.PersonalAdapter2;
import com.quateza.bean.Agreement;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.bean.ShareContent;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomDialog;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.FlowLayout;
import com.quateza.views.MyListview;
import com.quateza.views.RiseNumberTextView;
import com.quateza.views.SignatureView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick below dispatches the back, confirm and second
 * withdrawal buttons by view id.
 */
public class ShareMoneyActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView backView;
    private Button confirmButton, moneyBackCardButton;
    private RiseNumberTextView balanceView;
    private TextView titleView, noticeView;
    /**
     * Session token read once from preferences in onCreate and appended to the end of every
     * request URL built in this class.
     */
    private String sessionId;
    private FlowLayout flowLayout;
    private Tencent tencent;
    private IWXAPI wxApi;
    /**
     * Stays null until checkShareQualification gets an ec of 200. The four share methods
     * dereference it without a check.
     */
    private ShareContent shareContent = null;
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    private SignatureView signatureView;
    private TextView confirmTextView;
    /**
     * A single listener instance is passed to every QQ and Qzone share call.
     */
    ShareUiListener uiListener = new ShareUiListener();
    private CheckBox agreementCheckBox;

    /**
     * Minimum balance for the confirm button. It stays at 100 until loadData overwrites it with
     * the server's draw_money_limit.
     */
    private int drawLimit = 100;
    private int creditCardLimit = 100;
    /**
     * Kept as the server's string and parsed on each click. Starting at "0" means a press before
     * the first load always fails the limit check, since 0 is below the default limit of 100.
     */
    private String balance = "0";
    /**
     * Rebuilt on every showSignatureDialog call. The click listeners inside that dialog close
     * whichever dialog was built last.
     */
    private CustomDialog signatureDialog;

    /**
     * Filled by loadData and read by addAgreementLabels, so the page's label row and the signature
     * dialog's label row show the same agreements.
     */
    private List<Agreement> agreements = new ArrayList<>();
    /**
     * Rows of the menu list. loadData clears and refills this same list object, and list item
     * clicks index into it by position.
     */
    private List<PersonalViewinfo> viewInfos = new ArrayList<>();
    private MyListview listView = null;
    private PersonalAdapter2 adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharemoney);
        // An empty or absent session is not checked here; it is simply appended to the request
        // URLs.
        sessionId = PrefUtils.getString(this, "session");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // initViews must run before loadData, because loadData's callback writes into the views
        // that initViews looks up.
        initViews();
        loadData();
    }

    private void initViews() {
        flowLayout = (FlowLayout) findViewById(R.id.mFlowLayout);
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        listView = (MyListview) findViewById(R.id.lv_view);
        balanceView = (RiseNumberTextView) findViewById(R.id.tv_balance);
        noticeView = (TextView) findViewById(R.id.tv_flNotice);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        moneyBackCardButton = (Button) findViewById(R.id.btn_moneyBackCard);

        agreementCheckBox = (CheckBox) findViewById(R.id.cb_xieyi);

        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        moneyBackCardButton.setOnClickListener(this);
        // Both buttons start clickable only if the checkbox is already ticked when the layout
        // loads.
        confirmButton.setClickable(agreementCheckBox.isChecked());
        moneyBackCardButton.setClickable(agreementCheckBox.isChecked());

        // The page title comes from the launching intent's "title" extra; an absent extra yields
        // null text.
        titleView.setText(getIntent().getStringExtra("title"));

        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox gates both buttons, but only the confirm button's background
                // changes. The listener fires only on changes, so initViews sets the starting
                // state from the checkbox.
                if (isChecked) {
                    confirmButton.setClickable(true);
                    moneyBackCardButton.setClickable(true);
                    confirmButton.setBackgroundResource(R.drawable.btn_shape);
                } else {
                    confirmButton.setClickable(false);
                    moneyBackCardButton.setClickable(false);
                    confirmButton.setBackgroundResource(R.drawable.btn_shape_se);
                }
            }
        });
        //菜单点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose url is empty or null do nothing when tapped; the others open a web
                // view with the row's name as title.
                PersonalViewinfo viewinfo = viewInfos.get(position);
                if (!TextUtils.isEmpty(viewinfo.getUrl())) {
                    Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                    intent.putExtra("title", viewinfo.getName());
                    intent.putExtra("url", viewinfo.getUrl());
                    startActivity(intent);
                }
            }
        });
    }

    public void addAgreementLabels(FlowLayout mFlowLayout) {
        // Clearing first lets loadData call this on every refresh without stacking duplicate
        // labels.
        mFlowLayout.removeAllViews();
        for (int i = 0; i < agreements.size(); i++) {
            final View view1 = LayoutInflater.from(this).inflate(R.layout.search_label_tv, mFlowLayout, false);
            TextView textView = (TextView) view1.findViewById(R.id.tv_agree);
            TextView textView1 = (TextView) view1.findViewById(R.id.tv_xieyi);
            textView1.setText(agreements.get(i).getTitle());
            // Only the first label shows the tv_agree text; later labels hide it with GONE so it
            // takes no space. For example, three agreements give three labels, with tv_agree
            // visible only on index 0.
            if (i == 0) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
            // Type and title are copied into finals per iteration, so each label's click opens its
            // own article rather than the last one.
            final int articleType = agreements.get(i).getType();
            final String articleTitle = agreements.get(i).getTitle();
            textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), WebPageModuleActivity.class);
                    intent.putExtra("type", "artical-detail");
                    intent.putExtra("version", AppConstants.appVersion);
                    intent.putExtra("platform", "android");
                    intent.putExtra("article_title", articleTitle);
                    intent.putExtra("article_type", articleType);
                    startActivity(intent);
                }
            });
            mFlowLayout.addView(view1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // The balance string is parsed on each press. For example, a balance of "99.50"
                // against a limit of 100 gives 99.5 < 100, so a toast names the limit and no
                // dialog appears. A non-numeric balance would throw NumberFormatException here.
                if (Double.parseDouble(balance) < drawLimit) {
                    ToastUtils.showToast(getApplicationContext(), "提现金额不能小于" + drawLimit + "元");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ShareMoneyActivity.this);
                builder.setTitle("提示");
                builder.setMessage("确认提现到储蓄卡吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The withdrawal request is sent only from this positive button, after the
                        // balance check and the user's confirmation.
                        withdrawToCard();
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling restores the confirm button's clickable state and normal
                        // background.
                        confirmButton.setClickable(true);
                        confirmButton.setBackgroundResource(R.drawable.btn_shape);
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.btn_moneyBackCard:
                // Same check against the separate creditCardLimit. For example, a balance of
                // "150.00" with a limit of 200 shows the toast and returns before navigating.
                if (Double.parseDouble(balance) < creditCardLimit) {
                    ToastUtils.showToast(getApplicationContext(), "提现金额不能小于" + creditCardLimit + "元");
                    return;
                }
                // Passing the check only opens the profitCard article page; no request is made
                // from this screen.
                PageNavigator.openArticlePage(this, "profitCard");
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the QQ SDK so that its share flows can report back through
        // uiListener.
        tencent.onActivityResult(requestCode, resultCode, data);

        // Only request code 116 with RESULT_OK passes success on to this activity's caller and
        // refreshes the balance data.
        if (requestCode == 116 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            loadData();
        }
    }

    //直接开始提现
    public void withdrawToCard() {
        // GET request whose URL is the profit draw endpoint followed directly by the session
        // token.
        String url = AppConstants.profitDrawUrl + sessionId;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int error_code = jsonObject.getInt("ec");
                    String error_msg = jsonObject.getString("em");
                    // The server message is toasted for every ec value before branching, so the
                    // user sees it even when a page or dialog follows.
                    ToastUtils.showToast(getApplicationContext(), error_msg);
                    // ec 200 means success: the caller is told RESULT_OK and the page reloads to
                    // show the new balance.
                    if (error_code == 200) {
                        setResult(RESULT_OK);
                        loadData();
                    } else if (error_code == 304) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String title = data.getString("title");
                        String jump_url = data.getString("jump_url");
                        String redirect_url = data.getString("redirect_url");
                        Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", jump_url);
                        intent.putExtra("redirect_url", redirect_url);
                        startActivity(intent);
                    } else if (error_code == 202) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String text = data.getString("text");
                        showSignatureDialog(text);
                    } else {
                        // Any other ec still reloads the page data.
                        loadData();
                    }
                } catch (JSONException e) {
                    // A missing key or malformed body is only logged, and the remaining steps of
                    // this handler are skipped.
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
                // Disabling the button while the request runs blocks a second withdrawal tap until
                // onFinish.
                confirmButton.setClickable(false);
                confirmButton.setBackgroundResource(R.drawable.btn_shape_se);
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The button is re-enabled after the request ends, whether it succeeded or failed,
                // without consulting the agreement checkbox.
                confirmButton.setClickable(true);
                confirmButton.setBackgroundResource(R.drawable.btn_shape);
                loadingDialog.dismiss();
            }
        });

    }

    public void loadData() {
        // GET request whose URL is the profit page endpoint followed by the session token. It is
        // called on create, after a successful withdrawal and after result 116.
        String url = AppConstants.userProfitPageUrl + sessionId;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int error_code = jsonObject.getInt("ec");
                    // A non-200 ec leaves every field and view as it was, with no message.
                    if (error_code == 200) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                        JSONArray jsonObject1 = jsonObject2.getJSONArray("list");

                        // The list is refilled in place, so it stays the same object handed to the
                        // adapter on the first load; later loads only need notifyDataSetChanged.
                        viewInfos.clear();
                        for (int i = 0; i < jsonObject1.length(); i++) {
                            Gson gson = new Gson();
                            PersonalViewinfo viewinfo = gson.fromJson(jsonObject1.get(i).toString(), PersonalViewinfo.class);
                            viewInfos.add(viewinfo);
                        }
                        if (adapter == null) {
                            adapter = new PersonalAdapter2(viewInfos, getApplicationContext());
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // These keys are read in order. If one is missing, the JSONException
                        // leaves the earlier fields updated and skips everything after it,
                        // including the labels and buttons.
                        balance = jsonObject2.getString("balance");
                        drawLimit = jsonObject2.getInt("draw_money_limit");
                        creditCardLimit = jsonObject2.getInt("draw_money_credit_card_limit");
                        String tixian = jsonObject2.getString("tixian");
                        String huankuan = jsonObject2.getString("huankuan");

                        // Only JSONException is caught, so a balance that is not numeric stops
                        // this handler with a NumberFormatException.
                        balanceView.withNumber(Float.parseFloat(balance));
                        balanceView.setDuration(1000L);
                        balanceView.start();

                        String notices = jsonObject2.getString("notices");
                        noticeView.setText(notices);
                        JSONArray jsonArray = jsonObject2.getJSONArray("agreement");
                        agreements.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Gson gson = new Gson();
                            Agreement agreement = gson.fromJson(jsonArray.get(i).toString(), Agreement.class);
                            agreements.add(agreement);
                        }
                        // Agreements are rebuilt before the labels are drawn, so the row matches
                        // this response.
                        addAgreementLabels(flowLayout);
                        // The server controls both buttons: an empty tixian or huankuan hides that
                        // button, and otherwise it becomes the button's text.
                        if (TextUtils.isEmpty(tixian)) {
                            confirmButton.setVisibility(View.GONE);
                        } else {
                            confirmButton.setVisibility(View.VISIBLE);
                            confirmButton.setText(tixian);
                        }
                        if (TextUtils.isEmpty(huankuan)) {
                            moneyBackCardButton.setVisibility(View.GONE);
                        } else {
                            moneyBackCardButton.setVisibility(View.VISIBLE);
                            moneyBackCardButton.setText(huankuan);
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
     * 检查分享资质
     */
    private void checkShareQualification() {
        // GET request whose URL is the share endpoint followed by the session token. It stores the
        // reply in shareContent before any share option can be chosen.
        String url = AppConstants.userShareUrl + sessionId;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String t) {
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int error_code = jsonObject.getInt("ec");
                    String error_msg = jsonObject.getString("em");
                    if (error_code == 200) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        shareContent = gson.fromJson(jsonObject1.toString(), ShareContent.class);
                        // The popup appears only when is_share equals 1; any other value shows the
                        // upgrade toast instead.
                        if (shareContent.getIs_share() == 1) {
                            showSharePopup();
                        } else {
                            ToastUtils.showToast(getApplicationContext(), "请升级VIP");
                        }
                    } else {
                        // A non-200 ec shows the server's em message and leaves shareContent
                        // unchanged.
                        ToastUtils.showToast(getApplicationContext(), error_msg);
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
     * 显示签名对话框
     */
    private void showSignatureDialog(String text) {
        // A fresh view and dialog are inflated on every call. The signatureView and
        // confirmTextView fields are repointed to this dialog's widgets for use by its listeners.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_signature, null);
        signatureDialog = new CustomDialog(this, view, R.style.dialog);
        signatureView = (SignatureView) view.findViewById(R.id.sv_signature);
        ImageView backView = (ImageView) view.findViewById(R.id.img_finish);
        // This local checkbox, and backView above, shadow the activity fields. Ticking here
        // affects only the dialog's confirm text.
        CheckBox agreementCheckBox = (CheckBox) view.findViewById(R.id.cb_xieyi);
        TextView signatureHint = (TextView) view.findViewById(R.id.tv_text);
        TextView resetTextview = (TextView) view.findViewById(R.id.tv_reSet);
        confirmTextView = (TextView) view.findViewById(R.id.tv_confrim);
        FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.mFlowLayout);

        // The dialog gets its own label row built from the same agreements as the page.
        addAgreementLabels(flowLayout);
        signatureHint.setText(text);

        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmTextView.setClickable(true);
                    confirmTextView.setBackgroundResource(R.drawable.rect_shape_maincolor);
                } else {
                    confirmTextView.setClickable(false);
                    confirmTextView.setBackgroundResource(R.drawable.btn_shape_gray_coners5);
                }
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signatureDialog.dismiss();
            }
        });
        resetTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signatureView.clear();
            }
        });
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signatureView.hasSignature()) {
                    // Only a drawn signature is uploaded, from the path SignatureView reports,
                    // with type 10 as a form field. The dialog closes right after the upload
                    // starts.
                    uploadSignature(signatureView.getSignaturePath(), 10);
                    signatureDialog.dismiss();
                } else {
                    ToastUtils.showToast(getApplicationContext(), "请在书写栏手写签名");
                }
            }
        });
        // This sets the confirm text's initial state from the checkbox, since the change listener
        // does not fire for the starting value.
        confirmTextView.setClickable(agreementCheckBox.isChecked());
        signatureDialog.show();
    }

    /**
     * Builds a WeChat web page message from shareContent's url, title and content, with the
     * share_logo image as its thumbnail.
     */
    private void shareToWeChat(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // flag 0 sends to a chat session; any other value goes to the timeline. For example, the
        // popup passes 1 for its friends-zone entry, which selects WXSceneTimeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * QQ share with req_type 1. shareContent's image path is passed as given under imageUrl.
     */
    public void shareToQQ() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareContent.getTitle());// 标题
        params.putString("summary", shareContent.getContent());// 摘要
        params.putString("targetUrl", shareContent.getUrl());// 内容地址
        params.putString("imageUrl", shareContent.getImgPath());// 网络图片地址
        params.putString("appName", this.getResources().getString(com.wintone.R.string.app_name));// 应用名称
        tencent.shareToQQ(this, params, uiListener);
    }

    /**
     * Qzone share. It differs from shareToQQ in that the image path is prefixed with a fixed host
     * and wrapped in a string list under imageUrl.
     */
    public void shareToQzone() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareContent.getTitle());// 标题
        params.putString("summary", shareContent.getContent());// 摘要
        params.putString("targetUrl", shareContent.getUrl());// 内容地址
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add("https://api.host.example/" + shareContent.getImgPath());// 图片地址
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("appName", this.getResources().getString(com.wintone.R.string.app_name));// 应用名称
        tencent.shareToQzone(this, params, uiListener);
    }

    /**
     * The popup is anchored at the bottom, full width, with the background dimmed to alpha 0.6.
     * Every entry dismisses it after use.
     */
    private void showSharePopup() {
        View v = LayoutInflater.from(this).inflate(R.layout.pop_shareapp, null);
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)//显示大小
                .setView(v)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create()
                .showAtLocation(v, Gravity.BOTTOM, 0, 0);
        LinearLayout wechat_friends = (LinearLayout) v.findViewById(R.id.ll_wxfriends);
        LinearLayout ll_wxfriendsZone = (LinearLayout) v.findViewById(R.id.ll_wxfriendsZone);
        LinearLayout qq_friends = (LinearLayout) v.findViewById(R.id.ll_qqfriends);
        LinearLayout qq_friendsZone = (LinearLayout) v.findViewById(R.id.ll_qqfriendsZone);
        LinearLayout ll_qrCode = (LinearLayout) v.findViewById(R.id.ll_qrCode);

        wechat_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeChat(0);
                // The popup closes after handing off to WeChat, whatever the share's outcome.
                if (popWindow != null) popWindow.dismiss();
            }
        });
        ll_wxfriendsZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeChat(1);
                if (popWindow != null) popWindow.dismiss();
            }
        });
        qq_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToQQ();
                if (popWindow != null) popWindow.dismiss();
            }
        });
        qq_friendsZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToQzone();
                if (popWindow != null) popWindow.dismiss();
            }
        });
        ll_qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The QR code entry closes the popup before starting ShareEwmActivity.
                if (popWindow != null) popWindow.dismiss();
                Intent intent = new Intent(getApplicationContext(), ShareEwmActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * All three callbacks are empty, so QQ share results, cancels and errors cause no action on
     * this screen.
     */
    private class ShareUiListener implements IUiListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object arg0) {
        }

        @Override
        public void onError(UiError arg0) {
        }
    }

    /**
     * 上传签名照片
     *
     * @param filePath img路径
     * @param type     上传类型
     */
    private void uploadSignature(String filePath, int type) {
        // Sends the signature image and the type as multipart form parts in a POST request to the
        // image upload URL.
        RequestParams params = new RequestParams();
        File file = new File(filePath);
        params.addFormDataPart("image", file);
        params.addFormDataPart("type", type);
        String url = AppConstants.imgUploadUrl + sessionId;
        // The timestamp is appended before signing so that the MD5 signature covers both the
        // session and the timestamp. sign_str must therefore be the last parameter added.
        url = url + "&time_stamp=" + System.currentTimeMillis();
        String sign = Md5Utils.signParams(url);
        url = url + "&sign_str=" + sign;
        HttpRequest.post(url, params, new BaseHttpRequestCallback() {
            @Override
            public void onSuccess(Object t) {
                handleResponse((String) t);
            }

            public void handleResponse(String responseStr) {
                super.onSuccess(responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int errocode = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    ToastUtils.showToast(getApplicationContext(), msg);
                    // A 200 reply whose data.url is the empty string gets a second, failure toast
                    // after the server message.
                    if (errocode == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String pic_url = data.getString("url");
                        if (pic_url.equals("")) {
                            ToastUtils.showToast(getApplicationContext(), "图片上传失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Transport failures show a generic upload-failed toast; the signature dialog is
                // already closed by then.
                ToastUtils.showToast(getBaseContext(), "上传失败");
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
            }

            @Override
            public void onStart() {
                super.onStart();
                // A shared progress dialog from CommonUtils is shown for the upload and dismissed
                // in onFinish on every outcome.
                CommonUtils.showProgressDialog("正在上传签名...", ShareMoneyActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }
        });
    }

}
