/*
 * Screen where the user requests a POS terminal: on creation it reads the stored session, wires up
 * the views and fetches the form defaults from the device-type endpoint. Those defaults are the
 * user's name and phone, the referral state, the selectable terminal types, the agent contact and
 * a "money" array. Tapping a grid cell makes that terminal type the single checked one and stores
 * it in posbean. The address row opens AddressActivity, whose result fills the province, city and
 * county beans. submitApply checks the fields, URL-encodes them and sends them with the session
 * and the chosen type id as a GET query. On code 200 the returned data and the stored money array
 * go to a confirmation screen, and an OK result from that screen closes this one too.
 */
package com.quateza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.PosChooseAdapter;
import com.quateza.bean.AddressBean;
import com.quateza.bean.PosChooseBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请POS机
 */

public class ApplyPosActivoty extends BaseWhiteActivity implements View.OnClickListener {
    private ProgressLinearLayout progressLayout;
    /**
     * applyPosLayout is hidden when the server lists no terminal types; inviteLayout is hidden or
     * shown by the server's recommendStatus.
     */
    private LinearLayout addressLayout, applyPosLayout, inviteLayout;
    private ImageView backIcon;
    private TextView titleView, rightView, agentNameView, agentTitleView, inviteView;
    private EditText nameEdit, phoneEdit, addressEdit, inviteEdit;
    private TextView addressView;
    private Button applyButton;
    private GridView posGrid;

    /**
     * Token read from preferences under "session"; both request URLs append it directly after
     * their endpoint constant.
     */
    private String session;
    /**
     * Filled by loadData and shared by reference with PosChooseAdapter, so each item's check flag
     * is what the grid draws as the current selection.
     */
    private List<PosChooseBean> posList = new ArrayList<PosChooseBean>();
    private PosChooseAdapter posAdapter = null;
    /**
     * Set together from the AddressActivity result; submitApply checks only cityBean but joins all
     * three names into the sent address.
     */
    private AddressBean provinceBean = null, cityBean = null, countryBean = null;
    /**
     * Currently chosen terminal type: the first loaded type, then whichever cell was tapped; while
     * null, pos_type is sent empty.
     */
    private PosChooseBean posbean = null;
    /**
     * JSON text of the server's "money" array, forwarded to the confirmation screen; stays empty
     * until loadData succeeds.
     */
    private String applyType = "";
    /**
     * While empty, tapping the agent name does nothing.
     */
    private String agentPhone = "";

