/*
 * Binds message beans to two-line rows that show each message's name and time, reusing rows
 * through a holder kept in the view tag. setData replaces the list and calls notifyDataSetChanged
 * so the list redraws with the new entries.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.MessageBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private List<MessageBean> messages;
	private Context context;
	private LayoutInflater inflater;

	public MessageAdapter(List<MessageBean> messages, Context context) {
		super();
		this.messages = messages;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<MessageBean> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable once setData changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, null);
			viewHolder = new ViewHolder2();
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.tv_desription);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder2) convertView.getTag();
		}
		MessageBean messageBean = messages.get(position);
		viewHolder.name.setText(messageBean.getName());
		// The view named for a description is filled with the message time.
		viewHolder.description.setText(messageBean.getTime());
		return convertView;
	}

	class ViewHolder2 {
		TextView name;
		TextView description;
	}
}
