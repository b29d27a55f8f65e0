/*
 * Runs the first step of adding a bank card: the card number arrives in the launch extras and is
 * shown read-only, while the user enters holder name, ID number, phone and an SMS code. onCreate
 * reads the extras, builds the views and three dialogs, and outside TYPE_SAC mode may offer to
 * autofill from the current user. The get-code button validates the form and runs SendSmsCodeTask,
 * whose success starts CodeCountDownTimer. The submit button repeats the checks and runs
 * CardIdentifyTask, which stores the result code in resultCode and fills the state dialog. That
 * dialog's buttons then branch on the shared resultCode, opMode and hidePhotoEntry.
 */
package com.lanlador.paysdk.ui.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.beans.FourPyCodeResult;
import com.lanlador.paysdk.framework.beans.General;
import com.lanlador.paysdk.framework.beans.User;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.core.Constants;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.framework.util.StringUtils;
import com.lanlador.paysdk.widget.dialog.ProgressTask;

/**
 * Serves as the click listener for the page's own buttons and for the buttons of all three
 * dialogs, with onClick dispatching by view id.
 */
public class AddCardFirstActivity extends ExActivity implements View.OnClickListener {
    private EditText cardNumberEdit;
    /**
     * Card number taken from the cardNum extra. It stays null when the extra is absent and is only
     * used once, to fill cardNumberEdit.
     */
    private String cardNumber;
    private EditText cardHolderEdit;
    private EditText idNumberEdit;
    private TextView smsCodeEdit;
    private TextView getCodeView;
    private EditText phoneEdit;
    private TextView submitView;
    private Dialog stateDialog;
    private TextView stateDescription;
    private ImageView stateImage;
    private Button stateButton;
    private TextView messageDescription;
    private InputMethodManager inputMethodManager;
    /**
     * Set to true merely by the presence of the zhenxin_sign extra, whatever its value. It decides
     * whether the back key finishes this activity or exits the SDK, and how a successful result is
     * reported.
     */
    private boolean zhenxinSign = false;
    private ImageView clearNameView;
    private ImageView clearIdView;
    private ImageView clearPhoneView;
    /**
     * Stays null unless FLAG_OPEMODE is passed. TYPE_SAC locks the name and ID fields to the
     * current user's data, skips the autofill prompt and changes the result dialog texts and
     * buttons.
     */
    private EnumClass.TYPE_OPEMODE opMode;
    /**
     * Code of the last identify result, -1 until one arrives. The state dialog's main button reads
     * it in onClick to decide where to go.
     */
    private int resultCode = -1;
    private LinearLayout buttonLayout;
    private Dialog messageDialog;
    private Button goOnButton;
    private Button goPhotoButton;
    private Dialog identifyTipDialog;
    private boolean hidePhotoEntry;  // 是否隐藏照片录入入口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.add_card_firststep_paysdk);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Each key is tested with containsKey, so a missing extra leaves its field at the default
        // declared above.
        if (b != null && b.containsKey("zhenxin_sign")) {
            zhenxinSign = true;
        }
        if (b != null && b.containsKey("cardNum")) {
            cardNumber = b.getString("cardNum");
        }
        if (b != null && b.containsKey("FLAG_OPEMODE")) {
            opMode = (EnumClass.TYPE_OPEMODE) b.getSerializable("FLAG_OPEMODE");
        }
        if (b != null && b.containsKey("FLAG_HIDE_PHOTOENTRY")) {
            hidePhotoEntry = b.getBoolean("FLAG_HIDE_PHOTOENTRY");
        }
        // The extras are read first because initViews branches on opMode and hidePhotoEntry. The
        // dialogs are built before showTipIfNeeded because it may show identifyTipDialog.
        initViews();
        initStateDialog();
        initIdentifyTipDialog();
        initMessageDialog();

