/*
 * Shows a home screen with a banner carousel, three fixed images and a service grid, all filled
 * from one HTTP GET whose JSON is split into three lists. The first load starts after the grid's
 * first layout, so its height is known when the grid adapter is built. Later loads happen when the
 * fragment is shown again and a list is empty or a broadcast has set a reload flag. Every click on
 * the banner, the images or the grid goes through handleItemClick, which gates on the user's
 * status and then picks a screen or action from the item's skip code.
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
import com.quateza.mzbanner.holder.MZViewHolder;
import com.quateza.mzbanner.holder.MZHolderCreator;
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

/**
 * Implements OnClickListener only for the top-right icon; every other view gets its own anonymous
 * listener in initViews.
 */
public class Fragment_Live_New extends BaseFragment implements View.OnClickListener{

	private View rootView;

	private ImageView topRightIcon;

	/** 顶部广告栏  */
	private MZBannerView bannerView;
	/** 广告位 */
	private List<ServiceItemBean> bannerItems = new ArrayList<>();
	/**
	 * Backs the three fixed images: index 0, 1 and 2 map to liveOneImage, liveTwoImage and
	 * liveThreeImage.
	 */
	private List<ServiceItemBean> middleItems = new ArrayList<>();
	/**
	 * Backs the grid: position in the grid is the index into this list.
	 */
	private List<ServiceItemBean> serviceItems = new ArrayList<>();

	/**
	 * Set in onCreateView and read in onActivityResult to get the user's auth status.
	 */
	private PersonDBManager personDbManager = null;

	/** 服务 */
	private GridView serviceGrid;


	private ServiceAdapter serviceAdapter;


	private ProgressLinearLayout progressLayout;

	/**
	 * Appended to the request URL; read again each time the fragment is shown, so a session saved
	 * later is picked up.
	 */
	private String session = "";

	/**
	 * Stays 0 until the grid's first global layout, which sets it before the first loadData call.
	 */
	private int gridHeight = 0;

	private ImageView liveOneImage, liveTwoImage, liveThreeImage;

	/**
	 * 1 means a broadcast asked for fresh data; onHiddenChanged resets it to 0 after reloading.
	 */
	private int needReload = 0;

	/**
	 * Static, so one callback is shared by all instances; skip code 7 calls it.
	 */
	public static ActionCallback callback = null;

	/**
	 * Passed to setPages on each load so the banner builds one ServiceBannerHolder per page.
	 */
	MZHolderCreator<ServiceBannerHolder> bannerHolderCreator = new MZHolderCreator() {
		@Override
		public MZViewHolder createViewHolder() {
			return createHolder();
		}

		public ServiceBannerHolder createHolder() {
			return new ServiceBannerHolder();
		}
	};

	public static void setCallback(ActionCallback cb_) {
		callback = cb_;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(refreshReceiver);
	}

