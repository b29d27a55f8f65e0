/*
 * Lists payment methods from ZhifuTypeBean items, each row showing a name, remarks, a logo loaded
 * by URL through Universal Image Loader, and a check image that follows the bean's check flag.
 * setItems swaps the backing list and refreshes the view. Selection state lives only in the beans,
 * so a new selection appears only after the flags are changed and the adapter is notified.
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
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class ZhifuTypeAdapter extends BaseAdapter{

	private List<ZhifuTypeBean> items;
	private Context context;
	private LayoutInflater inflater;
	
	public ZhifuTypeAdapter(List<ZhifuTypeBean> items, Context context) {
		super();
		this.items = items;
		this.context = context;
		inflater=LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list reference and notifies at once, so getCount and getView read the new
	 * list on the next layout.
	 */
	public void setItems(List<ZhifuTypeBean> items){
		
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
		ZhifuTypeHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_zhifutype, null);
			holder=new ZhifuTypeHolder();
			holder.check=(ImageView) convertView.findViewById(R.id.img_check);
			holder.logo=(ImageView) convertView.findViewById(R.id.img_zhifu);
			holder.title=(TextView) convertView.findViewById(R.id.tv_title);
			holder.info=(TextView) convertView.findViewById(R.id.tv_info);
			convertView.setTag(holder);
		}else {
			holder=(ZhifuTypeHolder) convertView.getTag();
		}
		ZhifuTypeBean bean=items.get(position);
		holder.title.setText(bean.getName());
		holder.info.setText(bean.getRemarks());
		ImageLoader.getInstance().displayImage(bean.getUrl(), holder.logo);
		// Both drawables are set on every bind because a recycled row would otherwise keep its
		// previous check image.
		if(bean.isCheck()){
			
			holder.check.setImageResource(R.drawable.shoukuan_select3x);
			
		}else {
			holder.check.setImageResource(R.drawable.shoukuan_nomal3x);
			
		}
		return convertView;
	}
	
	
	/**
	 * Holds the views looked up once at inflation so rebinding needs no further findViewById
	 * calls.
	 */
	class ZhifuTypeHolder{
		TextView title;
		TextView info;
		ImageView check;
		ImageView logo;
		
	}
	
	
}
