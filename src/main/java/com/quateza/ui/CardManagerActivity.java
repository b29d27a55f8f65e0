/*
 * Manages two card lists for the stored session, creditCards and depositCards, shown one at a time
 * in a single ListView through one CardListAdapter. mode (1 or 2) picks which list the adapter
 * holds and which actions the header button and row taps perform. Each loader fills its own list
 * but only updates the adapter and empty placeholder while its tab is active, so both can run at
 * once and finish in either order. Adding a card, changing a card and setting a date open other
 * activities under request codes, and onActivityResult reloads the affected list. Deleting calls
 * the server and then reloads the credit list.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.CardListAdapter;
import com.quateza.bean.CardListBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardManagerActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ImageView rightButton;
    private ListView cardList;
    private LinearLayout emptyLayout;

    /**
     * Filled by loadCreditCards and shown while mode is 1.
     */
    private List<CardListBean> creditCards = new ArrayList<>();
    private CardListAdapter adapter = null;
    private String session;
    /**
     * em text from the last credit response, used as the placeholder text when that tab is empty.
     * It is null until the first response is parsed.
     */
    private String creditMessage;
    private TextView emptyText;

    private TextView creditTab;// 信用卡
    private TextView depositTab;// 借记卡
    private TextView creditLine;
    private TextView depositLine;

    /**
     * Counterpart of creditCards for mode 2, filled by loadDepositCards.
     */
    private List<CardListBean> depositCards = new ArrayList<>();
    private String depositMessage;
    private int mode = 1;// 1 显示信用卡 2 显示提现卡

    /**
     * These codes tell onActivityResult which started activity returned, so they must stay
     * distinct from each other.
     */
    private final int requestAddCard = 102;
    private final int requestChangeCard = 103;
    private final int requestSetDate = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardmanager);

        session = PrefUtils.getString(this, "session");

        initViews();
        // Both requests are in flight together. Each callback checks mode, so only the active
        // tab's result reaches the shared views.
        loadCreditCards();
        loadDepositCards();
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        rightButton = (ImageView) findViewById(R.id.top_right);
        cardList = (ListView) findViewById(R.id.lv_cardLists);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_zhanwei);
        emptyText = (TextView) findViewById(R.id.tv_em);
        creditTab = (TextView) findViewById(R.id.tv_creditCard);
        depositTab = (TextView) findViewById(R.id.tv_depositCard);
        creditLine = (TextView) findViewById(R.id.tv_creditCardLine);
        depositLine = (TextView) findViewById(R.id.tv_depositCardLine);

        backButton.setOnClickListener(this);
        creditTab.setOnClickListener(this);
        depositTab.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        titleView.setText(getIntent().getStringExtra("title"));
        rightButton.setImageResource(R.drawable.icon_add);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setPadding(DensityUtils.dip2px(this, 12f), DensityUtils.dip2px(this, 12f), DensityUtils.dip2px(this, 12f), DensityUtils.dip2px(this, 12f));

        // The adapter starts on creditCards to match the initial mode 1. Tab switches call
        // updateData instead of creating a new adapter.
        adapter = new CardListAdapter(creditCards, getApplicationContext());
        cardList.setAdapter(adapter);
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes into the list matching the current mode, since that is the list
                // the adapter was last given.
                if (mode == 1) {

                    final CardListBean bean = creditCards.get(position);
                    showCardOptions(bean);

                } else if (mode == 2) {

                    CardListBean cardBean = depositCards.get(position);
                    // Only deposit cards whose type is "1" open the change page. Any other type
                    // gets a toast instead.
                    if (cardBean.getType().equals("1")) {

                        Intent intent = new Intent(CardManagerActivity.this, WebPageModuleActivity.class);
                        intent.putExtra("type", "changeCard");
                        intent.putExtra("session", session);
                        intent.putExtra("version", AppConstants.versionParam);
                        intent.putExtra("platform", "android");

                        // When this returns under requestChangeCard, the deposit list is reloaded.
                        startActivityForResult(intent, requestChangeCard);
                    } else {

                        ToastUtils.showToast(getApplicationContext(), "商户账户不能修改！");

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right:
                // Adding is offered only on the credit tab. On mode 2 the button just shows a
                // toast.
                if (mode == 1) {

                    Intent intent = new Intent(this, WebPageModuleActivity.class);
                    intent.putExtra("type", "addCard");
                    intent.putExtra("session", session);
                    intent.putExtra("version", AppConstants.versionParam);
                    intent.putExtra("platform", "android");

                    startActivityForResult(intent, requestAddCard);

                } else if (mode == 2) {
                    ToastUtils.showToast(getApplicationContext(), "不能添加结算卡");
                }
                break;
            case R.id.tv_creditCard:
                mode = 1;
                adapter.updateData(creditCards, mode);
                // An empty list shows the em text saved by the last load of that tab. The text is
                // null if that load has not returned yet.
                if (creditCards.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(creditMessage);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }

                // The active tab gets maincolor on its text and underline, and the other tab is
                // reset to its plain colors.
                creditTab.setTextColor(getResources().getColor(R.color.maincolor));
                depositTab.setTextColor(getResources().getColor(R.color.fra_textcolor));
                creditLine.setBackgroundColor(getResources().getColor(R.color.maincolor));
                depositLine.setBackgroundColor(getResources().getColor(R.color.backgroud));
                break;
            case R.id.tv_depositCard:
                mode = 2;
                adapter.updateData(depositCards, mode);
                if (depositCards.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(depositMessage);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }

                creditTab.setTextColor(getResources().getColor(R.color.fra_textcolor));
                depositTab.setTextColor(getResources().getColor(R.color.maincolor));
                creditLine.setBackgroundColor(getResources().getColor(R.color.backgroud));
                depositLine.setBackgroundColor(getResources().getColor(R.color.maincolor));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestAddCard and requestSetDate reload only on RESULT_OK, while requestChangeCard
        // reloads on any result code, including a cancel. Each list is cleared here, and its
        // loader clears it again on success before refilling.
        switch (requestCode) {

            case requestAddCard:
                if (resultCode == Activity.RESULT_OK) {
                    creditCards.clear();
                    loadCreditCards();
                }
                break;
            case requestChangeCard:
                depositCards.clear();
                loadDepositCards();
                break;
            case requestSetDate:
                if (resultCode == Activity.RESULT_OK) {
                    creditCards.clear();
                    loadCreditCards();
                }
                break;
        }
    }

    public void showCardOptions(final CardListBean bean) {

        View contentView = getLayoutInflater().inflate(R.layout.layout_bottom_cardmanager_options, null);
        // The dialog is shown before the listeners are attached. This works because the views
        // already exist once contentView has been inflated.
        final CustomDialog dialog = new CustomDialog(this, contentView, R.style.dialog);
        dialog.show();

        TextView deleteCard = (TextView) contentView.findViewById(R.id.tv_deletecard);
        TextView setDate = (TextView) contentView.findViewById(R.id.tv_setDate);
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.tv_cancle);

        deleteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes right away, without waiting for the server's answer to the
                // delete.
                deleteCard(bean.getId());
                dialog.dismiss();
            }
        });
        setDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), SetCardDeteActivity.class);
                // The bean is passed whole as an extra. putExtra only accepts it as a Serializable
                // or Parcelable type.
                intent.putExtra("cardBean", bean);
                startActivityForResult(intent, requestSetDate);
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 获取信用卡
    public void loadCreditCards() {

        HttpRequest.get(this, AppConstants.bindListRecordUrl + session, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object data) {

                String str = (String) data;
                handleResponse(str);
            }

            protected void handleResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    int ec = json.getInt("ec");
                    // em is stored even on success, so an empty list shows the server's own
                    // message.
                    creditMessage = json.getString("em");

                    if (ec == 200) {

                        JSONArray array = json.getJSONArray("data");
                        // The list is cleared only inside the success branch, so a non-200 ec
                        // keeps the cards already loaded.
                        creditCards.clear();
                        for (int i = 0; i < array.length(); i++) {

                            CardListBean bean = new Gson().fromJson(array.get(i).toString(), CardListBean.class);
                            creditCards.add(bean);
                        }
                        // When the credit tab is not active, nothing visible changes. The new data
                        // appears when the tab click passes creditCards to updateData.
                        if (mode == 1) {
                            emptyLayout.setVisibility(creditCards.size() == 0 ? View.VISIBLE : View.GONE);
                            emptyText.setText(creditMessage);
                        }
                    } else {

                        // A non-200 ec forces the placeholder visible with em, even though
                        // creditCards may still hold earlier entries.
                        if (mode == 1) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText(creditMessage);
                        }
                    }
                    if (mode == 1) {
                        adapter.updateData(creditCards, mode);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failure only delegates to the base callback. The list, the placeholder and
            // creditMessage stay unchanged.
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    // 获取提现卡
    public void loadDepositCards() {

        HttpRequest.get(this, AppConstants.recordSavingsCardUrl + session, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object data) {

                String str = (String) data;
                handleResponse(str);
            }

            protected void handleResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    int ec = json.getInt("ec");
                    // Mirrors the credit loader: em is kept for the deposit placeholder whether or
                    // not ec is 200.
                    depositMessage = json.getString("em");

                    if (ec == 200) {

                        JSONArray array = json.getJSONArray("data");
                        depositCards.clear();
                        for (int i = 0; i < array.length(); i++) {

                            CardListBean bean = new Gson().fromJson(array.get(i).toString(), CardListBean.class);
                            depositCards.add(bean);
                        }
                        // Views are touched only when mode is 2. Otherwise the data waits for the
                        // deposit tab click to call updateData.
                        if (mode == 2) {
                            emptyLayout.setVisibility(depositCards.size() == 0 ? View.VISIBLE : View.GONE);
                            emptyText.setText(depositMessage);
                        }
                    } else {

                        if (mode == 2) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyText.setText(depositMessage);
                        }
                    }

                    if (mode == 2) {
                        adapter.updateData(depositCards, mode);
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

    // 删除信用卡
    public void deleteCard(int id) {

        // The card id is sent as a query value, e.g. id 15 gives "...&id=15".
        HttpRequest.get(this, AppConstants.recordDeleteCardUrl + session + "&id=" + id, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object data) {

                String str = (String) data;
                handleResponse(str);
            }

            protected void handleResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    int ec = json.getInt("ec");
                    String em = json.getString("em");

                    // On success the credit list is cleared and fetched again. em is shown as a
                    // toast in both outcomes.
                    if (ec == 200) {

                        creditCards.clear();
                        loadCreditCards();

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

}
