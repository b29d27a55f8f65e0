/*
 * Shows a payment QR code for an amount passed in by the launching screen. onCreate reads the
 * session token and intent extras, binds the views, then asks the server for a scan order. On
 * success the order's QR text is drawn into a temporary JPEG on a worker thread, decoded on the UI
 * thread and handed to the Handler, which shows it and deletes the file. The amount dialog
 * replaces money and repeats the order request, so each confirmed amount produces a new order and
 * a new QR image.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quateza.bean.OrderScanBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.QrCodeUtils;
import com.quateza.utils.ToastUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EwmPayActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView qrImageView;
    /**
     * Overwritten in onCreate by the "money" extra and later by the amount dialog; each order
     * request reads its current value.
     */
    private String money="";
    private ImageView payIconView1;
    private ImageView payIconView2;
    private TextView moneyView;
    private TextView setMoneyButton;
    private TextView tipView;
    private String sessionToken;
    private OrderScanBean orderInfo;
    /**
     * Path of the temporary QR image, reset on every generateQrCode call and read by the handler
     * to delete the file.
     */
    private String qrImagePath;
    /**
     * Written on the UI thread just before message 222 is sent, so the handler always finds the
     * freshly decoded bitmap.
     */
    private Bitmap qrBitmap;
    /**
     * Only the value "2" makes systemLayout visible, and the value is forwarded unchanged when
     * switching to EwmQrCodeActivity.
     */
    private String scanShow;
    private LinearLayout systemLayout;
    private String photoShow;


    /**
     * Created while the activity is constructed, so it runs on the main looper. Message 222 means
     * the image was written, and any other code (112 is the one sent) means failure.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 222)
            {
                qrImageView.setImageBitmap(qrBitmap);
            }else{
                ToastUtils.showToast(getApplicationContext(), "生成二维码失败");
            }
            //删除生成的二维码图片文件
            File file = new File(qrImagePath);
            // The bitmap is already decoded in memory when this runs, so the file is only
            // temporary and is removed after both success and failure.
            if(file.exists())
            {
                file.delete();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ewm_pay);
        // The token is appended directly to the request URL in requestPayOrder.
        sessionToken = PrefUtils.getString(this, "session");
        money = getIntent().getStringExtra("money");
        scanShow = getIntent().getStringExtra("scanShow");
        photoShow = getIntent().getStringExtra("photoShow");
        setTopTitle(getIntent().getStringExtra("title"));
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initViews();
        // Runs after initViews because the response callback writes into the views bound there.
        requestPayOrder();

    }

    /**
     * 请求生成支付单
     */
    private void requestPayOrder() {
        // Dismissed either in handleResponse or in onFailure, so every completed request closes
        // it.
        loadingDialog.show();
        // The session token is appended directly to createOrderScanUrl, followed by payType fixed
        // at 2 and the current money, with no URL encoding.
        HttpRequest.get(this, AppConstants.createOrderScanUrl +sessionToken+"&payType="+(2)+"&money="+money, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object response) {

                handleResponse((String) response);
            }
            // Expects {"ec", "em", "data"}. Only ec == 200 is success; any other code shows em as
            // a toast. A JSON parse error prints the stack trace and shows a toast, and the loading
            // dialog is already dismissed.
            protected void handleResponse(String response) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        // Gson maps the "data" object onto OrderScanBean, which supplies the QR
                        // text, the tip message and the icon URLs.
                        orderInfo = gson.fromJson(data.toString(),OrderScanBean.class);
                        //生成二维码图片
                        generateQrCode();

                        // The QR worker thread has already started, so the tip and icons appear at
                        // once while the image arrives later through the handler.
                        tipView.setText(orderInfo.getMsg());
                        moneyView.setText("¥\r"+money);

                        // At most two icons are shown, and any further entries are ignored. The
                        // second view is only made visible when the list has at least two entries.
                        if(orderInfo.getPayIcon()!=null && orderInfo.getPayIcon().size()>0){
                            Glide.with(EwmPayActivity.this).load(orderInfo.getPayIcon().get(0)).into(payIconView1);
                            if(orderInfo.getPayIcon().size()>1){
                                payIconView2.setVisibility(View.VISIBLE);
                                Glide.with(EwmPayActivity.this).load(orderInfo.getPayIcon().get(1)).into(payIconView2);
                            }
                        }
                    }else{
                        ToastUtils.showToast(getApplicationContext(),em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getApplicationContext(), "生成二维码失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // The base callback runs first, and this dismissal keeps the loading dialog from
                // staying open after a network error.
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * 生成二维码图片
     */
    private void generateQrCode() {
        // The millisecond timestamp keeps repeated requests from reusing one name. For example,
        // with imageDir "d" and a time of 12345 the path is "d_12345.jpg".
        qrImagePath = AppConstants.imageDir +"_" + System.currentTimeMillis() +".jpg";
        // mkdir creates only the last directory level, and its result is not checked.
        if(!new File(AppConstants.imageDir).exists())
        {
            new File(AppConstants.imageDir).mkdir();
        }

        //二维码图片较大时，生成图片、保存文件的时间可能较长，因此放在新线程中
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Width and height are both 90dp converted to pixels for the current screen
                // density. orderInfo is read on this worker thread, so it must not be replaced
                // before this call runs.
                boolean flag = QrCodeUtils.createQrCode(orderInfo.getQrCode(),
                        DensityUtils.dip2px(EwmPayActivity.this, 90),
                        DensityUtils.dip2px(EwmPayActivity.this, 90),	//图片宽高均为90dp
                        null, qrImagePath);
                if (flag)
                {
                    // Posting the decode to the UI thread, then sending the message to the same
                    // main-thread handler, guarantees qrBitmap is set before the handler displays
                    // it.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            qrBitmap = BitmapFactory.decodeFile(qrImagePath);
                            handler.sendEmptyMessage(222);
                        }
                    });
                }
                else
                {
                    // Any code other than 222 takes the handler's failure path, which also deletes
                    // a file if one was partly written.
                    handler.sendEmptyMessage(112);
                }
            }
        }).start();
    }

    private void initViews() {
        setMoneyButton = (TextView) this.findViewById(R.id.tv_setMoney);
        moneyView = (TextView) this.findViewById(R.id.tv_money);
        tipView = (TextView) this.findViewById(R.id.tv_tip);
        qrImageView = (ImageView) this.findViewById(R.id.img_erweima);
        payIconView1 = (ImageView) this.findViewById(R.id.iv1);
        payIconView2 = (ImageView) this.findViewById(R.id.iv2);

        systemLayout = (LinearLayout) this.findViewById(R.id.ll_sys);

        moneyView.setText("¥\r"+money);

        setMoneyButton.setOnClickListener(this);

        // An empty or missing scanShow leaves systemLayout with the visibility set in the layout,
        // and any other non-"2" value hides it.
        if (!TextUtils.isEmpty(scanShow)) {
            if (scanShow.equals("2")) {
                systemLayout.setVisibility(View.VISIBLE);
                systemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current money and both show flags are forwarded. This screen then
                        // finishes, so Back does not return to it.
                        Intent intent = new Intent(EwmPayActivity.this, EwmQrCodeActivity.class);
                        intent.putExtra("title", "扫一扫");
                        intent.putExtra("money", money );
                        intent.putExtra("scanShow", scanShow);
                        intent.putExtra("photoShow", photoShow);
                        startActivity(intent);
                        EwmPayActivity.this.finish();
                    }
                });
            }else {
                systemLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // tv_setMoney is the only view given this listener. It passes type 2, so the
        // non-cancelable, keyboard-forcing type 1 branch never runs from here.
        if (view.getId()==R.id.tv_setMoney){
            showAmountDialog(2);
        }
    }

    /**
     * 显示金额设置对话框
     */
    private void showAmountDialog(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_edit, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.et_money);
        TextView cancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
        TextView confirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        final AlertDialog dialog = builder.create();
        if (type == 1) {
            dialog.setCancelable(false);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();

            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The value 2 matches InputMethodManager.SHOW_FORCED, so the keyboard is forced open
            // for the type 1 dialog.
            inputManager.showSoftInput(editText, 2);
            inputManager.toggleSoftInput(2,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //强制隐藏系统键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when the window has focus and an input method is
                // active.
                if (getCurrentFocus() != null) {
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }
                String text = editText.getText().toString();
                // Only an empty field is rejected, so inputs such as "0" or "0." are accepted and
                // sent as the amount.
                if (text.equals("")) {
                    ToastUtils.showToast(getApplicationContext(),"请输入金额");
                } else {
                        // money is replaced before the request so the new URL uses it, and it
                        // keeps this value even if the request then fails.
                        money = text;
                        requestPayOrder();
                    dialog.dismiss();
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // For type 2 the cancel button only dismisses the dialog, and the keyboard is not
                // hidden here.
                if (type == 1) {
                    //强制隐藏系统键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null) {
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Keeps at most two decimal places. For "12.345", the dot index is 2 and 6-1-2
                    // = 3 > 2, so the text is cut to index 5, giving "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // setText re-enters this watcher, but the shortened text already passes
                        // every check, so the nested call changes nothing.
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the caret after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // A leading zero not followed by a dot collapses the text to "0"; for example,
                // "05" becomes "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                    }
                }
                String text = s.toString();
                // Without a dot the amount is capped at five digits, so "123456" becomes "12345".
                // Once a dot is present, no cap applies to the digits before it.
                if (!text.contains(".")) {
                    if (text.length() > 5) {
                        editText.setText(s.subSequence(0, 5));
                        editText.setSelection(5);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The view is attached after create() and before show(), which is when the dialog builds
        // its content.
        dialog.setView(dialogView);
        dialog.show();
    }

}
