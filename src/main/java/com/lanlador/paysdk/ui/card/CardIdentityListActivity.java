/*
 * Lists the member's verified bank cards on a pull-to-refresh list and switches to an empty-state
 * layout when there is nothing to show. On creation the FLAG_GO_IDENTITY extra decides whether to
 * open page 85 straight away or to load the list. CardListTask fetches the list for the current
 * member id, and handleCardList maps the result code to showList or showNoData, adding a toast or
 * a token error where needed. The list is reloaded on refresh and after any activity result, so
 * returning from a page opened here shows fresh data.
 */
package com.lanlador.paysdk.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.adapter.CardListAdapter;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.beans.CardIdentifyInfo;
import com.lanlador.paysdk.framework.beans.IdentifyCardResult;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.log.LogUtil;
import com.lanlador.paysdk.framework.net.NetTask;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.widget.dialog.ProgressTask;
import com.lanlador.paysdk.widget.view.ScrollUpdateListView;

import java.util.ArrayList;

/**
 * 认证列表页
 */
public class CardIdentityListActivity extends ExActivity implements OnClickListener, ScrollUpdateListView.OnRefreshListener {

    private static final String TAG = "CardIdentityListActivity";

    private TextView titleText;

    private ImageView backButton;

    private TextView buyButton;       // 购买按钮

    private LinearLayout noDataLayout;

    private LinearLayout addLayout;     // 添加银行卡

    private ScrollUpdateListView cardListView;

    private CardListAdapter cardAdapter;

    /**
     * Defaults to false when the extra is absent. True skips the first list load and opens page 85
     * instead.
     */
    private boolean goToIdentity = false; // 是否跳转认证

    private NetTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.card_identity_list_paysdk);

        Bundle args = getIntent().getExtras();

        // getExtras() is dereferenced here without a null check, so this page expects to be
        // started with an extras Bundle.
        if (args.containsKey("FLAG_GO_IDENTITY")) {
            goToIdentity = args.getBoolean("FLAG_GO_IDENTITY");
        }

        initViews();

        // Page 85 is opened with request code 0, so returning from it reaches onActivityResult,
        // which loads the list.
        if (goToIdentity) {
            UiEnvService.getInstance().openPage(85, null, 0);
        } else {
            loadCardList();
        }
    }

    private void initViews() {

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("认证列表");

        Bundle args = getIntent().getExtras();

        // A title extra, for example "银行卡认证", replaces the default "认证列表".
        if (args != null && args.containsKey("title")) {
            titleText.setText(args.getString("title"));
        }

        cardListView = (ScrollUpdateListView) findViewById(R.id.lvCard);
        cardAdapter = new CardListAdapter(CardIdentityListActivity.this);
        cardListView.setAdapter(cardAdapter);
        cardListView.setOnRefreshListener(this);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        buyButton = (TextView) findViewById(R.id.tv_buy);
        // The button is invisible but keeps a click listener, which opens page 81 with request
        // code 0 if the button is shown.
        buyButton.setVisibility(View.INVISIBLE);
        buyButton.setOnClickListener(this);

        noDataLayout = (LinearLayout) findViewById(R.id.noData);

        addLayout = (LinearLayout) findViewById(R.id.layout_add);
        addLayout.setOnClickListener(this);
    }

    private void loadCardList() {
        // Each call starts a new task and does not cancel one already running, so several quick
        // refreshes can each update the adapter.
        new CardListTask(this).executeFast(new Void[0]);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.tv_buy) {
            UiEnvService.getInstance().openPage(81, null, 0);
        } else if (v.getId() == R.id.layout_add) {
            Bundle args = new Bundle();
            args.putBoolean("FLAG_GO_IDENTITY", false);
            args.putString("title", "银行卡认证");
            UiEnvService.getInstance().openPage(85, args);

        }
    }

    @Override
    public void onRefresh(View target) {

        loadCardList();

        // stopRefresh is called right after the task is started, not when its result arrives, so
        // the refresh indicator ends before the data is loaded.
        cardListView.stopRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every request and result code, including cancelled ones.
        loadCardList();
    }

    /**
     * 加载银行卡列表
     */
    private class CardListTask extends ProgressTask {

        public CardListTask(Activity context) {
            super(context);
        }

        @Override
        public Object doInBackground(Object[] params) {

            return queryCardList((Void[]) params);
        }

        @Override
        public void doStuffWithResult(Object object) {

            handleCardList((IdentifyCardResult) object);
        }

        public IdentifyCardResult queryCardList(Void... params) {
            return AppEnvService.getInstance().cardApi.queryBankCardList(String.valueOf(AppEnvService.getInstance().currentUser.getMemberId()));
        }

        public void handleCardList(IdentifyCardResult result) {
            // A null result and code -1 both end in the empty layout with the generic load-failure
            // toast.
            if (result != null && result.code != -1) {
                LogUtil.log(TAG, (Object) result.toString());

                if (result.code == 0) {
                    ArrayList<CardIdentifyInfo> cardInfoList = (ArrayList<CardIdentifyInfo>) result.getCardInfoList();

                    // On an empty or null list the adapter keeps its previous data; only the
                    // visibility switches to the empty layout.
                    if (cardInfoList != null && cardInfoList.size() > 0) {
                        cardAdapter.setData(cardInfoList);
                        showList();
                    } else {
                        showNoData();
                    }
                } else if (result.code == 29) {
                    showNoData();
                    ErrorHandler.handle(EnumClass.RET_CODE.RET_CODE_INVALID_TOKEN);
                } else {
                    UiEnvService.getInstance().showToast(CardIdentityListActivity.this, result.msg);
                    showNoData();
                }
            } else {
                showNoData();
                UiEnvService.getInstance().showToast(CardIdentityListActivity.this, CardIdentityListActivity.this.getString(R.string.load_fail_paysdk));
            }
        }
    }

    /**
     * Makes the list visible and hides the empty-state layout; called only after the adapter has
     * received a non-empty list.
     */
    private void showList() {
        cardListView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the list and shows noDataLayout.
     */
    private void showNoData() {
        cardListView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }
}
