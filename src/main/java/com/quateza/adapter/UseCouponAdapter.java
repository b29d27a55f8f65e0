/*
 * Lists coupon uses, one row per UseCouponBean, showing bank name with card number, shop, time and
 * amount, all as plain text. setItems replaces the backing list and calls notifyDataSetChanged to
 * redraw. Rows are recycled, with their text views cached in a holder stored as the view's tag.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.UseCouponBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class UseCouponAdapter extends BaseAdapter{
	private List<UseCouponBean> items;
	private Context context;
	private LayoutInflater inflater;
	
	
	public UseCouponAdapter(List<UseCouponBean> items, Context context) {
		super();
		this.items = items;
		this.context = context;
		inflater=LayoutInflater.from(context);
	}


	/**
	 * The new list takes effect only because notifyDataSetChanged follows; getCount then returns
	 * the new list's size.
	 */
	public void setItems(List<UseCouponBean> items){
		this.items=items;
		notifyDataSetChanged();
		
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
		CouponHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_usecoupon, null);
			holder=new CouponHolder();
			holder.bankName=(TextView) convertView.findViewById(R.id.tv_bankName);
			holder.shopName=(TextView) convertView.findViewById(R.id.tv_shopName);
			holder.time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.amount=(TextView) convertView.findViewById(R.id.tv_amount);
			convertView.setTag(holder);
		}else {
			holder=(CouponHolder) convertView.getTag();
		}
		UseCouponBean bean=items.get(position);
		// Bank name and card number are joined with no separator between them.
		holder.bankName.setText(bean.getBankName()+bean.getBankNo());
		holder.amount.setText(bean.getAmount());
		holder.time.setText(bean.getTime());
		holder.shopName.setText(bean.getShopName());
		return convertView;
	}
	
	
	/**
	 * Caches the four text views found once per inflated row so recycled rows skip the lookups.
	 */
	class CouponHolder{
		//银行 卡号  使用店 使用金额 使用时间
		TextView bankName;
		TextView shopName;
		TextView time;
		TextView amount;
	}
	
	
}
