/*
 * Runs the collection screen for one pending payment, reading the shared business info and current
 * user from AppEnvService. initData picks the settlement mode (getfundMode 0 or 1), the business
 * code and the extra order JSON from the getfund type and the attach parameters. Each onResume
 * starts a chain of ProgressTask requests: BizCodeTask (only when insuring), then
 * FunctionStatusTask, then refreshBusiButtons, then checkFeeParams and queryFees, then
 * InsureFeeTask (when an insurance code exists), then FeeQueryTask. Those tasks and the click
 * handlers write fee, insureFee, bizCode, busiCode and merchant, and SubmitOrderTask reads them to
 * create the order and open the next page.
 */
package com.lanlador.paysdk.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.core.PayException;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.EnumClass.BusiCode;
import com.lanlador.paysdk.framework.EnumClass.BusiStatus;
import com.lanlador.paysdk.framework.EnumClass.RET_CODE;
import com.lanlador.paysdk.framework.EnumClass.TYPE_FLOW;
import com.lanlador.paysdk.framework.EnumClass.TYPE_GETFUND;
import com.lanlador.paysdk.framework.EnumClass.TYPE_OPEMODE;
import com.lanlador.paysdk.framework.EnumClass.TYPE_RCMD_MERCHANT;
import com.lanlador.paysdk.framework.IndustryInfo;
import com.lanlador.paysdk.framework.beans.FeeObject;
import com.lanlador.paysdk.framework.beans.FunctionBeans;
import com.lanlador.paysdk.framework.beans.FunctionContent;
import com.lanlador.paysdk.framework.beans.MerchantInfo;
import com.lanlador.paysdk.framework.beans.MerchantInfoSet;
import com.lanlador.paysdk.framework.beans.OrderResult;
import com.lanlador.paysdk.framework.beans.ServiceTime;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.core.PayConfig.BillType;
import com.lanlador.paysdk.framework.core.PayConfig.PayType;
import com.lanlador.paysdk.framework.mposdriver.devapi.plus.INfcDevApi;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.util.MaskUtil;
import com.lanlador.paysdk.widget.dialog.ProgressTask;
import com.lanlador.paysdk.widget.view.TitlePopup;
import com.lanlador.paysdk.widget.view.TitlePopup.PopupItem;
import com.lanlador.paysdk.widget.view.TitlePopup.PopupItemListener;

import java.util.List;
import java.util.Random;

/**
 * The activity itself handles clicks for the back arrow, the menu icon, submit, the two
 * settlement-mode buttons and the not-bound prompt. The merchant row, the merchant close icon and
 * the insurance help icon use their own anonymous listeners.
 */
public class HomeActivity extends ExActivity implements OnClickListener {

    /**
     * Drop-down menu opened from the title's more icon. Its items are matched by title text in the
     * item listener.
     */
    private TitlePopup titlePopup;
    private ImageView dialImage;
    private LinearLayout priceLayout;
    private TextView priceText;

    private LinearLayout merchantFixLayout;
    private TextView merchantFixText;
    private LinearLayout merchantLayout;
    private TextView merchantText;
    private ImageView merchantIcon;
    /**
     * Merchant the order is tied to. A recommendation, the picker result or the fixed outside
     * merchant sets it, and the close icon clears it. SubmitOrderTask copies its id into extraJson
     * as mercId.
     */
    private MerchantInfo merchant;
    private LinearLayout feeLayout;
    private TextView feeText;
    private TextView addressText;
    private LinearLayout insureFeeLayout;
    private TextView insureFeeText;
    private TextView insureAddressText;
    private LinearLayout getfundTypeLayout;
    private ImageView jsfkButton;
    private ImageView ptfkButton;
    private TextView serviceTimeText;
    private LinearLayout notBindLayout;
    private TextView submitButton;

    /**
     * Only the status of these three holders is used. Each starts as UNKNOW, and
     * FunctionStatusTask sets it to AVAILABLE, UNAVAILABLE or back to UNKNOW.
     */
    private FunctionBeans d0Beans; // 实时功能
    private FunctionBeans t1Beans; // 普通功能
    private FunctionBeans currentBeans; // 当前功能
    private FeeObject emptyFee; // 空费率
    private FeeObject fee; // 费率
    private FeeObject insureFee; // 保险费率
    /**
     * Sent as the first argument of createCollectOrder. It also chooses the bill and swipe types
     * passed to the next page after a successful order.
     */
    private int getfundMode; // 0:实时提现; 1:普通提现
    /**
     * Set by BizCodeTask and cleared by FunctionStatusTask when the server reports it unavailable.
     * A non-empty value makes queryFees fetch an insurance fee first.
     */
    private String bizCode; // 保险业务代码
    /**
     * Stays null for the default getfund types. For custom types it carries ir, and optionally jp,
     * ind and mercId, and it is sent as a JSON string with the order.
     */
    private JSONObject extraJson; // 附加参数
    /**
     * Code whose status is checked, whose fee is calculated and which is sent with the order.
     * busiCodeFor derives most values so they follow the operation mode.
     */
    private String busiCode = ""; // 业务代码

    /**
     * Set once an order is created, so returning to this screen ends the flow instead of allowing
     * a second order.
     */
    private boolean paid = false;

    /**
     * Optional fee overrides from the attach parameters. Each is reassigned only when its key is
     * present, and both are forwarded unchanged to createCollectOrder.
     */
    private String feeD0 = null;
    private String feeT1 = null;
    /**
     * The override fee shown in the insurance fee row once checkFeeParams picks feeD0 or feeT1 for
     * the current mode.
     */
    private String selectedFee;