        //萨无需显示以下提示
        if (opMode != EnumClass.TYPE_OPEMODE.TYPE_SAC) {
            showTipIfNeeded();
        }
    }

    // 用户已有认证信息时，弹窗提示是否自动填写
    private void showTipIfNeeded() {
        // The autofill prompt is shown only when the user's state is 4, the member id is nonzero
        // and the name is non-empty. In every other case nothing happens.
        User user = AppEnvService.getInstance().currentUser;
        if (user.getState() == 4) {
            long memberId = user.getMemberId();
            String userName = user.getName();
            if (memberId != 0 && !userName.equals("")) {
                //弹出是否自动填入 提示
                identifyTipDialog.show();
            }
        }
    }

    private void initMessageDialog() {
        // Shows the server message when an SMS request is refused. Its two buttons either dismiss
        // it or open UI 81 with the card number.
        messageDialog = new Dialog(this, R.style.Transparent_paysdk);
        View view = View.inflate(AddCardFirstActivity.this, R.layout.message_dialog_paysdk, null);
        messageDescription = (TextView) view.findViewById(R.id.message_desription);
        view.findViewById(R.id.btn_message_on).setOnClickListener(this);
        view.findViewById(R.id.btn_message_pai).setOnClickListener(this);
        messageDialog.setContentView(view);
        messageDialog.setCancelable(true);
    }

    private void initIdentifyTipDialog() {
        // Made not cancelable, so the user must pick one of its two buttons. tv_mine autofills the
        // form and tv_no_mine only dismisses.
        identifyTipDialog = new Dialog(this, R.style.Transparent_paysdk);
        View view = View.inflate(AddCardFirstActivity.this, R.layout.card_identify_tip_paysdk, null);
        view.findViewById(R.id.tv_no_mine).setOnClickListener(this);
        view.findViewById(R.id.tv_mine).setOnClickListener(this);
        identifyTipDialog.setContentView(view);
        identifyTipDialog.setCancelable(false);
    }

    private void initStateDialog() {
        // Result dialog of the identify request. It shows either the single stateButton or the
        // two-button buttonLayout, as chosen per result by updateButtonVisibility.
        stateDialog = new Dialog(this, R.style.Transparent_paysdk);
        View view = View.inflate(AddCardFirstActivity.this, R.layout.add_cardientify_state_dialog_paysdk, null);
        stateImage = (ImageView) view.findViewById(R.id.iv_state_img);
        stateDescription = (TextView) view.findViewById(R.id.tv_desription);
        stateButton = (Button) view.findViewById(R.id.btn_go);
        stateButton.setOnClickListener(this);
        //底部按钮
        buttonLayout = (LinearLayout) view.findViewById(R.id.mul_bt);
        goOnButton = (Button) view.findViewById(R.id.btn_go_on);
        goPhotoButton = (Button) view.findViewById(R.id.btn_go_pai);
        goOnButton.setOnClickListener(this);
        goPhotoButton.setOnClickListener(this);
        stateDialog.setContentView(view);
        stateDialog.setCancelable(true);
    }

    private void initViews() {
        cardNumberEdit = (EditText) findViewById(R.id.ed_cardofnumber_1);
        // The formatter is attached before setText, so the card number from the extras is
        // displayed in groups of four. The field is then made read-only.
        formatCardNumber(cardNumberEdit);

        cardNumberEdit.setText(cardNumber);
        cardNumberEdit.setEnabled(false);
        cardNumberEdit.setFocusable(false);

        submitView = (TextView) findViewById(R.id.btnSubmit);
        // The Boolean tag mirrors whether all five fields are non-empty. textWatcher keeps it
        // current and the submit handler checks it before any format rule.
        submitView.setTag(false);
        submitView.setOnClickListener(this);
        cardHolderEdit = (EditText) findViewById(R.id.ed_cardHolder);
        idNumberEdit = (EditText) findViewById(R.id.ed_cardofnumber_sf);
        phoneEdit = (EditText) findViewById(R.id.ed_cardofnumber_tel);
        smsCodeEdit = (EditText) findViewById(R.id.edTel);
        getCodeView = (TextView) findViewById(R.id.tvGet);
        // Tag 1 while a code may be requested. handleSmsResult sets it to 0 while the countdown
        // runs, and CodeCountDownTimer sets it back to 1.
        getCodeView.setTag(1);
        getCodeView.setOnClickListener(this);

        // Opens UI 68, passing the agreement title and URL in the bundle.
        findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("title", "银行卡认证协议");
                b.putString("url", Constants.UrlConfig.URL_YINHANGKARENZHENG.get());
                UiEnvService.getInstance().startUi(68, b);
            }
        });
        // The name and ID fields get this watcher only outside TYPE_SAC mode (see below), because
        // in that mode they are locked.
        cardNumberEdit.addTextChangedListener(textWatcher);
        smsCodeEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        findViewById(R.id.img_back).setOnClickListener(this);
        //顶部标题
        ((TextView) findViewById(R.id.tv_title)).setText("银行卡认证");

        // This view and missInfoView both open UI 81, passing the card number as displayed,
        // grouping spaces included.
        findViewById(R.id.to_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("cardNum", cardNumberEdit.getText().toString());
                UiEnvService.getInstance().startUi(81, b);
            }
        });

        clearNameView = (ImageView) findViewById(R.id.iv_name);
        clearIdView = (ImageView) findViewById(R.id.iv_sfz);
        clearPhoneView = (ImageView) findViewById(R.id.iv_phone);
        // Each clear icon empties its field. The resulting text change runs textWatcher, which
        // hides the icon again and disables submit.
        clearNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardHolderEdit.setText("");
            }
        });
        clearIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idNumberEdit.setText("");
            }
        });
        clearPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
        // Hidden when hidePhotoEntry is set, so the photo route is offered only when the caller
        // allows it.
        missInfoView = (TextView) findViewById(R.id.tv_missInfo);
        if (hidePhotoEntry) {
            missInfoView.setVisibility(View.GONE);
        } else {
            missInfoView.setVisibility(View.VISIBLE);
        }
        missInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("cardNum", cardNumberEdit.getText().toString());
                UiEnvService.getInstance().startUi(81, b);
            }
        });

        //萨操作的话，根据用户信息做一些展示
        if (opMode == EnumClass.TYPE_OPEMODE.TYPE_SAC) {
            // In TYPE_SAC mode the name and ID come from the current user's record and cannot be
            // edited.
            User user = AppEnvService.getInstance().currentUser;
            cardHolderEdit.setText(user.getName());
            cardHolderEdit.setEnabled(false);
            cardHolderEdit.setFocusable(false);

            idNumberEdit.setText(user.getUid());
            idNumberEdit.setEnabled(false);
            idNumberEdit.setFocusable(false);
        } else {
            cardHolderEdit.addTextChangedListener(textWatcher);
            idNumberEdit.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Shared by the input fields. After any change it recomputes whether submit is enabled and
     * which clear icons show. The isEnabled checks keep the name and ID clear icons invisible
     * while those fields are locked.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only emptiness is checked here. Phone length, spaces, Chinese name and ID length are
            // enforced later in onClick.
            if (cardNumberEdit.getText().toString().length() > 0 &&
                    cardHolderEdit.getText().toString().length() > 0 &&
                    idNumberEdit.getText().toString().length() > 0 &&
                    smsCodeEdit.getText().toString().length() > 0 &&
                    phoneEdit.getText().toString().length() > 0
                    ) {
                submitView.setTag(true);
                submitView.setEnabled(true);
            } else {
                submitView.setTag(false);
                submitView.setEnabled(false);
            }
            if (cardHolderEdit.isEnabled() && cardHolderEdit.getText().toString().length() > 0) {
                clearNameView.setVisibility(View.VISIBLE);
            } else {
                clearNameView.setVisibility(View.INVISIBLE);
            }
            if (phoneEdit.getText().toString().length() > 0) {
                clearPhoneView.setVisibility(View.VISIBLE);
            } else {
                clearPhoneView.setVisibility(View.INVISIBLE);
            }
            if (idNumberEdit.isEnabled() && idNumberEdit.getText().toString().length() > 0) {
                clearIdView.setVisibility(View.VISIBLE);
            } else {
                clearIdView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Drives the resend countdown shown in getCodeView. handleSmsResult starts it with 62000 ms
     * and a 1000 ms interval.
     */
    class CodeCountDownTimer extends CountDownTimer {
        long secondsLeft = 0;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Two seconds are subtracted, so the display continues from the initial 60: a tick
            // with about 61.9 s left gives 61 - 2 = 59. At about 2 s left the value reaches 0 and
            // the button is reset here, because onFinish is empty. Negative values are skipped.
            secondsLeft = millisUntilFinished / 1000;
            secondsLeft = secondsLeft - 2;
            if (secondsLeft < 0) {
                return;
            }
            getCodeView.setText((secondsLeft) + "");
            // The cancel goes through the activity's countDownTimer field, which holds this same
            // instance.
            if (countDownTimer != null && secondsLeft == 0) {
                countDownTimer.cancel();
                getCodeView.setClickable(true);
                getCodeView.setTag(1);
                getCodeView.setText("获取验证码");
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Null until the first successful SMS request. It is replaced on each success and cancelled in
     * onDestroy.
     */
    private CodeCountDownTimer countDownTimer;
    private TextView missInfoView;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key leaves in one of two ways depending on zhenxinSign: it finishes
        // this activity, or it exits the whole SDK through UiEnvService. Either way the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!zhenxinSign) {
                finish();
            } else {
                UiEnvService.getInstance().exitSdk();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            //返回键
            onBackPressed();

        } else if (view.getId() == R.id.btnSubmit) {
            // Validation runs in a fixed order and stops at the first failure with a UiEnvService
            // message. The order is: fields filled (card and name trimmed), submit tag set,
            // 11-character phone, no spaces, Chinese-only name, 15- or 18-character ID, then a
            // final x upper-cased.
            if (cardNumberEdit.getText().toString().trim().length() > 0 &&
                    cardHolderEdit.getText().toString().trim().length() > 0 &&
                    idNumberEdit.getText().toString().length() > 0 &&
                    phoneEdit.getText().toString().length() > 0 &&
                    smsCodeEdit.getText().toString().length() > 0
                    ) {
                //ok
            } else {
                UiEnvService.getInstance().showMessage(this, "请检查信息是否填写完整");
                return;
            }
            if (!(Boolean) submitView.getTag()) {
                UiEnvService.getInstance().showMessage(this, "请检查信息是否填写完整");
                return;
            }
            // Only the length is tested. For example, 12 digits fail, and any 11 characters pass.
            if (phoneEdit.getText().toString().length() != 11) {
                UiEnvService.getInstance().showMessage(this, "请输入正确的手机号码");
                return;
            }

            if (cardHolderEdit.getText().toString().contains(" ") || idNumberEdit.getText().toString().contains(" ") || phoneEdit.getText().toString().contains(" ") || smsCodeEdit.getText().toString().contains(" ")) {
                UiEnvService.getInstance().showMessage(this, "请检查输入信息是否包含空格");
                return;
            }
            if (!StringUtils.isChinese(cardHolderEdit.getText().toString().trim())) {
                UiEnvService.getInstance().showMessage(this, "户名只能输入中文", "");
                return;
            }
            // Only the trimmed length is tested. For example, a 16-character ID fails, while 15
            // and 18 characters pass whatever their content.
            if ((idNumberEdit.getText().toString().trim().length() != 15) && (idNumberEdit.getText().toString().trim().length() != 18)) {
                UiEnvService.getInstance().showMessage(this, "身份证格式不正确", "");
                return;
            }
            if (!idNumberEdit.getText().toString().trim().equals("")) {
                if (idNumberEdit.getText().toString().contains(" ")) {
                    UiEnvService.getInstance().showMessage(this, "身份证号不能有空格");
                    return;
                }
            }
            // A trailing lowercase x is replaced by X, e.g. an ID ending in 2x ends in 2X. The
            // field is rewritten so that the request below reads the upper-case value.
            if (idNumberEdit.getText().toString().endsWith("x")) {

                StringBuffer msg = new StringBuffer(idNumberEdit.getText().toString());
                msg = msg.deleteCharAt(msg.length() - 1);
                msg = msg.append("X");

                idNumberEdit.setText(msg.toString());
            }


            // Arguments go in the order submitCardInfo reads them: card, ID, name, phone, code.
            // The spaces inserted by formatCardNumber are stripped from the card number.
            new CardIdentifyTask(this).executeFast(new String[]{cardNumberEdit.getText().toString().trim().contains(" ") ? cardNumberEdit.getText().toString().trim().replaceAll(" ", "") : cardNumberEdit.getText().toString().trim(), idNumberEdit.getText().toString(), cardHolderEdit.getText().toString(), phoneEdit.getText().toString(), smsCodeEdit.getText().toString()});
        } else if (view.getId() == R.id.btn_go) {
            //返回的成功码为0
            if (resultCode != 0) {
                // For codes 42 and 44 outside TYPE_SAC, with the photo entry shown, the button
                // opens UI 81. Every other nonzero code, including -1 when no result has arrived,
                // only closes the dialog.
                switch (resultCode) {
                    case 41:
                    case 43:
                        stateDialog.dismiss();
                        break;
                    case 42:
                    case 44:
                        if (opMode == EnumClass.TYPE_OPEMODE.TYPE_SAC) {
                            stateDialog.dismiss();
                        } else {
                            if (!hidePhotoEntry) {
                                Bundle b = new Bundle();
                                b.putString("cardNum", cardNumberEdit.getText().toString());
                                UiEnvService.getInstance().startUi(81, b);
                            } else {
                                stateDialog.dismiss();
                            }
                        }
                        break;
                    case 45:
                        stateDialog.dismiss();
                        break;
                    case 49:
                        stateDialog.dismiss();
                        break;
                    default:
                        stateDialog.dismiss();
                        break;
                }
            } else {
                // On success with zhenxinSign set, the activity returns RESULT_OK to its caller.
                // Otherwise the SDK is exited.
                if (zhenxinSign) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    UiEnvService.getInstance().exitSdk();
                }
            }
            // This runs after every branch, so the dialog is also closed after UI 81 is started.
            if (stateDialog.isShowing()) {
                stateDialog.dismiss();
            }
        } else if (view.getId() == R.id.tvGet) {
            // Same checks as submit, minus the SMS code and the submit tag, since the code is what
            // this button requests.
            if (cardNumberEdit.getText().toString().trim().length() > 0 &&
                    cardHolderEdit.getText().toString().trim().length() > 0 &&
                    idNumberEdit.getText().toString().length() > 0 &&
                    phoneEdit.getText().toString().length() > 0
                    ) {
                //ok
            } else {
                UiEnvService.getInstance().showMessage(this, "请检查信息是否填写完整");
                return;
            }
            if (phoneEdit.getText().toString().length() != 11) {
                UiEnvService.getInstance().showMessage(this, "请输入正确的手机号码");
                return;
            }
            if (cardHolderEdit.getText().toString().contains(" ") || idNumberEdit.getText().toString().contains(" ") || phoneEdit.getText().toString().contains(" ")) {
                UiEnvService.getInstance().showMessage(this, "请检查输入信息是否包含空格");
                return;
            }
            if (!StringUtils.isChinese(cardHolderEdit.getText().toString().trim())) {
                UiEnvService.getInstance().showMessage(this, "户名只能输入中文", "");
                return;
            }
            if ((idNumberEdit.getText().toString().trim().length() != 15) && (idNumberEdit.getText().toString().trim().length() != 18)) {
                UiEnvService.getInstance().showMessage(this, "身份证格式不正确", "");
                return;
            }
            if (!idNumberEdit.getText().toString().trim().equals("")) {
                if (idNumberEdit.getText().toString().contains(" ")) {
                    UiEnvService.getInstance().showMessage(this, "身份证号不能有空格");
                    return;
                }
            }
            if (idNumberEdit.getText().toString().endsWith("x")) {
                StringBuffer msg = new StringBuffer(idNumberEdit.getText().toString());
                msg = msg.deleteCharAt(msg.length() - 1);
                msg = msg.append("X");
                idNumberEdit.setText(msg.toString());
            }
            // Only the phone number is sent. The other checks just gate the request.
            new SendSmsCodeTask(this).executeFast(new String[]{phoneEdit.getText().toString()});
        } else if (view.getId() == R.id.btn_go_on) {
            if (stateDialog.isShowing()) {
                stateDialog.dismiss();
            }
        } else if (view.getId() == R.id.btn_go_pai) {
            Bundle b = new Bundle();
            b.putString("cardNum", cardNumberEdit.getText().toString());
            UiEnvService.getInstance().startUi(81, b);
            if (stateDialog.isShowing()) {
                stateDialog.dismiss();
            }
        } else if (view.getId() == R.id.tv_no_mine) {
            identifyTipDialog.dismiss();
        } else if (view.getId() == R.id.tv_mine) {
            // Fills name, phone and ID from the current user, skipping an empty name or ID and a
            // zero member id. The member id is written into the phone field.
            User user = AppEnvService.getInstance().currentUser;
            String name = user.getName();
            if (!name.equals("")) {
                //自动填入姓名
                cardHolderEdit.setText(name);
            }

            long memberId = user.getMemberId();
            if (memberId != 0) {
                //自动填入手机号
                phoneEdit.setText(String.valueOf(memberId));
            }

            String idNo = user.getUid();
            if (!idNo.equals("")) {
                //自动填入身份证号
                idNumberEdit.setText(idNo);
            }
            identifyTipDialog.dismiss();
            //模拟点击事件，获取焦点
            smsCodeEdit.setFocusable(true);
            smsCodeEdit.requestFocus();
            onClick(smsCodeEdit);//此处onClick为实现了onClickListener接口的类中的方法
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (view.getId() == R.id.btn_message_on) {
            messageDialog.dismiss();
        } else if (view.getId() == R.id.btn_message_pai) {
            Bundle b = new Bundle();
            b.putString("cardNum", cardNumberEdit.getText().toString());
            UiEnvService.getInstance().startUi(81, b);
            messageDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so that onTick stops updating views of a destroyed activity. The
        // state dialog is dismissed so that it is not left attached to the finished window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (stateDialog.isShowing()) {
            stateDialog.dismiss();
        }
    }

    private void cleanUp() {
        super.onDestroy();
        if (stateDialog.isShowing()) {
            stateDialog.dismiss();
        }
    }

    /**
     * Requests an SMS code for the phone number in params[0], using the shared AppEnvService api
     * and session.
     */
    private class SendSmsCodeTask extends ProgressTask {
        public SendSmsCodeTask(Activity activity) {
            super(activity);
        }

        public General requestSmsCode(String... params) {
            AppEnvService app = AppEnvService.getInstance();
            return app.api.getActivationCode(app.session, params[0]);
        }

        public void handleSmsResult(General g) {
            // A null result or code -1 shows the generic load-failure string and leaves the button
            // state unchanged.
            if (g == null || g.code == -1) {
                UiEnvService.getInstance().showMessage(AddCardFirstActivity.this, AddCardFirstActivity.this.getString(R.string.load_fail_paysdk));
                return;
            }
            if (g.isSuccess()) {
                // On success the button is locked with tag 0 and text 60 until CodeCountDownTimer
                // resets it. 62000 ms with the two-second offset in onTick gives about 60 counted
                // seconds.
                getCodeView.setTag(0);
                getCodeView.setText("60");
                getCodeView.setClickable(false);
                countDownTimer = new CodeCountDownTimer(62000, 1000);
                countDownTimer.start();
                smsCodeEdit.setFocusable(true);
                smsCodeEdit.requestFocus();
                onClick(smsCodeEdit);
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                // A refused request puts the server message into messageDialog, which also offers
                // the photo route.
                messageDescription.setText(g.msg);
                messageDialog.show();
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Casts the task parameters to String[] and delegates to requestSmsCode.
            return requestSmsCode((String[]) params);
        }

        @Override
        public void doStuffWithResult(Object result) {
            handleSmsResult((General) result);
        }
    }

    /**
     * 完成认证的异步任务
     *
     */
    private class CardIdentifyTask extends ProgressTask {
        public CardIdentifyTask(Activity activity) {
            super(activity);
        }

        public FourPyCodeResult submitCardInfo(String... params) {
            AppEnvService b = AppEnvService.getInstance();
            // The fourth argument is always empty, and the current member id is sent as a string
            // after the name. The parameter order must match the array built in onClick.
            FourPyCodeResult re = b.api.verifyFourElements(b.session,
                    params[0]/* 银行卡号 */,
                    params[1]/* 身份证号 */,
                    "",
                    params[2]/* 姓名 */,
                    String.valueOf(b.currentUser.getMemberId()),
                    params[3]/* 手机号 */,
                    params[4]/* 验证码 */);
            return re;
        }

        public void handleIdentifyResult(FourPyCodeResult fourPyCodeResult) {
            // A null result or code -1 counts as a load failure and leaves resultCode at its
            // previous value.
            if (fourPyCodeResult == null || fourPyCodeResult.getCode() == -1) {
                UiEnvService.getInstance().showMessage(AddCardFirstActivity.this, AddCardFirstActivity.this.getString(R.string.load_fail_paysdk));
                return;
            }
            // Stored before branching so that the state dialog's button handler in onClick acts on
            // the same code.
            resultCode = fourPyCodeResult.getCode();
            if (fourPyCodeResult.isSuccess()) {
                //四要素认证 成功
                stateImage.setImageResource(R.drawable.card_identify_success_paysdk);
                stateDescription.setText("认证成功");
                stateButton.setText("确定");

                // Code 0 is not in updateButtonVisibility's list, so the single confirm button is
                // shown.
                updateButtonVisibility(resultCode);

                stateDialog.show();

            } else {

                // Each listed code sets the icon, the text and the button label, then shows
                // stateDialog. Any other code only shows the server message, without the dialog.
                switch (resultCode) {
                    case 41:
                    case 43:
                        stateImage.setImageResource(R.drawable.card_identify_failed_paysdk);
                        stateDescription.setText("您填写的持卡人信息与银行预留信息不匹配，请核对后再提交");
                        stateButton.setText("确定");
                        stateButton.setTag(0);

                        updateButtonVisibility(resultCode);

                        stateDialog.show();
                        break;
                    case 42:
                    case 44:
                        // For 42 and 44 the content depends on mode. TYPE_SAC or a hidden photo
                        // entry gives a try-later text. Otherwise the dialog offers manual
                        // verification, and its button leads to UI 81.
                        if (opMode == EnumClass.TYPE_OPEMODE.TYPE_SAC) {
                            stateImage.setImageResource(R.drawable.card_identify_failed_paysdk);
                            stateDescription.setText("请稍后再试");
                            stateButton.setText("确定");
                            stateButton.setTag(0);

                            updateButtonVisibility(resultCode);

                            stateDialog.show();
                        } else {
                            if (!hidePhotoEntry) {
                                stateImage.setImageResource(R.drawable.card_identify_warn_paysdk);
                                stateDescription.setText("系统维护中，请进行人工认证。");
                                stateButton.setText("马上认证");
                                stateButton.setTag(0);

                                updateButtonVisibility(resultCode);
                                stateDialog.show();
                            } else {

                                stateImage.setImageResource(R.drawable.card_identify_failed_paysdk);
                                stateDescription.setText("请稍后再试");
                                stateButton.setText("确定");
                                stateButton.setTag(0);

                                updateButtonVisibility(resultCode);

                                stateDialog.show();
                            }
                        }

                        break;
                    case 45:
                        stateImage.setImageResource(R.drawable.card_identify_failed_paysdk);
                        stateDescription.setText("已锁卡，请联系客服");
                        stateButton.setText("确定");
                        stateButton.setTag(0);

                        updateButtonVisibility(resultCode);

                        stateDialog.show();
                        break;
                    case 49:
                        stateImage.setImageResource(R.drawable.card_identify_failed_paysdk);
                        stateDescription.setText("验证码输入错误");
                        stateButton.setText("重新输入");
                        stateButton.setTag(0);

                        updateButtonVisibility(resultCode);

                        stateDialog.show();
                        break;
                    default:
                        UiEnvService.getInstance().showMessage(AddCardFirstActivity.this, fourPyCodeResult.msg);
                        break;
                }

                // The remaining count is shown only when it is nonzero and at most 2. For example,
                // 2 gives a message that two chances are left before the card is locked after five
                // errors.
                if (fourPyCodeResult.getRe_v_count() != 0) {
                    if (fourPyCodeResult.getRe_v_count() <= 2) {
                        UiEnvService.getInstance().showMessage(AddCardFirstActivity.this, "认证错误五次后将锁卡，还有" + fourPyCodeResult.getRe_v_count() + "次机会");
                    }
                }
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            return submitCardInfo((String[]) params);
        }

        @Override
        public void doStuffWithResult(Object result) {
            handleIdentifyResult((FourPyCodeResult) result);
        }

        /**
         * 根据不同的状态，显示对应的底部按钮
         */
        private void updateButtonVisibility(int rcode) {
            // Two buttons (continue, or go to photo) replace stateButton only when the mode is not
            // TYPE_SAC, the photo entry is shown and the code is 41, 43, 45 or 49. For example, 49
            // in normal mode shows two buttons, while 42 always shows one.
            if (opMode != EnumClass.TYPE_OPEMODE.TYPE_SAC && (rcode == 45 || rcode == 41 || rcode == 43 || rcode == 49) && !hidePhotoEntry) {
                buttonLayout.setVisibility(View.VISIBLE);
                stateButton.setVisibility(View.GONE);
            } else {
                buttonLayout.setVisibility(View.GONE);
                stateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Groups the digits in fours with single spaces and keeps the cursor after the same character.
     * beforeTextChanged records the old length and space count, onTextChanged copies the new text
     * and decides whether to reformat, and afterTextChanged rebuilds the text and writes it back.
     */
    public void formatCardNumber(EditText editText) {

        editText.addTextChangedListener(new TextWatcher() {
            int lengthBefore = 0;
            int lengthAfter = 0;
            boolean formatPending = false;
            int cursorPos = 0;
            private StringBuffer buffer = new StringBuffer();
            private char[] chars;
            int spaceCount = 0;//原字符串空格的个数

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lengthBefore = s.length();
                // The buffer is emptied on every change, so it holds only the latest text appended
                // by onTextChanged.
                if (buffer.length() > 0) buffer.delete(0, buffer.length());//注意这里得清空
                spaceCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') spaceCount++;

                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lengthAfter = s.length();
                buffer.append(s.toString());
                // Reformats only when the length changed and is over 3. The setText in
                // afterTextChanged re-enters this watcher while formatPending is still true, so
                // the nested call takes the else branch and clears it, which stops the rewrite
                // from formatting again.
                if (lengthAfter != lengthBefore && lengthAfter > 3 && !formatPending) {
                    formatPending = true;
                } else {
                    formatPending = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (formatPending) {
                    cursorPos = editText.getSelectionEnd();//光标点
                    int i = 0;
                    // The index advances only when nothing was removed, because deleteCharAt
                    // shifts the next character into position i.
                    while (i < buffer.length()) {
                        if (buffer.charAt(i) == ' ') {
                            buffer.deleteCharAt(i);//首先将空格都去掉
                            continue;
                        }
                        i++;
                    }

                    int spaceNumBehind = 0;//现有空格数
                    // The loop bound grows as spaces are inserted, so the spaces land at indexes
                    // 4, 9, 14 and 19. For example, 6222020200112233 becomes 6222 0202 0011 2233.
                    for (int j = 0; j < buffer.length(); j++) {
                        if (j == 4 || j == 4 + 5 || j == 4 + 5 + 5 || j == 4 + 5 + 5 + 5) {
                            buffer.insert(j, ' ');//重新插入空格
                            spaceNumBehind++;
                        }
                    }
                    // Moves the cursor past newly added spaces. Typing a fifth digit after 6222
                    // gives 62220, and the space count goes from 0 to 1, so the cursor moves from
                    // 5 to 6, after the 0 in 6222 0.
                    if (spaceNumBehind > spaceCount) cursorPos = cursorPos + spaceNumBehind - spaceCount;

                    chars = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), chars, 0);
                    String str = buffer.toString();
                    // Clamped to the new text, since removing spaces can leave the old position
                    // beyond the end.
                    if (cursorPos > str.length()) {
                        cursorPos = str.length();
                    } else if (cursorPos < 0) {
                        cursorPos = 0;
                    }
                    // Writing the text re-enters this watcher. The formatPending rule in
                    // onTextChanged keeps that nested pass from reformatting.
                    editText.setText(str);
                    Selection.setSelection(editText.getText(), cursorPos);
                    formatPending = false;

                }


            }
        });
    }
}
