/*
 * Drives a card-reader payment screen: it reads the launch extras, checks that a terminal id
 * exists, creates a device API for the current device model and runs one of three reader flows
 * chosen by payType (pay, balance query or card-number read). While a flow runs, it calls back
 * into this activity to check the device id, sign working keys and preprocess card data; the last
 * two run as ProgressTask network calls whose results go back through the flow's callbacks. A
 * finished pay flow may first go through a card-verification request, then hands the card data to
 * a later view; a balance flow queries the balance; a card-number flow returns the masked number
 * to the caller. The fields destroyed, needDisconnect and bankCardInfo are shared between the
 * handler, the tasks and the lifecycle methods. loadIntentExtras must run before initViews and
 * startPosFlow, and initViews before startPosFlow, because each later step reads fields or views
 * set by the earlier one.
 */
package com.lanlador.paysdk.ui.payflow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.EnumClass.RET_CODE;
import com.lanlador.paysdk.framework.EnumClass.TYPE_OPEMODE;
import com.lanlador.paysdk.framework.log.LogUtil;
import com.lanlador.paysdk.framework.beans.BankCard;
import com.lanlador.paysdk.framework.beans.BankCardInfo;
import com.lanlador.paysdk.framework.beans.BlanceResult;
import com.lanlador.paysdk.framework.beans.CardIdentifyResult;
import com.lanlador.paysdk.framework.beans.DevSignDoubleKeyResult;
import com.lanlador.paysdk.framework.beans.DevSignResult;
import com.lanlador.paysdk.framework.beans.DevSignWorkkey;
import com.lanlador.paysdk.framework.beans.General;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.core.PayConfig;
import com.lanlador.paysdk.framework.core.PayConfig.BillType;
import com.lanlador.paysdk.framework.core.PayConfig.PayType;
import com.lanlador.paysdk.framework.mposdriver.devapi.DevApi;
import com.lanlador.paysdk.framework.mposdriver.devapi.DevApiEnum;
import com.lanlador.paysdk.framework.mposdriver.devapi.DevApiEnum.TYPE_PREPROCESS_CARDINFO;
import com.lanlador.paysdk.framework.mposdriver.devapi.DevApiEnum.TYPE_SIGNTPK;
import com.lanlador.paysdk.framework.mposdriver.devapi.bluetooth.BtDevApi;
import com.lanlador.paysdk.framework.mposdriver.handler.DevApiUiHandler;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;
import com.lanlador.paysdk.framework.mposdriver.model.ModelDrawable;
import com.lanlador.paysdk.framework.mposdriver.posflow.AttachParam;
import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum.EnumAnim;
import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum.EnumFlowStep;
import com.lanlador.paysdk.framework.mposdriver.posflow.PosFlow;
import com.lanlador.paysdk.framework.mposdriver.posflow.callback.CheckDevCallback;
import com.lanlador.paysdk.framework.mposdriver.posflow.callback.PreProcessCardInfoCallback;
import com.lanlador.paysdk.framework.mposdriver.posflow.callback.SignTpkCallback;
import com.lanlador.paysdk.framework.mposdriver.posflow.impl.SwiperBalancePosFlow;
import com.lanlador.paysdk.framework.mposdriver.posflow.impl.SwiperGetCardNoPosFlow;
import com.lanlador.paysdk.framework.mposdriver.posflow.impl.SwiperPayPosFlow;
import com.lanlador.paysdk.framework.mposdriver.vo.BankCardInfoVO;
import com.lanlador.paysdk.framework.mposdriver.vo.CommonVO;
import com.lanlador.paysdk.framework.mposdriver.vo.SignTpkVO;
import com.lanlador.paysdk.framework.mposdriver.widget.btscandialog.BtDevScanDialog;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.util.MaskUtil;
import com.lanlador.paysdk.widget.dialog.ProgressTask;

/**
 * 这是刷卡的Activity.
 */
public class SwipePayActivity extends ExActivity implements OnClickListener {
    private static final String TAG = "SwipePayActivity";

    /**
     * Request code used when VaildCardTask opens the verification view for a result;
     * onActivityResult only continues the payment for this code with RESULT_OK.
     */
    private static final int REQUEST_CODE = 0x1110;

    /**
     * Read from the FLAG_SWIPE extra and used to pick the flow in startPosFlow, the title in
     * initViews and the branch in proceedWithCardInfo. If the extra is absent it stays null, no
     * flow is built and the activity finishes with an internal-error toast.
     */
    private PayType payType;
    private String price;
    private String orderNo;
    private ImageView swipeImage;// 刷卡图标
    private TextView titleView;// 标题
    private ImageView backImage;// 返回
    private TextView messageView;// 信息
    private ImageView dialImage;
    private LinearLayout nfcLayout;

    /**
     * Only created in startPosFlow; onDestroy stops it if it exists.
     */
    private PosFlow posFlow;
    private DevApi devApi;

    /**
     * Set true in onDestroy so that handler messages arriving after teardown do not touch the
     * views.
     */
    private boolean destroyed;

