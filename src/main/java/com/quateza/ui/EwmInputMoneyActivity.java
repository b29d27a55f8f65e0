/*
 * Asks for a collection amount in a dialog that cannot be cancelled and forwards it to a QR code
 * screen or a payment screen, chosen by the scan settings passed in. onCreate reads the
 * UserScanTypeBean extra and the title, onResume opens the dialog whenever none is showing, and
 * the confirm button builds the next intent from the amount and the bean. A TextWatcher limits the
 * text to five integer digits without a dot, or two decimals with one. Cancel closes the whole
 * screen.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quateza.bean.UserScanTypeBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.ToastUtils;

/**
 * 功能:扫码收款金额输入界面
 */

public class EwmInputMoneyActivity extends BaseWhiteActivity {
    /**
     * May be null when the caller passes no bean; then the QR code screen is used and the show
     * flags are not forwarded.
     */
    private UserScanTypeBean scanTypeBean;
    /**
     * Last confirmed amount, kept as text exactly as typed within the watcher's limits.
     */
    private String money = "";
    /**
     * Kept so onResume can tell whether the dialog from an earlier call is still on screen.
     */
    private AlertDialog amountDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ewm_input_money);
        scanTypeBean = (UserScanTypeBean) getIntent().getSerializableExtra("userScanTypeBean");
        //添加返回事件
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTopTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the payment screen. The amount dialog
        // therefore reappears each time, unless it is still showing.
        if (amountDialog != null && amountDialog.isShowing()) {
            return;
        }
        showAmountDialog();
    }

    private void showAmountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = View.inflate(this, R.layout.dialog_edit, null);
        final EditText amountEdit = (EditText) inflate.findViewById(R.id.et_money);
        TextView btn_cancle = (TextView) inflate.findViewById(R.id.tv_cancle);
        TextView btn_confirm = (TextView) inflate.findViewById(R.id.tv_confirm);

        final AlertDialog dialog = builder.create();
        amountDialog = dialog;
        // Back or an outside tap cannot close it; only confirm or cancel do.
        dialog.setCancelable(false);
        amountEdit.setFocusable(true);
        amountEdit.setFocusableInTouchMode(true);
        amountEdit.requestFocus();

        //弹出键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both calls force the soft keyboard open for the amount field as the dialog appears.
        imm.showSoftInput(amountEdit, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                //判断Activity中输入法是否显示
                if (getCurrentFocus() != null) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
                    }
                }

                String inputMoney = amountEdit.getText().toString();
                // Only an empty field is refused; other text passes as typed, such as "0." or
                // "12.".
                if (inputMoney.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), "请输入金额");
                    return;
                }
                money = inputMoney;
                Intent intent;
                // scanPayDefault 1, or no bean at all, opens EwmQrCodeActivity; any other value
                // opens EwmPayActivity.
                if (scanTypeBean != null) {
                    if (scanTypeBean.getScanPayDefault() == 1) {
                        intent = new Intent(EwmInputMoneyActivity.this, EwmQrCodeActivity.class);
                    } else {
                        intent = new Intent(EwmInputMoneyActivity.this, EwmPayActivity.class);
                    }
                } else {
                    intent = new Intent(EwmInputMoneyActivity.this, EwmQrCodeActivity.class);
                }
                intent.putExtra("title", "扫一扫");
                intent.putExtra("money", money);
                if (scanTypeBean != null) {
                    // The show flags are sent as strings made from the bean's values.
                    intent.putExtra("scanShow", String.valueOf(scanTypeBean.getScanShow()));
                    intent.putExtra("photoShow", String.valueOf(scanTypeBean.getPhotoShow()));
                }
                startActivity(intent);
                // Only the dialog closes; this activity stays, so coming back runs onResume and
                // shows a new dialog.
                dialog.dismiss();
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                //判断Activity中输入法是否显示
                if (getCurrentFocus() != null) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
                    }
                }
                // Cancel ends the screen itself, not only the dialog.
                finish();
            }
        });
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().contains(".")) {
                    // Characters beyond two after the dot are cut: "12.345" has its dot at index 2
                    // and length 6, 6-1-2 = 3 > 2, so it becomes "12.34". setText runs this
                    // watcher again on the shorter text.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);//只保留两位小数
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    }
                }

                // Matches only when the whole trimmed text is a lone dot, which becomes "0." with
                // the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    //如果第一个是.则前面加上0
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(2);
                }
                // A leading zero followed by anything but a dot is cut back to "0": "05" becomes
                // "0", while "0." and "0.5" pass.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {

                        amountEdit.setText(s.subSequence(0, 1));
                        amountEdit.setSelection(1);
                    }
                }

                String string = s.toString();
                // Without a dot the text is cut to five digits: "123456" becomes "12345". With a
                // dot this check does not run.
                if (!string.contains(".")) {
                    //整数部分最多5位
                    if (string.length() > 5) {
                        amountEdit.setText(s.subSequence(0, 5));
                        amountEdit.setSelection(5);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.setView(inflate);
        // The view is attached and shown only after every listener is set.
        dialog.show();//显示对话框


    }
}
