/*
 * Renders each FeilvBean as a selectable rate row. A row shows the fee text, a message or bizname
 * line sized by channel type, vip and recommend markers, a check image and a "more" link. getView
 * binds in stages: the checked styling first, then the select styling, which overrides it. Tapping
 * "more" collects the names of the bean's industry entries. It then shows them in a full-screen
 * CustomPopWindow over a dimmed background, listed through StringListAdapter. Either of two
 * buttons in that popup dismisses it.
 */
package com.quateza.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.TextView;

import com.quateza.bean.FeilvBean;
import com.quateza.bean.IdNameListBean;
import com.quateza.jiujiu.R;
import com.quateza.views.CustomPopWindow;

import java.util.ArrayList;
import java.util.List;

public class FeilvAdapter extends BaseAdapter {
	private List<FeilvBean> feilvList;
	private Activity activity;
	private LayoutInflater inflater;

	public FeilvAdapter(List<FeilvBean> feilvList, Activity activity) {
		super();
		this.feilvList = feilvList;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Only the reference is stored; the view redraws from the new list at once.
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
		FeilvViewHolder holder = null;
		// Recycled rows come back with earlier values. Each stage below sets both branches of what
		// it changes, so nothing carries over from a previous bean.
		if (convertView == null) {
			holder = new FeilvViewHolder();
			convertView = inflater.inflate(R.layout.item_feilv, null);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ll_feilv);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
			holder.moreText = (TextView) convertView.findViewById(R.id.tv_more);
			holder.vipImage = (ImageView) convertView.findViewById(R.id.img_vip);
			holder.feeText = (TextView) convertView.findViewById(R.id.tv_feilv);
			holder.industryText = (TextView) convertView.findViewById(R.id.tv_hangye);
			holder.recommendImage = (ImageView) convertView.findViewById(R.id.img_tuijian);
			convertView.setTag(holder);
		} else {
			holder = (FeilvViewHolder) convertView.getTag();
		}

		final FeilvBean bean = feilvList.get(position);

		// 费率
		if(bean.getChannel_type()==2){
			// Channel type 2 shows only the percentage, so fee 0.38 gives "费率:0.38%". Other types
			// add the fixed amount, so fee 0.38 with fixed 3 gives "费率:0.38%+3元".
			holder.feeText.setText("费率:"+bean.getFee()+"%");
		}else{
			holder.feeText.setText("费率:"+bean.getFee()+"%+"+bean.getFixed()+"元");
		}

