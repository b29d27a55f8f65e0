/*
 * Lists SendCouponBean entries in item_sendcoupon rows showing title, amount and date text,
 * recycling rows through a ViewHolder2 kept in the view's tag. setData replaces the backing list
 * by reference and calls notifyDataSetChanged so the list redraws with the new rows.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.SendCouponBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class SendCouponAdapter extends BaseAdapter{
	private List<SendCouponBean> items;
	private LayoutInflater inflater;
	private Context context;
	public SendCouponAdapter(List<SendCouponBean> items,Context context) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setData(List<SendCouponBean> items) {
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
		// Ids are row positions, not values taken from the coupon bean.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder ;
		// A null convertView means the list has no row to recycle, so a new row is inflated and
		// its views are looked up once and stored in the tag.
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_sendcoupon, null);
			holder = new ViewHolder2();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.date = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}else{
		  holder = (ViewHolder2) convertView.getTag();
		}
		SendCouponBean bean = items.get(position);
		holder.title.setText(bean.getTitle());
		// Every field is set on every bind, which overwrites whatever a recycled row showed. No
		// view here changes visibility, so nothing else needs resetting.
		holder.amount.setText(bean.getAmount());
		holder.date.setText(bean.getDate());
		return convertView;
	}
	class ViewHolder2 {
		TextView title;
		TextView amount;
		TextView date;
		
	}

}
