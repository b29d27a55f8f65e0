/*
 * Runs a form that gathers a region, a shop category, a shop, a detailed address and an ID
 * validity period, then sends them with the session in one GET request to the registration
 * endpoint. The card number, the initial dates, a tip message and a source marker come from the
 * launching Intent, while the masked ID number and the real name come from the local person
 * database. The region comes back from AddressActivity through onActivityResult. Categories and
 * shops are loaded from the server into pairs of parallel lists, and a position picked in a bottom
 * pop-up indexes back into the bean list. The end date is worked out from the picked start date,
 * or from today, plus 5, 10 or 20 years, or is set to long-term. On success the screen posts an
 * event or returns RESULT_OK, depending on the source extra, and then closes.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.google.gson.Gson;
import com.quateza.adapter.StringListAdapter;
import com.quateza.bean.AddressBean;
import com.quateza.bean.GetShopCategoryScanBean;
import com.quateza.bean.QueryShopListBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick switches on the view id for all six
 * clickable views wired up in initViews.
 */
public class EwmPayOpenActivity extends BaseWhiteActivity implements View.OnClickListener {


    /**
     * The session token is read once in onCreate and appended right after the endpoint constant in
     * every request this screen makes.
     */
    private String session;
    private RelativeLayout regionLayout, shopLayout, shopNameLayout;
    private TextView regionText, typeText, shopNameText;
    private LinearLayout startTimeLayout, endTimeLayout;
    private TextView startTimeText, endTimeText;
    private TextView nameText, idNumberText;
    private String cardNumber;
    private TextView cardNumberText, tipText;
    /**
     * These only seed the two date TextViews. submit sends whatever those TextViews show when it
     * runs, not these fields.
     */
    private String idStartDate, idEndDate;
    private PersonDBManager personDbManager;
    private String realName;
    private String hiddenIdCard;
    // validity in years chosen for the end date; negative means long-term
    private int flag = -1;
    /**
     * Set to true once a start date has been picked. Until then setEndDate counts from today, even
     * though the start field already shows the date from the Intent.
     */
    private boolean isFristDate = false;
    private EditText addressInput;
    /**
     * message fills the tip line after a region is chosen. source decides how a successful
     * registration is reported back.
     */
    private String message, source;

    private Button openButton;

