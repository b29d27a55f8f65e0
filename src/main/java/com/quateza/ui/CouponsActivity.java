/*
 * Shows a coupon screen whose labels, images, two amount rows and link targets all come from one
 * GET request keyed by the stored session id. onCreate reads the session and the launch type,
 * initViews binds the views and listeners and shows a floating ChatView, and then loadCoupons
 * fetches and fills the screen while switching ProgressLinearLayout between loading, content and
 * error. Taps on the banner and the floating icon open WebviewServiceActivity for a result. A
 * result other than RESULT_OK triggers reloadCoupons, which repeats the request and refills the
 * same views but leaves the progress layout alone.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.AmountBean;
import com.quateza.callback.FloatClickListener;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.ChatView;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * 标识
     */
    private String sessionId;

    /**
     * 返回按钮
     */
    private ImageView backView;

    /**
     * 顶部标题
     */
    private TextView titleView;

    /**
     * 顶部右边按钮
     */
    private TextView rightView;

    /**
     * 顶部图标
     */
    private ImageView logoView;

    /**
     * 优惠券列表图标
     */
    private ImageView couponsListsImage;

    /**
     * 广告图
     */
    private ImageView advertImage;

    /**
     * 使用帮助图
     */
    private ImageView helpImage;

    /**
     * 顶部标题详情
     */
    private TextView titleText;

    /**
     * 优惠券列表标题
     */
    private TextView couponsListsText;

  /**
   * Switched to loading, content or error only by loadCoupons' callback; reloadCoupons never
   * touches it, so a reload happens without a loading indicator.
   */
  private ProgressLinearLayout progressLayout;

    /**
     * 金额名字
     */
    private TextView moneyName1View,moneyName2View;

    /**
     * 金额值
     */
    private TextView money1View,money2View;

    /**
     * 使用说明
     */
    private TextView descriptionView;

    /**
     * 使用帮助标题
     */
    private TextView useNameView;

    /**
     * 使用按钮
     */
    private Button useButton;

  /**
     * 分类型
     */

  private int couponType = 0;
  /**
     * 金额列表
     */
    private List<AmountBean> amounts = new ArrayList<>();

  /**
   * Floating view created in initViews; its image comes from gameFloat.image in the response, and
   * its tap opens floatUrl.
   */
  private ChatView chatView = null;

  /**
   * Target of the banner tap, set from gameBanner.url; while it is still empty the tap does
   * nothing.
   */
  private String advertUrl = "";

  /**
   * Target of the floating-icon tap, set from gameFloat.url; while it is still empty the tap does
   * nothing.
   */
  private String floatUrl = "";

  /**
   * Passed as the "title" extra when the banner opens the web screen.
   */
  private String advertTitle = "";

  /**
   * Passed as the "title" extra when the floating icon opens the web screen.
   */
  private String floatTitle = "";

  /**
   * Shared by both web-screen launches, so onActivityResult handles banner and floating-icon
   * returns the same way.
   */
  private final int requestCode = 109;

  /**
   * Only 200 makes onFinish show content. The initial 1 means nothing counts as success until a
   * response has been parsed.
   */
  private int responseCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        // Appended straight into the request URL by both load methods.
        sessionId = PrefUtils.getString(this,"session");
    // Defaults to 0 when the extra is absent. The value 3 makes the use button close this screen,
    // and the value is forwarded to web screens as "typeUC".
    couponType = getIntent().getIntExtra("type",0);
        initViews();
        // Must run after initViews, because the response callback writes into the views bound
        // there.
        loadCoupons();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
      progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        rightView = (TextView) findViewById(R.id.top_right);
        logoView = (ImageView) findViewById(R.id.img_logo);
        couponsListsImage = (ImageView) findViewById(R.id.img_couponsLists);
        advertImage = (ImageView) findViewById(R.id.img_advert);
        helpImage = (ImageView) findViewById(R.id.img_useHelp);
        titleText = (TextView) findViewById(R.id.tv_title);
        couponsListsText = (TextView) findViewById(R.id.tv_couponsLists);
        // The underline flag is added to the paint's current flags.
        couponsListsText.getPaint().setFlags(couponsListsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        moneyName1View = (TextView) findViewById(R.id.tv_moneyName1);
        money1View = (TextView) findViewById(R.id.tv_money1);
        moneyName2View = (TextView) findViewById(R.id.tv_moneyName2);
        money2View = (TextView) findViewById(R.id.tv_money2);
        descriptionView = (TextView) findViewById(R.id.tv_desription);
        useNameView = (TextView) findViewById(R.id.tv_useName);
        useButton = (Button) findViewById(R.id.btn_useCoupon);
        backView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        couponsListsText.setOnClickListener(this);
        advertImage.setOnClickListener(this);
        useButton.setOnClickListener(this);
    // The page title comes from the launching intent, while titleText below is filled from the
    // response.
    titleView.setText(getIntent().getStringExtra("title"));
    chatView = new ChatView(this);
    chatView.show();
    // floatUrl is checked at tap time, so a tap only works after a successful response has set it.
    chatView.setOnFloatClickListener(new FloatClickListener() {
      @Override
      public void onFloatClick() {
        if(!floatUrl.equals("")){
          Intent intent = new Intent(getApplicationContext(),WebviewServiceActivity.class);
          intent.putExtra("title",floatTitle);
          intent.putExtra("url",floatUrl);
          intent.putExtra("typeUC",couponType);
          startActivityForResult(intent,requestCode);
        }
      }
    });

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // All five listeners registered in initViews route here by view id.
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
            // Opens the list with type 1 and titleText's current text, which is leftMenu.msg after
            // a successful load.
            case R.id.top_right:
              intent = new Intent(getApplicationContext(),CouponListsActivity.class);
              intent.putExtra("type",1);
              intent.putExtra("title",titleText.getText().toString());
                startActivity(intent);
                break;
            // Opens the list with type 2 and the underlined link's own text, which is
            // rightMenu.msg after a load.
            case R.id.tv_couponsLists:
              intent = new Intent(getApplicationContext(),CouponListsActivity.class);
              intent.putExtra("type",2);
              intent.putExtra("title",couponsListsText.getText().toString());
                startActivity(intent);
                break;
      case R.id.img_advert:
        if(!advertUrl.equals("")){
          intent = new Intent(getApplicationContext(),WebviewServiceActivity.class);
          intent.putExtra("title",advertTitle);
          intent.putExtra("url",advertUrl);
          intent.putExtra("typeUC",couponType);
          startActivityForResult(intent,requestCode);
        }
        break;
      // For type 3 the button only closes this screen; every other type opens
      // IntelligentCardActivity with select set to 1.
      case R.id.btn_useCoupon:
        if(couponType == 3){
          finish();
        }else {
          intent = new Intent(getApplicationContext(), IntelligentCardActivity.class);
          intent.putExtra("select",1);
          startActivity(intent);
        }
        break;
        }
    }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The parameter shadows the field, hence this.requestCode for the constant 109.
    if(requestCode == this.requestCode){
      // RESULT_OK closes this screen as well. Any other result, including RESULT_CANCELED from
      // backing out, refetches the data.
      if(resultCode == RESULT_OK){
        finish();
      }else{
        reloadCoupons();
      }
    }
  }

  public void loadCoupons(){
    // The session id is concatenated directly after the base constant, followed by "&type=1". The
    // type sent is 1 whatever couponType holds.
    HttpRequest.get(CouponsActivity.this, AppConstants.checkCouponAmountUrl + sessionId + "&type=1", new BaseHttpRequestCallback() {
      @Override
      protected void onSuccess(Object o) {
        // The body is cast to String and parsed by handleResponse on the same callback.
        handleResponse((String) o);
      }

      protected void handleResponse(String response) {
        try {
          JSONObject jsonObject = new JSONObject(response);
          // Stored in the field before anything else is parsed; the catch below resets it so
          // onFinish shows the error view if a later key is missing.
          responseCode = jsonObject.getInt("ec");
          // Used only as the toast text when ec is not 200. A missing "em" key throws and lands in
          // the catch.
          String em = jsonObject.getString("em");
          if (responseCode == 200) {
            JSONObject data = jsonObject.getJSONObject("data");
            String topRightMenu = data.getString("topRightMenu");
            JSONObject couponInfo = data.getJSONObject("couponInfo");
            JSONObject leftMenu = couponInfo.getJSONObject("leftMenu");
            JSONObject rightMenu = couponInfo.getJSONObject("rightMenu");
            JSONArray amount = couponInfo.getJSONArray("amount");
            // Cleared before refilling, so a repeated load replaces the amounts instead of
            // appending to them.
            amounts.clear();
            for (int i = 0; i < amount.length(); i++) {
              Gson gson = new Gson();
              // Each array element is turned back into JSON text and mapped by Gson onto
              // AmountBean.
              AmountBean couponAmount = gson.fromJson(amount.get(i).toString(), AmountBean.class);
              amounts.add(couponAmount);
            }
            String info = couponInfo.getString("info");
            JSONObject gameBanner = data.getJSONObject("gameBanner");
            JSONObject gameFloat = data.getJSONObject("gameFloat");
            JSONObject help = data.getJSONObject("help");
            String buttonName = data.getString("button");
            advertTitle = gameBanner.getString("name");
            floatTitle = gameFloat.getString("name");
            advertUrl = gameBanner.getString("url");
            floatUrl = gameFloat.getString("url");
            rightView.setText(topRightMenu);
            ImageLoader.getInstance().displayImage(leftMenu.getString("img"), logoView);
            ImageLoader.getInstance().displayImage(rightMenu.getString("img"), couponsListsImage);
            ImageLoader.getInstance().displayImage(gameBanner.getString("image"), CouponsActivity.this.advertImage);
            ImageLoader.getInstance().displayImage(help.getString("image"), helpImage);
            chatView.setImage(gameFloat.getString("image"));
            titleText.setText(leftMenu.getString("msg"));
            couponsListsText.setText(rightMenu.getString("msg"));
            // The response must carry at least two amount entries, because these rows read indexes
            // 0 and 1 directly.
            moneyName1View.setText(amounts.get(0).getTitle());
            money1View.setText(amounts.get(0).getAmount());
            moneyName2View.setText(amounts.get(1).getTitle());
            money2View.setText(amounts.get(1).getAmount());
            descriptionView.setText(info);
            useNameView.setText(help.getString("title"));
            useButton.setText(buttonName);
            ImageLoader.getInstance().displayImage(gameBanner.getString("image"), CouponsActivity.this.advertImage);
            ImageLoader.getInstance().displayImage(help.getString("image"), helpImage);
          }else{
            // responseCode keeps the server's value here, so onFinish shows the error view after
            // the toast.
            ToastUtils.showToast(CouponsActivity.this.getApplicationContext(),em);
          }
        }
        catch (JSONException e) {
          e.printStackTrace();
          // Resets the code so that a response with ec 200 but a missing later key still ends in
          // the error view.
          responseCode = 1;
        }

      }

      @Override
      public void onFailure(int errorCode, String msg) {
        // Only the base class's handling runs; responseCode is not changed here and keeps its
        // earlier value.
        super.onFailure(errorCode, msg);

      }

      @Override
      public void onStart() {
        super.onStart();
    // Shows the loading state when the request starts, before any response arrives.
    progressLayout.showLoading();
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // For example, ec 200 parsed cleanly shows the content. Ec 500, or a JSONException, shows
        // the error view with null and two empty strings.
        if (responseCode == 200) {
      progressLayout.showContent();
        } else {
      progressLayout.showError(null, "", "");
        }
      }
    });
  }

  /**
   * 更新
   */

  public void reloadCoupons(){
    // Same request and parsing as loadCoupons. It is called from onActivityResult after returning
    // from a web screen.
    HttpRequest.get(CouponsActivity.this, AppConstants.checkCouponAmountUrl + sessionId + "&type=1", new BaseHttpRequestCallback() {
      @Override
      protected void onSuccess(Object o) {
        handleResponse((String) o);
      }

      protected void handleResponse(String response) {
        try {
          JSONObject jsonObject = new JSONObject(response);
          // This local shadows the field, so a reload never changes the value that loadCoupons'
          // onFinish reads.
          int responseCode = jsonObject.getInt("ec");
          // A non-200 code is dropped without a toast, and every view keeps its previous content.
          if (responseCode == 200) {
            JSONObject data = jsonObject.getJSONObject("data");
            String topRightMenu = data.getString("topRightMenu");
            JSONObject couponInfo = data.getJSONObject("couponInfo");
            JSONObject leftMenu = couponInfo.getJSONObject("leftMenu");
            JSONObject rightMenu = couponInfo.getJSONObject("rightMenu");
            JSONArray amount = couponInfo.getJSONArray("amount");
            // Cleared and refilled as in loadCoupons, so amounts always mirrors the latest parsed
            // array.
            amounts.clear();
            for (int i = 0; i < amount.length(); i++) {
              Gson gson = new Gson();
              AmountBean couponAmount = gson.fromJson(amount.get(i).toString(), AmountBean.class);
              amounts.add(couponAmount);
            }
            String info = couponInfo.getString("info");
            JSONObject gameBanner = data.getJSONObject("gameBanner");
            JSONObject gameFloat = data.getJSONObject("gameFloat");
            JSONObject help = data.getJSONObject("help");
            String buttonName = data.getString("button");
            advertTitle = gameBanner.getString("name");
            floatTitle = gameFloat.getString("name");
            advertUrl = gameBanner.getString("url");
            floatUrl = gameFloat.getString("url");
            rightView.setText(topRightMenu);
            ImageLoader.getInstance().displayImage(leftMenu.getString("img"), logoView);
            ImageLoader.getInstance().displayImage(rightMenu.getString("img"), couponsListsImage);
            ImageLoader.getInstance().displayImage(gameBanner.getString("image"), CouponsActivity.this.advertImage);
            ImageLoader.getInstance().displayImage(help.getString("image"), helpImage);
            chatView.setImage(gameFloat.getString("image"));
            titleText.setText(leftMenu.getString("msg"));
            couponsListsText.setText(rightMenu.getString("msg"));
            // The same requirement applies here: at least two amount entries, read by index.
            moneyName1View.setText(amounts.get(0).getTitle());
            money1View.setText(amounts.get(0).getAmount());
            moneyName2View.setText(amounts.get(1).getTitle());
            money2View.setText(amounts.get(1).getAmount());
            descriptionView.setText(info);
            useNameView.setText(help.getString("title"));
            useButton.setText(buttonName);
          }
        }
        catch (JSONException e) {
          // A missing key stops the update partway. Fields and views set before the failing key
          // keep their new values, and the rest keep the old ones.
          e.printStackTrace();
        }

      }

      @Override
      public void onFailure(int errorCode, String msg) {
        // A failed reload gives the user no feedback, and the screen keeps showing the data from
        // the previous load.
        super.onFailure(errorCode, msg);

      }
    });
  }
}
