/*
 * Lists ScoreBean records in item_signcoupon rows showing a title, a time and a points amount. The
 * subtitle and money views, which the row layout also contains, are hidden. setData replaces the
 * list by reference and calls notifyDataSetChanged to redraw.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.ScoreBean;
import com.quateza.jiujiu.R;

import java.util.List;

/**
 * 签到红包
 * 
 */
public class SignCouponAdapter extends BaseAdapter{
	private List<ScoreBean> items;
	private LayoutInflater inflater;
	
	private Context context;
	public SignCouponAdapter(List<ScoreBean> items,Context context) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setData(List<ScoreBean> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_signcoupon, null);
			holder = new ViewHolder2();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.money = (TextView) convertView.findViewById(R.id.tv_couponMoney);
			holder.points = (TextView) convertView.findViewById(R.id.tv_couponPoint);
			holder.subtitle = (TextView) convertView.findViewById(R.id.tv_title1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder2) convertView.getTag();
		}
		// Set on every bind, before the bean is read, so no row, new or recycled, ever shows
		// either view.
		holder.subtitle.setVisibility(View.GONE);
		holder.money.setVisibility(View.GONE);
		ScoreBean bean = items.get(position);
		holder.title.setText(bean.getTitle());
		holder.time.setText(bean.getTime());
		// The amount is prefixed with a space and a plus sign; for example, 10 gives " +10". The
		// result is parsed as HTML, so any markup in the amount is rendered rather than shown as
		// text.
		String points = " +"+bean.getScoresAmount();
		holder.points.setText(Html.fromHtml(points));
		
		return convertView;
	}
	class ViewHolder2 {
		TextView title;
		TextView money;
		TextView points;
		TextView time;
		TextView subtitle;
	}

}
