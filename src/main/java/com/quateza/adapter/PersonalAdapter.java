/*
 * Shows a grouped list of entries, each with a logo, name and text. An entry whose span is 1 ends
 * a group and shows its span view. Each row's background is picked from its own span and its
 * neighbor's, so that groups get a rounded top and bottom.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.jiujiu.R;

import java.util.List;

public class PersonalAdapter extends BaseAdapter{

	private List<PersonalViewinfo> items;
	private Context context;
	private LayoutInflater inflater;

	public PersonalAdapter(List<PersonalViewinfo> items, Context context){
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		PersonalViewHolder holder = null;
		if (convertView == null){
			convertView = inflater.inflate(R.layout.item_personal, null);
			holder = new PersonalViewHolder();
			holder.logoView = (ImageView) convertView.findViewById(R.id.img_logo);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.spanView = (TextView) convertView.findViewById(R.id.tv_span);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_desription);
			convertView.setTag(holder);
		} else {
			holder = (PersonalViewHolder) convertView.getTag();
		}
		PersonalViewinfo viewinfo = items.get(position);
		// The image is loaded with no options, so the image loader's default settings apply.
		ImageLoader.getInstance().displayImage(viewinfo.getLogo(), holder.logoView);
		holder.nameView.setText(viewinfo.getName());
		holder.textView.setText(viewinfo.getText());

		// Rounded corners at the start and end of each group separated by a span
		if (position == 0){
			// Position 0 always gets the top shape and the last position the bottom shape, before
			// any span is checked.
			holder.container.setBackground(context.getResources().getDrawable(R.drawable.rect_top_shape_white_8));
		}else if (position == items.size() -1){
			holder.container.setBackground(context.getResources().getDrawable(R.drawable.rect_bottom_shape_white_8));
		}else{
			// Example with spans [0,1,0,0,0]: position 1 ends a group (bottom shape), position 2
			// follows a span (top shape), position 3 gets the plain clickable background, and
			// position 4 is last (bottom shape).
			if (items.get(position).getSpan() == 1){
				holder.container.setBackground(context.getResources().getDrawable(R.drawable.rect_bottom_shape_white_8));
			}else if (items.get(position - 1).getSpan()  ==  1){
				holder.container.setBackground(context.getResources().getDrawable(R.drawable.rect_top_shape_white_8));
			}else{
				holder.container.setBackground(context.getResources().getDrawable(R.drawable.click_flash));
			}
		}

		if (viewinfo.getSpan() == 1){
			holder.spanView.setVisibility(View.VISIBLE);
		}else{
			holder.spanView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class PersonalViewHolder {
		ImageView logoView;
		RelativeLayout container;
		TextView nameView, spanView, textView;
	}
}
