/*
 * Binds a list of address beans to a ListView, one text row per address showing its name. The row
 * background follows the bean's check flag. Each row is inflated once and reused through a holder
 * kept in the view's tag. setAddresses swaps in a whole new list and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.AddressBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class AddressListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	private List<AddressBean> addresses;

	public AddressListAdapter(List<AddressBean> addresses, Context context){
		this.addresses = addresses;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the given list itself, so the caller's later changes to it show on the next redraw.
	 * The list must not be null, since getCount calls size on it.
	 */
	public void setAddresses(List<AddressBean> data){
		this.addresses =  data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On a fresh view the holder is built and tagged; on a reused view it is read back from
		// the tag, so both paths reach the binding below with a holder.
		AddressViewHolder holder = null;
		if (convertView == null){
			convertView = inflater.inflate(R.layout.item_address, null);
			holder = new AddressViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		}else{
			holder = (AddressViewHolder) convertView.getTag();
		}

		AddressBean bean = addresses.get(position);
		holder.nameView.setText(bean.getSa_name());

		// Both branches set a color, because a reused row may still carry the highlight from the
		// position it showed before.
		if (bean.isCheck()){
			holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.statuscolor));
		}else {
			holder.nameView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
		}
		return convertView;
	}

	class AddressViewHolder{
		TextView nameView;
	}

}