    //申请界面发送的请求码
    public static final int REQUEST_APPLY_POS = 1009;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applypos);
        // The session must be read before loadData, whose URL is built from it, and the views must
        // be bound first because the load callback writes into them.
        session = PrefUtils.getString(this, "session");
        initViews();
        loadData();
    }

    private void initViews() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        applyPosLayout = (LinearLayout) findViewById(R.id.ll_applypos);
        inviteLayout = (LinearLayout) findViewById(R.id.ll_invite);
        backIcon = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        rightView = (TextView) findViewById(R.id.top_right);

        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        inviteEdit = (EditText) findViewById(R.id.et_invite);
        inviteView = (TextView) findViewById(R.id.tv_invite);

        agentTitleView = (TextView) findViewById(R.id.tv_dlsTitle);
        agentNameView = (TextView) findViewById(R.id.tv_dailishang);
        addressView = (TextView) findViewById(R.id.tv_address);
        addressEdit = (EditText) findViewById(R.id.et_address);
        applyButton = (Button) findViewById(R.id.btn_applyPos);
        posGrid = (GridView) findViewById(R.id.gv_horizontal);

        backIcon.setOnClickListener(this);
        rightView.setOnClickListener(this);
        agentNameView.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        titleView.setText(getIntent().getStringExtra("title"));
        // The "type" extra defaults to 1, which hides the history link; any other value shows it.
        if (getIntent().getIntExtra("type", 1) == 1) {
            rightView.setVisibility(View.GONE);
        } else {
            rightView.setVisibility(View.VISIBLE);
        }

        // Tapping cell i checks only the bean at position i and unchecks the rest, so exactly one
        // stays checked. For example, with four types, tapping index 2 leaves only bean 2 checked
        // and makes it posbean.
        posGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int j = 0; j < posList.size(); j++) {
                    PosChooseBean bean = posList.get(j);
                    if (j == i) {
                        posbean = bean;
                        bean.setCheck(true);
                    } else {
                        bean.setCheck(false);
                    }
                }
                // posAdapter exists by now, because the grid has no cells to tap until loadData
                // attaches the adapter.
                posAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.ll_address:
                intent = new Intent(getApplicationContext(), AddressActivity.class);
                // Request code 686 is matched in onActivityResult to read the picked region.
                startActivityForResult(intent, 686);
                break;
            case R.id.tv_dailishang:
                // ACTION_DIAL only opens the dialer with the agent's number filled in; the user
                // still has to place the call.
                if (!agentPhone.equals("")) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri data = Uri.parse("tel:" + agentPhone);
                    intent.setData(data);
                    startActivity(intent);
                }
                break;
            case R.id.btn_applyPos:
                submitApply();
                break;
            case R.id.top_right:
                intent = new Intent(getApplicationContext(), ApplyPosHistroryActivoty.class);
                intent.putExtra("title", "申请记录");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 686:
                if (resultCode == RESULT_OK) {
                    // All three beans are read from the result as Serializable extras.
                    provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");
                    cityBean = (AddressBean) data.getSerializableExtra("cityBean");
                    countryBean = (AddressBean) data.getSerializableExtra("countryBean");
                    // The three names are joined with "\r" for display only; submitApply
                    // concatenates them with no separator.
                    addressView.setText(provinceBean.getSa_name() + "\r" + cityBean.getSa_name() + "\r" + countryBean.getSa_name());
                }
                break;
            // The confirmation screen returning RESULT_OK closes this form as well, so the user
            // does not land back on it.
            case ApplyPosActivoty.REQUEST_APPLY_POS:
                if (resultCode == RESULT_OK) {
                    ApplyPosActivoty.this.finish();
                }
                break;
        }

    }

    /**
     * Checks run in order: name, phone, region (city name), then detail address, and the first one
     * that fails shows a toast and stops. The invite code is optional and may be sent empty.
     */
    public void submitApply() {
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String address = addressEdit.getText().toString();
        String invite = inviteEdit.getText().toString();
        if (name.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.creditcard_namesr));
            return;
        }
        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.pos_qsrlxdh));
            return;
        }
        if (cityBean == null || TextUtils.isEmpty(cityBean.getSa_name())) {
            ToastUtils.showToast(getApplicationContext(), "请选择地区");
            return;
        }
        if (address.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.pos_qsrxxdz));
            return;
        }
        try {
            // Name, phone, invite and address are URL-encoded here. If the encoding throws, they keep
            // their previous values and the request still goes out.
            name = URLEncoder.encode(name, "utf-8");
            phone = URLEncoder.encode(phone, "utf-8");
            invite = URLEncoder.encode(invite, "utf-8");
            // The sent address is province + city + county + typed text, encoded as one value. For
            // example, "A", "B", "C" and "12 Road" become "ABC12 Road", which encodes to
            // "ABC12+Road".
            address = URLEncoder.encode(provinceBean.getSa_name() + cityBean.getSa_name() + countryBean.getSa_name() + address, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String posid = "";
        // With no type loaded or chosen, pos_type is sent as an empty value.
        if (posbean == null) {
            posid = "";
        } else {
            posid = posbean.getId();
        }

        // The session is appended right after the endpoint constant and every other parameter
        // begins with '&', so each value must already be encoded or a '&' or '=' inside it would
        // split the query.
        HttpRequest.get(this, AppConstants.deviceApplyUrl + session + "&name=" + name + "&phone=" + phone + "&pos_type=" + posid + "&address=" + address + "&recommendNum=" + invite, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                parseApplyResult((String) o);
            }

            // "em" is read before branching, so a response must carry both "ec" and "em" or
            // parsing stops in the catch. Code 200 opens the confirmation screen, 305 refreshes
            // the person info and closes this screen, and anything else shows em.
            protected void parseApplyResult(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int ec = obj.getInt("ec");
                    String em = obj.getString("em");
                    if (ec == 200) {
                        JSONObject data = obj.getJSONObject("data");
                        Intent intent = new Intent(getApplicationContext(), ApplyPosComfrimActivoty.class);
                        intent.putExtra("data", data.toString());
                        intent.putExtra("applyType", applyType);
                        // Started for a result so that its RESULT_OK reaches the REQUEST_APPLY_POS
                        // branch and closes this screen.
                        startActivityForResult(intent, REQUEST_APPLY_POS);
                    } else if (ec == 305) {
                        PageNavigator.refreshPersonInfo(ApplyPosActivoty.this);
                        ApplyPosActivoty.this.finish();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures only go to the base callback; no extra message is shown here.
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            // The button stays unclickable from request start until onFinish, so repeated taps
            // cannot send the same application twice.
            @Override
            public void onStart() {
                super.onStart();
                applyButton.setClickable(false);
                CommonUtils.showProgressDialog("请稍候...", ApplyPosActivoty.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                applyButton.setClickable(true);
                CommonUtils.dismissProgressDialog();
            }
        });

    }


    /**
     * Loads the form defaults and terminal types, then sizes and fills the horizontal grid.
     */
    public void loadData() {
        HttpRequest.get(this, AppConstants.deviceTypeListUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                parseInfoResult((String) o);
            }

            protected void parseInfoResult(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int ec = obj.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = obj.getJSONObject("data");
                        String name = data.getString("name");
                        String phone = data.getString("phone");
                        // A value of 1 locks the name field after it has been prefilled.
                        int ispos = data.getInt("pos_user_change");
                        int recommendStatus = data.getInt("recommendStatus");
                        // A value of 1 hides the referral row, and 2 shows it with the optional
                        // "recommend" text. Any other value leaves the row as the layout set it.
                        if (recommendStatus == 1) {
                            inviteLayout.setVisibility(View.GONE);
                        } else if (recommendStatus == 2) {
                            inviteLayout.setVisibility(View.VISIBLE);
                            if (data.has("recommend")) {
                                String recommend = data.getString("recommend");
                                inviteView.setText(recommend);
                            }
                        }
                        JSONArray posarry = null;
                        // "pos_img" is optional, and Gson parses each element into a PosChooseBean
                        // on its own.
                        if (data.has("pos_img")) {
                            posarry = data.getJSONArray("pos_img");
                            for (int i = 0; i < posarry.length(); i++) {
                                Gson g = new Gson();
                                PosChooseBean po = g.fromJson(posarry.get(i).toString(), PosChooseBean.class);
                                // The first type is pre-checked and selected.
                                if (i == 0) {
                                    po.setCheck(true);
                                    posbean = po;
                                } else {
                                    po.setCheck(false);
                                }
                                posList.add(po);
                            }
                        }
                        // "money" and "agent" are required: if either is missing, the
                        // JSONException skips everything below. posList is already filled at that
                        // point, but the grid and adapter are never set up.
                        JSONArray arry = data.getJSONArray("money");
                        JSONObject agentbean = data.getJSONObject("agent");
                        String title = agentbean.getString("title");
                        agentPhone = agentbean.getString("phone");
                        agentTitleView.setText(title);
                        // With an empty agent name only the phone is shown; otherwise the name,
                        // two "\r" and the phone.
                        if (agentbean.getString("name").equals("")) {
                            agentNameView.setText(agentPhone);
                        } else {
                            agentNameView.setText(agentbean.getString("name") + "\r\r" + agentPhone);
                        }
                        applyType = arry.toString();
                        nameEdit.setText(name);
                        phoneEdit.setText(phone);
                        // Usable width is the screen width minus 40dp in pixels. For example, a
                        // 1080px screen at density 3 gives 1080 - 120 = 960.
                        int width = DensityUtils.getScreenWidth(getApplicationContext()) - DensityUtils.dip2px(getApplicationContext(), 40.0F);
                        // With more than three types, each column takes a third of the width and
                        // the grid is widened to hold all of them. For example, five types at 960
                        // give 320px columns and a 1600px grid.
                        if (posList.size() > 3) {
                            int width1 = width / 3;
                            int width2 = posList.size() * width1;
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width2, LinearLayout.LayoutParams.WRAP_CONTENT);
                            posGrid.setLayoutParams(params);
                            posGrid.setColumnWidth(width1);
                            posGrid.setStretchMode(GridView.NO_STRETCH);
                            posGrid.setNumColumns(posList.size());
                        } else if (posList.size() == 0){
                            applyPosLayout.setVisibility(View.GONE);
                        } else {
                            // One to three types share the width evenly. For example, two types at
                            // 960 give 480px columns.
                            int width1 = width / posList.size();
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                            posGrid.setLayoutParams(params);
                            posGrid.setColumnWidth(width1);
                            posGrid.setStretchMode(GridView.NO_STRETCH);
                            posGrid.setNumColumns(posList.size());
                        }
                        // The adapter is created on the first load; because it holds posList
                        // itself, later loads only need to notify it.
                        if (posAdapter == null) {
                            posAdapter = new PosChooseAdapter(posList, getApplicationContext());
                            posGrid.setAdapter(posAdapter);
                        } else {
                            posAdapter.notifyDataSetChanged();
                        }
                        //是否可以修改名字
                        if (ispos == 1) {
                            nameEdit.setEnabled(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Load failures only go to the base callback, and the form keeps its empty defaults.
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }
}
