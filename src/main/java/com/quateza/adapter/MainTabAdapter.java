/*
 * Builds tab-bar cells from home image beans, choosing for each cell between bundled drawables and
 * remote images. When a bean has no active image URL, the cell shows its text with a selected or
 * normal local resource. Otherwise the cell loads the active or normal remote image, and a
 * selected cell uses the active text. The mode set by setMode only decides whether a selected
 * remote cell hides its text. Neither setter refreshes the view itself, so new values appear on
 * the next getView pass.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.HomeImgbean;
import com.quateza.jiujiu.R;

import java.util.List;

public class MainTabAdapter extends BaseAdapter {
	private List<HomeImgbean> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Unlike the card list options, these keep the previous image in place while loading and
	 * ignore EXIF orientation; placeholders still cover loading and failure.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageOnLoading(R.drawable.zhanwei_avater)
			.showImageOnFail(R.drawable.zhanwei_avater)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
			.resetViewBeforeLoading(false).build();// 设置图片的解码类型

	private int mode = 1;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public MainTabAdapter(List<HomeImgbean> items, Context context) {
		super();
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<HomeImgbean> items) {
		this.items = items;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mainimg, null);
			viewHolder = new ViewHolder2();
			viewHolder.text = (TextView) convertView.findViewById(R.id.tab_text);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.tab_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder2) convertView.getTag();
		}
		HomeImgbean data = items.get(position);
		// TextUtils.isEmpty treats both null and "" as empty, so either one sends the cell down
		// the local-resource path.
		if (TextUtils.isEmpty(data.getActive_img())) {
			// Visibility is set on every path because a recycled cell may have been hidden by the
			// mode-1 selected branch.
			viewHolder.text.setVisibility(View.VISIBLE);
			viewHolder.text.setText(data.getText());
			if (data.isCheck()) {
				viewHolder.text.setTextColor(context.getResources().getColor(
						R.color.bottom_textcolor));
				viewHolder.image.setImageResource(data.getRes_select_img());
			} else {
				viewHolder.text.setTextColor(context.getResources().getColor(
						R.color.bottom_textcolor_other));
				viewHolder.image.setImageResource(data.getRes_normal_img());
			}
		} else {
			if (data.isCheck()) {
				// In mode 1, the default, a selected remote cell shows only its image; any other
				// mode keeps the active text visible.
				if (mode == 1) {
					viewHolder.text.setVisibility(View.GONE);
				} else {
					viewHolder.text.setVisibility(View.VISIBLE);
				}

				viewHolder.text.setText(data.getActive_text());
				viewHolder.text.setTextColor(context.getResources().getColor(
						R.color.bottom_textcolor));
				ImageLoader.getInstance().displayImage(data.getActive_img(),
						viewHolder.image, displayOptions);
			} else {
				viewHolder.text.setVisibility(View.VISIBLE);
				viewHolder.text.setText(data.getText());
				viewHolder.text.setTextColor(context.getResources().getColor(
						R.color.bottom_textcolor_other));
				ImageLoader.getInstance().displayImage(data.getImg(),
						viewHolder.image, displayOptions);
			}
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder2 {
		TextView text;
		ImageView image;
	}

}
