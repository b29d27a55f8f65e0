/*
 * Lists bills, one row per ZhangdanBean, showing the bank name, a card-end text prefixed with the
 * weihao string resource, and a date. A dashed-line image separates rows and is hidden on the last
 * row only. Row views are recycled through a holder kept as the tag.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.bean.ZhangdanBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class ZhangdanAdapter extends BaseAdapter{
	
	private List<ZhangdanBean> items;
	private Context context;
	private LayoutInflater inflater;
	
	public ZhangdanAdapter(List<ZhangdanBean> items, Context context) {
		super();
		this.items = items;
		this.context = context;
		inflater=LayoutInflater.from(context);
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
		
		ZhangdanHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_zhangdan, null);
			holder=new ZhangdanHolder();
			holder.dashedLine=(ImageView) convertView.findViewById(R.id.img_xuxian);
			holder.bankName=(TextView) convertView.findViewById(R.id.tv_bankName);
			holder.cardEnd=(TextView) convertView.findViewById(R.id.tv_bankendNum);
			holder.date=(TextView) convertView.findViewById(R.id.tv_zhandanDay);
			convertView.setTag(holder);
		}else {
			holder=(ZhangdanHolder) convertView.getTag();
		}
	
		holder.bankName.setText(items.get(position).getBankName());
		// The prefix is read from resources on each bind and the end value is appended directly
		// after it, with no space added.
		holder.cardEnd.setText(context.getResources().getString(R.string.weihao)+items.get(position).getEnd());
		holder.date.setText(items.get(position).getTime());
		// Position plus one equals the size only for the last row; with five items, position 4
		// hides the line and positions 0 to 3 show it. Both branches are needed because a recycled
		// row may have been the last one before.
		if((position+1)==items.size()){
			holder.dashedLine.setVisibility(View.GONE);
		}else {
			holder.dashedLine.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	
	class ZhangdanHolder{
		ImageView dashedLine;
		TextView bankName;
		TextView cardEnd;
		TextView date;
		
	}
	
}