    /**
     * Parallel lists filled in the same loop, so index i of shopsStr is the name of
     * shopList.get(i). The pop-up shows the strings and a click maps its position back to the
     * bean.
     */
    private List<QueryShopListBean> shopList = new ArrayList<>();
    private List<String> shopsStr = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ewm_pay_open);
        session = PrefUtils.getString(this, "session");
        personDbManager = CommonUtils.getPersonDBManager((Context) this);
        cardNumber = getIntent().getStringExtra("card");
        idStartDate = getIntent().getStringExtra("idNoStartDate");
        idEndDate = getIntent().getStringExtra("idNoEndDate");
        message = getIntent().getStringExtra("msg");
        source = getIntent().getStringExtra("from");
        // With no stored person, realName and hiddenIdCard stay null and those two TextViews get
        // null text.
        if (null != personDbManager.getPerson()) {
            hiddenIdCard = personDbManager.getPerson().getU_hide_idCard();
            realName = personDbManager.getPerson().getU_real_name();
        }
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTopTitle(getIntent().getStringExtra("title"));
        initViews();
    }

    /**
     * All three stay null until AddressActivity returns RESULT_OK. submit treats a null province
     * as "no region chosen".
     */
    private AddressBean province = null;
    private AddressBean city = null;
    private AddressBean county = null;

    private void initViews() {
        nameText = (TextView) findViewById(R.id.tv_name);
        idNumberText = (TextView) findViewById(R.id.tv_id_number);
        endTimeLayout = (LinearLayout) findViewById(R.id.ll_end_time);
        startTimeLayout = (LinearLayout) findViewById(R.id.ll_start_time);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        cardNumberText = (TextView) findViewById(R.id.tv_card_number);
        regionLayout = (RelativeLayout) findViewById(R.id.rl_region);
        regionText = (TextView) findViewById(R.id.tv_region);
        shopLayout = (RelativeLayout) findViewById(R.id.rl_shop);
        typeText = (TextView) findViewById(R.id.tv_type);
        shopNameText = (TextView) findViewById(R.id.tv_shop_name);
        shopNameLayout = (RelativeLayout) findViewById(R.id.rl_shop_name);
        openButton = (Button) findViewById(R.id.btn_ewm_open);
        tipText = (TextView) findViewById(R.id.tv_tip);
        cardNumberText.setText(cardNumber);
        nameText.setText(realName);
        idNumberText.setText(hiddenIdCard);
        startTimeText.setText(idStartDate);
        endTimeText.setText(idEndDate);
        addressInput = (EditText) findViewById(R.id.et_address);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        shopNameLayout.setOnClickListener(this);
        openButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_region:
                // Request code 686 must match the check in onActivityResult, or the picked address
                // would be dropped.
                startActivityForResult(new Intent(getApplicationContext(), AddressActivity.class), 686);
                break;
            case R.id.ll_start_time:
                showDatePicker(startTimeText);
                break;
            case R.id.ll_end_time:
                showEndTimePicker();
                break;
            case R.id.rl_shop:
                // Categories are fetched only while the cached list is empty. The first tap loads
                // them, and the load opens the pop-up itself through onCategoriesLoaded.
                if (categories.size() > 0) {
                    showPopWindow();
                } else {
                    loadCategory();
                }
                break;
            case R.id.rl_shop_name:
                // Compared with the same prompt text that the toast shows, so the shop list opens
                // only once a category name has replaced the prompt.
                if (typeText.getText().toString().equals("请选择商户类别")) {
                    ToastUtils.showToast(this, "请选择商户类别");
                    return;
                }
                // The pop-up first lists whatever shopsStr already holds. Tapping the ll_refresh
                // area refetches the shops for the current categoryId and pushes them into this
                // adapter.
                View viewFour = View.inflate(this, R.layout.dialog_listview_test_new, null);
                ListView listView = (ListView) viewFour.findViewById(R.id.lv_listview);
                LinearLayout llGrayListShow = (LinearLayout) viewFour.findViewById(R.id.ll_refresh);
                final StringListAdapter adapterFour = new StringListAdapter(shopsStr, this, 9);
                listView.setAdapter(adapterFour);
                final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                        .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setView(viewFour)
                        .setFocusable(true)
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        })
                        .create()
                        .showAtLocation(viewFour, Gravity.BOTTOM, 0, 0);
                llGrayListShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view3) {
                        loadShopName(adapterFour);
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes shopList because shopsStr and shopList are filled
                        // together, entry by entry.
                        QueryShopListBean bean = shopList.get(position);
                        shopName = bean.getShopName();
                        shopCode = bean.getShopCode();
                        shopNameText.setText(shopName);
                        if (popWindow != null) {
                            popWindow.dismiss();
                        }
                    }
                });
                break;
            case R.id.btn_ewm_open:
                submit();
                break;
        }

    }


    /**
     * Refetches the shops of categoryId for an open shop pop-up. On ec 200 both lists are rebuilt
     * and handed to the adapter. On ec 400 the chosen shop is cleared and the adapter is emptied.
     */
    public void loadShopName(final StringListAdapter adapterFour) {
        HttpRequest.get(this, AppConstants.getShopScanUrl + session + "&catId=" + categoryId,
                new BaseHttpRequestCallback() {
                    @Override
                    protected void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    protected void handleResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Every reply here carries a numeric "ec" status and an "em" message.
                            // Only 200 and 400 are handled, and any other code changes nothing.
                            int et = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            if (et == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                shopList.clear();
                                shopsStr.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    QueryShopListBean bean = new Gson().fromJson(jsonArray.get(i).toString(), QueryShopListBean.class);
                                    shopList.add(bean);
                                    shopsStr.add(bean.getShopName());
                                }
                                // The adapter is handed the filled list once, also when it is
                                // empty.
                                if (adapterFour != null) adapterFour.setData(shopsStr);
                            } else if (et == 400) {
                                // A 400 reply resets the shop name text to its prompt and empties
                                // shopName, which makes submit stop at its shop check.
                                shopNameText.setText("请选择商户名称");
                                shopName = "";
                                shopCode = "";
                                shopsStr.clear();
                                shopList.clear();
                                if (adapterFour != null) adapterFour.setData(shopsStr);
                                ToastUtils.showToast(EwmPayOpenActivity.this, em);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        // The loading dialog is dismissed on failure and again in onFinish. The
                        // dialog is never shown from this callback, because onStart only calls
                        // super.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Runs right after a category is picked. It loads that category's shops and fills the shop
     * field with the first one, so the user does not have to open the shop list.
     */
    public void loadShopsName() {
        if (TextUtils.isEmpty(typeText.getText().toString())) {
            ToastUtils.showToast(this, "请选择商户类别");
            return;
        }
        HttpRequest.get(this, AppConstants.getShopScanUrl + session + "&catId=" + categoryId,
                new BaseHttpRequestCallback() {
                    @Override
                    protected void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    protected void handleResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int et = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            if (et == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                shopList.clear();
                                shopsStr.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    QueryShopListBean bean = new Gson().fromJson(jsonArray.get(i).toString(), QueryShopListBean.class);
                                    shopList.add(bean);
                                    shopsStr.add(bean.getShopName());
                                    // Called once per added entry. Each call picks index 0 again,
                                    // so after the loop the first shop is chosen. With an empty
                                    // data array no call happens, and the earlier shopName and
                                    // shopCode stay.
                                    selectShop();
                                }
                            } else if (et == 400) {
                                shopNameText.setText("请选择商户名称");
                                shopName = "";
                                shopCode = "";
                                shopsStr.clear();
                                shopList.clear();
                                ToastUtils.showToast(EwmPayOpenActivity.this, em);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Copies the first shop's code and name into the selection and shows the name. It does nothing
     * when shopList is empty.
     */
    private void selectShop() {
        if (shopList.size() > 0) {
            shopCode = shopList.get(0).getShopCode();
            shopName = shopList.get(0).getShopName();
            shopNameText.setText(shopName);
        }
    }

    /**
     * Parallel lists like shopList and shopsStr: the category pop-up shows categoriesStr, and a
     * click position reads the bean from categories.
     */
    private List<GetShopCategoryScanBean> categories = new ArrayList<>();
    private List<String> categoriesStr = new ArrayList<>();

    /**
     * Fetches shop categories, showing the loading dialog while the request runs. On ec 200 it
     * rebuilds categories and opens the pick list. On any other code it only shows "em".
     */
    public void loadCategory() {
        HttpRequest.get(this, AppConstants.shopCategoryScanUrl + session,
                new BaseHttpRequestCallback() {
                    @Override
                    protected void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    protected void handleResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            int et = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            if (et == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                categories.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GetShopCategoryScanBean scanBean = new Gson().fromJson(jsonArray.get(i).toString(), GetShopCategoryScanBean.class);
                                    categories.add(scanBean);
                                    // categories is cleared before this loop but categoriesStr is
                                    // not, and the pop-up positions rely on both lists holding the
                                    // same entries.
                                    categoriesStr.add(scanBean.getCatName());
                                }
                                onCategoriesLoaded();
                            } else {
                                ToastUtils.showToast(EwmPayOpenActivity.this, em);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog.show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();
                    }
                });
    }

    private void onCategoriesLoaded() {
        showPopWindow();
    }

    /**
     * Builds a new bottom pop-up over the cached category names each time. The list is taken as it
     * is and is not refetched.
     */
    private void showPopWindow() {
        View viewTwo = View.inflate(this, R.layout.dialog_listview_test, null);
        ListView listView = (ListView) viewTwo.findViewById(R.id.lv_listview);
        StringListAdapter adapterTwo = new StringListAdapter(categoriesStr, this, 9);
        listView.setAdapter(adapterTwo);
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(viewTwo)
                .setFocusable(true)
                .create()
                .showAtLocation(viewTwo, Gravity.BOTTOM, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetShopCategoryScanBean bean = categories.get(position);
                // categoryId is set before loadShopsName runs because that request builds its URL
                // from categoryId.
                categoryId = bean.getCatId();
                typeText.setText(bean.getCatName());
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                // The loading dialog is shown here because the onStart of loadShopsName does not
                // show it, while its onFinish dismisses it.
                loadingDialog.show();
                loadShopsName();
            }
        });
    }

    /**
     * Checks run in a fixed order (region, category text, shop name, address), and each one stops
     * at its first failure with a toast.
     */
    private void submit() {
        if (province == null) {
            ToastUtils.showToast(this, "请选择地区");
            return;
        }
        if (TextUtils.isEmpty(typeText.getText().toString())) {
            ToastUtils.showToast(this, "请选择商户类别");
            return;
        }
        if (TextUtils.isEmpty(shopName)) {
            ToastUtils.showToast(getApplicationContext(), "请先选择商户名称");
            return;
        }
        String address = addressInput.getText().toString();
        String type = typeText.getText().toString();
        if (address.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入详细地址");
            return;
        }
        // city and county are read without checks, because onActivityResult sets them together
        // with province. The address goes through Uri.encode. The dates are read from the
        // TextViews, so a long-term end date is sent as the long-term label.
        HttpRequest.get(EwmPayOpenActivity.this, AppConstants.registerHuifuUrl + session + "&channelCode=" + channelCode + "&proCode=" + province.getSa_code() + "&cityCode=" + city.getSa_code() + "&countyCode=" + county.getSa_code() + "&province=" + province.getSa_name() + "&city=" + city.getSa_name() + "&county=" + county.getSa_name() + "&address=" + Uri.encode(address) + "&shopCategory=" + type + "&shopCode=" + shopCode + "&shopName=" + shopName + "&startDate=" + startTimeText.getText().toString() + "&endDate=" + endTimeText.getText().toString(), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int et = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (et == 200) {
                        // With no "from" extra, success is broadcast as the string event
                        // "ewm_open". Otherwise the caller gets RESULT_OK. The screen closes in
                        // both cases.
                        if (TextUtils.isEmpty(source)) {
                            EventBus.getDefault().post("ewm_open");
                        } else {
                            setResult(RESULT_OK);
                        }
                        finish();
                    } else if (et == 400) {
                        ToastUtils.showToast(EwmPayOpenActivity.this, em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Day-precision picker for a start date between 1 January 1990 and today, opening on today.
     * The chosen date is written into target as yyyy-MM-dd.
     */
    private void showDatePicker(final TextView target) {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.set(1990, 0, 1);
        endDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));

        new TimePickerBuilder(this, new OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                // Marking the start date as picked and storing it before setEndDate runs makes the
                // end date count from this date instead of today.
                isFristDate = true;
                selectedDate1 = date;
                target.setText(getTime(date));
                // After 5, 10 or 20 years was chosen, a new start date moves the end date along,
                // for example a start of 2015-03-07 with flag 10 gives 2025-03-07. After long-term
                // (-1) the end stays long-term.
                if (flag > 0) {
                    setEndDate(flag);
                }
            }
        }).setRangDate(startDate, endDate)
                .setDate(endDate)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .build()
                .show();
    }

    /**
     * Bottom dialog with four choices. Each one calls setEndDate with its number of years, or -1
     * for long-term, and then closes the dialog.
     */
    public void showEndTimePicker() {
        View viewLongDate = getLayoutInflater().inflate(R.layout.layout_bottom_end_time, null);
        final CustomDialog dialog = new CustomDialog(this, viewLongDate, R.style.dialog);
        dialog.show();
        TextView tvFiveType, tvTenType, tvTwentyType, tvLongType;
        tvFiveType = (TextView) viewLongDate.findViewById(R.id.tv_five);
        tvTenType = (TextView) viewLongDate.findViewById(R.id.tv_ten);
        tvTwentyType = (TextView) viewLongDate.findViewById(R.id.tv_twenty);
        tvLongType = (TextView) viewLongDate.findViewById(R.id.tv_long);
        tvFiveType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndDate(5);
                dialog.dismiss();
            }
        });
        tvTenType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndDate(10);
                dialog.dismiss();
            }
        });
        tvTwentyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndDate(20);
                dialog.dismiss();
            }
        });
        tvLongType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndDate(-1);
                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the choice in flag so a later start date can reapply it. Then it writes the end date
     * as yyyy-MM-dd: the year plus the given years, with the month and day copied unchanged. A
     * negative year writes the long-term label.
     */
    private void setEndDate(int year) {
        flag = year;
        if (isFristDate) {
            if (selectedDate1 != null) {
                if (year >= 0) {
                    Calendar cd = Calendar.getInstance();
                    cd.setTime(selectedDate1);
                    // Only the year field moves. For example, a start of 2018-11-23 with year 5
                    // gives "2023" here, month "11" and day "23", so the end date is 2023-11-23.
                    String f2 = String.valueOf(cd.get(Calendar.YEAR) + year);
                    String ff_two = String.valueOf((cd.get(Calendar.MONTH) + 1));
                    String ff_two1 = String.valueOf(cd.get(Calendar.DAY_OF_MONTH));
                    // Month and day are zero-padded by hand. Month 3 and day 7 become "-03-07",
                    // while month 12 and day 25 stay "-12-25", which matches getTime's yyyy-MM-dd.
                    if (Integer.parseInt(ff_two) < 10) {
                        if (Integer.parseInt(ff_two1) < 10) {
                            endTimeText.setText(f2 + "-0" + ff_two + "-0" + ff_two1);
                        } else {
                            endTimeText.setText(f2 + "-0" + ff_two + "-" + ff_two1);
                        }
                    } else {
                        if (Integer.parseInt(ff_two1) < 10) {
                            endTimeText.setText(f2 + "-" + ff_two + "-0" + ff_two1);
                        } else {
                            endTimeText.setText(f2 + "-" + ff_two + "-" + ff_two1);
                        }
                    }
                } else {
                    endTimeText.setText("长期");
                }
            }
        } else {
            // With no start date picked yet, the same arithmetic counts from today, so choosing 20
            // years on a given day gives that month and day twenty years later.
            if (year >= 0) {
                Date date = new Date(System.currentTimeMillis());
                Calendar cd = Calendar.getInstance();
                cd.setTime(date);
                String f2 = String.valueOf(cd.get(Calendar.YEAR) + year);
                String ff_two = String.valueOf((cd.get(Calendar.MONTH) + 1));
                String ff_two1 = String.valueOf(cd.get(Calendar.DAY_OF_MONTH));
                if (Integer.parseInt(ff_two) < 10) {
                    if (Integer.parseInt(ff_two1) < 10) {
                        endTimeText.setText(f2 + "-0" + ff_two + "-0" + ff_two1);
                    } else {
                        endTimeText.setText(f2 + "-0" + ff_two + "-" + ff_two1);
                    }
                } else {
                    if (Integer.parseInt(ff_two1) < 10) {
                        endTimeText.setText(f2 + "-" + ff_two + "-0" + ff_two1);
                    } else {
                        endTimeText.setText(f2 + "-" + ff_two + "-" + ff_two1);
                    }
                }
            } else {
                endTimeText.setText("长期");
            }
        }

    }

    /**
     * The same yyyy-MM-dd form that setEndDate builds by hand, so both date fields send one
     * format.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 686) {
            if (resultCode == RESULT_OK) {
                province = (AddressBean) intent.getSerializableExtra("provinceBean");
                city = (AddressBean) intent.getSerializableExtra("cityBean");
                county = (AddressBean) intent.getSerializableExtra("countryBean");
                regionText.setText(province.getSa_name() + "\r" + city.getSa_name() + "\r" + county.getSa_name());

                // The tip from the "msg" extra is shown only after a region has been picked.
                tipText.setText(message);
                tipText.setVisibility(View.VISIBLE);
            }
        }
    }

    // Nothing on this screen picks a channel, so channelCode goes out empty.
    private String shopName, shopCode, categoryId, channelCode = "";
    /**
     * The last date picked in showDatePicker, and the base for setEndDate once isFristDate is
     * true.
     */
    private Date selectedDate1;
}
