/*
 * Lists version options for one card. Every row shows the same card's bank name, number and logo,
 * and only the version title and the selection styling change from row to row. The selected state
 * comes from each version bean's isCheck flag, read at bind time, so the caller flips the flags
 * and refreshes the adapter to move the highlight. Selected rows get a background picked by
 * version id and white text; unselected rows get a plain white background and the shared text
 * color.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.IntelligentCard;
import com.quateza.bean.IntelligentVersionBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class IntelligentPlanVersionAdapter extends BaseAdapter {
	private List<IntelligentVersionBean> versions;
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * The single card whose details fill every row; it is set at construction.
	 */
	private IntelligentCard card;

	public IntelligentPlanVersionAdapter(List<IntelligentVersionBean> versions,
			Activity activity, IntelligentCard card) {
		super();
		this.versions = versions;
		this.activity = activity;
		this.card = card;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return versions.size();
	}

	@Override
	public Object getItem(int position) {
		return versions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_inteligentplanversion,
					null);
			viewHolder = new ViewHolder2();
			viewHolder.container = (RelativeLayout) convertView
					.findViewById(R.id.rl_version);
			viewHolder.logo = (ImageView) convertView
					.findViewById(R.id.img_logo);
			viewHolder.bankName = (TextView) convertView
					.findViewById(R.id.tv_bankName);
			viewHolder.bankNum = (TextView) convertView
					.findViewById(R.id.tv_bankNum);
			viewHolder.version = (TextView) convertView
					.findViewById(R.id.tv_version);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder2) convertView.getTag();
		}
		IntelligentVersionBean version = versions.get(position);
		viewHolder.bankName.setText(card.getBankName());
		viewHolder.bankNum.setText(card.getCardNum2());
		viewHolder.version.setText(version.getTitle());
		ImageLoader.getInstance().displayImage(card.getLogo(), viewHolder.logo);
		if (version.isCheck()) {
			// Only ids "2" and "3" set a background here. A checked version with any other id
			// keeps whatever background the container already had, which on a recycled row comes
			// from its previous position.
			if (version.getId().equals("2")) {
				viewHolder.container
						.setBackgroundResource(R.drawable.in_check_putong);
			} else if (version.getId().equals("3")) {
				viewHolder.container
						.setBackgroundResource(R.drawable.in_check_gaoji);
			}
			viewHolder.bankName.setTextColor(activity.getResources().getColor(
					android.R.color.white));
			viewHolder.bankNum.setTextColor(activity.getResources().getColor(
					android.R.color.white));
			viewHolder.version.setTextColor(activity.getResources().getColor(
					android.R.color.white));
		} else {
			// Every style property set in the checked branch is reset here as well, because a
			// recycled row may still carry the checked background and white text.
			viewHolder.container.setBackgroundResource(R.drawable.rect_white);
			viewHolder.bankName.setTextColor(activity.getResources().getColor(
					R.color.fra_textcolor));
			viewHolder.bankNum.setTextColor(activity.getResources().getColor(
					R.color.fra_textcolor));
			viewHolder.version.setTextColor(activity.getResources().getColor(
					R.color.fra_textcolor));
		}
		return convertView;
	}

	class ViewHolder2 {
		RelativeLayout container;
		ImageView logo;
		TextView bankName;
		TextView bankNum;
		TextView version;
	}

}
