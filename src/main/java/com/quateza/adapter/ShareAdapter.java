/*
 * Supplies share targets, each a drawable icon with a label, built once in the constructor and
 * held in two parallel lists. The lists stay the same length because entries are always added in
 * pairs. containerType decides how many targets appear: 2 gives two, 4 gives four, 5 gives five,
 * and any other value leaves the lists empty, so the adapter shows nothing. The type value also
 * chooses the row layout and, for containerType 5, the fifth target.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.jiujiu.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends BaseAdapter {
	private List<Integer> icons = new ArrayList<Integer>();
	private List<String> labels = new ArrayList<String>();

	private Context context;
	private int type = 0;
	
	public ShareAdapter(Context context,int containerType,int type) {
		this.context = context;
		this.type = type;
		switch (containerType) {
			case 2 :
				icons.add(R.drawable.wechat);
				labels.add(context.getResources().getString(R.string.share_wx));
				icons.add(R.drawable.friend);
				labels.add(context.getResources().getString(R.string.share_wxpyq));
				break;
			case 4 :
				icons.add(R.drawable.wechat);
				labels.add(context.getResources().getString(R.string.share_wx));
				icons.add(R.drawable.friend);
				labels.add(context.getResources().getString(R.string.share_wxpyq));
				icons.add(R.drawable.qq);
				labels.add(context.getResources().getString(R.string.share_qq));
				icons.add(R.drawable.qqzone);
				labels.add(context.getResources().getString(R.string.share_qqkj));
				break;
			case 5 :
				icons.add(R.drawable.wechat);
				labels.add(context.getResources().getString(R.string.share_wx));
				icons.add(R.drawable.friend);
				labels.add(context.getResources().getString(R.string.share_wxpyq));
				icons.add(R.drawable.qq);
				labels.add(context.getResources().getString(R.string.share_qq));
				icons.add(R.drawable.qqzone);
				labels.add(context.getResources().getString(R.string.share_qqkj));
				// With type 1 the fifth target uses the share_down icon and a literal label
				// instead of a string resource. Any other type uses the share_code icon with the
				// share_erweima string.
				if(type==1){
					icons.add(R.drawable.share_down);
					labels.add("下载海报");
				}else{
					icons.add(R.drawable.share_code);
				    labels.add(context.getResources().getString(R.string.share_erweima));
					
				}
				
				break;
			default :
				break;
		}
	}
	@Override
	public Object getItem(int index) {
		// Returns the drawable resource id, boxed as an Integer, not the label.
		return icons.get(index);
	}

	@Override
	public int getCount() {
		return icons.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		if (null == convertView) {
			// The layout is chosen only when a row is inflated. Because type is fixed for the life
			// of the adapter, every recycled row already has the matching layout.
			if(type==1){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_share2, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_share, null);
			}
			holder = new ViewHolder2();
			holder.logo = (ImageView) convertView.findViewById(R.id.img_logo);
			holder.label = (TextView) convertView.findViewById(R.id.tv_imgName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		holder.logo.setImageResource(icons.get(position));
		holder.label.setText(labels.get(position));
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder2 {
		ImageView logo;
		TextView label;
	}
}