    /**
     * Set by VaildCardTask in the background and read again by its result handler and by
     * onActivityResult, so the payment can go on after the verification view returns. Local
     * variables with the same name in the card-number flow and in buildBankCardInfo shadow this
     * field.
     */
    BankCardInfo bankCardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_pay_paysdk);
        destroyed = false;
        // Runs before the terminal check and view setup because initViews and startPosFlow read
        // payType, opeMode and the other extras it fills in.
        loadIntentExtras();

        // Without a terminal id the screen cannot run. If at least one driver is registered, view
        // 4 is opened first. In every case a toast is shown and the activity finishes; the return
        // skips view setup and the flow.
        if (TextUtils.isEmpty(AppEnvService.getInstance().currentUser.getTermId())) { // 刷卡界面需要终端Id
            if (AppEnvService.getInstance().driverManager != null && AppEnvService.getInstance().driverManager.getDriverCount() > 0) {
                UiEnvService.getInstance().startView(4, null);
            }
            UiEnvService.getInstance().showToast(this, "无效终端参数");
            finish();
            return;
        }
        // Views must exist before startPosFlow, which changes nfcLayout visibility and whose
        // handler writes to messageView.
        initViews();
        startPosFlow();
    }

    /**
     * Defaults to an empty string so that, when no receiving card is passed, the same-card check
     * in flowFinished is skipped by the length test.
     */
    private String cardNumber = "";//需要接受的的收款卡卡号
    private String memo = "";
    /**
     * Stays null when FLAG_OPEMODE is absent. Null is treated as neither NFC nor SAC in every
     * branch.
     */
    private TYPE_OPEMODE opeMode;//需要接受的的操作方式

    /**
     * Copies the launch extras into fields. It also writes the static PayConfig.billType and
     * billTypeStr, which VaildCardTask later sends to the server. If the intent has no extras at
     * all, those statics keep whatever values they already had.
     */
    private void loadIntentExtras() {
        Bundle savedInstanceState = getIntent().getExtras();
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("FLAG_SWIPE")) {
                payType = (PayType) savedInstanceState.getSerializable("FLAG_SWIPE");
            }
            if (savedInstanceState.containsKey("FLAG_TYPE_BILL")) {
                PayConfig.billType = (BillType) savedInstanceState.getSerializable("FLAG_TYPE_BILL");
            } else {
                // A bundle without FLAG_TYPE_BILL resets the bill type to TYPE_NONE instead of
                // keeping an older value.
                PayConfig.billType = BillType.TYPE_NONE;
            }
            if (savedInstanceState.containsKey("FLAG_TYPE_BILL_STR")) {
                PayConfig.billTypeStr = savedInstanceState.getString("FLAG_TYPE_BILL_STR");
            } else {
                // Derived from billType, so billType has to be assigned first, as it is above.
                PayConfig.billTypeStr = PayConfig.billType.getName();
            }
            if (savedInstanceState.containsKey("FLAG_PRICE")) {
                price = savedInstanceState.getString("FLAG_PRICE");
            }
            if (savedInstanceState.containsKey("FLAG_ORDER_NO")) {
                orderNo = savedInstanceState.getString("FLAG_ORDER_NO");
            }
            if (savedInstanceState.containsKey("FLAG_CARDNUMBER")) {
                cardNumber = savedInstanceState.getString("FLAG_CARDNUMBER");
            }
            if (savedInstanceState.containsKey("FLAG_MEMO")) {
                memo = savedInstanceState.getString("FLAG_MEMO");
            }
            if (savedInstanceState.containsKey("FLAG_OPEMODE")) {
                opeMode = (TYPE_OPEMODE) savedInstanceState.getSerializable("FLAG_OPEMODE");
            }
        }

    }

    /**
     * 开启刷卡管理器，刷卡结束之后回调结果
     */
    private void startPosFlow() {
        // Receives tip, text and animation messages from the device layer. Every override checks
        // destroyed first.
        DevApiUiHandler handler = new DevApiUiHandler(this) {
            @Override
            public void handlerShowTip(Message msg) {
                if (!destroyed) {
                    UiEnvService.getInstance().showToast(SwipePayActivity.this, String.valueOf(msg.obj));
                }
            }

            @Override
            public void handlerShowText(Message msg) {
                if (!destroyed) {
                    messageView.setText(String.valueOf(msg.obj));
                }
            }

            @Override
            public void handlerShowAnimation(Message msg) {
                if (!destroyed) {
                    // msg.obj is cast to Integer here. For the plug-in-or-power-on animation code,
                    // the searching text is also shown next to the animation.
                    if (((Integer) msg.obj).intValue() == EnumAnim.PlsPlugOrOnDev.getCode()) {
                        Message msgx = obtainMessage();
                        msgx.obj = "努力搜索设备中";
                        handlerShowText(msgx);
                    }

                    DeviceModel deviceModel = AppEnvService.getInstance().deviceModel;
                    if (deviceModel != null) {
                        // Gets the same int as the cast above, by way of its string form, and maps
                        // it to the device model's drawable for that animation.
                        int enumAnim = Integer.parseInt(String.valueOf(msg.obj));
                        ModelDrawable modelDrawable = deviceModel.getDrawableForAnim(EnumAnim.GetEnumAnim(enumAnim));
                        // 停止原来的动画
                        if (swipeImage.getDrawable() != null && swipeImage.getDrawable() instanceof AnimationDrawable) {
                            ((AnimationDrawable) swipeImage.getDrawable()).stop();
                        }

                        // The previous AnimationDrawable has already been stopped. If the model
                        // has no drawable for this animation, the old image stays on screen
                        // without animating.
                        if (modelDrawable != null) {
                            Drawable drawable = modelDrawable.getDrawable(SwipePayActivity.this);
                            swipeImage.setImageDrawable(drawable);
                            if (drawable instanceof AnimationDrawable) {
                                AnimationDrawable animationDrawable = ((AnimationDrawable) swipeImage.getDrawable());
                                // Only starts the frame animation when it is not already running.
                                if (!animationDrawable.isRunning()) animationDrawable.start();
                            }
                        }
                    }


                }
            }
        };

        // The API instance comes from the factory for the current device model. If it is null, the
        // activity finishes before any flow is built.
        devApi = AppEnvService.getInstance().driverManager.getDevApiFactory().createDevApi(AppEnvService.getInstance().deviceModel);
        if (devApi == null) {
            UiEnvService.getInstance().showToast(this, "内部错误,未找到驱动!");
            finish();
            return;
        }
        if (devApi instanceof BtDevApi) {
            ((BtDevApi) devApi).setBtDevScanViewHolder(new BtDevScanDialog(this, devApi.getDeviceModel()));
        }

        // Pay branch for both TYPE_PAY_NONE and TYPE_PAY_VAILDMCR; the two differ only in when
        // card verification runs in flowFinished.
        if (payType == PayType.TYPE_PAY_NONE || payType == PayType.TYPE_PAY_VAILDMCR) {
            final AttachParam param = new AttachParam();
            param.setPrice(price);
            // NFC maps to the device NFC mode and shows the NFC help layout. SAC maps to the SAC
            // mode and hides it. Any other value, including null, hides the layout and leaves the
            // AttachParam mode unset.
            if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_NFC) {
                param.setOpeMode(DevApiEnum.TYPE_OPEMODE.NFC);
                nfcLayout.setVisibility(View.VISIBLE);
            } else if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_SAC) {
                param.setOpeMode(DevApiEnum.TYPE_OPEMODE.SAC);
                nfcLayout.setVisibility(View.GONE);
            } else {
                nfcLayout.setVisibility(View.GONE);
            }

            // Each request passes a callback; the flow goes on only when that callback is called
            // with a result object.
            posFlow = new SwiperPayPosFlow(devApi, this, handler, param, new SwiperPayPosFlow.SwiperPayPosFlowRequstDataListener() {
                @Override
                public void checkDev(String posId, CheckDevCallback callback) {
                    SwipePayActivity.this.checkDevice(posId, callback);
                }

                @Override
                public void signTpk(String ksn, TYPE_SIGNTPK signTpkType, SignTpkCallback callback) {
                    // The task makes the signing call in the background and hands a SignTpkVO to
                    // the callback.
                    SignTpkTask task = new SignTpkTask(SwipePayActivity.this, ksn, signTpkType, callback);
                    task.execute();
                }

                @Override
                public void preProcessCardInfo(BankCardInfoVO vo, TYPE_PREPROCESS_CARDINFO processCardInfoType, PreProcessCardInfoCallback callback) {
                    // The task queries the card number in the background and hands the updated or
                    // failed VO to the callback.
                    GetCardNoTask task = new GetCardNoTask(SwipePayActivity.this, vo, processCardInfoType, callback);
                    task.executeFast();
                }

            }) {
                @Override
                public void flowStep(EnumFlowStep enumFlowStep) {
                }

                @Override
                public void flowInterrupted(CommonVO vo) {
                    // The message is shown only when present; the activity is finished in either
                    // case.
                    if (vo != null && vo.getMsg() != null) {
                        UiEnvService.getInstance().showToast(SwipePayActivity.this, vo.getMsg());
                    }
                    SwipePayActivity.this.finish();
                }

                @Override
                public void flowFinished(BankCardInfoVO vo) {
                    // 这里已经拿到了加密的卡信息
                    if (cardNumber.length() > 0 && vo.getMaskedPAN().equals(cardNumber)) {
                        // Reached only when a receiving card number was passed and it equals the
                        // masked PAN just read; the screen shows the message and closes.
                        UiEnvService.getInstance().showToast(SwipePayActivity.this, "支付银行卡不能与收款银行卡相同");
                        messageView.setText("支付银行卡不能与收款银行卡相同");
                        SwipePayActivity.this.finish();
                        return;
                    }

                    // In NFC and SAC modes the card must have been read in the Nfc operation mode.
                    // Otherwise the error goes to ErrorHandler and the method returns without
                    // finishing the activity.
                    if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_NFC || opeMode == EnumClass.TYPE_OPEMODE.TYPE_SAC) {
                        if (vo.getOpeMode() != BankCardInfoVO.OpeMode.Nfc) {
                            UiEnvService.getInstance().showToast(SwipePayActivity.this, "操作方式不符");
                            messageView.setText("操作方式不符");

                            ErrorHandler.handleError(RET_CODE.RET_CODE_INVALID_OPEMODE);
                            return;
                        }
                    }

                    // 需要验卡时先做卡片认证，否则直接处理刷卡结果
                    if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_SAC || (payType == PayType.TYPE_PAY_VAILDMCR && TextUtils.isEmpty(vo.getA55()))) {
                        // Verification runs for SAC mode, or for VAILDMCR when the card gives no
                        // A55 data. For example, VAILDMCR with an empty A55 goes through
                        // VaildCardTask, while VAILDMCR with A55 present and a mode other than SAC
                        // goes straight to proceedWithCardInfo.
                        final VaildCardTask cardTask = new VaildCardTask(SwipePayActivity.this);
                        cardTask.isAllowNull(true);
                        // The built BankCardInfo becomes params[0] in doInBackground.
                        cardTask.executeFast(buildBankCardInfo(vo, memo));
                    } else {
                        proceedWithCardInfo(buildBankCardInfo(vo, memo));//处理刷卡结果
                    }
                }
            };
        } else if (payType == PayType.TYPE_QUERY_BALANCE) {
            // The balance flow gets no AttachParam but serves the same three requests. Its finish
            // goes straight to proceedWithCardInfo, which starts BalanceTask.
            posFlow = new SwiperBalancePosFlow(devApi, this, handler, null, new SwiperBalancePosFlow.SwiperBalancePosFlowRequstDataListener() {
                @Override
                public void checkDev(String posId, CheckDevCallback callback) {
                    SwipePayActivity.this.checkDevice(posId, callback);
                }

                @Override
                public void signTpk(String ksn, TYPE_SIGNTPK signTpkType, SignTpkCallback callback) {
                    SignTpkTask task = new SignTpkTask(SwipePayActivity.this, ksn, signTpkType, callback);
                    task.execute();
                }

                @Override
                public void preProcessCardInfo(BankCardInfoVO vo, TYPE_PREPROCESS_CARDINFO processCardInfoType, PreProcessCardInfoCallback callback) {
                    GetCardNoTask task = new GetCardNoTask(SwipePayActivity.this, vo, processCardInfoType, callback);
                    task.executeFast();
                }
            }) {
                @Override
                public void flowStep(EnumFlowStep enumFlowStep) {
                }

                @Override
                public void flowInterrupted(CommonVO vo) {
                    if (vo != null && vo.getMsg() != null) {
                        UiEnvService.getInstance().showToast(SwipePayActivity.this, vo.getMsg());
                    }
                    SwipePayActivity.this.finish();
                }

                @Override
                public void flowFinished(BankCardInfoVO vo) {
                    // No same-card, operation-mode or verification checks are made for balance
                    // queries.
                    proceedWithCardInfo(buildBankCardInfo(vo, memo));
                }
            };
        } else if (payType == PayType.TYPE_GET_CARDNUMBER) {
            // This flow takes no request listener, so it never asks this activity for a device
            // check, signing or preprocessing.
            posFlow = new SwiperGetCardNoPosFlow(devApi, this, handler, null) {

                @Override
                public void flowStep(EnumFlowStep enumFlowStep) {

                }

                @Override
                public void flowInterrupted(CommonVO vo) {
                    if (vo != null && vo.getMsg() != null) {
                        UiEnvService.getInstance().showToast(SwipePayActivity.this, vo.getMsg());
                    }
                    SwipePayActivity.this.finish();
                }

                @Override
                public void flowFinished(BankCardInfoVO vo) {


                    // Puts the result on the launching intent and returns it with result code 273.
                    // Only Mcr and Ic are mapped; for any other type, cardtype stays unset.
                    Intent intent = SwipePayActivity.this.getIntent();//得到打开该activity的intent
                    BankCardInfo bankCardInfo = new BankCardInfo();
                    bankCardInfo.setMaskedPAN(vo.getMaskedPAN());
                    if (BankCardInfoVO.CardType.Mcr == vo.getCardType()) {
                        bankCardInfo.setCardtype(BankCardInfo.CardType.Mcr);
                    } else if (BankCardInfoVO.CardType.Ic == vo.getCardType()) {
                        bankCardInfo.setCardtype(BankCardInfo.CardType.Ic);
                    }
                    intent.putExtra("cardinfo", bankCardInfo);
                    SwipePayActivity.this.setResult(273, intent);
                    SwipePayActivity.this.finish(); //关闭该activity。
                }
            };
        }
        // valid() is checked before start(); a flow that fails it ends the activity without
        // starting.
        if (posFlow != null) {
            if (posFlow.valid()) {
                posFlow.start();
            } else {
                UiEnvService.getInstance().showToast(this, "效验失败,流程终止");
                finish();
            }
        } else {
            // Reached when payType matches none of the three branches, including when it is null.
            UiEnvService.getInstance().showToast(this, "内部错误!");
            Log.e(TAG, "内部错误!");
            finish();
        }
    }

    private void initViews() {
        swipeImage = (ImageView) findViewById(R.id.img_shuaka);
        titleView = (TextView) findViewById(R.id.tv_title);
        backImage = (ImageView) findViewById(R.id.img_back);
        messageView = (TextView) findViewById(R.id.tv_message);

        dialImage = (ImageView) findViewById(R.id.img_dial);

        nfcLayout = (LinearLayout) findViewById(R.id.layout_nfc);

        // 手机支付方式说明页
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both stay null for an id not listed below, so nothing is opened.
                String url = null;
                String title = null;
                if (view.getId() == R.id.tv_applePay) {
                    url = "http://cn.unionpay.com/zt/2016/127198856/pages/web/ApplePay.html?v=20180225";
                    title = "Apple Pay";
                } else if (view.getId() == R.id.tv_miPay) {
                    url = "http://cn.unionpay.com/zt/2016/127198856/pages/web/MiPay.html?v=20180225";
                    title = "小米Pay";
                } else if (view.getId() == R.id.tv_huaweiPay) {
                    url = "http://cn.unionpay.com/zt/2016/127198856/pages/web/HuaweiPay.html?v=20180225";
                    title = "华为Pay";
                } else if (view.getId() == R.id.tv_sanxingPay) {
                    url = "http://cn.unionpay.com/zt/2016/127198856/pages/web/SamsungPay.html?v=20180225";
                    title = "三星Pay";
                } else if (view.getId() == R.id.tv_meizuPay) {
                    url = "http://cn.unionpay.com/zt/2016/127198856/pages/web/MeizuPay.html?v=20180225";
                    title = "魅族Pay";
                } else if (view.getId() == R.id.tv_morePay) {
                    url = "http://cn.unionpay.com/zt/2016/127198856/pages/web/HCE.html?v=20180225";
                    title = "更多";
                }
                if (!TextUtils.isEmpty(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    // Opens view 68 with the page address and title in a bundle.
                    UiEnvService.getInstance().startView(68, bundle);
                }
            }
        };
        // Each help label is drawn underlined in blue and uses the same listener, which tells them
        // apart by view id.
        underlineTextView((TextView) findViewById(R.id.tv_applePay)).setOnClickListener(listener);
        underlineTextView((TextView) findViewById(R.id.tv_miPay)).setOnClickListener(listener);
        underlineTextView((TextView) findViewById(R.id.tv_huaweiPay)).setOnClickListener(listener);
        underlineTextView((TextView) findViewById(R.id.tv_sanxingPay)).setOnClickListener(listener);
        underlineTextView((TextView) findViewById(R.id.tv_meizuPay)).setOnClickListener(listener);
        underlineTextView((TextView) findViewById(R.id.tv_morePay)).setOnClickListener(listener);

        backImage.setOnClickListener(this);
        dialImage.setOnClickListener(this);
        // The dial button is made visible whatever the layout default is.
        dialImage.setVisibility(View.VISIBLE);

        // Types other than the four listed keep the title from the layout.
        if (payType == PayType.TYPE_PAY_NONE || payType == PayType.TYPE_PAY_VAILDMCR) {
            titleView.setText(getResources().getString(R.string.cswpierpay_paysdk));
        } else if (payType == PayType.TYPE_QUERY_BALANCE || payType == PayType.TYPE_GET_CARDNUMBER) {
            titleView.setText(getResources().getString(R.string.cswpiergetnumber_paysdk));
        }

    }

    /**
     * ORs the underline flag into the current paint flags, so the other flags are kept. It returns
     * the same view so the caller can chain setOnClickListener.
     */
    private TextView underlineTextView(TextView view) {
        view.getPaint().setFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        view.setTextColor(Color.BLUE);
        return view;
    }

    /**
     * Copies the reader's encrypted track, PIN and key data into a BankCardInfo, along with the
     * KSN and the A14, A23 and A55 fields. The card type is mapped one to one from UnKnow, Mcr and
     * Ic; any other type leaves it unset. vo.getOpeMode() is dereferenced, so the VO must carry an
     * operation mode.
     */
    public BankCardInfo buildBankCardInfo(BankCardInfoVO vo, String memo) {
        BankCardInfo bankCardInfo = new BankCardInfo();
        bankCardInfo.setMaskedPAN(vo.getMaskedPAN());
        bankCardInfo.setEncWorkingKey(vo.getEncWorkingKey());
        bankCardInfo.setTrack2Length(vo.getTrack2Length());
        bankCardInfo.setTrack3Length(vo.getTrack3Length());
        bankCardInfo.setEncTrack2(vo.getEncTrack2());
        bankCardInfo.setEncTrack3(vo.getEncTrack3());
        bankCardInfo.setExpiryDate(vo.getExpiryDate());
        bankCardInfo.setEncPin(vo.getEncPin());
        if (vo.getCardType() == BankCardInfoVO.CardType.UnKnow) {
            bankCardInfo.setCardtype(BankCardInfo.CardType.UnKown);
        } else if (vo.getCardType() == BankCardInfoVO.CardType.Mcr) {
            bankCardInfo.setCardtype(BankCardInfo.CardType.Mcr);
        } else if (vo.getCardType() == BankCardInfoVO.CardType.Ic) {
            bankCardInfo.setCardtype(BankCardInfo.CardType.Ic);
        }
        bankCardInfo.setKsn(vo.getKsn());
        bankCardInfo.setMemo(memo);
        bankCardInfo.setA14(vo.getA14());
        bankCardInfo.setA23(vo.getA23());
        bankCardInfo.setA55(vo.getA55());
        bankCardInfo.setOpeType(vo.getOpeMode().code);
        return bankCardInfo;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {// 返回
            finish();
        } else if (view.getId() == R.id.img_dial) {// 拨电话
            String phont = getResources().getString(R.string.demand_kefu_paysdk);
            // The service number resource may contain hyphens; they are removed so the tel: URI
            // holds digits only, as in "1-2-3" becoming "123".
            phont = phont.replaceAll("-", "");
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phont));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        }
    }

    @Override
    public void onDestroy() {//退出设备是否需要断开连接
        if (needDisconnect) {
            devApi.disconnectDev();
        }
        if (posFlow != null) {
            posFlow.stop();
        }
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once and consumes the key, with no confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("result", (Object) ("" + resultCode));
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    proceedWithCardInfo(bankCardInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 处理刷卡结果: 支付时进入在线支付页面，余额查询时发起查询
     */
    private void proceedWithCardInfo(BankCardInfo dataInfo) {
        // Changes the passed object in place: in SAC mode the encrypted PIN is replaced by a fixed
        // string of sixteen F characters before it is sent on.
        if (opeMode == TYPE_OPEMODE.TYPE_SAC) {
            dataInfo.setEncPin("FFFFFFFFFFFFFFFF");
        }
        // Payment opens view 37 with the card data, price and order number, then closes. A balance
        // query stays on this screen until BalanceTask finishes. TYPE_GET_CARDNUMBER never reaches
        // this method.
        if (payType == PayType.TYPE_PAY_NONE || payType == PayType.TYPE_PAY_VAILDMCR) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("cardinfo", dataInfo);
            bundle.putString("FLAG_PRICE", price);
            bundle.putString("FLAG_ORDER_NO", orderNo);
            UiEnvService.getInstance().startView(37, bundle);
            finish();
        } else if (payType == PayType.TYPE_QUERY_BALANCE) {// 查询余额
            BalanceTask task = new BalanceTask(this);
            task.executeFast(dataInfo);
        }
    }

    /**
     * 余额查询
     *
     */
    private class BalanceTask extends ProgressTask<BankCardInfo, Void, BlanceResult> {
        /**
         * Kept from doInBackground so the success branch can show the card's masked number.
         */
        BankCardInfo bcInfo;

        public BalanceTask(Activity context) {
            super(context);
        }

        @Override
        public BlanceResult doInBackground(BankCardInfo... params) {
            bcInfo = params[0];
            return AppEnvService.getInstance().apiService.getBalance(bcInfo);
        }

        @Override
        public void doStuffWithResult(BlanceResult result) {
            // No result, or code -1, opens failure view 39 with the generic load-failure text and
            // closes.
            if (result == null || result.getCode() == -1) {
                Bundle bundle = new Bundle();
                bundle.putString("FLAG_RESULT_MSG", "查询失败");
                bundle.putString("FLAG_DETAIL_MSG",
                        SwipePayActivity.this.getResources().getString(R.string.load_fail_paysdk));
                bundle.putBoolean("FLAG_SUCCESS", false);
                UiEnvService.getInstance().startView(39, bundle);
                SwipePayActivity.this.finish();
                return;
            }
            // Counts as success when the result says so, or when its message is the literal
            // success text even if the flag is not set.
            if (result.isSuccess() || "成功".equals(result.getMsg())) {
                Bundle bundle = new Bundle();
                bundle.putFloat("money", result.getAmount());
                bundle.putString("cardnumber", bcInfo.getMaskedPAN().toString());
                UiEnvService.getInstance().startView(40, bundle);
                SwipePayActivity.this.finish();
            } else {
                // Code 29 is handed to ErrorHandler as an invalid token, and the activity is not
                // finished here.
                if (result.getCode() == 29) {//29token失效
                    ErrorHandler.handleError(RET_CODE.RET_CODE_INVALID_TOKEN);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("FLAG_RESULT_MSG", "查询失败");
                    // The detail line joins code and message, for example code 12 with message "x"
                    // gives "[12]x".
                    bundle.putString("FLAG_DETAIL_MSG", "[" + result.getCode() + "]" + result.getMsg());
                    bundle.putBoolean("FLAG_SUCCESS", false);
                    UiEnvService.getInstance().startView(39, bundle);
                    SwipePayActivity.this.finish();
                }
            }
        }
    }

    /**
     * 智信检查
     *
     */
    private class VaildCardTask extends ProgressTask<BankCardInfo, Void, CardIdentifyResult> {
        public VaildCardTask(Activity context) {
            super(context);
        }

        @Override
        public CardIdentifyResult doInBackground(BankCardInfo... params) {
            // Stores the card in the outer field on the background thread; doStuffWithResult and
            // onActivityResult read it later.
            bankCardInfo = params[0];
            // Sends the masked PAN, the member id as text, the card type ordinal as text, "0" for
            // VAILDMCR or "1" otherwise, the operation mode code (null when no mode was passed)
            // and the bill type string.
            return AppEnvService.getInstance().apiService.checkBankCard(bankCardInfo.getMaskedPAN(), AppEnvService.getInstance().currentUser.getMemberId() + ""
                    , bankCardInfo.getCardtype().ordinal() + "", payType == PayType.TYPE_PAY_VAILDMCR ? "0" : "1", opeMode == null ? null : opeMode.code, PayConfig.billTypeStr);
        }

        @Override
        public void doStuffWithResult(CardIdentifyResult result) {
            // When the verification call fails or returns nothing, the payment goes on without
            // verification.
            if (result == null || result.getCode() == -1) {
                proceedWithCardInfo(bankCardInfo);
                return;
            }
            if (result.isSuccess()) {
                int sgsiCode = result.getSgsiCode();
                int verifyType = result.getVerifyType();
                int status = result.getStatus();
                String memo = result.getMemo();
                // Branches on verifyType; any value not handled below (0 to 4) does nothing, and
                // the activity stays open.
                if (verifyType == 4) {
                    proceedWithCardInfo(bankCardInfo);
                } else if (verifyType == 3) {
                    // Status 2 goes on. Other statuses open view 84 with the score fields and the
                    // photo entry hidden; only status 0 or 3 opens it for a result, so only those
                    // can come back to onActivityResult.
                    if (status == 2) {
                        proceedWithCardInfo(bankCardInfo);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("zhenxin_recommand", sgsiCode);
                        bundle.putInt("zhenxin_sign", status);
                        bundle.putString("cardNum", bankCardInfo.getMaskedPAN());
                        bundle.putSerializable("FLAG_OPEMODE", opeMode);
                        bundle.putString("detail", memo);
                        bundle.putBoolean("FLAG_HIDE_PHOTOENTRY", true);
                        if (status == 0 || status == 3) {
                            UiEnvService.getInstance().startViewForResult(84, bundle, REQUEST_CODE);
                        } else {
                            UiEnvService.getInstance().startView(84, bundle);
                        }
                    }
                } else if (verifyType == 2) {
                    // Stops only in SAC mode when the server returns a non-empty cert number that
                    // differs from the current user's uid; an empty cert number lets the payment
                    // go on.
                    if (opeMode == TYPE_OPEMODE.TYPE_SAC
                            && !TextUtils.isEmpty(result.getCertNo())
                            && !result.getCertNo().equals(AppEnvService.getInstance().currentUser.getUid())) {
                        UiEnvService.getInstance().showToast(SwipePayActivity.this, "交易卡与到账卡持卡人需要一致");
                        messageView.setText("交易卡与到账卡持卡人需要一致");
                        SwipePayActivity.this.finish();
                    } else {
                        proceedWithCardInfo(bankCardInfo);
                    }
                } else if (verifyType == 1) {
                    // Same as type 3 except that, with status 2, the SAC cardholder check runs
                    // first, and the verification view is opened without hiding the photo entry.
                    if (status == 2) {
                        if (opeMode == TYPE_OPEMODE.TYPE_SAC
                                && !TextUtils.isEmpty(result.getCertNo())
                                && !result.getCertNo().equals(AppEnvService.getInstance().currentUser.getUid())) {
                            UiEnvService.getInstance().showToast(SwipePayActivity.this, "交易卡与到账卡持卡人需要一致");
                            messageView.setText("交易卡与到账卡持卡人需要一致");
                            SwipePayActivity.this.finish();
                        } else {
                            proceedWithCardInfo(bankCardInfo);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("zhenxin_recommand", sgsiCode);
                        bundle.putInt("zhenxin_sign", status);
                        bundle.putString("cardNum", bankCardInfo.getMaskedPAN());
                        bundle.putString("detail", memo);
                        bundle.putSerializable("FLAG_OPEMODE", opeMode);
                        if (status == 0 || status == 3) {
                            UiEnvService.getInstance().startViewForResult(84, bundle, REQUEST_CODE);
                        } else {
                            UiEnvService.getInstance().startView(84, bundle);
                        }
                    }
                } else if (verifyType == 0) {
                    // Type 0 always opens the verification view for a result, with sign fixed to 0
                    // and no detail text.
                    Bundle bundle = new Bundle();
                    bundle.putInt("zhenxin_recommand", sgsiCode);
                    bundle.putInt("zhenxin_sign", 0);
                    bundle.putString("cardNum", bankCardInfo.getMaskedPAN());
                    bundle.putSerializable("FLAG_OPEMODE", opeMode);
                    UiEnvService.getInstance().startViewForResult(84, bundle, REQUEST_CODE);
                }
            } else {
                // An unsuccessful result still lets the payment go on, unless the SAC cardholder
                // check fails.
                if (opeMode == TYPE_OPEMODE.TYPE_SAC
                        && !TextUtils.isEmpty(result.getCertNo())
                        && !result.getCertNo().equals(AppEnvService.getInstance().currentUser.getUid())) {
                    UiEnvService.getInstance().showToast(SwipePayActivity.this, "交易卡与到账卡持卡人需要一致");
                    messageView.setText("交易卡与到账卡持卡人需要一致");
                    SwipePayActivity.this.finish();
                } else {
                    proceedWithCardInfo(bankCardInfo);
                }
            }
        }
    }



    /**
     * 获取卡号
     *
     */
    private class GetCardNoTask extends ProgressTask<Void, Void, BankCard> {
        /**
         * Replaced by a failed VO when the query fails, so the callback always gets a VO to work
         * with.
         */
        private BankCardInfoVO vo;
        private TYPE_PREPROCESS_CARDINFO preProcessCardInfoType;
        private PreProcessCardInfoCallback callback;

        public GetCardNoTask(Activity context, BankCardInfoVO vo, TYPE_PREPROCESS_CARDINFO preProcessCardInfoType, PreProcessCardInfoCallback callback) {
            super(context);
            this.vo = vo;
            this.preProcessCardInfoType = preProcessCardInfoType;
            this.callback = callback;
        }

        @Override
        public BankCard doInBackground(Void... params) {
            // The two preprocessing types both query the server with the KSN, working key and
            // encrypted track 2; BBPOS64MAC adds "mac" as the fourth argument and BBPOS64 passes
            // null. Any other type makes a failed local result with no network call.
            if (preProcessCardInfoType == TYPE_PREPROCESS_CARDINFO.BBPOS64MAC) {
                return AppEnvService.getInstance().apiService.queryBankCard(vo.getKsn(), vo.getEncWorkingKey(), vo.getEncTrack2(), "mac");
            } else if (preProcessCardInfoType == TYPE_PREPROCESS_CARDINFO.BBPOS64) {
                return AppEnvService.getInstance().apiService.queryBankCard(vo.getKsn(), vo.getEncWorkingKey(), vo.getEncTrack2(), null);
            } else {
                BankCard bankCard = new BankCard();
                bankCard.setSuccess(false);
                bankCard.setMsg("不需要预处理");
                return bankCard;
            }
        }


        @Override
        public void doStuffWithResult(BankCard result) {
            // A missing result or code -1 fails, using the server message when there is one. A
            // success with a card number that MaskUtil accepts sets the masked PAN on the original
            // VO. Everything else fails. The callback is called exactly once in each case.
            if (result == null || result.getCode() == -1) {
                vo = BankCardInfoVO.obtainFailed(result == null || result.getMsg() == null ? "获取卡号信息失败" : result.getMsg());
            } else if (result.isSuccess() && MaskUtil.isValid(result.getCardNumber())) {
                vo.setMaskedPAN(result.getCardNumber());
            } else {
                vo = BankCardInfoVO.obtainFailed(result.getMsg() == null ? "获取卡号信息失败" : result.getMsg());
            }
            callback.callback(vo);
        }
    }

    /**
     * 设备签到
     *
     */
    private class SignTpkTask extends ProgressTask<Void, Void, General> {
        private String ksn;
        private TYPE_SIGNTPK signTpkType;
        private SignTpkCallback callback;

        public SignTpkTask(Activity context, String ksn, TYPE_SIGNTPK signTpkType, SignTpkCallback callback) {
            super(context);
            this.ksn = ksn;
            this.signTpkType = signTpkType;
            this.callback = callback;
        }

        @Override
        public General doInBackground(Void... params) {
            // SINGLE and DOUBLE ask for one or two working keys. Any other type returns a failed
            // local result without a network call.
            if (signTpkType == TYPE_SIGNTPK.SINGLE) {
                return AppEnvService.getInstance().apiService.getWorkKey(ksn);
            } else if (signTpkType == TYPE_SIGNTPK.DOUBLE) {
                return AppEnvService.getInstance().apiService.getDoubleWorkKey(ksn);
            } else {
                DevSignWorkkey bankCard = new DevSignWorkkey();
                bankCard.setSuccess(false);
                bankCard.setMsg("不需要签到");
                return bankCard;
            }
        }

        @Override
        public void doStuffWithResult(General result) {
            SignTpkVO vo;
            // Every path builds a VO and ends in one callback call, so the flow always gets an
            // answer.
            if (result == null || result.getCode() == -1) {
                vo = SignTpkVO.obtainFailed(SwipePayActivity.this.getResources().getString(R.string.load_fail_paysdk));
            } else if (result.isSuccess()) {
                if (result instanceof DevSignResult) {
                    // The returned key string needs at least 40 characters: characters 0–31 become
                    // the key and 32–39 the MAC key, so a 40-character value splits 32 + 8. The
                    // single key and MAC fill all three pairs passed to SignTpkVO.
                    String tpk = ((DevSignResult) result).getTpk();
                    String mackey = tpk.substring(32, 40);
                    tpk = tpk.substring(0, 32);
                    vo = SignTpkVO.obtain(tpk, mackey, tpk, mackey, tpk, mackey);
                } else if (result instanceof DevSignDoubleKeyResult) {
                    DevSignDoubleKeyResult devSignDoubleKeyResult = (DevSignDoubleKeyResult) result;
                    String pinKey = devSignDoubleKeyResult.getPinkey();

                    // The PIN key and the track key are each split the same 32 + 8 way.
                    String macKey = pinKey.substring(32, 40);
                    pinKey = pinKey.substring(0, 32);

                    String trackKey = devSignDoubleKeyResult.getTrackkey();
                    String trackMackey = trackKey.substring(32, 40);
                    trackKey = trackKey.substring(0, 32);

                    // The track pair goes in the first and third positions and the PIN pair in the
                    // second.
                    vo = SignTpkVO.obtain(trackKey, trackMackey, pinKey, macKey, trackKey, trackMackey);
                } else {
                    // A successful result of another General subtype cannot be turned into keys
                    // and is reported as failed.
                    vo = SignTpkVO.obtainFailed("未知签到类型");
                }
            } else {
                vo = SignTpkVO.obtainFailed("设备网络签到失败");
            }
            callback.callback(vo);
        }
    }

    /**
     * Set to true only when checkDevice rejects the device; onDestroy reads it to decide whether
     * to disconnect.
     */
    private boolean needDisconnect;

    /**
     * Compares the device id read from the reader with the current user's posId. A match succeeds.
     * A mismatch, or a missing user or posId, fails and marks the device for disconnection on
     * destroy. The callback is called once, on the calling thread, before returning.
     */
    public void checkDevice(String posId, CheckDevCallback callback) {
        CommonVO vo;
        if (AppEnvService.getInstance().currentUser != null && AppEnvService.getInstance().currentUser.getPosId() != null) {
            if (AppEnvService.getInstance().currentUser.getPosId().equals(posId)) {
                vo = CommonVO.obtainSuccessed();
            } else {
                vo = CommonVO.obtainFailed("此设备与当前启用设备不一致,请更换设备");
                needDisconnect = true;
            }
        } else {
            vo = CommonVO.obtainFailed("iUser is null or posId is null");
            needDisconnect = true;
        }

        callback.callback(vo);
    }
}
