/*
 * Shows a deposit's details and lets the user ask for it back. onCreate reads the session from
 * preferences, binds the layout and looks up the views, then loadDeposit fetches the details and
 * fills the text, progress bar and refund button style. The refund button leads either to a plain
 * confirmation or to a dialog offering the refund or a VIP purchase. A successful refund or a VIP
 * purchase returning RESULT_OK reloads the details, so the screen shows the new state. countMoney
 * and alreadyMoney hold the latest loaded amounts.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.NoticeAdapter;
import com.quateza.dialog.ConfirmDialog;
import com.quateza.bean.ReceiveUpSee;
import com.quateza.jiujiu.R;
import com.quateza.jiujiu.deposit.ActivityDepositBinding;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:押金详情界面
 */
public class DepositActivity extends BaseWhiteActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvDepositMoney;
    private TextView tvPosType;
    private TextView tvMoneyTime;
    private TextView tvDepositStatus;
    private CustomProgressBar progressBar;
    private TextView tvTip;
    private LinearLayout llButton;
    private Button btnReturnMoney;
    private Button btnVip;
    //已交的退还押金的钱
    private String alreadyMoney = "0";
    //退还押金需要交的总交易金额
    private String countMoney = "0";
    /**
     * Read once in onCreate and appended to both request URLs, so a session changed later is not
     * used until the screen is created again.
     */
    private String session;
    private ActivityDepositBinding binding;
    /**
     * Request code shared by the VIP button and the VIP choice in the return dialog; a RESULT_OK
     * answer for it triggers a reload.
     */
    private static final int REQUEST_VIP = 140;
    /**
     * Set only after a successful detail load (ec 200); confirmReturn reads its refund button
     * message, so that load must have finished first.
     */
    private ReceiveUpSee depositInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_deposit);
        // The binding gets this activity as click listener here and, after each load, the parsed
        // ReceiveUpSee bean.
        binding.setOnClickListener(this);
        session = PrefUtils.getString(this, "session");
        // initViews must run before loadDeposit, because the response handler writes into the
        // views looked up there.
        initViews();
        loadDeposit();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.top_back);
        tvTitle = (TextView) findViewById(R.id.top_title);
        tvTitle.setText("保证金详情");
        tvDepositMoney = (TextView) findViewById(R.id.tv_depositMoney);
        tvPosType = (TextView) findViewById(R.id.tv_posType);
        tvMoneyTime = (TextView) findViewById(R.id.tv_moneyTime);
        tvDepositStatus = (TextView) findViewById(R.id.tv_depositStatus);
        tvTip = (TextView) findViewById(R.id.tv_tishi);
        llButton = (LinearLayout) findViewById(R.id.ll_button);
        btnReturnMoney = (Button) findViewById(R.id.btn_returnMoney);
        progressBar = (CustomProgressBar) findViewById(R.id.pb_progress);
        btnVip = (Button) findViewById(R.id.btn_vip);
        // Only the back arrow gets this listener directly; the other ids handled in onClick rely
        // on the listener handed to the binding.
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_returnMoney:
                // A visible VIP button leads to the choice dialog (refund or buy VIP); otherwise
                // only a yes/no confirmation comes before the refund request.
                if (btnVip.getVisibility() == View.VISIBLE) {//显示vip购买
                    showReturnDialog();
                } else {//不显示vip购买  直接退回
                    confirmReturn();
                }
                break;
            case R.id.btn_vip:
                Intent intent = new Intent(getApplicationContext(), YajinVipActivcity.class);
                startActivityForResult(intent, REQUEST_VIP);
                break;
        }
    }

    private void confirmReturn() {
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
        // Needs depositInfo from a successful loadDeposit, because the prompt reuses its refund
        // button message.
        builder.setMessage("是否继续" + depositInfo.getRefund_button().getBtn_msg())
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the refund request; the result comes back as a toast and, on success, a
                // reload.
                returnMoney();
                dialog.cancel();
            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the VIP screen reports RESULT_OK; a cancelled purchase sends no
        // request.
        if (requestCode == REQUEST_VIP && resultCode == RESULT_OK) {
            loadDeposit();
        }
    }


    /**
     * 加载押金详情
     */
    public void loadDeposit() {
        // GET with the session appended to the URL; the reply is a JSON string, and only an ec of
        // 200 changes the screen, while any other code leaves it as it was.
        HttpRequest.get(this, AppConstants.receiveUpSeeUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                parseResponse((String) data);
            }

            protected void parseResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int ec = json.getInt("ec");
                    if (ec == 200) {
                        // Each getString below throws JSONException when its key is missing; the
                        // catch then skips every later update, while the bean already handed to
                        // the binding stays.
                        JSONObject jsonData = json.getJSONObject("data");

                        Gson gson = new Gson();
                        // The whole data object is also mapped into a bean for the binding, apart
                        // from the fields read by hand below.
                        depositInfo = gson.fromJson(jsonData.toString(), ReceiveUpSee.class);
                        binding.setReceiveUpSee(depositInfo);
                        //保证金
                        String money = jsonData.getString("money");
                        //保证金类型
                        String type = jsonData.getString("type");
                        //入账状态
                        String status = jsonData.getString("status");
                        //退还保证金时需要满足的金额
                        countMoney = jsonData.getString("countMoney");
                        //缴纳时间
                        String time = jsonData.getString("time");
                        //已经交纳的总的退还金额
                        alreadyMoney = jsonData.getString("alreadyMoney");
                        //累计已交易金额百分比
                        String percent = jsonData.getString("percent");

                        JSONObject vipMess = jsonData.getJSONObject("vipMess");
                        JSONArray vip_article = vipMess.getJSONArray("vip_article");
                        String[] vipStr = new String[vip_article.length()];
                        for (int i = 0; i < vip_article.length(); i++) {
                            vipStr[i] = vip_article.get(i).toString();
                        }

                        tvDepositMoney.setText("¥" + money + "元");
                        tvPosType.setText(type);
                        tvMoneyTime.setText(time);
                        tvDepositStatus.setText(status);

                        // An empty or zero deposit (exactly "0" or "0.00") shows the status text
                        // in place of the progress bar and the tip.
                        if (TextUtils.isEmpty(money) || money.equals("0") || money.equals("0.00")) {
                            progressBar.setVisibility(View.GONE);
                            tvDepositStatus.setVisibility(View.VISIBLE);
                            tvTip.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            tvDepositStatus.setVisibility(View.GONE);
                            tvTip.setVisibility(View.VISIBLE);
                            // The refund button gets btn_shape only when the amount already traded
                            // reaches the required total; for example alreadyMoney "5000" against
                            // countMoney "10000" gives btn_shape_se. Only the background changes;
                            // clicks are handled the same way.
                            if (Double.parseDouble(alreadyMoney) >= Double.parseDouble(countMoney)) {
                                btnReturnMoney.setBackgroundResource(R.drawable.btn_shape);
                            } else {
                                btnReturnMoney.setBackgroundResource(R.drawable.btn_shape_se);
                            }
                        }
                        // percent is a fraction: "0.456" times 100 is 45.6, which the cast
                        // truncates to 45, shown as "45%". Any value under 0.01, such as "0.004",
                        // becomes 0 and is shown as "0.00%".
                        int pecent = (int) (Double.parseDouble(percent) * 100);
                        progressBar.setText(pecent + "%");
                        if (pecent == 0) {
                            progressBar.setText("0.00" + "%");
                        }
                        progressBar.setProgress(pecent);
                        // Uses the countMoney just parsed, even when the tip is hidden for a zero
                        // deposit.
                        tvTip.setText("*累计交易金额达" + countMoney + "元可申请退回保证金");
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
     * 退还押金
     */
    public void returnMoney() {
        // Refund request with the session appended; the server message em is toasted for every
        // parsed reply, and ec 200 also reloads the details.
        HttpRequest.get(this, AppConstants.receiveDepositReturnUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                parseResponse((String) data);
            }

            protected void parseResponse(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int ec = json.getInt("ec");
                    // em is read before the ec check, so a reply without em throws here and shows
                    // no toast even on success.
                    String em = json.getString("em");
                    if (ec == 200) {
                        loadDeposit();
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


    /**
     * 退还押金
     */
    public void showReturnDialog() {
        //押金会员购买的对话框
        View inflate = LayoutInflater.from(this).inflate(R.layout.pop_retutndeposit, null);
        // Dialog offering refund or VIP purchase; each of its three actions dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(inflate);
        dialog.show();

        TextView btnYajin = (TextView) inflate.findViewById(R.id.btn_yajin);
        TextView btnHuiyuan = (TextView) inflate.findViewById(R.id.btn_huiyuan);
        RelativeLayout llFinish = (RelativeLayout) inflate.findViewById(R.id.ll_finish);
        ListView lvVipNotice = (ListView) inflate.findViewById(R.id.lv_notice);

        // The notice lines come from the "vipStr" string array in preferences, not from the
        // response just loaded.
        String[] strings = PrefUtils.getStringArray(getApplicationContext(), "vipStr");
        lvVipNotice.setAdapter(new NoticeAdapter(strings, this));

        btnYajin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the path through confirmReturn, this choice sends the refund request with
                // no further confirmation.
                returnMoney();
                dialog.dismiss();
            }
        });
        btnHuiyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), YajinVipActivcity.class);
                // Same request code as the VIP button, so a successful purchase from here also
                // reloads the details.
                startActivityForResult(intent, REQUEST_VIP);
                dialog.dismiss();
            }
        });
        llFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
