/*
 * Upgrades the user's membership once identity is proved by password or by SMS code, and shows a
 * banner of server-supplied images. onCreate reads the session and the stored account phone, wires
 * the views, then calls loadBanner. Whether the code row is visible is the only mode flag: the
 * switch link toggles it and the confirm button reads it to pick verifyPassword or verifyCode.
 * sendCode's success reply stores timestamp and signature, which verifyCode sends back, and starts
 * a 120-second countdown that locks the resend button. A 200 reply to either verification returns
 * RESULT_OK and closes the screen.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.mzbanner.holder.MZViewHolder;
import com.quateza.mzbanner.holder.MZHolderCreator;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YajinVipActivcity extends BaseWhiteActivity implements View.OnClickListener{
    private ImageView backButton;
    private TextView titleView, codeButton, confirmButton, xieyiView, switchView;
    private RelativeLayout codeLayout, passwordLayout;
    private EditText codeInput, passwordInput;
    private TextView phoneView;
    private CheckBox xieyiCheckBox;
    private String session;
    private MZBannerView bannerView;

    /**
     * phone is replaced in onCreate. timestamp and signature change only on a successful sendCode
     * and are appended to the URL without encoding.
     */
    private String phone = "", timestamp = "", signature = "";
    /**
     * 120000 ms in 1000 ms steps, so the resend label counts down from about 120 seconds to 1
     * before onFinish unlocks the button. One timer instance serves every resend.
     */
    private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(120000, 1000);
    private PersonDBManager personDbManager = null;
    private List<String> bannerImages = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yajinvip);

        personDbManager = CommonUtils.getPersonDBManager(this);
        session = PrefUtils.getString(this, "session");
        // Account value of the locally stored person; initViews shows it only when non-null, while
        // sendCode and verifyCode use it as is.
        phone = personDbManager.getPerson().getU_account();
        initViews();

        loadBanner();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating codeButton after the screen is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(R.string.vip_vipsj);

        bannerView = (MZBannerView) findViewById(R.id.mMZBanner);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        xieyiCheckBox = (CheckBox) findViewById(R.id.cb_xieyi);
        xieyiView = (TextView) findViewById(R.id.tv_xieyi);
        switchView = (TextView) findViewById(R.id.tv_msgVip);
        codeLayout = (RelativeLayout) findViewById(R.id.rl_yzm);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_password);
        codeButton = (TextView) findViewById(R.id.tv_getCode);
        codeInput = (EditText) findViewById(R.id.et_code);
        confirmButton = (TextView) findViewById(R.id.btn_comfrim);

        if (phone != null){
            phoneView.setText(phone);
        }

        // The starting label follows the layout's initial visibility. A hidden code row means
        // password mode, so the link offers to switch to SMS, and the reverse.
        if (codeLayout.getVisibility() == View.GONE){
            switchView.setText(Html.fromHtml("<u>切换短信验证</u>"));
        }else{
            switchView.setText(Html.fromHtml("<u>切换密码验证</u>"));
        }

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        xieyiView.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        switchView.setOnClickListener(this);

        // The agreement box gates confirmation: checked makes confirm clickable in the main color,
        // unchecked makes it unclickable and grey. Before the first change, clickability comes
        // from the layout.
        xieyiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    confirmButton.setClickable(true);
                    confirmButton.setBackgroundColor(getResources().getColor(R.color.maincolor));
                }else{
                    confirmButton.setClickable(false);
                    confirmButton.setBackgroundColor(getResources().getColor(R.color.fra_textcolor_gray));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_comfrim:
                // Reads the same visibility flag that the tv_msgVip branch toggles: GONE sends the
                // password, otherwise the SMS code.
                if (codeLayout.getVisibility() == View.GONE)   //密码
                    verifyPassword();
                else
                    verifyCode();//验证码

                break;
            case R.id.tv_getCode:
                sendCode();
                break;
            case R.id.tv_xieyi:
                PageNavigator.openArticleWithType(this, "artical-detail", 8);
                break;
            case R.id.tv_msgVip:
                // Toggles both rows together, so after a tap exactly one is visible, and relabels
                // the link to name the other mode.
                if (codeLayout.getVisibility() == View.GONE) {
                    codeLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.GONE);
                    switchView.setText(Html.fromHtml("<u>切换密码验证</u>"));
                }else{
                    codeLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.VISIBLE);
                    switchView.setText(Html.fromHtml("<u>切换短信验证</u>"));
                }
                break;
        }
    }

    /**
     * On ec 200 replaces bannerImages with the "data" array's strings and hands them to the banner
     * with bannerCreator. The page indicator shows only for more than one image, e.g. three URLs
     * show it and one hides it. Other codes and failures leave the banner as it was.
     */
    public void loadBanner(){
        HttpRequest.get(this, AppConstants.upgradeVipImgUrl + session, new BaseHttpRequestCallback(){
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String result){
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("ec");

                    if (status == 200){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Clearing first keeps a repeated load from stacking duplicate URLs onto
                        // the old ones.
                        bannerImages.clear();

                        for (int i = 0; i < jsonArray.length(); i ++){
                            bannerImages.add(jsonArray.getString(i));
                        }

                        bannerView.setPages(bannerImages, bannerCreator);
                        if (bannerImages.size() > 1){
                            bannerView.setIndicatorVisible(true);
                        }else{
                            bannerView.setIndicatorVisible(false);
                        }
                    }
                }catch (JSONException e){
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
     * Rejects passwords shorter than 6 characters before any request is made. For example, "12345"
     * toasts and returns, while "123456" is sent URL-encoded after the session.
     */
    public void verifyPassword(){
        String password = passwordInput.getText().toString();

        if (password.length() < 6){
            ToastUtils.showToast(getApplicationContext(), "请输入正确的密码");
            return;
        }

        StringBuilder url = new StringBuilder(AppConstants.receiveUpChangeUrl);
        url.append(session).append("&password=").append(encodeParam(password));
        HttpRequest.get(this, url.toString(), new BaseHttpRequestCallback(){
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String result){
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("ec");

                    if (status == 200){
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    // em is toasted for every parsed reply, including after finish() on success.
                    // Any other ec keeps the screen open for another try.
                    ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                }catch (JSONException e){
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
     * The only local check is that the code is not empty. Phone, the encoded code, and the
     * signature and timestamp from the last successful sendCode go into the URL; the latter two
     * are empty strings if no code was sent.
     */
    public void verifyCode(){
        String code = codeInput.getText().toString();

        if (code.equals("")){
            ToastUtils.showToast(getApplicationContext(), "请输入验证码");
            return;
        }

        StringBuilder url = new StringBuilder(AppConstants.receiveUpChangeByCodeUrl);
        url.append(session).append("&phone=").append(phone).append("&code=").append(encodeParam(code))
                .append("&signature=").append(signature).append("&timestamp=").append(timestamp);

        HttpRequest.get(this, url.toString(), new BaseHttpRequestCallback(){
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String result){
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("ec");

                    if (status == 200){
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                }catch (JSONException e){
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
     * Percent-encodes with UTF-8 so characters such as & or spaces stay inside one query value,
     * e.g. "a b&c" becomes "a+b%26c". Java guarantees UTF-8 support, so the fallback to the raw
     * value does not occur in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 发验证码
     */
    private void sendCode(){
        // Hashes the lower-case MD5 of the phone joined with a fixed suffix, giving a second
        // lower-case digest.
        String firstToken = Md5Utils.md5Lower(Md5Utils.md5Lower(phone) + "TOKEN_SALT_PLACEHOLDER");
        // Keeps characters at indexes 1–4 and length-6 to length-3. For a 32-character digest that
        // is 1–4 and 26–29, giving an 8-character token that is upper-cased next. A digest shorter
        // than 6 characters would make substring throw.
        String secondToken = firstToken.substring(1, 5) + firstToken.substring(firstToken.length() - 6, firstToken.length() -2);
        String realToken = secondToken.toUpperCase();

        StringBuilder url = new StringBuilder(AppConstants.receiveUpGetCodeUrl);
        url.append(session).append("&phone=").append(phone).append("&token=").append(realToken);

        HttpRequest.get(this, url.toString(), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String result){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.getString("em");
                    int stutus = jsonObject.getInt("ec");

                    // 200 stores the values verifyCode must echo and starts the countdown, which
                    // keeps the button locked. Every other ec, and a parse error, re-enables the
                    // button so the user can ask again.
                    if (stutus == 200){
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        timestamp = jsonData.getString("timestamp");
                        signature = jsonData.getString("signature");

                        countDownTimer.start();
                    }else if (stutus == 400){
                        codeButton.setClickable(true);
                        codeButton.setTextColor(getResources().getColor(R.color.maincolor));
                        codeButton.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                    }else{
                        codeButton.setClickable(true);
                        codeButton.setTextColor(getResources().getColor(R.color.maincolor));
                        codeButton.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                    }
                    // The server's em is shown for every parsed reply, success or not.
                    ToastUtils.showToast(getApplicationContext(), message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    codeButton.setClickable(true);
                    codeButton.setTextColor(getResources().getColor(R.color.maincolor));
                    codeButton.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                codeButton.setClickable(false);
                codeButton.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                codeButton.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A network failure unlocks the button, since no countdown was started, and asks
                // the user to check the connection.
                super.onFailure(errorCode, msg);
                codeButton.setClickable(true);
                codeButton.setTextColor(getResources().getColor(R.color.maincolor));
                codeButton.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                ToastUtils.showToast(getApplicationContext(), "请检查网络");
            }
        });
    }

    //计时器
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the original label and the clickable main-color style once the 120 seconds
            // are over.
            codeButton.setText("获取验证码");
            codeButton.setClickable(true);
            codeButton.setTextColor(getResources().getColor(R.color.maincolor));
            codeButton.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, e.g. 45300 ms remaining shows "45s后重发". Every tick also
            // reapplies the locked grey style.
            codeButton.setText(millisUntilFinished / 1000 + "s后重发");
            codeButton.setClickable(false);
            codeButton.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
            codeButton.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
        }
    }

    /**
     * One holder per banner page: createView inflates banner_item_img and keeps its ImageView, and
     * onBind loads URL o into that view.
     */
    class BannerViewHolder implements MZViewHolder<String>{
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item_img, null);
            imageView = (ImageView) view.findViewById(R.id.iv);

            return view;
        }

        @Override
        public void onBind(Context context, int i, String o) {
            ImageLoader.getInstance().displayImage(o, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Resizes the whole banner to the image's aspect ratio at full screen width,
                    // e.g. a 750×300 image on a 1080 px wide screen gives 300×1080/750 = 432 px.
                    // The cast throws ClassCastException unless the banner's params are
                    // LinearLayout.LayoutParams. Each completed load sets the height again, so the
                    // last image loaded decides it.
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
                    int viewHeight = (int) ((bitmap.getHeight() * getResources().getDisplayMetrics().widthPixels) / bitmap.getWidth());

                    linearParams.height = viewHeight;
                    bannerView.setLayoutParams(linearParams);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * Factory passed to setPages. It builds a new BannerViewHolder on each call, so each page
     * keeps its own ImageView field.
     */
    MZHolderCreator<BannerViewHolder> bannerCreator = new MZHolderCreator<BannerViewHolder>() {
        @Override
        public BannerViewHolder createViewHolder() {
            return new BannerViewHolder();
        }
    };
}