		// 费率下面的行业描述
		if (bean.getType() == 1) {
			// Type 1 shows the message. Type 2 shows the bizname when the industry list is
			// non-null and otherwise clears the text.
			holder.industryText.setText(bean.getMessage());
		} else if (bean.getType() == 2) {
			if (bean.getIndustry() != null) {
				holder.industryText.setVisibility(View.VISIBLE);
				if(bean.getChannel_type()==2){
					holder.industryText.setText(bean.getBizname());
				}else{
					holder.industryText.setText(bean.getBizname());
				}
			} else {
				holder.industryText.setText("");
			}
		}
		// 按通道类型设置行业描述字号
		if(bean.getChannel_type()==2){
				// getDimensionPixelSize already returns pixels, so the size is set with
				// COMPLEX_UNIT_PX. Passing it as sp would scale it a second time. Channel type 2
				// takes the smaller dimension.
				holder.industryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.smalltextSize));
		}else{
				holder.industryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.mine_gray_textsize));
		}
		// vip标签
		if (bean.getIsUse() == 1) {
			// isUse 1 hides the vip image but keeps its space, and isUse 2 shows it.
			holder.vipImage.setVisibility(View.INVISIBLE);
		} else if (bean.getIsUse() == 2) {
			holder.vipImage.setVisibility(View.VISIBLE);
		}

		// 更多行业
		if (bean.getIndustry() != null && bean.getIndustry().size() != 0) {
			// "More" is shown only when the industry list is non-null and non-empty. The click
			// handler below reads that list without its own check.
			holder.moreText.setVisibility(View.VISIBLE);
		} else {
			holder.moreText.setVisibility(View.GONE);
		}

		// 推荐标签
		if (bean.getHot() == 1) {
			// hot 1 shows the recommend image and hot 2 hides it.
			holder.recommendImage.setVisibility(View.VISIBLE);
		} else if (bean.getHot() == 2) {
			holder.recommendImage.setVisibility(View.GONE);
		}

		if (bean.isChecked() == 1) {// 选中状态的样式渲染
			// Checked rows use maincolor text inside the bordered drawable, with the selected
			// check image. Unchecked rows use fvsk_normal text on white, with the normal image.
			holder.industryText.setTextColor(activity.getResources().getColor(R.color.maincolor));
			holder.container.setBackgroundResource(R.drawable.rect_biankaung_mainclor);
			holder.feeText.setTextColor(activity.getResources().getColor(R.color.maincolor));
			holder.moreText.setTextColor(activity.getResources().getColor(R.color.maincolor));
			holder.checkImage.setImageResource(R.drawable.shoukuan_select3x);
		} else {// 未选中状态渲染
			holder.industryText.setTextColor(activity.getResources().getColor(R.color.fvsk_normal));
			holder.container.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
			holder.feeText.setTextColor(activity.getResources().getColor(R.color.fvsk_normal));
			holder.moreText.setTextColor(activity.getResources().getColor(R.color.fvsk_normal));
			holder.checkImage.setImageResource(R.drawable.shoukuan_nomal3x);
		}
		
		// Runs after the checked styling, so a bean with isChecked 1 and select 1 shows gray text
		// and the normal check image. The white background is the same as an unchecked row's.
		if (bean.getSelect() == 1) {
			holder.industryText.setTextColor(activity.getResources().getColor(R.color.gray));
			holder.container.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
			holder.feeText.setTextColor(activity.getResources().getColor(R.color.gray));
			holder.moreText.setTextColor(activity.getResources().getColor(R.color.gray));
			holder.checkImage.setImageResource(R.drawable.shoukuan_nomal3x);
		}

		// Replaced on every bind, so the captured bean is always the one at the current position.
		holder.moreText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the industry order. Industries named A and B give the list ["A", "B"] for
				// the popup.
				List<String> moreList = new ArrayList<String>();
				for (int i = 0; i < bean.getIndustry().size(); i++) {
					IdNameListBean idNameListBean = bean.getIndustry().get(i);
					moreList.add(idNameListBean.getName());
				}

				showIndustryPopup(moreList);

			}
		});

		return convertView;
	}

	@SuppressLint("InflateParams")
	private void showIndustryPopup(List<String> list) {
		// Inflated without a parent, which is why the InflateParams lint warning is suppressed.
		View attachToRoot = LayoutInflater.from(activity).inflate(R.layout.pop_hangye, null);
		// The popup fills the screen and dims the window behind it to alpha 0.6. It is shown
		// centered, and closing it only writes a log line.
		final CustomPopWindow mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(activity)
				.size(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).setView(attachToRoot).setAnimationStyle(R.style.AnimBottomMiddle)// 弹出动画
				.enableBackgroundDark(true).setBgDarkAlpha(0.6f).setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						Log.e("TAG", "onDismiss");
					}
				}).create().showAtLocation(attachToRoot, Gravity.CENTER, 0, 0);
		// Both tv_cancle2 and tv_cancle are wired below to the same dismiss action.
		final TextView btn_cancle = (TextView) attachToRoot.findViewById(R.id.tv_cancle2);
		final TextView btn_dismis = (TextView) attachToRoot.findViewById(R.id.tv_cancle);
		ListView listView = (ListView) attachToRoot.findViewById(R.id.lv_hangye);

		// Each industry name becomes one row of the popup's list.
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

	class FeilvViewHolder {
		LinearLayout container;
		TextView feeText;
		TextView industryText;
		TextView moreText;
		ImageView vipImage;
		ImageView checkImage;
		ImageView recommendImage;
	}

}