	/**
	 * 收到广播后 标记需要刷新数据
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only marks the flag; the reload itself waits until the fragment is shown again.
			needReload = 1;
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) { //重新显示时
			session = PrefUtils.getString(getContext(), "session");
			//重新加载数据
			if(middleItems.size() == 0 || serviceItems.size() == 0 || needReload == 1) {
				// Reloads when any list came back empty or a broadcast arrived; for example, 0
				// middle items forces a reload even when needReload is 0.
				this.loadData();
				needReload = 0;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fra_live_new, null);

		personDbManager = CommonUtils.getPersonDBManager(this.getContext());

		// The action is matched as this exact string, so a sender must use the same literal.
		IntentFilter intentFilter = new IntentFilter("Intent.ACTION_INSERT_MAIN");
		getActivity().registerReceiver(refreshReceiver, intentFilter);

		session = PrefUtils.getString(getContext(), "session");

		// Runs after session is read, because the layout listener set up here calls loadData,
		// which builds the URL from it.
		initViews();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll starts only with two or more pages, the same rule loadData uses.
		if (bannerItems.size() > 1) {
			bannerView.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		bannerView.pause();
	}

	private void initViews() {
		progressLayout = (ProgressLinearLayout) rootView.findViewById(R.id.ll_progress);

		topRightIcon = (ImageView) rootView.findViewById(R.id.top_right);

		topRightIcon.setOnClickListener(this);

		bannerView = (MZBannerView) rootView.findViewById(R.id.mMZBanner);

		serviceGrid = (GridView) rootView.findViewById(R.id.gv_service);

		liveOneImage = (ImageView) rootView.findViewById(R.id.live_one);
		liveTwoImage = (ImageView) rootView.findViewById(R.id.live_two);
		liveThreeImage = (ImageView) rootView.findViewById(R.id.live_three);

		String n_icon = PrefUtils.getStringOrEmpty(getContext(), "icon_tongzhi");

		// An empty stored value falls back to the bundled icon at 80% scale; any other value is
		// loaded as an image source.
		if(n_icon.equals("")) {
			topRightIcon.setScaleX(0.8f);
			topRightIcon.setScaleY(0.8f);
			topRightIcon.setImageResource(R.drawable.title_tongzhi2x);
		} else {
			Glide.with(this).load(n_icon).into(topRightIcon);
		}

		serviceGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first keeps it one-shot; without this, every later layout
				// pass would call loadData again.
				serviceGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// called after layout is done, so the grid height is known here
				int height = serviceGrid.getHeight();
				int width = serviceGrid.getWidth();
				gridHeight = serviceGrid.getHeight();
				loadData();
			}
		});

		bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
			@Override
			public void onPageClick(View view, int position) {
				// Rapid repeat taps are dropped so one tap opens one screen.
				if (CommonUtils.isFastClick()) {
					return;
				}
				// The position indexes bannerItems, the same list passed to setPages.
				final ServiceItemBean item = bannerItems.get(position);

				// Type 0 marks banner and image clicks, type 1 grid clicks; the two differ only
				// for skip code 3.
				handleItemClick(0, item);
			}
		});

		serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtils.isFastClick()) {
					return;
				}
				final ServiceItemBean item = serviceItems.get(position);

				handleItemClick(1, item);
			}
		});

		liveOneImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With fewer middle entries than this image's index needs, the tap is ignored
				// instead of going past the end of the list.
				if (middleItems.size() < 1) {
					return;
				}
				ServiceItemBean item = middleItems.get(0);

				handleItemClick(0, item);
			}
		});

		liveTwoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (middleItems.size() < 2) {
					return;
				}
				ServiceItemBean item = middleItems.get(1);

				handleItemClick(0, item);
			}
		});

		liveThreeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (middleItems.size() < 3) {
					return;
				}
				ServiceItemBean item = middleItems.get(2);

				handleItemClick(0, item);
			}
		});

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.top_right) {
			PageNavigator.openWebPageIfLoggedIn(this, "messageCenter");
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After request 99 returns OK, an auth status of 4 or 1 brings up the real-name popup.
		if(requestCode == 99 && resultCode == Activity.RESULT_OK) {
			// 返回了 看是否已认证
			int real_name_result = this.personDbManager.getPerson().getU_auth_status();
			if(real_name_result == 4 || real_name_result == 1) {
				PageNavigator.showNoRealNamePopup(this);
			}
		}
	}

	/**
	 * Skip code 6 goes through the real-name gate; every other code goes through the certification
	 * gate, then is routed inside the Runnable. Codes not listed do nothing.
	 */
	private void handleItemClick(int type, final ServiceItemBean item) {
		// The early return keeps skip 6 out of the certification gate below.
		if (item.getSkip() == 6) {
			PageNavigator.requireRealNameThen(this, new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(getContext(), IntelligentCardActivity.class));
				}
			});
			return;
		}

		PageNavigator.requireCertifiedThen(this, new Runnable() {
			@Override
			public void run() {

				// A skip-1 item with an empty skipValue does nothing.
				if (item.getSkip() == 1) {
					if (!item.getSkipValue().equals("")) {
						Intent intent = new Intent(getContext(), WebviewService1Activity.class);
						intent.putExtra("service", item);
						startActivity(intent);
					}
				} else if (item.getSkip() == 2) {
					PageNavigator.openWebPage(Fragment_Live_New.this, item.getSkipValue());
				} else if (item.getSkip() == 3) {
					// The message is shown only for grid taps; skip 3 from the banner or images
					// does nothing.
					if (type == 1) {
						ToastUtils.showToast(getContext(), item.getMessage());
					}
				} else if (item.getSkip() == 4) {
					Intent intent = new Intent(getContext(), CardtestActivity.class);
					intent.putExtra("title", item.getName());
					startActivity(intent);
				} else if (item.getSkip() == 5) {
					Intent intent = new Intent(getContext(), ApplyCardActivity.class);
					intent.putExtra("title", item.getName());
					startActivity(intent);
				} else if (item.getSkip() == 6) {
					Intent intent = new Intent(getContext(), IntelligentCardActivity.class);
					intent.putExtra("title", item.getName());
					startActivity(intent);
				} else if (item.getSkip() == 7) {
					// With no callback set, skip 7 does nothing.
					if (callback != null) {
						callback.onAction();
					}
				} else if (item.getSkip() == 8) {
					Intent intent = new Intent(getContext(), ShareFriendsActivity.class);
					intent.putExtra("title", item.getName());
					startActivity(intent);
				} else if (item.getSkip() == 9) {
					Intent intent = new Intent(getContext(), CouponsActivity.class);
					intent.putExtra("title", item.getName());
					startActivity(intent);
				} else if (item.getSkip() == 11) { //在线客服
					Intent intent = new Intent(getContext(), KefuActivity.class);
					intent.putExtra("title", item.getName());
					startActivity(intent);
				} else if (item.getSkip() == 13) {
					Intent intent = new Intent(getContext(), ShareFriendsYsfActivity.class);
					intent.putExtra("title", item.getName());
					// Opens the share screen without a transition animation.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				} else if (item.getSkip() == 14) { //申请免费POS
					Intent intent = new Intent(getContext(), ApplyFreePosActivoty.class);
					intent.putExtra("title", item.getName());
					startActivity(intent);
				}
			}
		});
	}


	/**
	 * Fetches all three lists in one request; on ec 200 it replaces the lists and refreshes the
	 * banner, images and grid, and any other code leaves the screen as it was.
	 */
	public void loadData() {
		// The session is appended directly; an empty session gives the bare base URL.
		String url = AppConstants.cardLifeServerUrl + session;
		HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object o) {
				String body = (String) o;
				parseResponse(body);
			}

			protected void parseResponse(String body) {
				try {
					JSONObject statusJson = new JSONObject(body);
					// A missing ec key throws JSONException, which lands in the catch below, the
					// same as malformed JSON.
					int returnCode = statusJson.getInt("ec");
					if (returnCode == 200) {

						// The lists are cleared only once ec is 200. If "data" or one of its
						// arrays is missing after this, the exception leaves the lists empty and
						// the views as they were, so the next show reloads.
						bannerItems.clear();
						middleItems.clear();
						serviceItems.clear();

						JSONObject root = statusJson.getJSONObject("data");
						JSONArray banner_Array = root.getJSONArray("banner");
						JSONArray middle_Array = root.getJSONArray("middle");
						JSONArray service_Array = root.getJSONArray("serve");
						ServiceItemBean item;
						for (int i = 0; i < banner_Array.length(); i++) {
							// Each element is turned back into a JSON string and parsed by Gson
							// into a ServiceItemBean.
							item = new Gson().fromJson(banner_Array.get(i).toString(), ServiceItemBean.class);
							bannerItems.add(item);
						}
						for (int i = 0; i < middle_Array.length(); i++) {
							item = new Gson().fromJson(middle_Array.get(i).toString(), ServiceItemBean.class);
							middleItems.add(item);
						}
						for (int i = 0; i < service_Array.length(); i++) {
							item = new Gson().fromJson(service_Array.get(i).toString(), ServiceItemBean.class);
							serviceItems.add(item);
						}

						// One page or none hides the indicator; for example, 2 banner items show
						// it.
						if(bannerItems.size() > 1) {
							bannerView.setIndicatorVisible(true);
						} else {
							bannerView.setIndicatorVisible(false);
						}
						// Each fixed image is drawn only when its middle entry exists. A shorter
						// array leaves the remaining images as they were.
						if (middleItems.size() > 0) ImageLoader.getInstance().displayImage(middleItems.get(0).getImage(),liveOneImage);
						if (middleItems.size() > 1) ImageLoader.getInstance().displayImage(middleItems.get(1).getImage(),liveTwoImage);
						if (middleItems.size() > 2) ImageLoader.getInstance().displayImage(middleItems.get(2).getImage(),liveThreeImage);

						// The adapter is built once with the measured grid height; later loads
						// pass the new items through setItems.
						if (serviceAdapter == null) {
							serviceAdapter = new ServiceAdapter(getActivity(), serviceItems, gridHeight);
							serviceGrid.setAdapter(serviceAdapter);
						} else {
							serviceAdapter.setItems(serviceItems);
						}
						// Pages are set before start so auto-scroll runs over the new list.
						bannerView.setPages(bannerItems, bannerHolderCreator);
						if(bannerItems.size() > 1) {
							bannerView.start();
						}
					}
				} catch (JSONException e) {
					// Parse errors are only logged; no message reaches the user.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			@Override
			public void onStart() {
				super.onStart();
				// The progress view is shown for every request, whatever its outcome, and hidden
				// again in onFinish.
				progressLayout.showProgress();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressLayout.hideProgress();
			}
		});
	}



	/**
	 * The class is static so it holds no reference to the fragment. createView runs before
	 * onBind, which sets imageView for that page.
	 */
	public static class ServiceBannerHolder implements MZViewHolder<ServiceItemBean> {

		/**
		 * Set in createView for the page view that holder builds; onBind draws into it.
		 */
		private ImageView imageView;

		private Context context;

		@Override
		public View createView(Context context) {
			View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
			imageView = (ImageView) view.findViewById(R.id.iv);

			this.context = context;

			return view;
		}

		@Override
		public void onBind(Context context, int position, ServiceItemBean data) {
			// Loads the item's image URL into this page's view.
			ImageLoader.getInstance().displayImage(data.getImage(), imageView);
		}
	}

}
