/*
 * Lists cards from CardBean items: each row shows a name, an introduction, an image loaded through
 * the shared Universal Image Loader instance, and a tag label shown only when the hot value is 2.
 * setItems swaps the whole list and refreshes the view. Rows are recycled, with child views cached
 * in a holder kept as the tag.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.CardBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class CardBankAdapter extends BaseAdapter{
	private List<CardBean> items;
	private Context context;
	private LayoutInflater inflater;
	
	public CardBankAdapter(List<CardBean> items, Context context) {
		super();
		this.items = items;
		this.context = context;
		inflater=LayoutInflater.from(context);
	}

	/**
	 * Stores the given list reference as is, then notifies so getCount and getView read the new
	 * list on the next layout pass.
	 */
	public void setItems(List<CardBean> items){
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
		CardHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_cardbank, null);
			holder=new CardHolder();
			holder.image=(ImageView) convertView.findViewById(R.id.img_card);
			holder.name=(TextView) convertView.findViewById(R.id.tv_card_name);
			holder.info=(TextView) convertView.findViewById(R.id.tv_card_info);
			holder.tag=(TextView) convertView.findViewById(R.id.tv_biaoqian);
			convertView.setTag(holder);
		}else {
			holder=(CardHolder) convertView.getTag();
		}
		CardBean bean=items.get(position);
		holder.name.setText(bean.getName());
		holder.info.setText(bean.getIntroduction());
		// The image view is passed on every bind, so a recycled row is given the current item's
		// image URL, not the previous one.
		ImageLoader.getInstance().displayImage(bean.getImage(), holder.image);
		// Only a hot value of 2 shows the tag; any other value, such as 0 or 1, hides it with
		// GONE, so it takes no space.
		if(bean.getHot()==2){
			holder.tag.setVisibility(View.VISIBLE);
		}else {
			holder.tag.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class CardHolder{
		TextView name;
		TextView info;
		TextView tag;
		ImageView image;
		
	}
	
	
	
}
