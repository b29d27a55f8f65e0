/*
 * Renders each FeilvBean as a selectable rate row. A row shows the fee text, an optional
 * struck-through old rate and a message or bizname line. Below these it shows either an activity
 * banner or a vip marker. getView binds a recycled holder in fixed stages, and a later stage may
 * overwrite an earlier one: content first, then the checked styling, and the select styling last.
 * Tapping the activity banner passes the bean's activity content to showActivityTip. That method
 * opens a Dialog that lists the content's text values through StringListAdapter and closes when
 * its content area is tapped. setFeilvList swaps the list reference and asks the view to redraw.
 */
package com.quateza.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateza.bean.FeilvBean;
import com.quateza.jiujiu.R;
import com.quateza.views.CustomPopWindow;

import java.util.List;

public class Feilv2Adapter extends BaseAdapter {
	private List<FeilvBean> feilvList;
	private Activity activity;
	private LayoutInflater inflater;

	public Feilv2Adapter(List<FeilvBean> feilvList, Activity activity) {
		super();
		this.feilvList = feilvList;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Replaces the backing list and redraws. Positions passed to getView index straight into it,
	 * so the count and the items must come from the same list.
	 */
	public void setFeilvList(List<FeilvBean> feilvList) {
		this.feilvList = feilvList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return feilvList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return feilvList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Feilv2ViewHolder holder = null;
		// Views found here are reused for later positions. Each stage below therefore sets the
		// properties it touches on both branches, so values from an earlier bean do not carry
		// over.
		if (convertView == null) {
			holder = new Feilv2ViewHolder();
			convertView = inflater.inflate(R.layout.item_feilv2, null);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ll_feilv);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
			holder.rateNameText = (TextView) convertView.findViewById(R.id.tv_rate_name);
			holder.oldRateText = (TextView) convertView.findViewById(R.id.tv_old_rate);
			holder.vipImage = (ImageView) convertView.findViewById(R.id.img_vip);
			holder.activitiesText = (TextView) convertView.findViewById(R.id.tv_activities);
			holder.activitiesLayout = (RelativeLayout) convertView.findViewById(R.id.rl_activities);
			holder.feeText = (TextView) convertView.findViewById(R.id.tv_feilv);
			holder.industryText = (TextView) convertView.findViewById(R.id.tv_hangye);
			holder.recommendImage = (ImageView) convertView.findViewById(R.id.img_tuijian);
			holder.t1MsgText=convertView.findViewById(R.id.tv_t1msg);
			convertView.setTag(holder);
		} else {
			holder = (Feilv2ViewHolder) convertView.getTag();
		}

		// Final so that the click lambda below can capture the bean of this position.
		final FeilvBean bean = feilvList.get(position);

		// 费率
		if (bean.getChannel_type() == 2) {
			// Channel type 2 shows only the percentage, so fee 0.6 gives "0.6%", and reveals the
			// t1 note. Any other type appends the fixed amount, so fee 0.6 with fixed 2 gives
			// "0.6%+2元".
			holder.t1MsgText.setVisibility(View.VISIBLE);
			holder.feeText.setText(bean.getFee()+"%");
		} else {
			holder.t1MsgText.setVisibility(View.GONE);
			holder.feeText.setText(bean.getFee() + "%+" + bean.getFixed() + "元");
		}

		// 老费率
		if (bean.getActivity() == 1) {
			// setFlags replaces every paint flag, so ANTI_ALIAS_FLAG is ORed back in next to
			// STRIKE_THRU_TEXT_FLAG. Without it the struck-through old rate would be drawn without
			// anti-aliasing.
			holder.oldRateText.setVisibility(View.VISIBLE);
			holder.oldRateText.setText("费率：" + bean.getOld_fee() + "+" + bean.getOld_fixed());
			holder.oldRateText.getPaint().setAntiAlias(true);
			holder.oldRateText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// Only activity rows take the rate name from the bean. Other rows use the fixed label
			// in the else branch.
			holder.rateNameText.setText(bean.getRate_name());
		} else {
			holder.oldRateText.setVisibility(View.GONE);
			holder.rateNameText.setText("费率：");
			// Clears the hidden old-rate text, so a recycled row carries no previous bean's value.
			holder.oldRateText.setText("");
		}

		// 费率下面的行业描述
		if (bean.getType() == 1) {
			// Type 1 shows the bean's message. Type 2 shows the bizname only when the industry
			// list is non-null and otherwise clears the text.
			holder.industryText.setText(bean.getMessage());
		} else if (bean.getType() == 2) {
			if (bean.getIndustry() != null) {
				holder.industryText.setVisibility(View.VISIBLE);
				if (bean.getChannel_type() == 2) {
					holder.industryText.setText(bean.getBizname());
				} else {
					holder.industryText.setText(bean.getBizname());
				}
			} else {
				holder.industryText.setText("");
			}
		}
		// 活动内容
		if (bean.getActivity() == 1) {
			// An activity row shows the banner with the activity notes and hides the vip image.
			// The vip image is used only by the non-activity branch below.
			holder.activitiesLayout.setVisibility(View.VISIBLE);
			holder.activitiesText.setText(bean.getActivity_content().getNotes());
			holder.vipImage.setVisibility(View.GONE);
			// The listener is set again on every bind, so a tap opens the content of the bean now
			// shown. Otherwise it would open the content of the bean that first filled this
			// recycled view.
			holder.activitiesLayout.setOnClickListener(v -> onActivityClick(bean,v));
		} else {
			holder.activitiesLayout.setVisibility(View.GONE);
			// vip标签
			if (bean.getIsUse() == 1) {
				holder.vipImage.setVisibility(View.INVISIBLE);
			} else if (bean.getIsUse() == 2) {
				holder.vipImage.setVisibility(View.VISIBLE);
			}
		}

		if (bean.isChecked() == 1) {// 选中状态的样式渲染
			// Checked rows get white text on the home_bg_sk background and a visible check image.
			// The t1 note repeats the fee stage's rule: visible only for channel type 2.
			holder.industryText.setTextColor(activity.getResources().getColor(android.R.color.white));
			holder.container.setBackgroundResource(R.drawable.home_bg_sk);
			holder.feeText.setTextColor(activity.getResources().getColor(android.R.color.white));
			holder.oldRateText.setTextColor(activity.getResources().getColor(android.R.color.white));
			holder.rateNameText.setTextColor(activity.getResources().getColor(android.R.color.white));
			holder.checkImage.setVisibility(View.VISIBLE);
			if (bean.getChannel_type() == 2) {
				holder.t1MsgText.setVisibility(View.VISIBLE);
			}else{
				holder.t1MsgText.setVisibility(View.GONE);
			}
		} else {// 未选中状态渲染
			// Unchecked rows hide the t1 note whatever the channel type, overriding the fee stage.
			// The note is therefore visible only on a checked row with channel type 2.
			holder.industryText.setTextColor(activity.getResources().getColor(R.color.fra_textcolor_new));
			holder.container.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
			holder.feeText.setTextColor(activity.getResources().getColor(R.color.fra_textcolor_new));
			holder.rateNameText.setTextColor(activity.getResources().getColor(R.color.fra_textcolor_new));
			holder.oldRateText.setTextColor(activity.getResources().getColor(R.color.fra_textcolor_new));
			holder.checkImage.setVisibility(View.GONE);
			holder.t1MsgText.setVisibility(View.GONE);
		}

		// This runs after the checked styling and overrides it. It also paints the rate name
		// background white, which is reset to transparent here for every other row.
		holder.rateNameText.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
		// Example: a bean with isChecked 1 and select 1 ends with gray text, a white container, a
		// white rate-name background and no check mark. Its t1 note keeps the visibility set in
		// the checked stage.
		if (bean.getSelect() == 1) {
			holder.industryText.setTextColor(activity.getResources().getColor(R.color.gray));
			holder.container.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
			holder.rateNameText.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
			holder.feeText.setTextColor(activity.getResources().getColor(R.color.gray));
			holder.rateNameText.setTextColor(activity.getResources().getColor(R.color.gray));
			holder.oldRateText.setTextColor(activity.getResources().getColor(R.color.gray));
			holder.checkImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 活动标签的点击
	 */
	private void onActivityClick(FeilvBean bean, View v) {
		// The content may be null; showActivityTip returns early in that case.
		FeilvBean.ActivityContentBean contentBean = bean.getActivity_content();
		showActivityTip(contentBean);
	}

	@SuppressLint("InflateParams")
	private void showIndustryPopup(List<String> list) {
		View attachToRoot = LayoutInflater.from(activity).inflate(R.layout.pop_hangye, null);
		final CustomPopWindow mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(activity)
				.size(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).setView(attachToRoot).setAnimationStyle(R.style.AnimBottomMiddle)// 弹出动画
				.enableBackgroundDark(true).setBgDarkAlpha(0.6f).setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						Log.e("TAG", "onDismiss");
					}
				}).create().showAtLocation(attachToRoot, Gravity.CENTER, 0, 0);
		final TextView btn_cancle = (TextView) attachToRoot.findViewById(R.id.tv_cancle2);
		final TextView btn_dismis = (TextView) attachToRoot.findViewById(R.id.tv_cancle);
		ListView listView = (ListView) attachToRoot.findViewById(R.id.lv_hangye);

