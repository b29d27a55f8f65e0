/*
 * Shows the user's credit cards, the cards with an active plan, and today's pending task entries
 * in one RecyclerView. Three header tabs switch between these lists, and a paged banner above them
 * shows one progress circle per card. onCreate reads the session from preferences and starts four
 * GET requests. Their callbacks refill shared lists in place and call switchMode, which rebinds
 * the adapter for the current selectMode. Taps either open a dialog that submits amount, use time
 * and bill day, or start other screens for a result, and onActivityResult reloads whatever those
 * screens may have changed.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.IntelligentCardAdapter;
import com.quateza.adapter.IntelligentTaskListAdapter;
import com.quateza.adapter.StringListAdapter;
import com.quateza.bean.IntelligentCard;
import com.quateza.bean.PercentBean;
import com.quateza.bean.PlanDetails;
import com.quateza.bean.TimeBean;
import com.quateza.listener.InfoClickListener;
import com.quateza.listener.ItemClickListener;
import com.quateza.listener.ItemLongClickListener;
import com.quateza.jiujiu.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.mzbanner.holder.MZViewHolder;
import com.quateza.mzbanner.holder.MZHolderCreator;
import com.quateza.utils.BarUtils;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.CustomDialog;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.ProgressCirleView;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the back, add, tab and arrow views all go through the
 * single onClick switch keyed by view id.
 */
