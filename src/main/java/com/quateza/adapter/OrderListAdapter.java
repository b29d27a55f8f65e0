/*
 * Lists orders in a ListView. Each row shows status, amount, an optional logo, a header line and a
 * nested list of key-value lines. getView builds a new StringListAdapter on every bind from the
 * order's pairs, skipping any pair whose key or value is empty. A non-empty bank name switches the
 * row to the bank style: logo shown, header made of bank name and card, blue status. Otherwise the
 * logo is hidden, the header shows the order number and the status is pink.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.KeyVal;
import com.quateza.bean.OrderListBean;
import com.quateza.jiujiu.R;
import com.quateza.views.MyListview;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter{

	private List<OrderListBean> orders;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * With caching off and the view reset before each load, a reused row shows the placeholder
	 * rather than the previous order's logo while the new one loads.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
			.cacheOnDisc(false).showImageOnLoading(R.drawable.zhanwei_avater)
			.showImageOnFail(R.drawable.zhanwei_avater).bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true).resetViewBeforeLoading(true).build();

	public OrderListAdapter(List<OrderListBean> orders, Context context){
		this.orders = orders;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setOrders(List<OrderListBean> data){
		this.orders =data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_orderlist, null);
			holder = new OrderViewHolder();
			holder.logoView = (ImageView) convertView.findViewById(R.id.img_logo);
			holder.orderNoView = (TextView) convertView.findViewById(R.id.tv_orderNo);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_orderMoney);
			holder.keyValList = (MyListview) convertView.findViewById(R.id.lv_keyval);
			convertView.setTag(holder);
		}else{
			holder = (OrderViewHolder) convertView.getTag();
		}

		OrderListBean bean = orders.get(position);
		holder.statusView.setText(bean.getStatus());
		holder.moneyView.setText(bean.getMoney());
		// An empty logo sets the placeholder directly instead of starting a load.
		if (TextUtils.isEmpty(bean.getLogo())){
			holder.logoView.setImageResource(R.drawable.zhanwei_avater);
		}else {
			ImageLoader.getInstance().displayImage(bean.getLogo(), holder.logoView, imageOptions);
		}

		// Example: the pairs (Rate, 0.5%) and (Fee, empty) give the single line "Rate：0.5%".
		List<String> array = new ArrayList<>();
		// Each element is cast to KeyVal, so the array data must hold only KeyVal objects.
		for (int i = 0; i < bean.getArray_data().size(); i++){
			if (!TextUtils.isEmpty(((KeyVal) bean.getArray_data().get(i)).getKey()) &&
					!TextUtils.isEmpty(((KeyVal) bean.getArray_data().get(i)).getVal())){
				String text = ((KeyVal) bean.getArray_data().get(i)).getKey() + "："+
						((KeyVal) bean.getArray_data().get(i)).getVal();
				array.add(text);
			}
		}
		// A new adapter on each bind replaces whatever lines the reused nested list showed before.
		StringListAdapter listAdapter = new StringListAdapter(array, context, 7);
		holder.keyValList.setAdapter(listAdapter);

		// Logo visibility is decided here, after the load above, so the image request runs even
		// for rows that end up hiding the logo.
		if(!TextUtils.isEmpty(bean.getBankName())){
			holder.logoView.setVisibility(View.VISIBLE);
			holder.orderNoView.setText(bean.getBankName()+"："+bean.getBankCard());
			holder.statusView.setTextColor(context.getResources().getColor(R.color.cardplan_blue));
		}else{
			holder.logoView.setVisibility(View.GONE);
			holder.orderNoView.setText("订单号："+bean.getNo());
			holder.statusView.setTextColor(context.getResources().getColor(R.color.cardplan_pink));
		}
		return convertView;
	}

	class OrderViewHolder{
		ImageView logoView;
		TextView orderNoView, statusView, moneyView;
		MyListview keyValList;
	}
}
