/*
 * Lists services in a ListView, one row of logo and title per item, each row forced to 75 dp high.
 * The selected index and the list can both be replaced, and each change redraws the list. Every
 * row hides its tag image.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;

import java.util.List;

public class ServiceChangeAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<PersonalViewinfo> items;
	private Context context;
	private int selected;

	public ServiceChangeAdapter(Context context, List<PersonalViewinfo> data, int selected){
		this.items = data;
		this.context = context;
		this.selected = selected;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the new index and redraws all rows.
	 */
	public void setSelected(int selected){
		this.selected = selected;
		notifyDataSetChanged();
	}

	public void setItems(List<PersonalViewinfo> data){
		this.items = data;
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
		ServiceViewHolder holder = null;
		if (convertView == null){
			convertView = inflater.inflate(R.layout.item_changeimg, null);
			holder = new ServiceViewHolder();
			holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_service);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_change);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.imageView =(ImageView) convertView.findViewById(R.id.img_change);
			holder.tagImageView = (ImageView) convertView.findViewById(R.id.img_biaoqian);
			convertView.setTag(holder);
		} else{
			holder = (ServiceViewHolder) convertView.getTag();
		}

		// The cast expects the row container's layout params to be LinearLayout params; any other
		// type throws ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container
				.getLayoutParams();
		// The height is applied on every bind, so reused rows keep it too; DensityUtils converts
		// the 75 dp into pixels.
		params.height = DensityUtils.dpToPx(context, 75.0F);
		holder.container.setLayoutParams(params);

		PersonalViewinfo viewinfo = items.get(position);
		ImageLoader.getInstance().displayImage(viewinfo.getLogo(), holder.imageView);
		holder.titleView.setText(viewinfo.getName());
		// The tag image is hidden for every row, whatever its data.
		holder.tagImageView.setVisibility(View.GONE);
		return convertView;
	}

	class ServiceViewHolder{
		TextView titleView;
		ImageView imageView;
		RelativeLayout container;
		ImageView tagImageView;
	}
}
