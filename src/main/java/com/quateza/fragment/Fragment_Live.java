/*
 * Shows a tab screen with a banner carousel, three fixed image tiles and a service grid, all
 * filled from one GET request to AppConstants.cardLifeServerUrl with the stored session id
 * appended. The first fetch waits until the grid has been laid out, so that its height can be
 * given to the adapter. Later fetches run when the fragment becomes visible and either a list is
 * empty or a broadcast has set the reload flag. A successful response refills three item lists,
 * which the click handlers index by position. Every tap ends in handleItemClick, which picks a
 * screen or action from the item's skip code and hands it as a Runnable to a PageNavigator gate.
 */
package com.quateza.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.ServiceAdapter;
import com.quateza.bean.ServiceItemBean;
import com.quateza.callback.ActionCallback;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.mzbanner.holder.MZHolderCreator;
import com.quateza.mzbanner.holder.MZViewHolder;
import com.quateza.ui.ApplyCardActivity;
import com.quateza.ui.ApplyFreePosActivoty;
import com.quateza.ui.BaseFragment;
import com.quateza.ui.CardtestActivity;
import com.quateza.ui.CouponsActivity;
import com.quateza.ui.IntelligentCardActivity;
import com.quateza.ui.KefuActivity;
import com.quateza.ui.ShareFriendsActivity;
import com.quateza.ui.ShareFriendsYsfActivity;
import com.quateza.ui.WebviewService1Activity;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Live extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ProgressLinearLayout progressLayout;
    private ImageView topRightIcon;
    private TextView titleView;

    private MZBannerView bannerView;
    private GridView serviceGrid;
    private ImageView liveOneImage;
    private ImageView liveTwoImage;
    private ImageView liveThreeImage;


    /**
     * Banner, tile and grid items from the last successful response. The grid adapter is built on
     * serveItems itself, so clicks and the adapter read the same list.
     */
    private List<ServiceItemBean> bannerItems = new ArrayList<>();
    private List<ServiceItemBean> middleItems = new ArrayList<>();
    private List<ServiceItemBean> serveItems = new ArrayList<>();
    private ServiceAdapter serviceAdapter;
    /**
     * Set in onCreateView and read only in onActivityResult.
     */
    private PersonDBManager dbManager=null;

    /**
     * Appended unchanged to the request URL. It is re-read from preferences on creation and each
     * time the fragment is shown, so a new login is used on the next fetch.
     */
    private String sessionId="";
    /**
     * Grid height in pixels, taken on the first layout pass. It is passed to the adapter only when
     * the adapter is first created.
     */
    private int gridHeight=0;
    /**
     * 1 when a broadcast has asked for fresh data, 0 otherwise. It is cleared in onHiddenChanged
     * after a reload starts.
     */
    private int needReload = 0;
    /**
     * Raw creator handed to setPages. Each call returns a new BannerImageHolder, so every banner
     * page gets its own ImageView reference.
     */
    MZHolderCreator<BannerImageHolder> bannerHolderCreator = new MZHolderCreator() {
        @Override
        public MZViewHolder createViewHolder() {
            return createHolder();
        }

        public BannerImageHolder createHolder() {
            return new BannerImageHolder();
        }
    };

    /**
     * Static, so it is shared by every instance and outlives any one fragment. Only the skip 7
     * action calls it, and a null value makes that action do nothing.
     */
    public static ActionCallback refreshCallback;

    public static void setRefreshCallback(ActionCallback cb) {
        refreshCallback = cb;
    }


    public Fragment_Live() {
        // Required empty public constructor
    }


    /**
     * Only sets the flag; the fetch happens on the next switch to visible, not while the fragment
     * is hidden.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            needReload=1;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView on the same activity.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            sessionId = PrefUtils.getString(getContext(), "session");
            // An empty list also counts as stale. If the server returns an empty array, every
            // showing fetches again.
            if(bannerItems.size()==0 || middleItems.size()==0 ||
                    serveItems.size()==0 || needReload == 1){
                loadData();
                needReload = 0;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not applied here.
        rootView = inflater.inflate(R.layout.fra_live, null);
        dbManager = CommonUtils.getPersonDBManager(getContext());
        // Matches only broadcasts whose action is this literal string.
        IntentFilter intentFilter = new IntentFilter("Intent.ACTION_INSERT_MAIN");
        getActivity().registerReceiver(refreshReceiver, intentFilter);
        sessionId = PrefUtils.getString(getContext(), "session");
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the carousel on every resume, even when there is only one page. loadData starts
        // it only when there is more than one.
        bannerView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerView.pause();
    }

    private void initViews() {
        progressLayout = (ProgressLinearLayout) rootView.findViewById(R.id.ll_progress);
        topRightIcon = (ImageView) rootView.findViewById(R.id.top_right);
        titleView = (TextView) rootView.findViewById(R.id.top_title);
        topRightIcon.setOnClickListener(this);
        titleView.setText(R.string.title_live);
        bannerView = (MZBannerView) rootView.findViewById(R.id.mMZBanner);
        serviceGrid = (GridView) rootView.findViewById(R.id.gv_service);
        liveOneImage = (ImageView) rootView.findViewById(R.id.live_one);
        liveTwoImage = (ImageView) rootView.findViewById(R.id.live_two);
        liveThreeImage = (ImageView) rootView.findViewById(R.id.live_three);

        //top right icon
        String topicon = PrefUtils.getStringOrEmpty(getContext(), "icon_tongzhi");
        // No stored icon URL: use the bundled drawable at 80% scale. Otherwise Glide loads the
        // stored value.
        if(topicon.equals("")){
            topRightIcon.setScaleX(0.8f);
            topRightIcon.setScaleY(0.8f);
            topRightIcon.setImageResource(R.drawable.title_tongzhi2x);
        }else{
            Glide.with(this).load(topicon).into(topRightIcon);
        }
        //set banner view height

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The integer division runs before the multiply. For a width of 1080 this gives 1080 / 25
        // = 43, and 43 * 9 = 387 px, not 388.8.
        linearParams.height = screenWidth / 25 * 9;
        bannerView.setLayoutParams(linearParams);

        // The initial loadData call happens here and not in onCreateView, so gridHeight is a real
        // measured value before the adapter is built.
        serviceGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first pass. Without this, every later layout
                // would trigger another fetch.
                serviceGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int gridViewHeight = serviceGrid.getHeight();
                int gridViewWidth = serviceGrid.getWidth();
                // The two local values above are not used further; only the height is kept.
                gridHeight = serviceGrid.getHeight();
                loadData();
            }
        });

        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                // Taps are dropped while CommonUtils.isFastClick() returns true.
                if (!CommonUtils.isFastClick()){
                    // The position indexes bannerItems directly, so the pages shown must come from
                    // this same list. setPages in loadData ensures that.
                    ServiceItemBean serviceItem = bannerItems.get(position);
                    handleItemClick(0, serviceItem);
                }
            }
        });
        serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!CommonUtils.isFastClick()){
                    ServiceItemBean serviceItem = serveItems.get(position);
                    // Source 1 marks the grid. Only grid taps show the skip 3 message.
                    handleItemClick(1, serviceItem);
                }
            }
        });
        // The three tiles read middle items 0 to 2. A tap on a tile without its item does
        // nothing.
        liveOneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (middleItems.size() < 1) return;
                ServiceItemBean serviceItem = middleItems.get(0);
                handleItemClick(0, serviceItem);
            }
        });
        liveTwoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (middleItems.size() < 2) return;
                ServiceItemBean serviceItem = middleItems.get(1);
                handleItemClick(0, serviceItem);
            }
        });
        liveThreeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (middleItems.size() < 3) return;
                ServiceItemBean serviceItem = middleItems.get(2);
                handleItemClick(0, serviceItem);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_right:
                // Opens the page keyed "messageCenter" through
                // PageNavigator.openWebPageIfLoggedIn.
                PageNavigator.openWebPageIfLoggedIn(this, "messageCenter");
                break;
        }
    }

    /**
     * Static, so it holds no reference to the fragment. Each instance keeps the ImageView it
     * inflated, for onBind to fill.
     */
    public static class BannerImageHolder implements MZViewHolder<ServiceItemBean> {
        private ImageView imageView;
        private Context context;

        @Override
        public View createView(Context context) {
            // 返回页面布局文件
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            imageView = (ImageView) view.findViewById(R.id.iv);
            this.context=context;
            return view;
        }

        @Override
        public void onBind(Context context, int position, ServiceItemBean data) {
            // 数据绑定
            ImageLoader.getInstance().displayImage(data.getImage(), imageView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 99 is handled. After an OK result, the person's auth status is
            // re-read from the database, and status 4 or 1 shows the no-real-name popup.
            case 99:
                if (resultCode == Activity.RESULT_OK) {
                    int status = dbManager.getPerson().getU_auth_status();
                    if (status == 4 || status == 1) {
                        PageNavigator.showNoRealNamePopup(this);
                    }
                }
                break;
        }
    }

    /**
     * Source is 0 for banner and tile taps and 1 for grid taps. Skip 6 goes through the real-name
     * gate and opens IntelligentCardActivity without a title. Every other code goes through the
     * certification gate, and the matching branch runs inside the Runnable. Codes with no branch,
     * such as 10 or 12, do nothing.
     */
    private void handleItemClick(final int source, final ServiceItemBean item) {
        if (item.getSkip() == 6) {
            PageNavigator.requireRealNameThen(this, new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getContext(), IntelligentCardActivity.class));
                }
            });
        }
        else {
            PageNavigator.requireCertifiedThen(this, new Runnable() {
                @Override
                public void run() {
                    if (item.getSkip() == 1) {
                        // A skip 1 item with an empty skipValue opens nothing. Otherwise the whole
                        // item travels to the web view screen as the "service" extra.
                        if (!item.getSkipValue().equals("")) {
                            Intent it = new Intent(getContext(), WebviewService1Activity.class);
                            it.putExtra("service", item);
                            startActivity(it);
                        }
                    }
                    else if (item.getSkip() == 2) {
                        // skipValue is passed to PageNavigator.openWebPage as the page to open.
                        PageNavigator.openWebPage(Fragment_Live.this, item.getSkipValue());
                    }
                    else if (item.getSkip() == 3) {
                        if (source == 1)
                            ToastUtils.showToast(getContext(), item.getMessage());
                    }
                    else if (item.getSkip() == 4) {
                        Intent it = new Intent(getContext(), CardtestActivity.class);
                        it.putExtra("title", item.getName());
                        startActivity(it);
                    } else if (item.getSkip() == 5) {
                        Intent it = new Intent(getContext(), ApplyCardActivity.class);
                        it.putExtra("title", item.getName());
                        startActivity(it);
                    } else if (item.getSkip() == 6) {
                        Intent it = new Intent(getContext(), IntelligentCardActivity.class);
                        it.putExtra("title", item.getName());
                        startActivity(it);
                    } else if (item.getSkip() == 7) {
                        if (refreshCallback != null) {
                            refreshCallback.onAction();
                        }
                    } else if (item.getSkip() == 8) {
                        Intent it = new Intent(getContext(), ShareFriendsActivity.class);
                        it.putExtra("title", item.getName());
                        startActivity(it);
                    }  else if (item.getSkip() == 9) {
                        Intent it = new Intent(getContext(), CouponsActivity.class);
                        it.putExtra("title", item.getName());
                        startActivity(it);
                    } else if (item.getSkip() == 11) {
                        Intent it = new Intent(getContext(), KefuActivity.class);
                        it.putExtra("title", item.getName());
                        startActivity(it);
                    }
                    else if (item.getSkip() == 13){
                        Intent it = new Intent(getContext(), ShareFriendsYsfActivity.class);
                        it.putExtra("title", item.getName());
                        // This launch alone suppresses the transition animation.
                        it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(it);
                    }
                    else if (item.getSkip() == 14)
                    {
                        Intent it = new Intent(getContext(), ApplyFreePosActivoty.class);
                        it.putExtra("title", item.getName());
                        startActivity(it);
                    }
                }
            });
        }
    }


    public void loadData() {
        // The session id is concatenated as is. An empty id gives the bare base URL.
        String url = AppConstants.cardLifeServerUrl+sessionId;
        HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object data) {
                // The callback is untyped, so the body is cast to String before parsing.
                parseData((String) data);
            }

            protected void parseData(String content) {
                try {
                    JSONObject jresult = new JSONObject(content);
                    int status = jresult.getInt("ec");
                    // Any ec other than 200 leaves the lists and views as they were.
                    if (status == 200) {
                        // The lists are cleared before the "data" object and its arrays are read.
                        // If any of those keys is missing, the JSONException leaves all three
                        // lists empty and the views not updated.
                        bannerItems.clear();
                        middleItems.clear();
                        serveItems.clear();
                        JSONObject jdata = jresult.getJSONObject("data");
                        JSONArray jbannerItems = jdata.getJSONArray("banner");
                        JSONArray jmiddleItems = jdata.getJSONArray("middle");
                        JSONArray jserveItems = jdata.getJSONArray("serve");
                        for (int i=0; i<jbannerItems.length(); i++) {
                            Gson gson = new Gson();
                            // Each element is turned back into JSON text and mapped onto
                            // ServiceItemBean with Gson. Fields the bean lacks are ignored.
                            ServiceItemBean item = gson.fromJson(jbannerItems.get(i).toString(), ServiceItemBean.class);
                            bannerItems.add(item);
                        }
                        for (int i=0; i<jmiddleItems.length(); i++) {
                            Gson gson = new Gson();
                            ServiceItemBean item = gson.fromJson(jmiddleItems.get(i).toString(), ServiceItemBean.class);
                            middleItems.add(item);
                        }
                        for (int i=0; i<jserveItems.length(); i++) {
                            Gson gson = new Gson();
                            ServiceItemBean item = gson.fromJson(jserveItems.get(i).toString(), ServiceItemBean.class);
                            serveItems.add(item);
                        }

                        // Page dots are shown only when there is more than one banner to page
                        // through.
                        if (bannerItems.size() > 1)
                            bannerView.setIndicatorVisible(true);
                        else
                            bannerView.setIndicatorVisible(false);

                        // Each tile is drawn only when its middle item exists. A shorter array
                        // leaves the remaining tiles as they were.
                        if (middleItems.size() > 0) ImageLoader.getInstance().displayImage(middleItems.get(0).getImage(), liveOneImage);
                        if (middleItems.size() > 1) ImageLoader.getInstance().displayImage(middleItems.get(1).getImage(), liveTwoImage);
                        if (middleItems.size() > 2) ImageLoader.getInstance().displayImage(middleItems.get(2).getImage(), liveThreeImage);

                        // The adapter is created once, with the gridHeight known at that time.
                        // Later responses only swap its items.
                        if (serviceAdapter == null) {
                            serviceAdapter = new ServiceAdapter(getActivity(), serveItems, gridHeight);
                            serviceGrid.setAdapter(serviceAdapter);
                        }
                        else {
                            serviceAdapter.setItems(serveItems);
                        }
                        bannerView.setPages(bannerItems, bannerHolderCreator);
                        // Auto-scroll starts only with at least two pages. A single banner stays
                        // static.
                        if (bannerItems.size() > 1) {
                            bannerView.start();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failure adds nothing beyond the base callback. The lists and views keep their
                // previous content.
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress overlay brackets the request: it is shown at start and hidden in
                // onFinish.
                progressLayout.showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.hideProgress();
            }
        });
    }
}
