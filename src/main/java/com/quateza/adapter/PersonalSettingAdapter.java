/*
 * Binds a list of PersonalViewinfo rows to item_setting_list views for an AdapterView. Recycled
 * rows keep a ViewHolder2 in their tag, so each row's views are looked up only once, when the row
 * is inflated. Each row shows a name and a text, and shows an extra span view only when the item's
 * span value is 1.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.PersonalViewinfo;
import com.quateza.jiujiu.R;

import java.util.List;

public class PersonalSettingAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private Context context;
	private List<PersonalViewinfo> items;
	private LayoutInflater inflater;

	public PersonalSettingAdapter(List<PersonalViewinfo> items, Context context) {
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
		// Row ids are just positions, so an id does not follow an item when the list is replaced
		// or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		if (null == convertView) {
			convertView = inflater
					.inflate(R.layout.item_setting_list, null);
			holder = new ViewHolder2();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.span = (TextView) convertView.findViewById(R.id.tv_span);
			holder.text = (TextView) convertView
					.findViewById(R.id.tv_desription);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		PersonalViewinfo viewinfo = items.get(position);
		holder.name.setText(viewinfo.getName());
		holder.text.setText(viewinfo.getText());
		
		// Both branches are needed because a recycled row may still have the visibility set for an
		// earlier item; any span value other than 1, including 0, hides the view.
		if (viewinfo.getSpan() ==1 ){
			holder.span.setVisibility(View.VISIBLE);
		}else {
			holder.span.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder2 {
		TextView name;
		TextView text;
		TextView span;
	}

}
