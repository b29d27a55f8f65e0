/*
 * Shows a paged, pull-to-refresh list of one month's orders fetched from a server, with a header
 * showing the chosen month and the total for the period. Every reload path (pull-to-refresh, the
 * three filter entries, confirming a month) follows the same order: reset page to 0, clear the
 * shared orders list, notify the adapter, then call loadOrders, some after changing orderType or
 * year and month first. loadOrders builds a GET URL from session, orderType, type, year, month and
 * page. Its callback appends parsed rows to orders, counts them into pageSize, and creates the
 * adapter on the first response or notifies it afterwards. Load-more asks for the next page only
 * when the last response held exactly ten rows.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.quateza.adapter.OrderListAdapter;
import com.quateza.bean.OrderListBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListsActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView rightButton;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private TextView dateText;
    private TextView totalMoneyText;
    private LinearLayout dateLayout;

    private AbPullListView listView;

    /**
     * Shared by every load: it is handed to the adapter when the adapter is first created, and
     * later loads only clear it and append to it before notifying, so the same list instance stays
     * in use for the activity's life.
     */
    private List<OrderListBean> orders = new ArrayList<OrderListBean>();
    private OrderListAdapter adapter = null;

    /**
     * Zero-based page index sent in the URL; every reload resets it to 0, only load-more
     * increments it, and a failed request steps it back.
     */
    private int page = 0;
    /**
     * Number of rows parsed from the latest response, or 0 when the server returned a non-200
     * code; load-more reads a value of 10 as a full page, meaning more rows may follow.
     */
    private int pageSize = 0;

    /**
     * Sent as the type query parameter; nothing in this class changes it from 1.
     */
    private int type = 1;
    /**
     * Sent as orderType; the filter dialog sets 0, 1 or 2 from its first, second and third
     * entries, and it starts at 0.
     */
    private int orderType = 0;
    /**
     * Together with month, selects the queried period; month is one-based, so Calendar.MONTH for
     * March (2) is stored as 3.
     */
    private int year = 0;
    private int month = 0;

    private String session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlists);
        // Read before initViews and loadOrders because every request URL embeds it.
        session = PrefUtils.getString(this, "session");
        initViews();
        loadOrders();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        rightButton = (TextView) findViewById(R.id.top_right);

        listView = (AbPullListView) findViewById(R.id.lv_orderLists);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_zhanwei);
        emptyText = (TextView) findViewById(R.id.tv_em);


        // The header is added to the list before any adapter exists; the adapter is only attached
        // once the first loadOrders response arrives.
        View headerView = getLayoutInflater().inflate(R.layout.layout_orderlist_header, null);
        dateLayout = (LinearLayout) headerView.findViewById(R.id.ll_date);
        dateText = (TextView) headerView.findViewById(R.id.tv_date);
        totalMoneyText = (TextView) headerView.findViewById(R.id.tv_totalMoney);

        listView.addHeaderView(headerView);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("筛选");

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        dateLayout.setOnClickListener(this);

        // The first query, and the "all" filter entry, use the current month.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;

        dateText.setText(year + "年" + month + "月");
        titleView.setText(getIntent().getStringExtra("title"));


        listView.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 0 with an empty list; notifying the adapter right
                // away clears the rows on screen before the new response arrives.
                page = 0;
                orders.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadOrders();
            }

            @Override
            public void onLoadMore() {
                // For example, a response with 10 rows leaves pageSize at 10, so page goes from 0
                // to 1 and page 1 is requested and appended; a response with 7 rows marks the last
                // page, so only the load-more indicator is stopped.
                if (pageSize == 10) {
                    page++;
                    loadOrders();
                } else {
                    listView.stopLoadMore();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right:
                showFilterOptions();
                break;
            case R.id.ll_date:
                showDatePicker();
                break;
        }
    }

    /**
     * Opens a bottom dialog whose three entries each restart the list from page 0 with a different
     * orderType and then close the dialog.
     */
    public void showFilterOptions() {
        View bottomView = getLayoutInflater().inflate(R.layout.layout_bottom_tradingrecord_options, null);
        final CustomDialog dialog = new CustomDialog(this, bottomView, R.style.dialog);
        dialog.show();

        TextView tradingAll = (TextView) bottomView.findViewById(R.id.tv_allTrad);
        TextView tradingLine = (TextView) bottomView.findViewById(R.id.tv_lineTrad);
        TextView tradingMpos = (TextView) bottomView.findViewById(R.id.tv_mposTrad);
        TextView cancelButton = (TextView) bottomView.findViewById(R.id.tv_cancle);


        tradingAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two entries, "all" also resets the period to the current month
                // and updates the header text to match.
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                dateText.setText(year + "年" + month + "月");

                page = 0;
                orders.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                orderType = 0;
                loadOrders();
                dialog.dismiss();
            }
        });

        tradingLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 0;
                orders.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                orderType = 1;
                loadOrders();
                dialog.dismiss();
            }
        });

        tradingMpos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 0;
                orders.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                orderType = 2;
                loadOrders();
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens a month picker; confirming restarts the list at page 0 for the picked year and month,
     * while cancel only closes the dialog.
     */
    private void showDatePicker() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        View datePickView = getLayoutInflater().inflate(R.layout.dialog_date,null);
        final DatePicker datePicker = (DatePicker) datePickView.findViewById(R.id.datePicker);

        alertDialog.setView(datePickView);
        alertDialog.show();

        // hide the day column so only year and month can be picked
        ViewGroup vg = (ViewGroup) datePicker.getChildAt(0);
        // Takes the picker's first child's first child as the row of spinners and hides the child
        // at index 2 of that row as the day column.
        vg=(LinearLayout)vg.getChildAt(0);
        View positionDay = vg.getChildAt(2);
        positionDay.setVisibility(View.GONE);

        TextView quxiaoButton = (TextView) datePickView.findViewById(R.id.tv_cancle);
        TextView confirmButton = (TextView) datePickView.findViewById(R.id.tv_confrim);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 0;
                orders.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                year = datePicker.getYear();
                // DatePicker months are zero-based, so adding 1 keeps the one-based convention
                // used by the month field and the URL.
                month = datePicker.getMonth() + 1;
                dateText.setText(year + "年" + month + "月");
                loadOrders();
                alertDialog.dismiss();
            }
        });

        quxiaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The session is appended directly after the base URL, followed by the other parameters in a
     * fixed order; the same callback serves the first load, refresh, load-more and every filter
     * change.
     */
    public void loadOrders() {
        HttpRequest.get(this, AppConstants.recordTransactionUrl + session + "&orderType=" + orderType
                        + "&type=" + type + "&year=" + year + "&month=" + month + "&page=" + page,
                new BaseHttpRequestCallback() {

                    @Override
                    protected void onSuccess(Object obj) {
                        parseResponse((String) obj);
                    }

                    protected void parseResponse(String result) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int ec = resultJson.getInt("ec");
                            String em = resultJson.getString("em");
                            // On code 200 the placeholder is hidden and pageSize is counted again
                            // from zero; each list element is turned back into a JSON string and
                            // parsed by Gson into an OrderListBean that is appended to orders.
                            if (ec == 200) {
                                emptyLayout.setVisibility(View.GONE);
                                pageSize = 0;
                                JSONObject dataJson = resultJson.getJSONObject("data");
                                String totalMoney = dataJson.getString("total");
                                JSONArray infoJsonArray = dataJson.getJSONArray("list");
                                for (int i = 0; i < infoJsonArray.length(); i++) {
                                    String info = infoJsonArray.get(i).toString();
                                    OrderListBean order = new Gson().fromJson(info, OrderListBean.class);
                                    orders.add(order);
                                    pageSize++;
                                }
                                // The header total is replaced by the server's "total" string with
                                // the currency suffix added.
                                totalMoneyText.setText(totalMoney + "元");
                            } else {
                                // A non-200 code sets pageSize to 0 so load-more stops; the zero
                                // total and the empty placeholder carrying the server message are
                                // shown only for page 0, so rows already loaded stay visible when
                                // a later page fails, and the message is toasted in both cases.
                                pageSize = 0;
                                if (page == 0) {
                                    totalMoneyText.setText("0.00元");
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    emptyText.setText(em);
                                }
                                ToastUtils.showToast(getApplicationContext(), em);
                            }
                            // The adapter is created on the first response of either kind, over
                            // the same orders list; later responses only notify it.
                            if (adapter == null) {
                                adapter = new OrderListAdapter(orders, getApplicationContext());
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // Both indicators are stopped because this callback cannot tell
                            // whether a refresh or a load-more started the request.
                            listView.stopLoadMore();
                            listView.stopRefresh();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        // Only load-more advances page past 0, so step back to retry that page.
                        if (page > 0) {
                            page--;
                        }
                        // Stops both indicators, as the success path does.
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                });
    }
}
