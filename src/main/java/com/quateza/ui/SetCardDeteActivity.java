/*
 * Edits the repayment reminder of the card passed as "cardBean": a day of the month, picked from a
 * dialog of days 1 to 28, and an on/off switch. saveSetting sends both values to the server.
 * openState holds the value being sent (1 on, 2 off), and serverOpenState holds the last value the
 * server accepted, which the switch falls back to when a save is rejected or fails. A successful
 * save sets RESULT_OK and offers to close the screen.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.StringListAdapter;
import com.quateza.bean.CardListBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConfig;
import com.quateza.utils.MessageUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCardDeteActivity extends BaseWhiteActivity implements View.OnClickListener{

    private ImageView backButton, bankLogo;
    private TextView titleText, bankNameText, bankNumText, dateText;
    private Switch dateSwitch;
    private Button confirmButton;
    private RelativeLayout dateLayout;
    private ProgressLinearLayout progressLayout;
    private String session = "";
    /**
     * Labels for days 1 to 28; index i holds day i + 1.
     */
    private List<String> dayOptions = new ArrayList<>();
    private CardListBean cardBean = null;
    /**
     * Sent as "time="; starts as the card's date and changes only through the day dialog.
     */
    private String remindDay;
    private int openState = 1;
    /**
     * Last open value the server accepted; the switch is reset to it when a save is rejected or
     * fails.
     */
    private int serverOpenState = 1;

    /**
     * Either request code returning RESULT_OK ends this screen with RESULT_OK.
     */
    public static final int dateRequestCode = 103;
    private final int editRequestCode = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setcarddate);

        session = PrefUtils.getString(this, "session");
        // The intent must carry this extra, because initViews uses the bean without a null check.
        cardBean = (CardListBean) getIntent().getSerializableExtra("cardBean");

        initViews();
    }

    private void initViews() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        dateText = (TextView) findViewById(R.id.tv_date);
        dateSwitch = (Switch) findViewById(R.id.sv_swith_date);
        bankLogo = (ImageView) findViewById(R.id.img_logo);
        bankNameText = (TextView) findViewById(R.id.tv_bankName);
        bankNumText = (TextView) findViewById(R.id.tv_bankNum);
        dateLayout = (RelativeLayout) findViewById(R.id.rl_date);

        confirmButton = (Button) findViewById(R.id.btn_confirm);

        titleText.setText("设置还款提醒");

        backButton.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The bound of 29 stops at 28, so the last label is "每月28号".
        for (int i = 1; i < 29; i++) {
            dayOptions.add("每月" + i + "号");
        }

        ImageLoader.getInstance().displayImage(cardBean.getLogo(), bankLogo);
        bankNameText.setText(cardBean.getBankName() + " " + cardBean.getUname());
        bankNumText.setText(cardBean.getShowCard());
        dateText.setText("每月" + cardBean.getDate() + "号");
        remindDay = cardBean.getDate();

        // Only exactly "1" counts as on; any other value is treated as off (2).
        if (cardBean.getOpen().equals("1")) {
            openState = 1;
            dateSwitch.setChecked(true);
        } else {
            openState = 2;
            dateSwitch.setChecked(false);
        }
        // The state loaded from the card becomes the baseline for later reverts.
        serverOpenState = openState;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_date:
                showDayDialog();
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_confirm:
                saveSetting();
                break;

        }
    }

    private void showDayDialog() {
        // Copies the labels into a fresh list each time, so the dialog's adapter never holds
        // dayOptions itself.
        List<String> options = new ArrayList<>();

        for (int i = 0; i < dayOptions.size(); i++) {
            options.add(dayOptions.get(i));
        }

        final AlertDialog dialog = new AlertDialog.Builder(this , R.style.dialog).create();
        final View view = View.inflate(this, R.layout.dialog_listview2, null);
        ListView bankList = (ListView) view.findViewById(R.id.lv_listview);
        bankList.setAdapter(new StringListAdapter(options, getApplicationContext(), 5));
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position + 1 gives the day number: position 4 becomes "5", matching the label
                // "每月5号".
                remindDay = (position + 1) + "";
                dateText.setText(dayOptions.get(position));
                dialog.dismiss();

            }
        });

        dialog.setView(view);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == dateRequestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == editRequestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    public void saveSetting() {
        // The switch is read only here; toggling it alone sends nothing.
        if (dateSwitch.isChecked()) {
            openState = 1;
        } else {
            openState = 2;
        }

        // The query carries the card id, the open value (1 or 2) and the chosen day.
        HttpRequest.get(this, AppConfig.recordSetNoticeUrl + session + "&id=" + cardBean.getId() + "&open=" +openState + "&time=" + remindDay, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object o) {
                String result = (String) o;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("ec");
                    String message = jsonObject.getString("em");

                    if (code == 200) {
                        // The server accepted the value, so it becomes the new baseline and the
                        // switch is set to match.
                        serverOpenState = openState;
                        if (openState == 1) {
                            dateSwitch.setChecked(true);
                        } else if (openState == 2) {
                            dateSwitch.setChecked(false);
                        }

                        setResult(RESULT_OK);
                        AlertDialog.Builder builder = new AlertDialog.Builder(SetCardDeteActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage(message);
                        // The positive button finishes the screen; the negative one only closes
                        // the dialog, with RESULT_OK already set.
                        builder.setPositiveButton ("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();

                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener () {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();

                    } else {
                        // On rejection the switch returns to the last accepted state, while
                        // remindDay and the date text keep the unsaved day.
                        dateSwitch.setChecked(serverOpenState == 1);
                    }

                    // The server message is toasted in both branches, so after a success it
                    // appears in the dialog and in a toast.
                    MessageUtils.showToast(getApplicationContext(), message);

                } catch (JSONException e) {
                    // An unparsable reply leaves the switch as the user set it.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A network failure reverts the switch the same way a rejection does.
                dateSwitch.setChecked(serverOpenState == 1);

            }
        });
    }
}