public class IntelligentCardActivity extends AppCompatActivity implements OnClickListener {
    private TextView titleView, rightView, msgNumView, noDoneView, cardNumView, planNumView;
    private ImageView backView, textImage, cardNumImage, noDoneImage, planNumImage, leftArrow, rightArrow;
    private RecyclerView recyclerView;
    private IntelligentCardAdapter cardAdapter;
    private IntelligentTaskListAdapter taskAdapter;
    /**
     * Session token read once in onCreate. Every request URL is built by appending it directly
     * after an AppConstants base, with any further query parameters joined by '&'.
     */
    private String session = "";
    private MZBannerView bannerView;
    /**
     * cards holds every card from the last card-list response, and planCards holds the subset
     * whose plan status is 1. Both are cleared and refilled in place rather than replaced, and
     * click positions index into whichever one selectMode names.
     */
    private List<IntelligentCard> cards = new ArrayList<>();
    private List<IntelligentCard> planCards = new ArrayList<>();
    /**
     * Task entries from loadPlanDetails, bound to taskAdapter in tab 3. Item clicks read id and
     * planId from it by position.
     */
    private List<PlanDetails> planDetailsList = new ArrayList<>();
    /**
     * Banner pages, one per card. After a 200 header response or a failed header request it holds
     * at least one entry, because a placeholder with percent "0" is added when it would be empty.
     */
    private List<PercentBean> percentList = new ArrayList<>();
    /**
     * Use-time options from loadTimeOptions. showTimeOptions builds its popup rows in this list's
     * order, so a clicked row position indexes straight back into it.
     */
    private List<TimeBean> timeList = new ArrayList<>();
    /**
     * Filled in initViews with 28 labels for days 1 to 28. Popup position p maps to bill day p +
     * 1.
     */
    private List<String> dayList = new ArrayList<>();
    /**
     * Picks from the two popups. Both are reset to "" each time the set-card dialog opens, and
     * submitCardInfo sends nothing while either is still "".
     */
    private String useTimeId = "", billDay = "";
    /**
     * The set-card dialog most recently opened. It is kept as a field so the submit callback can
     * dismiss it after a 200 response.
     */
    private AlertDialog dialog = null;
    /**
     * REQUEST_ADD_CARD_DUMMY is used both for card details of status 0 and for the version-choice
     * screen. An OK result for it moves to tab 2 and reloads everything, while
     * REQUEST_PLAN_DETAILS reloads in place.
     */
    public static final int REQUEST_ADD_CARD_DUMMY = 101, REQUEST_PLAN_DETAILS = 103, REQUEST_ORDER_DETAILS = 104;
    /**
     * Code for the add-card screen. 102 differs from the three public codes, so onActivityResult
     * can tell the cases apart.
     */
    private final int requestAddCard = 102;
    private LinearLayout cardNumLayout, planNumLayout, msgNumLayout;
    /**
     * Static so the static PercentHolder can read it in onBind. loadHeaderInfo overwrites it with
     * the server "title", and the value is shared by every instance of this activity.
     */
    public static String taskTitle = "任务进度";
    /**
     * 1 is the cards tab, 2 the plan tab and 3 the task tab. It starts from the intent extra
     * "select" and defaults to 1; handlers use it to pick which list a position refers to.
     */
    private int selectMode = 1;
    private ProgressLinearLayout progressLayout;
    /**
     * Texts the adapters show for an empty list. emptyCardsText and emptyTaskText are replaced by
     * the server "em" message on every card or task response, while emptyPlanText stays fixed.
     */
    private String emptyCardsText = "您还没有添加任何卡片哦\n快点点击右上角添加信用卡吧", emptyPlanText = "您还没有开启计划呢", emptyTaskText = "";//无卡片时提示
    /**
     * Banner page last reported by onPageSelected. The arrow clicks step it and move the pager to
     * the new value.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity reuses this theme-less layout and only tints the status bar to the card
        // title colour.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligentcard);
        BarUtils.setColor(this,getResources().getColor(R.color.cardtitle),0);
        // Read before any load, because every request URL embeds it.
        session = PrefUtils.getString(this, "session");
        selectMode = getIntent().getIntExtra("select", 1);
        // Views and adapters must exist before the loads start, since every callback writes to
        // them.
        initViews();
        loadHeaderInfo();
        loadCards();
        // The requests run concurrently and may answer in any order. The card and task callbacks
        // each rebind through switchMode, and the header callback only touches its own views.
        loadPlanDetails();
        // Prefetched so the time popup can open at once. If this fails, showTimeOptions retries on
        // the first tap.
        loadTimeOptions();
    }

    private void initViews() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        rightView = (TextView) findViewById(R.id.top_right);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        cardNumLayout = (LinearLayout) findViewById(R.id.ll_cardNum);
        planNumLayout = (LinearLayout) findViewById(R.id.ll_planNum);
        msgNumLayout = (LinearLayout) findViewById(R.id.ll_msgNum);
        cardNumView = (TextView) findViewById(R.id.tv_cardNum);
        planNumView = (TextView) findViewById(R.id.tv_planNum);
        msgNumView = (TextView) findViewById(R.id.tv_msgNum);
        noDoneView = (TextView) findViewById(R.id.tv_noDone);
        cardNumImage = (ImageView) findViewById(R.id.img_cardNum);
        planNumImage = (ImageView) findViewById(R.id.img_planNum);
        noDoneImage = (ImageView) findViewById(R.id.img_noDone);
        textImage = (ImageView) findViewById(R.id.img_text);
        leftArrow = (ImageView) findViewById(R.id.imgLeft);
        rightArrow = (ImageView) findViewById(R.id.imgRight);
        bannerView = (MZBannerView) findViewById(R.id.mMZBanner);
        // The built-in page indicator is hidden; paging is shown and driven by the left and right
        // arrows instead.
        bannerView.setIndicatorVisible(false);
        titleView.setText(R.string.intelligent_title);
        backView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        cardNumLayout.setOnClickListener(this);
        planNumLayout.setOnClickListener(this);
        msgNumLayout.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        // The card adapter gets the activity as context, while the task adapter gets the
        // application context.
        cardAdapter = new IntelligentCardAdapter(cards, this);
        taskAdapter = new IntelligentTaskListAdapter(planDetailsList, getApplicationContext());
        // Placeholder binding until the card response arrives and switchMode binds the proper
        // list.
        recyclerView.setAdapter(cardAdapter);
        // The info tap opens the set-card dialog in any mode, unlike an item tap, which checks the
        // card's flag first.
        cardAdapter.setInfoListener(new InfoClickListener() {
            @Override
            public void onInfoClick(IntelligentCard card) {
                //跳转输入卡片详情
                showSetCardDialog(card);
            }
        });
        bannerView.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the arrows stepping from wherever a swipe left the pager.
                pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Arrows are toggled only when there are two or more pages: hidden while dragging
                // or settling, and shown again once the state returns to 0, which is idle. With
                // one page the header callbacks hide them, and this leaves them hidden.
                if (percentList.size() > 1) {
                    if (state == 0) {
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    } else {
                        leftArrow.setVisibility(View.GONE);
                        rightArrow.setVisibility(View.GONE);
                    }
                }
            }
        });

        cardAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In mode 1 the position indexes cards, because switchMode(1) bound that list to
                // the adapter.
                if (selectMode == 1) {
                    IntelligentCard card = cards.get(position);
                    // Cards whose getCardInfoRequire is 1 open the set-card dialog instead of a
                    // details screen.
                    if (card.getCardInfoRequire() == 1) {//跳转输入卡片详情
                        showSetCardDialog(card);
                    } else {
                        // Status 0 and statuses 1 or 2 open the same details screen under
                        // different request codes. An OK return for status 0 switches to the plan
                        // tab, while statuses 1 and 2 reload the current tab; any other status
                        // does nothing.
                        if (card.getPlanStatus().getStatus() == 0) {
                            Intent intent = new Intent(getApplicationContext(), IntelligentCardDetailsActivity.class);
                            intent.putExtra("intelligentCard", card);
                            intent.putExtra("position", position);
                            startActivityForResult(intent, REQUEST_ADD_CARD_DUMMY);
                        } else if (card.getPlanStatus().getStatus() == 1 || card.getPlanStatus().getStatus() == 2) {
                            Intent intent = new Intent(getApplicationContext(), IntelligentCardDetailsActivity.class);
                            intent.putExtra("intelligentCard", card);
                            intent.putExtra("position", position);
                            startActivityForResult(intent, REQUEST_PLAN_DETAILS);
                        }
                    }
                } else if (selectMode == 2) {
                    // In mode 2 the position indexes planCards, matching switchMode(2), and opens
                    // the plan screen.
                    IntelligentCard card = planCards.get(position);
                    Intent intent = new Intent(getApplicationContext(), IntelligentPlanActivity.class);
                    intent.putExtra("intelligentCard", card);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_PLAN_DETAILS);
                }

            }
        });
        cardAdapter.setLongClickListener(new ItemLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {

                // A fresh delete dialog is inflated on each long press, so the final position
                // captured below is the one pressed.
                final View view = LayoutInflater.from(IntelligentCardActivity.this).inflate(R.layout.dialog_delete, null);
                final CustomDialog dialog = new CustomDialog(IntelligentCardActivity.this, view, R.style.dialog);
                TextView deleteView = (TextView) view.findViewById(R.id.tv_deletecard);
                TextView cancleView = (TextView) view.findViewById(R.id.tv_cancle);
                deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is chosen by selectMode at the moment of the tap. In any other
                        // mode cardItem stays null and only the dialog closes.
                        IntelligentCard cardItem = null;
                        if (selectMode == 1) {
                            cardItem = cards.get(position);
                        } else if (selectMode == 2) {
                            cardItem = planCards.get(position);
                        }
                        if (cardItem != null) {
                            deleteCard(cardItem.getId());
                        }
                        // The dialog closes right away, before the delete request answers; the
                        // lists refresh later from deleteCard's callback.
                        dialog.dismiss();
                    }
                });
                cancleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        taskAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The order screen gets the entry's id and planId. An OK return reloads only the
                // task list.
                Intent intent = new Intent(getApplicationContext(), IntelligentOrderDetailsActivity.class);
                intent.putExtra("id", planDetailsList.get(position).getId());
                intent.putExtra("planId", planDetailsList.get(position).getPlanId());
                startActivityForResult(intent, REQUEST_ORDER_DETAILS);
            }
        });
        // i runs from 1 to 28, giving 28 labels, one for each day from 1 to 28.
        for (int i = 1; i < 29; i++) {
            dayList.add("每月" + i + "号");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right:
                //输入卡片信息
                Intent intent = new Intent(getApplicationContext(), IntelligentAddCardActivity.class);
                startActivityForResult(intent, requestAddCard);
                break;
            case R.id.ll_cardNum: //卡片
                switchMode(1);
                break;
            case R.id.ll_planNum: //当前计划
                switchMode(2);
                break;
            case R.id.ll_msgNum: //待执行消息中心
                switchMode(3);
                break;
            case R.id.imgLeft:
                // The arrows move the pager by one from pageIndex; onPageSelected then writes the
                // landed position back into pageIndex.
                pageIndex--;
                bannerView.getViewPager().setCurrentItem(pageIndex);
                break;
            case R.id.imgRight:
                pageIndex++;
                bannerView.getViewPager().setCurrentItem(pageIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Sets selectMode, highlights the tab, hands the matching list and empty text to its adapter
     * and re-sets that adapter on the RecyclerView. Modes 1 and 2 share cardAdapter with different
     * lists, and any other value changes nothing.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case 1:
                selectMode = 1;
                selectTab(cardNumView);
                // Set after selectTab, because selectTab resets all three icons to their
                // unselected images.
                cardNumImage.setImageResource(R.drawable.intelligent_ksxz3x);
                cardAdapter.updateCards(cards, emptyCardsText);
                recyclerView.setAdapter(cardAdapter);
                break;
            case 2:
                selectMode = 2;
                selectTab(planNumView);
                planNumImage.setImageResource(R.drawable.intelligent_dqjhxz3x);
                cardAdapter.updateCards(planCards, emptyPlanText);
                recyclerView.setAdapter(cardAdapter);
                break;
            case 3:
                selectMode = 3;
                selectTab(noDoneView);
                noDoneImage.setImageResource(R.drawable.intelligent_dzxxz3x);
                taskAdapter.setData(planDetailsList, emptyTaskText);
                recyclerView.setAdapter(taskAdapter);
                break;
        }
    }

    private void selectTab(TextView view) {
        // Resets all three tabs to the unchecked colour and icons, then whitens only the given
        // label. The caller sets the selected icon afterwards.
        cardNumView.setTextColor(getResources().getColor(R.color.card_nocheck));
        planNumView.setTextColor(getResources().getColor(R.color.card_nocheck));
        noDoneView.setTextColor(getResources().getColor(R.color.card_nocheck));
        cardNumImage.setImageResource(R.drawable.intelligent_ks3x);
        planNumImage.setImageResource(R.drawable.intelligent_dqjh3x);
        noDoneImage.setImageResource(R.drawable.intelligent_dzx3x);
        view.setTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code reloads only the data its screen can change, and results other than
        // RESULT_OK are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADD_CARD_DUMMY:
                if (resultCode == RESULT_OK) {
                    // The mode is set without calling switchMode; the loadCards response calls
                    // switchMode(selectMode) and so moves to the plan tab once the fresh list
                    // arrives.
                    selectMode = 2;
                    loadHeaderInfo();
                    loadCards();
                    loadPlanDetails();
                }
                break;
            case requestAddCard:
                if (resultCode == RESULT_OK) {
                    loadHeaderInfo();
                    loadCards();
                }
                break;
            case REQUEST_PLAN_DETAILS:
                if (resultCode == RESULT_OK) {
                    //刷新卡片
                    loadHeaderInfo();
                    loadCards();
                    loadPlanDetails();
                }
                break;
            case REQUEST_ORDER_DETAILS:
                if (resultCode == RESULT_OK) {
                    loadPlanDetails();
                }
                break;
        }

    }

    private void showSetCardDialog(final IntelligentCard card) {
        // Clears the previous dialog's picks so they don't carry into a submit for another card.
        useTimeId = "";
        billDay = "";
        // A new AlertDialog is built on every call and replaces the field, so later dismiss calls
        // act on this one.
        dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        View view = View.inflate(this, R.layout.dialog_setcardinfo, null);
        LinearLayout timeLayout = (LinearLayout) view.findViewById(R.id.ll_time);
        LinearLayout dateLayout = (LinearLayout) view.findViewById(R.id.ll_date);
        final EditText moneyEdit = (EditText) view.findViewById(R.id.et_money);
        final TextView timeView = (TextView) view.findViewById(R.id.tv_time);
        final TextView dayView = (TextView) view.findViewById(R.id.tv_zhandanDay);
        ImageView closeView = (ImageView) view.findViewById(R.id.img_finish);
        final Button confirmButton = (Button) view.findViewById(R.id.btn_comfrim);
        timeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeOptions(timeView);
            }
        });
        dateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDayOptions(dayView);
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = moneyEdit.getText().toString();
                // Only an empty amount is rejected here. The text goes into the request
                // URL-encoded.
                if (money.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), R.string.intelligent_sredsz);
                    return;
                }
                // Passes the button so the request callbacks can disable it while the request is
                // in flight.
                submitCardInfo(confirmButton, card, money);
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    private void showTimeOptions(final TextView timeView) {
        // With no options loaded yet, this only refetches and returns without a popup; the user
        // must tap again after the response fills timeList.
        if (timeList.size() == 0) {
            loadTimeOptions();
            return;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < timeList.size(); i++) {
            list.add(timeList.get(i).getTime());
        }
        View contentView = View.inflate(this, R.layout.dialog_listview_test, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_listview);
        // Rows come from getTime in timeList order, so a row position also indexes timeList.
        listView.setAdapter(new StringListAdapter(list, this, 2));
        // A 200dp-wide drop-down under the time label. Outside touches don't close it, so it
        // closes only when a row is picked.
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .size(DensityUtils.dp2px(this, 200.0F), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(contentView)
                .setOutsideTouchable(false)
                .create()
                .showAsDropDown(timeView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeBean bean = timeList.get(position);
                // The option's id is what gets submitted; its time text is only shown.
                useTimeId = bean.getId();
                timeView.setText(bean.getTime());
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });
    }

    private void showDayOptions(final TextView dayView) {
        View contentView = View.inflate(this, R.layout.dialog_listview_test, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_listview);
        // Uses the fixed 28-entry dayList, so unlike the time popup it needs no network data.
        listView.setAdapter(new StringListAdapter(dayList, this, 2));
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .size(DensityUtils.dp2px(this, 200.0F), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(contentView)
                .setOutsideTouchable(false)
                .create()
                .showAsDropDown(dayView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives billDay "1" and position 27 gives "28", matching the label at
                // that position.
                billDay = (position + 1) + "";
                dayView.setText(dayList.get(position));
                if (popWindow != null) {
                    popWindow.dismiss();
                }
            }
        });
    }

    private void submitCardInfo(final View view, final IntelligentCard card, final String money) {
        // Use time is checked before bill day, so with both missing only the use-time toast shows.
        if (useTimeId.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.intelligent_sryksj);
            return;
        }
        if (billDay.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.intelligent_srkzdr);
            return;
        }
        // Only the amount is passed through Uri.encode. For example, an amount of "5 000" is sent
        // as "5%20000", while id, useTimeId and billDay are appended as they are.
        String sendUrl = AppConstants.scEditCardInfoUrl + session + "&id=" + card.getId() + "&amount=" + Uri.encode(money) + "&useTimeId=" + useTimeId + "&billDay=" + billDay;
        HttpRequest.get(IntelligentCardActivity.this, sendUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Disabling and greying the button in onStart, then restoring it in onFinish,
                // keeps a second tap from sending a duplicate request while one is pending.
                view.setClickable(false);
                view.setBackgroundResource(R.drawable.btn_shape_se);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.setClickable(true);
                view.setBackgroundResource(R.drawable.btn_shape);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int ec = obj.getInt("ec");
                    String msg = obj.getString("em");
                    // On 200 the version-choice screen opens under REQUEST_ADD_CARD_DUMMY, the
                    // dialog closes and the header and cards reload. The server's "em" message is
                    // toasted whatever ec is.
                    if (ec == 200) {
                        Intent intent = new Intent(getApplicationContext(), IntelligentChooseVersionActivity.class);
                        intent.putExtra("intelligentCard", card);
                        startActivityForResult(intent, REQUEST_ADD_CARD_DUMMY);
                        dialog.dismiss();
                        loadHeaderInfo();
                        loadCards();
                    }
                    ToastUtils.showToast(getApplicationContext(), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 顶部标题
     */
    public void loadHeaderInfo() {
        // Fetches the header counts, the avatar, the pending-task badge, the task title and the
        // per-card progress list that feeds the banner.
        String sendUrl = AppConstants.scPlanInfoUrl + session;
        HttpRequest.get(IntelligentCardActivity.this, sendUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // On failure the existing pages are kept, and a placeholder is added only when
                // there are none, so the banner always gets at least one page to show.
                if (percentList.size() == 0) {
                    PercentBean bean = new PercentBean();
                    bean.setBank("");
                    bean.setBank_no("");
                    bean.setPercent("0");
                    percentList.add(bean);
                }
                bannerView.setPages(percentList, bannerCreator);
                // A single page hides both arrows, since there is nowhere to page to.
                if (percentList.size() == 1) {
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                }
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int ec = obj.getInt("ec");
                    if (ec == 200) {
                        JSONObject jsonObj = obj.getJSONObject("data");
                        JSONArray percent = jsonObj.getJSONArray("finishTaskPercent");//卡片还款进度
                        String cardNum = jsonObj.getString("cardNum");//管理卡片数量
                        String openPlanCardNum = jsonObj.getString("openPlanCardNum");//开启智能计划卡片数量
                        int payTaskNum = jsonObj.getInt("payTaskNum");
                        String payTaskNumMsg = jsonObj.getString("payTaskNumMsg");
                        String headImg = jsonObj.getString("headImg");
                        // Stored before the banner is rebound below, so new page holders show the
                        // fresh title.
                        taskTitle = jsonObj.getString("title");
                        cardNumView.setText(cardNum);
                        planNumView.setText(openPlanCardNum);
                        noDoneView.setText(payTaskNumMsg);
                        //头像
                        ImageLoader.getInstance().displayImage(headImg, textImage, displayOptions);
                        //待办数量
                        if (payTaskNum == 0) {
                            msgNumView.setVisibility(View.GONE);
                        } else {
                            msgNumView.setVisibility(View.VISIBLE);
                            msgNumView.setText(payTaskNum + "");
                        }
                        // Cleared and refilled only after every header field above parsed. A
                        // JSONException on any of them leaves the old pages in place.
                        percentList.clear();
                        for (int i = 0; i < percent.length(); i++) {
                            PercentBean bean = new Gson().fromJson(percent.get(i).toString(), PercentBean.class);
                            percentList.add(bean);
                        }
                        // An empty response list still gets one placeholder page; its percent "0"
                        // draws a 0-degree arc.
                        if (percentList.size() == 0) {
                            PercentBean bean = new PercentBean();
                            bean.setBank("");
                            bean.setBank_no("");
                            bean.setPercent("0");
                            percentList.add(bean);
                        }
                        bannerView.setPages(percentList, bannerCreator);
                        if (percentList.size() == 1) {
                            leftArrow.setVisibility(View.GONE);
                            rightArrow.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 卡片列表
     */
    public void loadCards() {
        // Shows the progress overlay while the request runs and hides it in onFinish, whether the
        // request succeeds or fails.
        String sendUrl = AppConstants.scCreditCardListUrl + session;
        HttpRequest.get(IntelligentCardActivity.this, sendUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressLayout.showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.hideProgress();
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int ec = obj.getInt("ec");
                    // The server message replaces the empty-list hint whatever ec is. It is shown
                    // when switchMode runs for tab 1.
                    emptyCardsText = obj.getString("em");
                    // Both lists are cleared before ec is checked. On a non-200 response they stay
                    // empty, and switchMode below shows them so.
                    cards.clear();
                    planCards.clear();
                    if (ec == 200) {
                        JSONArray array = obj.getJSONArray("data");
                        IntelligentCard card = null;
                        for (int i = 0; i < array.length(); i++) {
                            card = new Gson().fromJson(array.get(i).toString(), IntelligentCard.class);
                            cards.add(card);
                            // Only status 1 enters planCards; status 2 cards appear only in the
                            // full card list.
                            if (card.getPlanStatus().getStatus() == 1) {
                                planCards.add(card);
                            }
                        }
                    }
                    // Rebinds whichever tab is current, so the visible list reflects the refreshed
                    // data, or an empty one after a non-200 response.
                    switchMode(selectMode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 智能还款消息列表
     */
    public void loadPlanDetails() {
        // Fetches today's task list for tab 3 and the order-details screen.
        String sendUrl = AppConstants.scTodayTaskListUrl + session;
        HttpRequest.get(IntelligentCardActivity.this, sendUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int ec = obj.getInt("ec");
                    emptyTaskText = obj.getString("em");
                    // Unlike loadCards, the list is cleared and rebound only on 200. Any other ec
                    // keeps the old entries, though emptyTaskText has already changed.
                    if (ec == 200) {
                        planDetailsList.clear();
                        JSONArray array = obj.getJSONArray("data");
                        PlanDetails card = null;
                        for (int i = 0; i < array.length(); i++) {
                            card = new Gson().fromJson(array.get(i).toString(), PlanDetails.class);
                            planDetailsList.add(card);
                        }
                        // Rebinds the current tab, not only tab 3, so a card tab is also re-set on
                        // its adapter here.
                        switchMode(selectMode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 信用卡使用时间
     */
    public void loadTimeOptions() {
        // Only refills timeList and updates no views. showTimeOptions reads the list when the
        // popup opens.
        String sendUrl = AppConstants.scCardUseTimeConfigUrl + session;
        HttpRequest.get(IntelligentCardActivity.this, sendUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int ec = obj.getInt("ec");
                    if (ec == 200) {
                        timeList.clear();
                        JSONArray array = obj.getJSONArray("data");
                        TimeBean time = null;
                        for (int i = 0; i < array.length(); i++) {
                            time = new Gson().fromJson(array.get(i).toString(), TimeBean.class);
                            timeList.add(time);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除信用卡
     */
    public void deleteCard(String id) {
        // On 200 the header, cards and tasks all reload, because a deleted card changes counts,
        // progress pages and pending tasks; the message is toasted either way.
        String sendUrl = AppConstants.scDeletePlanUrl + session + "&id=" + id;
        HttpRequest.get(IntelligentCardActivity.this, sendUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int ec = obj.getInt("ec");
                    String msg = obj.getString("em");
                    if (ec == 200) {
                        loadHeaderInfo();
                        loadCards();
                        loadPlanDetails();
                    }
                    ToastUtils.showToast(getApplicationContext(), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Built when the activity object is constructed, before onCreate, so it exists by the time the
     * header callback loads the avatar. RGB_565 stores 2 bytes per pixel, and the same drawable
     * shows while loading and on failure.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageOnLoading(R.drawable.intelligent_text3x)
            .showImageOnFail(R.drawable.intelligent_text3x)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true).build();

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Gives the banner a new PercentHolder for each page it creates.
     */
    MZHolderCreator<PercentHolder> bannerCreator = new MZHolderCreator<PercentHolder>() {
        @Override
        public PercentHolder createViewHolder() {
            return new PercentHolder();
        }
    };

    /**
     * Static, so it holds no reference to the activity; it reads the static taskTitle instead of
     * an instance field.
     */
    public static class PercentHolder implements MZViewHolder<PercentBean> {
        private ProgressCirleView progressView;
        private TextView bankView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_progress, null);
            progressView = (ProgressCirleView) view.findViewById(R.id.pcv_progress);
            bankView = (TextView) view.findViewById(R.id.tv_bank);
            return view;
        }

        @Override
        public void onBind(Context context, int position, PercentBean data) {
            // percent mapped onto a 270 degree arc
            double sec = Double.parseDouble(data.getPercent()) / 100 * 270;
            // For example, percent "45" gives 45 / 100 * 270 = 121.5 degrees and "100" gives the
            // full 270. The percent text must parse as a double.
            progressView.setmSecondDegree((float) (sec));
            progressView.setProgressPer(data.getPercent() + "%");
            // Read at bind time, so pages bound after a header response show the latest title.
            progressView.setProgressMsg(taskTitle);
            bankView.setText(data.getBank());
        }
    }

}
