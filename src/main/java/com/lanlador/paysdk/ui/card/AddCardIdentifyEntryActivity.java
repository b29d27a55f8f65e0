/*
 * Lets the user enter or swipe a bank card number and then checks the card's verification state
 * through a background query. The card field carries two text watchers: one regroups the digits
 * with spaces, and one enables the next-step button only for 13 to 19 digits. It also sets the
 * button's tag, which onClick checks again. Swipe or manual-entry pages are opened with request
 * code 274, and a card returned with result code 273 is written into the field and submitted as if
 * next step were tapped. AddCardIdentifyTask reads the server's verifyType, status and sgsiCode
 * and either opens page 83 or 81 or shows the reusable message dialog.
 */
package com.lanlador.paysdk.ui.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.beans.BankCardInfo;
import com.lanlador.paysdk.framework.beans.CardIdentifyResult;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.core.Constants;
import com.lanlador.paysdk.framework.core.PayConfig;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.util.MaskUtil;
import com.lanlador.paysdk.widget.dialog.ProgressTask;
import com.lanlador.paysdk.widget.view.EditTextWithClear;

/**
 * 添加认证卡
 */
public class AddCardIdentifyEntryActivity extends ExActivity implements
        OnClickListener {

    /**
     * Holds the number as displayed, with grouping spaces; every consumer strips spaces before
     * checking length or sending it.
     */
    private EditTextWithClear cardNumberEdit;

    private TextView swipeButton;      // 刷卡按钮

    private TextView nextStepButton;          // 下一步按钮

    private Dialog dialog;

    private TextView messageText;

    private TextView goButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_card_identify_entry_paysdk);

        initViews();
    }

    /**
     * Must run after setContentView, and it ends with initDialog, so the dialog fields exist
     * before any query result can call showDialog.
     */
    private void initViews() {
        ((ImageView) findViewById(R.id.img_back)).setOnClickListener(this);

        TextView tv_buy = (TextView) findViewById(R.id.tv_buy);

        tv_buy.setText("认证列表");
        tv_buy.setVisibility(View.GONE);

        // The link is set to GONE above, so this handler only fires if something makes the view
        // visible again; it refuses to open page 80 when the user token is null or empty.
        tv_buy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AppEnvService.getInstance().currentUser.getToken() == null
                        || AppEnvService.getInstance().currentUser.getToken().length() == 0) {
                    ErrorHandler.handle(EnumClass.RET_CODE.RET_CODE_INVALID_TOKEN);
                    return;
                }

                Bundle args = new Bundle();
                args.putBoolean("FLAG_GO_IDENTITY", false);
                args.putString("title", "银行卡认证");
                UiEnvService.getInstance().openPage(80, args);
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        tv_title.setText("银行卡认证");
        cardNumberEdit = (EditTextWithClear) findViewById(R.id.ed_cardofnumber_1);
        swipeButton = (TextView) findViewById(R.id.tv_shuaka);
        swipeButton.setOnClickListener(this);
        nextStepButton = (TextView) findViewById(R.id.tv_nextStep);
        // The tag mirrors the length check and starts false, so tapping next step before typing
        // fails the tag test in onClick.
        nextStepButton.setTag(false);
        bindCardNumberFormatter(cardNumberEdit);
        cardNumberEdit.setClearIconVisible(false);
        swipeButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        // Registered after the formatter, so it sees the text with spaces and strips them itself;
        // for example "1234 5678 9012 3" gives 13 digits and enables the button, while 12 or 20
        // digits disable it.
        cardNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable sss) {

                String s;
                if (sss.toString().trim().contains(" "))
                    s = sss.toString().trim().replaceAll(" ", "");
                else
                    s = sss.toString().trim();

                boolean flag = false;

                // The s.length() > 0 term adds nothing beyond > 12; the accepted range is 13 to 19
                // characters after trimming and removing spaces.
                if (s.length() > 0 && s.length() > 12 && s.length() < 20) {
                    flag = true;
                }

                if (flag) {
                    nextStepButton.setTag(true);
                    nextStepButton.setEnabled(true);
                } else {
                    nextStepButton.setTag(false);
                    nextStepButton.setEnabled(false);
                }
            }
        });
        ((TextView) findViewById(R.id.tv_agree)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens page 68 with the agreement title and the URL from Constants.UrlConfig; no
                // result is awaited.
                Bundle args = new Bundle();
                args.putString("title", "银行卡认证协议");
                args.putString("url", Constants.UrlConfig.URL_YINHANGKARENZHENG.get());
                UiEnvService.getInstance().openPage(68,
                        args);
            }
        });

        TextView tbTip = (TextView) findViewById(R.id.tv_bottom_tip);

        tbTip.setText("我想刷卡识别卡号");
        // Opens page 35 with request code 274 directly, without the reader-type check that the
        // swipe button makes, so its result also arrives in onActivityResult.
        tbTip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle args = new Bundle();
                args.putSerializable("FLAG_SWIPE", PayConfig.PayType.TYPE_GET_CARDNUMBER);
                UiEnvService.getInstance().openPage(35,
                        args, 274);
            }
        });

        ImageView ivTbTip = (ImageView) findViewById(R.id.img_bottom_tip);
        ivTbTip.setImageResource(R.drawable.arrow_up_paysdk);
        ivTbTip.setVisibility(View.VISIBLE);

        // 判断是否支持刷卡,或者提供手动输入卡号方式
        if (!MaskUtil.isSupportSwipe()
                && UiEnvService.getInstance().getPageConfig(175) == null) {
            // The swipe button stays visible if either swiping is supported or page 175 is
            // configured; it is hidden only when both are missing.
            swipeButton.setVisibility(View.GONE);
        }

        initDialog();
    }

    /**
     * Builds one dialog that is reused for every message; only the message text and the single go
     * button are shown, and back or an outside tap can cancel it.
     */
    private void initDialog() {

        dialog = new Dialog(this, R.style.Transparent_paysdk);
        View contentView = View.inflate(this, R.layout.dial_dialog_paysdk, null);
        contentView.findViewById(R.id.title).setVisibility(View.GONE);
        messageText = (TextView) contentView.findViewById(R.id.message_desription);
        contentView.findViewById(R.id.mul_bt).setVisibility(View.GONE);
        contentView.findViewById(R.id.btn_go).setVisibility(View.VISIBLE);
        goButton = (Button) contentView.findViewById(R.id.btn_go);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);

    }

    /**
     * Replaces the go button's listener on each call, so only the latest isCloseAll value applies;
     * with true, tapping the button also calls closePages after dismissing. Every call in this
     * file passes false.
     */
    private void showDialog(String message, String text, final boolean isCloseAll) {

        messageText.setText(message);
        goButton.setText(text);
        goButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (isCloseAll) {
                    UiEnvService.getInstance().closePages();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.img_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_shuaka) {
            // The same FLAG_SWIPE value is sent whichever page is opened, and both openPage calls
            // use request code 274 so the card comes back through onActivityResult.
            Bundle args = new Bundle();
            args.putSerializable("FLAG_SWIPE", PayConfig.PayType.TYPE_GET_CARDNUMBER);

            // 若不支持硬刷卡并支持手动输入卡号时，跳转到手输刷卡页面
            if (AppEnvService.getInstance().swipeReader == null
                    || AppEnvService.getInstance().swipeReader.getReaderType() == 0) {

                // With no reader or reader type 0, the user is sent to page 175 if it is
                // configured; otherwise only a toast asks for manual entry.
                if (UiEnvService.getInstance().getPageConfig(175) != null)
                    UiEnvService.getInstance().openPage(175,
                            args, 274);
                else
                    UiEnvService.getInstance().showToast(this, "不支持刷卡取号,请输入卡号");

            } else {
                UiEnvService.getInstance().openPage(35,
                        args, 274);
            }
        } else if (v.getId() == R.id.tv_nextStep) {

            // The check on the raw length catches an empty field before space stripping;
            // whitespace-only text passes here and is rejected by the length test below.
            if (cardNumberEdit.getText().toString().length() <= 0) {
                UiEnvService.getInstance().showToast(this, "请先填写银行卡号");
                return;
            }

            String s;
            if (cardNumberEdit.getText().toString().trim().contains(" "))
                s = cardNumberEdit.getText().toString().trim().replaceAll(" ", "");
            else
                s = cardNumberEdit.getText().toString().trim();

            // Repeats the watcher's 13 to 19 digit rule, because this method is also called from
            // onActivityResult with text set in code.
            boolean flag = false;
            if (s.length() > 0 && s.length() > 12 && s.length() < 20) {
                flag = true;
            }

            if (!flag) {
                UiEnvService.getInstance().showToast(this, "请检查输入卡号是否正确");
                return;
            }

            // The tag is a Boolean set by the watcher or by onActivityResult; a false tag at this
            // point gives the card-type toast rather than the length toast.
            if ((Boolean) nextStepButton.getTag() == false) {
                UiEnvService.getInstance().showToast(this, "请检查卡类型是否为磁条卡");
                return;
            } else {
                // Both branches pass the trimmed number with every space removed; the task reads
                // it as params[0].
                if (cardNumberEdit.getText().toString().trim().contains(" ")) {

                    new AddCardIdentifyTask(this).executeFast(new String[]{cardNumberEdit.getText().toString().trim().replaceAll(" ", "")});
                } else {
                    new AddCardIdentifyTask(this).executeFast(new String[]{cardNumberEdit.getText().toString().trim()});
                }
            }
        }
    }

    /**
     * 查询当前卡状态
     */
    private class AddCardIdentifyTask extends ProgressTask {

        public AddCardIdentifyTask(Activity context) {
            super(context);
        }

        /**
         * Runs the network query off the UI thread and returns the result as a plain Object;
         * doStuffWithResult casts its argument back to CardIdentifyResult.
         */
        @Override
        public Object doInBackground(Object[] params) {
            return queryCardInfo((String[]) params);
        }

        @Override
        public void doStuffWithResult(Object object) {

            handleIdentifyResult((CardIdentifyResult) object);
        }

        /**
         * Sends the card number from params[0] and the current member id, converted to a string,
         * to checkBankCardNew.
         */
        public CardIdentifyResult queryCardInfo(String... params) {
            return AppEnvService.getInstance().cardApi.checkBankCardNew(params[0],
                    String.valueOf(AppEnvService.getInstance().currentUser.getMemberId()));
        }

        /**
         * Reads the cardNum values from the field as it is when the result is handled, not from
         * the number that was sent.
         */
        public void handleIdentifyResult(CardIdentifyResult result) {

            // Code -1 and a null result share the generic load-failure toast; any other code with
            // isSuccess false shows the server's msg.
            if (result != null && result.getCode() != -1) {
                if (result.isSuccess()) {
                    int verifyType = result.getVerifyType();
                    int status = result.getStatus();  // 是否已认证
                    int sgsiCode = result.getSgsiCode();
                    // verifyType 2 means already verified, and gets the same dialog as status 2
                    // below. verifyType 0 is routed like verifyType 1 with status 0. Any
                    // combination not matched here does nothing.
                    if (verifyType == 2) {
                        AddCardIdentifyEntryActivity.this.showDialog("该银行卡已通过认证，无需重复认证", "知道了", false);
                    } else if (verifyType == 1) {
                        // Status 0 and status 3 take the same route. sgsiCode 2 opens page 83 with
                        // the number stripped of spaces, sgsiCode 1 opens page 81 with request
                        // code 0, and other sgsiCode values do nothing.
                        if (status == 0) {
                            if (sgsiCode == 2) {
                                Bundle args = new Bundle();
                                args.putString("cardNum", cardNumberEdit.getText().toString().trim().contains(" ") ? cardNumberEdit.getText().toString().trim().replaceAll(" ", "") : cardNumberEdit.getText().toString().trim());
                                UiEnvService.getInstance().openPage(
                                        83, args);
                            } else if (sgsiCode == 1) {
                                Bundle args = new Bundle();
                                // On this branch cardNum is the raw field text, so it keeps the
                                // grouping spaces, for example "1234 5678 9012 3456".
                                args.putString("cardNum", cardNumberEdit.getText().toString());
                                UiEnvService.getInstance().openPage(81, args, 0);
                            }
                        } else if (status == 1) {
                            // 正在认证中
                            AddCardIdentifyEntryActivity.this.showDialog("该银行卡正在认证中，请耐心等待", "知道了", false);
                        } else if (status == 3) {
                            if (sgsiCode == 2) {
                                Bundle args = new Bundle();
                                args.putString("cardNum", cardNumberEdit.getText().toString().trim().contains(" ") ? cardNumberEdit.getText().toString().trim().replaceAll(" ", "") : cardNumberEdit.getText().toString().trim());
                                UiEnvService.getInstance().openPage(83, args);
                            } else if (sgsiCode == 1) {
                                Bundle args = new Bundle();
                                args.putString("cardNum", cardNumberEdit.getText().toString());
                                UiEnvService.getInstance().openPage(81, args, 0);
                            }
                        } else if (status == 2) {
                            // 认证成功
                            AddCardIdentifyEntryActivity.this.showDialog("该银行卡已通过认证，无需重复认证", "知道了", false);
                        }
                    } else if (verifyType == 0) {
                        if (sgsiCode == 2) {
                            Bundle args = new Bundle();
                            args.putString("cardNum", cardNumberEdit.getText().toString().trim().contains(" ") ? cardNumberEdit.getText().toString().trim().replaceAll(" ", "") : cardNumberEdit.getText().toString().trim());
                            UiEnvService.getInstance().openPage(
                                    83, args);
                        } else if (sgsiCode == 1) {
                            Bundle args = new Bundle();
                            args.putString("cardNum", cardNumberEdit.getText().toString());
                            UiEnvService.getInstance().openPage(81, args, 0);
                        }
                    }
                } else {
                    // Shown when the server answers with isSuccess false and a code other than -1;
                    // no dialog is opened.
                    UiEnvService.getInstance().showToast(AddCardIdentifyEntryActivity.this, result.msg);
                }
            } else {
                UiEnvService.getInstance().showToast(AddCardIdentifyEntryActivity.this, AddCardIdentifyEntryActivity.this.getString(R.string.load_fail_paysdk));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        // Only request 274 with result 273 is handled; other results, including a cancel, leave
        // the field unchanged.
        if (requestCode == 274 && resultCode == 273) {
            BankCardInfo card_pci = (BankCardInfo) data.getSerializableExtra("cardinfo");
            // A card is used only if its masked PAN is longer than 10 characters; shorter or
            // missing values are ignored silently.
            if (card_pci != null && card_pci.getMaskedPAN() != null && card_pci.getMaskedPAN().length() > 10) {

                cardNumberEdit.setText(card_pci.getMaskedPAN());

                // setText has already run both watchers, but the tag and enabled state are forced
                // true here. The call below then re-runs the full onClick checks, so a PAN outside
                // 13 to 19 characters after space removal still ends at the length toast.
                nextStepButton.setTag(true);
                nextStepButton.setEnabled(true);
                // 触发识别行为
                this.onClick(nextStepButton);
            }
        }
    }

    /**
     * Adds a watcher that rewrites the text into groups of four digits separated by single spaces
     * and keeps the cursor next to the character the user typed.
     */
    public void bindCardNumberFormatter(EditText mTMIDEditText) {

        final EditText editText = mTMIDEditText;

        editText.addTextChangedListener(new TextWatcher() {

            // previousLength and currentLength compare the text before and after one edit. A
            // reformat is only scheduled when the length changed, so the reformat does not repeat
            // itself.
            int previousLength = 0;

            int currentLength = 0;

            boolean formatting = false;// set while a reformat is pending; blocks the change caused by setText

            private char[] charBuffer;

            int cursorPos = 0;

            private StringBuffer buff = new StringBuffer();

            int insertedSpaces = 0;

            // Counts the spaces present before the edit, so the cursor shift can be worked out
            // from the net number of spaces added.
            int orignalC = 0;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Clears buff here so that onTextChanged can load it with the new text for this
                // edit only.
                previousLength = s.length();

                //清空缓存并计算原有空格数
                if (buff.length() > 0) {
                    buff.delete(0, buff.length());
                }

                orignalC = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        orignalC++;
                    }
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // No reformat is triggered for text of 3 characters or fewer, or when the length
                // did not change. During the nested call caused by setText, formatting is already
                // true, which sends it to the else branch and resets it.
                currentLength = s.length();
                buff.append(s.toString());
                if (currentLength != previousLength && currentLength > 3 && !formatting) {
                    formatting = true;
                } else {
                    formatting = false;
                }

            }

            public void afterTextChanged(Editable s) {

                // Runs only when onTextChanged scheduled a reformat. It works on a copy in buff,
                // then writes the result back with setText.
                if (formatting) {
                    // 先获取光标所在位置

                    cursorPos = editText.getSelectionEnd();
                    // n advances only when no character was removed, so consecutive spaces are all
                    // deleted.
                    int n = 0;
                    // 删除所有空格
                    while (n < buff.length()) {
                        if (buff.charAt(n) == ' ') {
                            buff.deleteCharAt(n);
                            continue;
                        }
                        n++;
                    }
                    //添加空格
                    insertedSpaces = 0;
                    for (int i = 0; i < buff.length(); i++) {
                        // Indexes 4, 9, 14 and 19 count the spaces already inserted. For
                        // "1234567890123456", the loop inserts at 4, 9 and 14 to give "1234 5678
                        // 9012 3456"; at length 19 the loop stops before index 19.
                        if (i == 4 || i == 9 || i == 14 || i == 19) {
                            buff.insert(i, ' ');
                            insertedSpaces++;
                        }
                    }

                    //光标移动位置
                    if (insertedSpaces > orignalC) {
                        // Example: typing a fifth digit into "1234" gives orignalC 0 and
                        // insertedSpaces 1, so the cursor moves from 5 to 6, past the new space.
                        // If spaces were lost, the cursor is not moved back.
                        cursorPos += (insertedSpaces - orignalC);
                    }

                    // charBuffer is filled but not read afterwards; the text written back comes
                    // from str.
                    charBuffer = new char[buff.length()];
                    buff.getChars(0, buff.length(), charBuffer, 0);
                    String str = buff.toString();

                    //光标超越长度置后
                    if (cursorPos > str.length()) {
                        // Clamps the cursor to the new text's bounds so that setSelection gets a
                        // valid index.
                        cursorPos = str.length();
                    } else if (cursorPos < 0) {
                        cursorPos = 0;
                    }

                    // setText runs all watchers on the field again, including the length
                    // validator. The nested formatter call is skipped because formatting is still
                    // true.
                    editText.setText(str);
                    //设置光标位置
                    Selection.setSelection(editText.getText(), cursorPos);
                    formatting = false;
                }
            }
        });
    }

}