    private boolean insure = false; // 是否参与保险
    /**
     * Callback address required whenever insure is true. initData exits the flow if it is missing
     * or empty.
     */
    private String insureNotifyUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData changes the visibility and text of
        // the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_paysdk);
        initViews();
        initData();
    }

    /**
     * Looks up and wires every view, fills the card, member, order number and amount rows from the
     * shared user and business info, and builds the title menu.
     */
    private void initViews() {
        findViewById(R.id.img_back).setOnClickListener(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("收款");

        // initPopupMenu
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The device-binding menu item is added only when the driver manager exists and has at
        // least one driver. Otherwise the menu holds only the bank card item.
        if (AppEnvService.getInstance().driverManager != null && AppEnvService.getInstance().driverManager.getDriverCount() > 0) {
            titlePopup.addAction(titlePopup.new PopupItem("绑定设备", null, null));
        }
        titlePopup.addAction(titlePopup.new PopupItem("银行卡认证", null, null));
        titlePopup.setItemOnClickListener(new PopupItemListener() {
            @Override
            public void onItemClick(PopupItem item, int position) {
                // Dispatch relies on the item title strings matching the ones added above exactly.
                // Renaming an item requires changing both places.
                if ("绑定设备".equals(item.title)) {
                    UiEnvService.getInstance().startPage(9, (Bundle) null);
                } else if ("银行卡认证".equals(item.title)) {
                    Bundle bundle = new Bundle();
                    // Opens the bank card page with the identity flag set to false.
                    bundle.putBoolean("FLAG_GO_IDENTITY", false);
                    UiEnvService.getInstance().startPage(80, bundle);
                }
            }
        });
        dialImage = (ImageView) findViewById(R.id.img_dial);
        dialImage.setImageResource(R.drawable.title_more_paysdk);
        dialImage.setVisibility(View.VISIBLE);
        dialImage.setOnClickListener(this);

        priceLayout = (LinearLayout) findViewById(R.id.layout_price);
        TextView tv_card = (TextView) findViewById(R.id.tv_card);
        // Shows the card number and the cardholder name only in their masked forms.
        tv_card.setText(MaskUtil.maskCardNumber(AppEnvService.getInstance().currentUser.getCard().getCardNumber()) + " ("
                + MaskUtil.maskName(AppEnvService.getInstance().currentUser.getCard().getCardholder()) + ")");
        TextView tv_memberId = (TextView) findViewById(R.id.tv_memberId);
        tv_memberId.setText(String.valueOf(AppEnvService.getInstance().currentUser.getMemberId()));
        TextView tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
        tv_orderNo.setText(String.valueOf(AppEnvService.getInstance().busiInfo.getSerialNo()));
        priceText = (TextView) findViewById(R.id.tvPrice);
        // The amount shown here is the value that checkFeeParams, showFee and the submit handler
        // later parse and compare, so its text must stay a plain number.
        priceText.setText(AppEnvService.getInstance().busiInfo.getAmount());

        notBindLayout = (LinearLayout) findViewById(R.id.layout_notbind_dev);
        notBindLayout.setOnClickListener(this);

        submitButton = (TextView) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);

        merchantFixLayout = (LinearLayout) findViewById(R.id.layout_merchant_fix);
        merchantFixText = (TextView) findViewById(R.id.tv_merchant_fix);

        merchantLayout = (LinearLayout) findViewById(R.id.layout_merchant);
        merchantLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a terminal id the merchant picker is not opened, and page 8 opens
                // instead, the same target as the not-bound prompt.
                if (TextUtils.isEmpty(AppEnvService.getInstance().currentUser.getTermId())) {
                    UiEnvService.getInstance().startPage(8, (Bundle) null);
                } else {
                    Bundle bundle = new Bundle();
                    // The industry code is passed only for the four custom industry and custom
                    // merchant types, so the picker can filter by it. The choice-industry types
                    // send no industry.
                    if (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()
                            || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_T1 == AppEnvService.getInstance().busiInfo.getGetfundType()
                            || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()
                            || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_T1 == AppEnvService.getInstance().busiInfo.getGetfundType()) {
                        bundle.putString("_industry", AppEnvService.getInstance().busiInfo.getIndustryInfo().getIndustryCode());
                    }
                    bundle.putString("_code", busiCode);
                    bundle.putSerializable("FLAG_OPEMODE", AppEnvService.getInstance().busiInfo.getOpemodeType());
                    // The request code 143 is the one onActivityResult checks before reading the
                    // chosen merchant.
                    UiEnvService.getInstance().startPageForResult(143, bundle, 143);
                }
            }
        });
        merchantText = (TextView) findViewById(R.id.tv_merchant);
        merchantIcon = (ImageView) findViewById(R.id.iv_operate);
        merchantIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets the row to its unselected state, with an empty name, an arrow
                // icon and a non-clickable icon. The submit check for custom merchant types then
                // fails until a merchant is chosen again.
                if (merchant != null) {
                    merchant = null;
                    merchantText.setText("");
                    merchantIcon.setImageResource(R.drawable.arrow_right_paysdk);
                    merchantIcon.setClickable(false);
                }
            }
        });
        // No merchant is chosen yet, so the icon starts as a plain non-clickable arrow. It becomes
        // clickable only once a merchant name is shown.
        merchantIcon.setClickable(false);

        feeLayout = (LinearLayout) findViewById(R.id.lin_fee);
        feeText = (TextView) findViewById(R.id.tv_fee);
        addressText = (TextView) findViewById(R.id.txt_sjdz);

        // Second fee row. checkFeeParams shows it instead of feeLayout when a fee override
        // applies, and FeeQueryTask then writes to it.
        insureFeeLayout = (LinearLayout) findViewById(R.id.lin_fee_in);
        insureFeeText = (TextView) findViewById(R.id.tv_fee_in);
        insureAddressText = (TextView) findViewById(R.id.txt_sjdz_in);

        getfundTypeLayout = (LinearLayout) findViewById(R.id.layout_getfund_type);
        jsfkButton = (ImageView) findViewById(R.id.btn_jsfk);
        jsfkButton.setOnClickListener(this);
        ptfkButton = (ImageView) findViewById(R.id.btn_ptfk);
        ptfkButton.setOnClickListener(this);

        serviceTimeText = (TextView) findViewById(R.id.tv_jishi_time);

        // insureLayout is declared further down but assigned here. showFee toggles it, depending
        // on whether an insurance fee exists.
        insureLayout = (LinearLayout) findViewById(R.id.layout_insure);
        findViewById(R.id.iftv_insure_help).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The help page URL is the insurance rules page resolved against the shared
                // htmlBaseUrl.
                bundle.putString("url", AppEnvService.getInstance().htmlBaseUrl + "insureRules.html");
                bundle.putString("title", "协议");
                UiEnvService.getInstance().startPage(68, bundle);
            }
        });
    }

    /**
     * Runs in a fixed order: insurance parameters, the getfund type branches, the status holders,
     * the remark row, then the hide flag. Any parse failure calls ErrorHandler.exitWithMessage and
     * returns, so later steps are skipped.
     */
    private void initData() {
        // Fee state starts empty, so the submit check for fee == null blocks payment until a fee
        // query finishes.
        emptyFee = new FeeObject();
        fee = null;
        insureFee = null;

        try {
            if (!TextUtils.isEmpty(AppEnvService.getInstance().busiInfo.getAttachParams())) {
                JSONObject json = JSONObject.parseObject(AppEnvService.getInstance().busiInfo.getAttachParams());
                if (json.containsKey("is_insure")) {
                    // Only the exact string "1" turns insurance on. Any other value, including
                    // "true", leaves it off.
                    insure = "1".equals(json.getString("is_insure"));
                    if (insure) {
                        // With insurance on, insure_notify_url must be both present and non-empty.
                        // A missing key and an empty value each end the flow with invalid params.
                        if (!json.containsKey("insure_notify_url")) {
                            ErrorHandler.exitWithMessage(RET_CODE.RET_CODE_INVALID_PARAMS,
                                    "startPay >> ap.is_insure=1 > ap.insure_notify_url");
                            return;
                        } else {
                            insureNotifyUrl = json.getString("insure_notify_url");
                            if (TextUtils.isEmpty(insureNotifyUrl)) {
                                ErrorHandler.exitWithMessage(RET_CODE.RET_CODE_INVALID_PARAMS,
                                        "startPay >> ap.is_insure=1 > ap.insure_notify_url");
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed attach JSON lands here as well, so a bad attach string ends the flow
            // before any view state is set.
            e.printStackTrace();
            ErrorHandler.exitWithMessage(RET_CODE.RET_CODE_INVALID_PARAMS, "startPay >> ap.is_insure|ap.insure_notify_url");
            return;
        }

        if (TYPE_GETFUND.TYPE_GETFUND_DEFAULT_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()) {
            // Fixed instant settlement: the mode selector is hidden, and no extra JSON is sent
            // with the order.
            getfundMode = 0;
            getfundTypeLayout.setVisibility(View.GONE);
            extraJson = null;
            busiCode = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_D0);
        } else if (TYPE_GETFUND.TYPE_GETFUND_DEFAULT_T1 == AppEnvService.getInstance().busiInfo.getGetfundType()) {
            // Fixed ordinary settlement, handled like the D0 case but with mode 1 and the T1 code.
            getfundMode = 1;
            getfundTypeLayout.setVisibility(View.GONE);
            extraJson = null;
            busiCode = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_T1);
        } else if (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()
                || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_T1 == AppEnvService.getInstance().busiInfo.getGetfundType()
                || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()
                || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_T1 == AppEnvService.getInstance().busiInfo.getGetfundType()
                || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()
                || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_T1 == AppEnvService.getInstance().busiInfo.getGetfundType()
                || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()
                || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_T1 == AppEnvService.getInstance().busiInfo.getGetfundType()) {

            // The eight custom types share this block. The four D0 variants use mode 0 and the
            // four T1 variants use mode 1, and the user cannot switch between them.
            if (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()
                    || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()
                    || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_D0 == AppEnvService.getInstance().busiInfo
                            .getGetfundType()
                    || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()) {
                getfundMode = 0;
            } else {
                getfundMode = 1;
            }
            getfundTypeLayout.setVisibility(View.GONE);
            extraJson = new JSONObject();

            // ir is "2" for the two outside-merchant types and "1" for every other custom type.
            if (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()
                    || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_T1 == AppEnvService.getInstance().busiInfo.getGetfundType()) {
                extraJson.put("ir", "2");
            } else {
                extraJson.put("ir", "1");
            }

            try {
                if (!TextUtils.isEmpty(AppEnvService.getInstance().busiInfo.getAttachParams())) {
                    JSONObject json = JSONObject.parseObject(AppEnvService.getInstance().busiInfo.getAttachParams());
                    // jp is copied as a string when present. A parse failure here exits with its
                    // own message.
                    if (json.containsKey("jp")) {
                        extraJson.put("jp", json.getString("jp"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorHandler.exitWithMessage(RET_CODE.RET_CODE_INVALID_PARAMS, "startPay >> ap.jp");
                return;
            }

            if (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()
                    || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_T1 == AppEnvService.getInstance().busiInfo.getGetfundType()) {
                // The industry types send the industry code as ind and take busiCode from the
                // industry's biz code instead of from busiCodeFor, so the NFC and SAC remapping
                // does not apply.
                extraJson.put("ind", AppEnvService.getInstance().busiInfo.getIndustryInfo().getIndustryCode());
                busiCode = AppEnvService.getInstance().busiInfo.getIndustryInfo().getBizCode();
                TextView tv_industry = (TextView) findViewById(R.id.tv_industry);
                tv_industry.setText(AppEnvService.getInstance().busiInfo.getIndustryInfo().getIndustryName());
                findViewById(R.id.layout_industry).setVisibility(View.VISIBLE);
            } else if (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()
                    || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_T1 == AppEnvService.getInstance().busiInfo.getGetfundType()) {
                // The custom merchant types show the picker and the industry row, then try to
                // preselect a recommended merchant.
                merchantLayout.setVisibility(View.VISIBLE);
                busiCode = AppEnvService.getInstance().busiInfo.getIndustryInfo().getBizCode();
                TextView tv_industry = (TextView) findViewById(R.id.tv_industry);
                tv_industry.setText(AppEnvService.getInstance().busiInfo.getIndustryInfo().getIndustryName());
                findViewById(R.id.layout_industry).setVisibility(View.VISIBLE);
                try {
                    // A PayException here ends the flow with its own return code. A null type, or
                    // no current location, just skips the recommendation, and the user then picks
                    // manually.
                    TYPE_RCMD_MERCHANT rcmType = ErrorHandler.getRcmdMerchantType();
                    if (rcmType != null) {
                        Location location = AppEnvService.getInstance().locationService.getLocation();
                        if (location != null) {
                            String longitude = String.valueOf(location.getLongitude());
                            String latitude = String.valueOf(location.getLatitude());
                            // Longitude and latitude go in as strings and are read as params[0]
                            // and params[1] in RecommendMerchantTask.
                            new RecommendMerchantTask(this, rcmType).executeFast(longitude, latitude);
                        }
                    }
                } catch (PayException e) {
                    e.printStackTrace();
                    ErrorHandler.exit(e.ret_code);
                    return;
                }
            } else if (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_D0 == AppEnvService.getInstance().busiInfo
                    .getGetfundType() || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_T1 == AppEnvService
                            .getInstance().busiInfo.getGetfundType()) {
                // The choice-industry types show the picker but no industry row, and busiCode goes
                // through busiCodeFor. For example, NFC mode with the D0 variant yields the custom
                // merchant D0 NFC code.
                merchantLayout.setVisibility(View.VISIBLE);
                if (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_D0 == AppEnvService.getInstance().busiInfo
                        .getGetfundType()) {
                    busiCode = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_CUSTOM_MERCHANT_D0);
                } else if (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_T1 == AppEnvService.getInstance().busiInfo
                        .getGetfundType()) {
                    busiCode = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_CUSTOM_MERCHANT_T1);
                }
            } else if (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()
                    || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_T1 == AppEnvService.getInstance().busiInfo.getGetfundType()) {
                merchantFixLayout.setVisibility(View.VISIBLE);
                // The outside-merchant types use the fixed merchant from busiInfo. Its id and name
                // are copied into a beans MerchantInfo so SubmitOrderTask can add mercId like the
                // other merchant cases.
                com.lanlador.paysdk.framework.MerchantInfo m = AppEnvService.getInstance().busiInfo.getMerchantInfo();
                merchantFixText.setText(m.getMerchantName());
                merchant = new MerchantInfo();
                merchant.setMerchantId(m.getMerchantId());
                merchant.setMerchantName(m.getMerchantName());
                if (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_D0 == AppEnvService.getInstance().busiInfo.getGetfundType()) {
                    busiCode = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_CUSTOM_MERCHANT_D0);
                } else if (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_T1 == AppEnvService.getInstance().busiInfo.getGetfundType()) {
                    busiCode = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_CUSTOM_MERCHANT_T1);
                }
            }
        } else {
            // Every other getfund type, including DEFAULT_SELECT, starts in instant mode with the
            // mode selector visible. refreshBusiButtons may later switch the mode based on the
            // status results.
            getfundMode = 0;
            getfundTypeLayout.setVisibility(View.VISIBLE);
            extraJson = null;
            busiCode = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_D0);
            // Service time is loaded only in this selectable case, where its text appears next to
            // the mode buttons.
            new ServiceTimeTask(this).executeFast();
        }

        // These holders start as UNKNOW so refreshBusiButtons does not exit before the first
        // status query returns. An UNKNOW status never triggers the unavailable exit.
        d0Beans = new FunctionBeans();
        d0Beans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code);
        t1Beans = new FunctionBeans();
        t1Beans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code);
        currentBeans = new FunctionBeans();
        currentBeans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code);

        // The remark row is shown only when busiInfo carries a non-empty remark.
        if (TextUtils.isEmpty(AppEnvService.getInstance().busiInfo.getRemark())) {
            ((TextView) findViewById(R.id.tv_reason)).setText(null);
            findViewById(R.id.layout_reason).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_reason)).setText(AppEnvService.getInstance().busiInfo.getRemark());
            findViewById(R.id.layout_reason).setVisibility(View.VISIBLE);
        }

        // This check has to come after the getfund branches, because those branches make the
        // industry and merchant rows visible and "1" here hides them again.
        try {
            if (!TextUtils.isEmpty(AppEnvService.getInstance().busiInfo.getAttachParams())) {
                JSONObject json = JSONObject.parseObject(AppEnvService.getInstance().busiInfo.getAttachParams());
                if (json.containsKey("hide_ind_merc")) {
                    if ("1".equals(json.getString("hide_ind_merc"))) {
                        findViewById(R.id.layout_industry).setVisibility(View.GONE);
                        findViewById(R.id.layout_merchant_fix).setVisibility(View.GONE);
                        findViewById(R.id.layout_merchant).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.exitWithMessage(RET_CODE.RET_CODE_INVALID_PARAMS, "startPay >> ap.hide_ind_merc");
            return;
        }
    }

    @Override
    protected void onResume() {
        // This runs on every return to the screen, for example after binding a device, so statuses
        // and fees are queried again each time.
        super.onResume();

        // Once an order has been created, coming back here ends the flow with an interrupt code.
        if (paid) {
            ErrorHandler.exit(RET_CODE.RET_CODE_INTERRUPT);
            return;
        }

        if (AppEnvService.getInstance().currentUser == null) {
            ErrorHandler.exitWithMessage(RET_CODE.RET_CODE_INVALID_PARAMS, "iUser is null");
            return;
        }

        // Payment controls appear when mobile NFC is selected and enabled, or when the user has a
        // POS id. Otherwise the bind prompt replaces them.
        if ((AppEnvService.getInstance().busiInfo.getOpemodeType() == TYPE_OPEMODE.TYPE_MOBILE_NFC && AppEnvService.getInstance().mobileNfcEnabled)
                || !TextUtils.isEmpty(AppEnvService.getInstance().currentUser.getPosId())) {
            priceLayout.setVisibility(View.VISIBLE);
            notBindLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);

            // With insurance on, BizCodeTask runs first and then starts FunctionStatusTask itself.
            // Without it, bizCode is cleared so no insurance status or fee is requested.
            if (insure) {
                new BizCodeTask(this).isAllowNull(true).executeFast();
            } else {
                bizCode = null;
                new FunctionStatusTask(this).isAllowNull(true).executeFast();
            }
        } else {
            priceLayout.setVisibility(View.GONE);
            notBindLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);

            // In the unbound state both mode buttons are disabled, and the instant button shows
            // its unselected image.
            jsfkButton.setImageResource(R.drawable.icon_jssk_down_paysdk);
            jsfkButton.setClickable(false);
            ptfkButton.setClickable(false);
        }
    }

    /**
     * Validates the optional fee_d0 and fee_t1 overrides against the displayed amount and picks
     * the one for the current mode. It returns false after ending the flow, and true when there is
     * nothing to check or every check passes.
     */
    public boolean checkFeeParams() {
        try {
            if (!TextUtils.isEmpty(AppEnvService.getInstance().busiInfo.getAttachParams())) {
                JSONObject json = JSONObject.parseObject(AppEnvService.getInstance().busiInfo.getAttachParams());
                if (json.containsKey("fee_d0")) {
                    feeD0 = json.getString("fee_d0");
                    // An override must be a valid amount strictly below the price. For a price of
                    // 100.00, fee_d0 "0.60" passes and "100" fails. A price that does not parse
                    // throws and exits through the catch.
                    if (!(MaskUtil.isValidAmount(feeD0) && Double.parseDouble(feeD0) < Double.parseDouble(priceText.getText()
                            .toString()))) {
                        ErrorHandler.exitWithMessage(RET_CODE.RET_CODE_INVALID_PARAMS, "startPay >> ap.fee_d0");
                        return false;
                    }
                }

                if (json.containsKey("fee_t1")) {
                    feeT1 = json.getString("fee_t1");
                    if (!(MaskUtil.isValidAmount(feeT1) && Double.parseDouble(feeT1) < Double.parseDouble(priceText.getText()
                            .toString()))) {
                        ErrorHandler.exitWithMessage(RET_CODE.RET_CODE_INVALID_PARAMS, "startPay >> ap.fee_t1");
                        return false;
                    }
                }

                // In instant mode the two overrides must be given together or not at all. When
                // both are present, feeD0 is used and the insurance fee row replaces the normal
                // one.
                if (getfundMode == 0) {
                    if ((!TextUtils.isEmpty(feeD0) && TextUtils.isEmpty(feeT1))
                            || (TextUtils.isEmpty(feeD0) && !TextUtils.isEmpty(feeT1))) {
                        ErrorHandler.exitWithMessage(RET_CODE.RET_CODE_INVALID_PARAMS, "startPay >> ap.fee_d0|ap.fee_t1");
                        return false;
                    } else if (!TextUtils.isEmpty(feeD0)) {
                        selectedFee = feeD0;
                        feeLayout.setVisibility(View.GONE);
                        insureFeeLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // In ordinary mode only fee_t1 matters. A lone fee_d0 is accepted and ignored
                    // here, but it is still sent with the order.
                    if (!TextUtils.isEmpty(feeT1)) {
                        selectedFee = feeT1;
                        feeLayout.setVisibility(View.GONE);
                        insureFeeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorHandler.exitWithMessage(RET_CODE.RET_CODE_INVALID_PARAMS, "startPay >> ap.fee_d0|ap.fee_t1");
            return false;
        }

        return true;
    }

    /**
     * Runs after every status query. It ends the flow when the needed business is unavailable,
     * otherwise sets the mode buttons for the selectable case, then validates fee overrides and
     * queries fees.
     */
    public void refreshBusiButtons() {
        if (AppEnvService.getInstance().currentUser == null) {
            return;
        }

        // SAC operation mode is accepted only with the OUTSIDE_D0 getfund type. Any other pairing
        // ends the flow as an unavailable business.
        if (AppEnvService.getInstance().busiInfo.getOpemodeType() == TYPE_OPEMODE.TYPE_SAC
                && AppEnvService.getInstance().busiInfo.getGetfundType() != TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_D0) {
            ErrorHandler.exit(RET_CODE.RET_CODE_UNAVAILABLE_BUSI);
            return;
        }

        // For all custom types, only an explicit UNAVAILABLE status for the current code ends the
        // flow. AVAILABLE and UNKNOW both continue.
        if ((AppEnvService.getInstance().busiInfo.getGetfundType() == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_D0
                || AppEnvService.getInstance().busiInfo.getGetfundType() == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_T1
                || AppEnvService.getInstance().busiInfo.getGetfundType() == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_D0
                || AppEnvService.getInstance().busiInfo.getGetfundType() == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_T1
                || AppEnvService.getInstance().busiInfo.getGetfundType() == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_D0
                || AppEnvService.getInstance().busiInfo.getGetfundType() == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_T1
                || AppEnvService.getInstance().busiInfo.getGetfundType() == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_D0 || AppEnvService
                    .getInstance().busiInfo.getGetfundType() == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_T1)
                && currentBeans.getStatus().equals(BusiStatus.TYPE_BUSI_STATUS_UNAVAILABLE.code)) {
            ErrorHandler.exit(RET_CODE.RET_CODE_UNAVAILABLE_BUSI);
            return;
        }

        // The selectable type exits only when both modes are unavailable, while each fixed default
        // type exits when its own mode is unavailable.
        if (AppEnvService.getInstance().busiInfo.getGetfundType() == TYPE_GETFUND.TYPE_GETFUND_DEFAULT_SELECT
                && d0Beans.getStatus().equals(BusiStatus.TYPE_BUSI_STATUS_UNAVAILABLE.code)
                && t1Beans.getStatus().equals(BusiStatus.TYPE_BUSI_STATUS_UNAVAILABLE.code)) {
            ErrorHandler.exit(RET_CODE.RET_CODE_UNAVAILABLE_BUSI);
            return;
        } else if (AppEnvService.getInstance().busiInfo.getGetfundType() == TYPE_GETFUND.TYPE_GETFUND_DEFAULT_D0
                && d0Beans.getStatus().equals(BusiStatus.TYPE_BUSI_STATUS_UNAVAILABLE.code)) {
            ErrorHandler.exit(RET_CODE.RET_CODE_UNAVAILABLE_BUSI);
            return;
        } else if (AppEnvService.getInstance().busiInfo.getGetfundType() == TYPE_GETFUND.TYPE_GETFUND_DEFAULT_T1
                && t1Beans.getStatus().equals(BusiStatus.TYPE_BUSI_STATUS_UNAVAILABLE.code)) {
            ErrorHandler.exit(RET_CODE.RET_CODE_UNAVAILABLE_BUSI);
            return;
        }

        if (AppEnvService.getInstance().busiInfo.getGetfundType() == TYPE_GETFUND.TYPE_GETFUND_DEFAULT_SELECT) {
            // 根据点击选择
            if (getfundMode == 0) {
                jsfkButton.setImageResource(R.drawable.icon_jssk_up_paysdk);
                ptfkButton.setImageResource(R.drawable.icon_ptsk_down_paysdk);

                jsfkButton.setClickable(false);
                ptfkButton.setClickable(true);
            } else if (getfundMode == 1) {
                jsfkButton.setImageResource(R.drawable.icon_jssk_down_paysdk);
                ptfkButton.setImageResource(R.drawable.icon_ptsk_up_paysdk);

                jsfkButton.setClickable(true);
                ptfkButton.setClickable(false);
            }

            // 根据状态重新设定下按钮
            if (d0Beans.getStatus().equals(BusiStatus.TYPE_BUSI_STATUS_UNAVAILABLE.code)) {
                jsfkButton.setImageResource(R.drawable.icon_jssk_down_paysdk);
                jsfkButton.setClickable(false);
                if (t1Beans.getStatus().equals(BusiStatus.TYPE_BUSI_STATUS_AVAILABLE.code)
                        || t1Beans.getStatus().equals(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code)) {
                    getfundMode = 1;
                    ptfkButton.setImageResource(R.drawable.icon_ptsk_up_paysdk);
                    ptfkButton.setClickable(false);
                    busiCode = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_T1);
                }
            }

            if (t1Beans.getStatus().equals(BusiStatus.TYPE_BUSI_STATUS_UNAVAILABLE.code)) {
                ptfkButton.setImageResource(R.drawable.icon_ptsk_down_paysdk);
                ptfkButton.setClickable(false);
                if (d0Beans.getStatus().equals(BusiStatus.TYPE_BUSI_STATUS_AVAILABLE.code)
                        || d0Beans.getStatus().equals(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code)) {
                    getfundMode = 0;
                    jsfkButton.setImageResource(R.drawable.icon_jssk_up_paysdk);
                    jsfkButton.setClickable(false);
                    busiCode = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_D0);
                }
            }
        }

        // Fees are queried only when the override parameters are valid. A false result means the
        // flow is already ending.
        if (checkFeeParams()) {
            queryFees();
        }
    }

    private void queryFees() {
        // Without an insurance code, any earlier insurance fee is dropped so showFee does not
        // subtract it. With a code, InsureFeeTask runs and then starts FeeQueryTask itself.
        if (TextUtils.isEmpty(bizCode)) {
            insureFee = null;
            new FeeQueryTask(this, false, false, true).isAllowNull(true).executeFast();
        } else {
            new InsureFeeTask(this, false, false, true).isAllowNull(true).executeFast();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the pay flow, the back key ends the whole flow with an interrupt code and consumes
        // the event. In other flows it behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && TYPE_FLOW.TYPE_PAY == AppEnvService.getInstance().busiInfo.getFlowType()) {
            ErrorHandler.exit(RET_CODE.RET_CODE_INTERRUPT);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the merchant picker's request code 143, paired with result code 273, is handled. A
        // bundle without a merchant leaves the current selection unchanged.
        if (requestCode == 143 && resultCode == 273) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                merchant = (MerchantInfo) bundle.getSerializable("merchant");
                if (merchant != null) {
                    merchantText.setText(merchant.getMerchantName());
                    merchantIcon.setImageResource(R.drawable.icon_close_paysdk);
                    merchantIcon.setClickable(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The on-screen back arrow matches the back key: it ends the flow in the pay flow and just
        // finishes this screen otherwise.
        if (v.getId() == R.id.img_back) {
            if (TYPE_FLOW.TYPE_PAY == AppEnvService.getInstance().busiInfo.getFlowType()) {
                ErrorHandler.exit(RET_CODE.RET_CODE_INTERRUPT);
            } else {
                finish();
            }
        } else if (v.getId() == R.id.img_dial) {
            titlePopup.show(v);
        } else if (v.getId() == R.id.btnSubmit) {
            // Submit checks run in order and stop at the first failure: a valid amount, a terminal
            // id (page 4 opens if it is missing), a loaded fee, a chosen merchant for the custom
            // merchant and choice-industry types, and an NFC-capable driver when NFC mode is
            // selected.
            if (!MaskUtil.isValidAmount(priceText.getText().toString())) {
                UiEnvService.getInstance().showToast(this, "请输入正确收款金额");
            } else if (TextUtils.isEmpty(AppEnvService.getInstance().currentUser.getTermId())) {
                UiEnvService.getInstance().startPage(4, (Bundle) null);
            } else if (fee == null) {
                UiEnvService.getInstance().showToast(this, "业务不符合规范");
            } else if (((TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_D0 == AppEnvService.getInstance().busiInfo.getGetfundType() || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_T1 == AppEnvService
                    .getInstance().busiInfo.getGetfundType())
                    || (TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_D0 == AppEnvService.getInstance().busiInfo
                            .getGetfundType() || TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_T1 == AppEnvService
                                .getInstance().busiInfo.getGetfundType())) && TextUtils.isEmpty(merchantText.getText().toString())) {
                UiEnvService.getInstance().showToast(this, "请选择商户");
            } else if (TYPE_OPEMODE.TYPE_NFC == AppEnvService.getInstance().busiInfo.getOpemodeType()
                    && !INfcDevApi.class.isAssignableFrom(AppEnvService.getInstance().deviceModel.getDevDriverClass())) {
                UiEnvService.getInstance().showToast(this, "当前设备不支持非接操作方式，请切换使用设备");
            } else {
                // The amount text is passed as the task parameter and becomes the price sent with
                // the order.
                new SubmitOrderTask(this).executeFast(priceText.getText().toString());
            }
        } else if (v.getId() == R.id.btn_jsfk) {
            // Switching to instant mode updates the buttons and busiCode, then re-queries fees
            // only when a terminal id exists. Statuses are not queried again here.
            getfundMode = 0;

            jsfkButton.setImageResource(R.drawable.icon_jssk_up_paysdk);
            ptfkButton.setImageResource(R.drawable.icon_ptsk_down_paysdk);

            jsfkButton.setClickable(false);
            ptfkButton.setClickable(true);

            busiCode = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_D0);

            if (!TextUtils.isEmpty(AppEnvService.getInstance().currentUser.getTermId())) {
                if (checkFeeParams()) {
                    queryFees();
                }
            }
        } else if (v.getId() == R.id.btn_ptfk) {
            // Switching to ordinary mode mirrors the instant case, with T1 selected and the
            // instant button re-enabled.
            getfundMode = 1;

            jsfkButton.setImageResource(R.drawable.icon_jssk_down_paysdk);
            ptfkButton.setImageResource(R.drawable.icon_ptsk_up_paysdk);

            jsfkButton.setClickable(true);
            ptfkButton.setClickable(false);

            busiCode = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_T1);

            if (!TextUtils.isEmpty(AppEnvService.getInstance().currentUser.getTermId())) {
                if (checkFeeParams()) {
                    queryFees();
                }
            }
        } else if (v.getId() == R.id.layout_notbind_dev) {
            // The not-bound prompt opens the same page 8 as the merchant row uses when there is no
            // terminal id.
            UiEnvService.getInstance().startPage(8, (Bundle) null);
        }
    }

    /**
     * Loads merchants near the current location and preselects one according to the recommendation
     * type given at construction.
     */
    private class RecommendMerchantTask extends ProgressTask<String, Void, MerchantInfoSet> {
        private TYPE_RCMD_MERCHANT merchantType;

        public RecommendMerchantTask(Activity activity, TYPE_RCMD_MERCHANT merchantType) {
            super(activity);
            this.merchantType = merchantType;
        }

        @Override
        public MerchantInfoSet doInBackground(String... params) {
            // The industry code is sent only when busiInfo carries industry info, and is null
            // otherwise.
            IndustryInfo industryInfo = AppEnvService.getInstance().busiInfo.getIndustryInfo();
            String industryCode = null;
            if (industryInfo != null) {
                industryCode = industryInfo.getIndustryCode();
            }
            return AppEnvService.getInstance().apiService.getMercListV2(industryCode, null, params[0], params[1], null, "1", "30", AppEnvService
                    .getInstance().busiInfo.getOpemodeType().code, AppEnvService.getInstance().currentUser.getTermId(), null, AppEnvService.getInstance().busiInfo
                            .getAmount());
        }


        @Override
        public void doStuffWithResult(MerchantInfoSet set) {
            // A null set or code -1 is treated as a load failure and only shows a toast, leaving
            // any current merchant as it is.
            if (set == null || set.code == -1) {
                UiEnvService.getInstance().showToast(HomeActivity.this, getResources().getString(R.string.load_fail_paysdk));
                return;
            }

            if (set.isSuccess()) {
                List<MerchantInfo> list = set.getMerchants();
                if (list != null && list.size() > 0) {
                    // TYPE_FIRST takes the first merchant and TYPE_RANDOM picks one uniformly:
                    // with 5 merchants, nextInt(5) yields an index from 0 to 4. Any other type
                    // leaves merchant unchanged.
                    if (merchantType == TYPE_RCMD_MERCHANT.TYPE_FIRST) {
                        merchant = list.get(0);
                    } else if (merchantType == TYPE_RCMD_MERCHANT.TYPE_RANDOM) {
                        int index = new Random().nextInt(list.size());
                        merchant = list.get(index);
                    }
                    if (merchant != null) {
                        merchantText.setText(merchant.getMerchantName());
                        merchantIcon.setImageResource(R.drawable.icon_close_paysdk);
                        merchantIcon.setClickable(true);
                    }
                }
            } else {
                // Code 29 is treated as an invalid token and ends the flow. Other failures only
                // show the server message.
                if (set.code == 29) {
                    ErrorHandler.exit(RET_CODE.RET_CODE_INVALID_TOKEN);
                } else {
                    UiEnvService.getInstance().showToast(HomeActivity.this, set.getMsg());
                }
            }
        }
    }

    /**
     * Fetches the insurance biz code, then starts the status query on every result path, so
     * statuses load even if this request fails.
     */
    private class BizCodeTask extends ProgressTask<Void, Void, FunctionBeans> {
        public BizCodeTask(Activity activity) {
            super(activity);
        }

        @Override
        public FunctionBeans doInBackground(Void... params) {
            return AppEnvService.getInstance().apiService.queryInsuranceActivity();
        }

        @Override
        public void doStuffWithResult(FunctionBeans obj) {
            FunctionBeans fb = obj;
            if (null != fb && fb.isSuccess()) {
                // An empty code is stored as null, so every later TextUtils.isEmpty(bizCode) check
                // treats it the same as a failed request.
                if (TextUtils.isEmpty(fb.getBiz_code())) {
                    bizCode = null;
                } else {
                    bizCode = fb.getBiz_code();
                }
            } else {
                bizCode = null;
            }

            new FunctionStatusTask(mActivity).isAllowNull(true).executeFast();
        }
    }

    /**
     * Queries the availability of the current, D0, T1 and insurance codes in one request and maps
     * the results onto the three status holders.
     */
    private class FunctionStatusTask extends ProgressTask<Void, Void, FunctionContent> {
        public FunctionStatusTask(Activity activity) {
            super(activity);
        }

        @Override
        public FunctionContent doInBackground(Void... params) {
            // Builds a comma-separated list of busiCode, the D0 code and the T1 code, adding
            // bizCode when present. In the default D0 case the first two entries are the same
            // code.
            String temp = busiCode + "," + busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_D0) + ","
                    + busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_T1);

            if (!TextUtils.isEmpty(bizCode)) {
                temp += "," + bizCode;
            }

            // Member and terminal ids are sent only when there is a user and their token is not
            // exactly the empty string. Otherwise all three ids are sent as null.
            if (AppEnvService.getInstance().currentUser != null && !"".equals(AppEnvService.getInstance().currentUser.getToken())) {
                return AppEnvService.getInstance().apiService.queryBizCodes(String.valueOf(AppEnvService.getInstance().currentUser.getMemberId()), AppEnvService.getInstance()
                        .currentUser.getTermId(), null, temp);
            } else {
                return AppEnvService.getInstance().apiService.queryBizCodes(null, null, null, temp);
            }
        }

        @Override
        public void doStuffWithResult(FunctionContent obj) {
            FunctionContent fc = obj;

            // Each code maps the same way: missing from the result gives UNKNOW, an AVAILABLE
            // status gives AVAILABLE, and any other status gives UNAVAILABLE. A null map or a
            // failed response makes all three UNKNOW.
            String temp = busiCode;
            String tempd0 = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_D0);
            String tempt1 = busiCodeFor(BusiCode.TYPE_BUSICODE_GETFUND_T1);
            if (null != fc && fc.isSuccess()) {
                if (fc.getFunctionBeans() == null) {
                    d0Beans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code);
                    t1Beans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code);
                    currentBeans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code);
                } else {
                    if (!fc.getFunctionBeans().containsKey(tempd0)) {
                        d0Beans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code);
                    } else if (BusiStatus.TYPE_BUSI_STATUS_AVAILABLE.code.equals(((FunctionBeans) fc.getFunctionBeans().get(tempd0))
                            .getStatus())) {
                        d0Beans.setStatus(BusiStatus.TYPE_BUSI_STATUS_AVAILABLE.code);
                    } else {
                        d0Beans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNAVAILABLE.code);
                    }

                    if (!fc.getFunctionBeans().containsKey(tempt1)) {
                        t1Beans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code);
                    } else if (BusiStatus.TYPE_BUSI_STATUS_AVAILABLE.code
                            .equals(((FunctionBeans) fc.getFunctionBeans().get(tempt1)).getStatus())) {
                        t1Beans.setStatus(BusiStatus.TYPE_BUSI_STATUS_AVAILABLE.code);
                    } else {
                        t1Beans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNAVAILABLE.code);
                    }

                    if (!fc.getFunctionBeans().containsKey(temp)) {
                        currentBeans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code);
                    } else if (BusiStatus.TYPE_BUSI_STATUS_AVAILABLE.code.equals(((FunctionBeans) fc.getFunctionBeans().get(temp))
                            .getStatus())) {
                        currentBeans.setStatus(BusiStatus.TYPE_BUSI_STATUS_AVAILABLE.code);
                    } else {
                        currentBeans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNAVAILABLE.code);
                    }

                    // An insurance code reported as UNAVAILABLE is dropped, so queryFees skips the
                    // insurance fee. A code missing from the result is kept.
                    if (!TextUtils.isEmpty(bizCode) && fc.getFunctionBeans().containsKey(bizCode)) {
                        if (BusiStatus.TYPE_BUSI_STATUS_UNAVAILABLE.code.equals(((FunctionBeans) fc.getFunctionBeans().get(bizCode))
                                .getStatus())) {
                            bizCode = null;
                        }
                    }
                }
            } else {
                d0Beans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code);
                t1Beans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code);
                currentBeans.setStatus(BusiStatus.TYPE_BUSI_STATUS_UNKNOW.code);
            }

            // refreshBusiButtons runs even after a failed query. Because everything is then
            // UNKNOW, it does not exit and goes on to query fees.
            refreshBusiButtons();
        }
    }

    /**
     * Container for the insurance note and help icon, assigned in initViews and shown or hidden by
     * showFee.
     */
    private LinearLayout insureLayout;

    /**
     * Calculates the insurance fee for the amount using bizCode, then starts FeeQueryTask unless
     * the token is invalid.
     */
    private class InsureFeeTask extends ProgressTask<Void, Void, FeeObject> {
        public InsureFeeTask(Activity activity, boolean allowNull, boolean retryAble, boolean cusRetry) {
            super(activity, allowNull, retryAble, cusRetry);
        }

        @Override
        public FeeObject doInBackground(Void... params) {
            return AppEnvService.getInstance().apiService.calculateFee(String.valueOf(AppEnvService.getInstance().currentUser.getMemberId()), AppEnvService.getInstance()
                    .busiInfo.getAmount(), bizCode, AppEnvService.getInstance().currentUser.getTermId());
        }

        @Override
        public void doStuffWithResult(FeeObject object) {
            if (object != null && object.code != -1) {
                if (object.isSuccess()) {
                    insureFee = object;

                    try {
                        // An insurance fee is kept only if it parses to a value above zero. "0",
                        // an empty string or a non-number all set insureFee to null, so the order
                        // goes without the insurance flag.
                        if (TextUtils.isEmpty(insureFee.getFee())
                                || Double.parseDouble(insureFee.getFee()) <= 0) {
                            insureFee = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        insureFee = null;
                    }
                } else {
                    // An invalid token returns without querying the normal fee. Every other
                    // failure just drops the insurance fee and continues.
                    if (object.code == 29) {
                        ErrorHandler.exit(RET_CODE.RET_CODE_INVALID_TOKEN);
                        return;
                    } else {
                        insureFee = null;
                    }
                }
            } else {
                insureFee = null;
            }

            new FeeQueryTask(mActivity, false, false, true).isAllowNull(true).executeFast();
        }
    }

    /**
     * Calculates the fee for busiCode and the displayed amount, then stores it in fee and renders
     * it.
     */
    private class FeeQueryTask extends ProgressTask<Void, Void, FeeObject> {
        public FeeQueryTask(Activity activity, boolean allowNull, boolean retryAble, boolean cusRetry) {
            super(activity, allowNull, retryAble, cusRetry);
        }

        @Override
        public FeeObject doInBackground(Void... params) {
            return AppEnvService.getInstance().apiService.calculateFee(String.valueOf(AppEnvService.getInstance().currentUser.getMemberId()), AppEnvService
                    .getInstance().busiInfo.getAmount(), busiCode, AppEnvService.getInstance().currentUser.getTermId());
        }

        @Override
        public void doStuffWithResult(FeeObject obj) {
            // With no response or code -1, fee becomes emptyFee, so submit is still allowed, and
            // both fee texts are cleared.
            if (obj == null || obj.code == -1) {
                fee = emptyFee;
                feeText.setText("");
                addressText.setText("");
                return;
            }

            if (obj.isSuccess()) {
                fee = obj;
                // The insurance row being visible means checkFeeParams picked an override, so that
                // override is shown instead of the server's fee.
                if (insureFeeLayout.getVisibility() == View.VISIBLE) {
                    showFee(selectedFee, insureFeeText, insureAddressText);
                } else {
                    showFee(fee.getFee(), feeText, addressText);
                }
            } else {
                if (obj.code == 29) {
                    ErrorHandler.exit(RET_CODE.RET_CODE_INVALID_TOKEN);
                } else if (obj.code == 10 || obj.code == -999) {
                    fee = emptyFee;
                    feeText.setText("");
                    addressText.setText("");
                } else {
                    // Any other error sets fee to null, so submit shows its fee warning until a
                    // later query succeeds.
                    fee = null;
                    feeText.setText("");
                    addressText.setText("");
                    UiEnvService.getInstance().showToast(HomeActivity.this, obj.getMsg());
                }
            }
        }
    }

    /**
     * Fetches the service time shown next to the mode buttons in the selectable case, passing the
     * fixed code "3023".
     */
    private class ServiceTimeTask extends ProgressTask<Void, Void, ServiceTime> {
        public ServiceTimeTask(Activity activity) {
            super(activity);
        }

        @Override
        public ServiceTime doInBackground(Void... params) {
            return AppEnvService.getInstance().apiService.getTradeTime("3023");
        }

        @Override
        public void doStuffWithResult(ServiceTime obj) {
            // A null result is ignored without a message. A failed response shows the server
            // message.
            if (obj != null) {
                if (obj.isSuccess()) {
                    serviceTimeText.setText("服务时限 " + obj.getServiceTime());
                } else {
                    UiEnvService.getInstance().showToast(HomeActivity.this, obj.getMsg());
                }
            }
        }
    }

    /**
     * Creates the collection order from the shared screen state and, on success, opens the payment
     * page with the order details.
     */
    private class SubmitOrderTask extends ProgressTask<String, Void, OrderResult> {
        private String price;

        public SubmitOrderTask(Activity activity) {
            super(activity);
        }

        @Override
        public OrderResult doInBackground(String... params) {
            // The price is kept in a field so doStuffWithResult can put it in the next page's
            // bundle.
            price = params[0];
            // Combines the business code and the member id, for example busiCode "X" and member 42
            // give "X-42".
            String temp = busiCode + "-" + AppEnvService.getInstance().currentUser.getMemberId();

            // mercId is added only for custom types, because only they create extraJson. The same
            // object is updated in place on each submit.
            if (extraJson != null) {
                if (merchant != null) {
                    extraJson.put("mercId", merchant.getMerchantId());
                }
            }

            // The insurance flag "1" is sent only when an insurance fee was kept. Otherwise null
            // goes with the order, along with the feeD0 and feeT1 overrides, which may also be
            // null.
            return AppEnvService.getInstance().apiService.createCollectOrder(getfundMode, price, "" + AppEnvService.getInstance().currentUser.getMemberId(), ""
                    + AppEnvService.getInstance().currentUser.getMemberId(), extraJson == null ? null : extraJson.toString(), AppEnvService
                            .getInstance().currentUser.getTermId(), AppEnvService.getInstance().currentUser.getTermMac(), temp, null, busiCode, null, "0",
                    AppEnvService.getInstance().busiInfo.getSerialNo(), AppEnvService.getInstance().tradeExtra, feeD0, feeT1, insureFee == null ? null
                            : "1", insureNotifyUrl);
        }

        @Override
        public void doStuffWithResult(OrderResult obj) {

            // If the shared business info is gone by the time the result arrives, the result is
            // dropped without any UI change.
            if (AppEnvService.getInstance().busiInfo == null) {
                return;
            }

            if (obj == null || obj.code == -1) {
                UiEnvService.getInstance().showToast(HomeActivity.this, getResources().getString(R.string.load_fail_paysdk));
                return;
            }

            if (obj.isSuccess()) {
                AppEnvService.getInstance().busiInfo.setTradeNo(obj.getTrade_no());
                // paid is set before the next page opens, so returning here afterwards ends the
                // flow in onResume.
                paid = true;

                Bundle bundle = new Bundle();
                // Instant mode passes the JISU bill type and the VAILDMCR swipe type, while
                // ordinary mode passes PUTONG and NONE.
                if (getfundMode == 0) {
                    bundle.putSerializable("FLAG_TYPE_BILL", BillType.TYPE_GETFUND_JISU);
                    bundle.putSerializable("FLAG_SWIPE", PayType.TYPE_PAY_VAILDMCR);
                } else {
                    bundle.putSerializable("FLAG_TYPE_BILL", BillType.TYPE_GETFUND_PUTONG);
                    bundle.putSerializable("FLAG_SWIPE", PayType.TYPE_PAY_NONE);
                }
                bundle.putString("FLAG_TYPE_BILL_STR", busiCode);
                bundle.putString("FLAG_PRICE", price);
                bundle.putString("FLAG_ORDER_NO", obj.getTrade_no());
                bundle.putSerializable("FLAG_OPEMODE", AppEnvService.getInstance().busiInfo.getOpemodeType());

                // Mobile NFC orders continue on page 175, and every other operation mode on page
                // 35.
                if (AppEnvService.getInstance().busiInfo.getOpemodeType() == TYPE_OPEMODE.TYPE_MOBILE_NFC) {
                    UiEnvService.getInstance().startPage(175, bundle);
                } else {
                    UiEnvService.getInstance().startPage(35, bundle);
                }
            } else {
                // Code 29 ends the flow as an invalid token, while other failures only show the
                // server message.
                if (obj.code == 29) {
                    ErrorHandler.exit(RET_CODE.RET_CODE_INVALID_TOKEN);
                } else {
                    UiEnvService.getInstance().showToast(HomeActivity.this, obj.getMsg());
                }
            }
        }
    }

    /**
     * Maps a generic business code to the variant for the current operation mode and returns its
     * string.
     */
    private String busiCodeFor(BusiCode bc) {
        // In NFC mode the four getfund codes switch to their NFC variants, for example GETFUND_T1
        // becomes GETFUND_T1_NFC, and other codes pass through unchanged.
        if (AppEnvService.getInstance().busiInfo.getOpemodeType() == TYPE_OPEMODE.TYPE_NFC) {
            if (BusiCode.TYPE_BUSICODE_GETFUND_D0 == bc) {
                bc = BusiCode.TYPE_BUSICODE_GETFUND_D0_NFC;
            } else if (BusiCode.TYPE_BUSICODE_GETFUND_T1 == bc) {
                bc = BusiCode.TYPE_BUSICODE_GETFUND_T1_NFC;
            } else if (BusiCode.TYPE_BUSICODE_GETFUND_CUSTOM_MERCHANT_D0 == bc) {
                bc = BusiCode.TYPE_BUSICODE_GETFUND_CUSTOM_MERCHANT_D0_NFC;
            } else if (BusiCode.TYPE_BUSICODE_GETFUND_CUSTOM_MERCHANT_T1 == bc) {
                bc = BusiCode.TYPE_BUSICODE_GETFUND_CUSTOM_MERCHANT_T1_NFC;
            }
        } else if (AppEnvService.getInstance().busiInfo.getOpemodeType() == TYPE_OPEMODE.TYPE_SAC) {
            // In SAC mode every input maps to the single SAC code, whichever mode was requested.
            bc = BusiCode.TYPE_BUSICODE_GETFUND_SAC;
        }

        return bc.busiCode;
    }

    /**
     * Renders the fee text into feeTV and the net amount into payTV, adding the insurance fee to
     * both when insureFee is set.
     */
    private void showFee(String fee, TextView feeTV, TextView payTV) {
        // Builds the fee text from the fee, and the insurance amount when present, then shows or
        // hides insureLayout to match.
        String temp = "，手续费 " + fee;
        if (insureFee != null) {
            temp += "，保险金额 " + insureFee.getFee();
            insureLayout.setVisibility(View.VISIBLE);
        } else {
            insureLayout.setVisibility(View.GONE);
        }
        feeTV.setText(temp);

        try {
            // Net amount is price minus fee minus insurance. For example, 100 − 0.6 − 2 gives 97.4
            // before formatting.
            double amount = Double.valueOf(priceText.getText().toString()) - Double.valueOf(fee);

            if (insureFee != null) {
                amount -= Double.valueOf(insureFee.getFee());
            }

            payTV.setText("实际到账 " + MaskUtil.formatAmount(amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