		StringListAdapter adapter = new StringListAdapter(list, activity, 1);
		listView.setAdapter(adapter);

		btn_dismis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mCustomPopWindow != null) {
					mCustomPopWindow.dismiss();
				}
			}
		});

		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mCustomPopWindow != null) {
					mCustomPopWindow.dismiss();
				}
			}
		});

	}

	/**
	 * 活动的弹窗
	 */
	private void showActivityTip(FeilvBean.ActivityContentBean contentBean){
		// With no activity content, nothing is shown.
		if(contentBean==null)
			return;
		View attachToRoot = LayoutInflater.from(activity).inflate(R.layout.item_show_tip, null);

		// The dialog is shown before its views are filled. The views are found on the inflated
		// root, and the title and list set afterwards appear on the next layout pass.
		final Dialog dialog=new Dialog(activity,R.style.dialog);
		dialog.setContentView(attachToRoot);
		dialog.show();
		TextView tv_title = attachToRoot.findViewById(R.id.tv_title);
		ListView lv_listview = attachToRoot.findViewById(R.id.lv_listview);
		LinearLayout ll_content = attachToRoot.findViewById(R.id.ll_content);

		// Each string in text_value becomes one row of the dialog's list.
		StringListAdapter adapter = new StringListAdapter(contentBean.getText_value(), activity, 7);
		lv_listview.setAdapter(adapter);

		tv_title.setText(contentBean.getText_title());

		// Tapping the content layout dismisses the dialog.
		ll_content.setOnClickListener(v -> dismissDialog(dialog,v));
	}

	/**
	 * Static because it uses no adapter state; the view argument only matches the lambda's shape.
	 */
	private static void dismissDialog(Dialog dialog,View view){
		dialog.dismiss();
	}

	/**
	 * Holds the views found once per inflated row, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	class Feilv2ViewHolder {
		LinearLayout container;
		TextView feeText,industryText,placeholderText;
		TextView t1MsgText;//t1 描述
		TextView rateNameText, activitiesText, oldRateText;
		ImageView vipImage;
		ImageView checkImage;
		ImageView recommendImage;
		RelativeLayout activitiesLayout;
	}

}
