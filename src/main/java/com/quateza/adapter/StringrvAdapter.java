/*
 * Shows a list of strings in a RecyclerView, one text row per string, with the position used as
 * both the item id and the view type.
 */
package com.quateza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateza.jiujiu.R;

import java.util.List;

public class StringrvAdapter extends RecyclerView.Adapter {
	private Context context;
	private LayoutInflater inflater;
	private List<String> items;

	public StringrvAdapter(List<String> items, Context context) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		// A type per position gives each position its own holder, so a holder is never rebound to
		// a different position.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_string, parent, false);
		StringViewHolder holder = new StringViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		StringViewHolder sHolder = (StringViewHolder) holder;
		// position indexes items directly, so items must hold at least position + 1 entries at
		// bind time.
		sHolder.textView.setText(items.get(position));
	}

	@Override
	public int getItemCount() {
		// An empty list reports no rows.
		if (items.size() == 0) {
			return 0;
		}
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class StringViewHolder extends RecyclerView.ViewHolder {
		TextView textView;

		public StringViewHolder(View view) {
			super(view);
			textView = (TextView) view.findViewById(R.id.tv_textview);
		}
	}
}
