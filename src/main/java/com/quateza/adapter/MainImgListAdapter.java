/*
 * Renders tab-like items, each an icon with a caption, into a RecyclerView, and reports clicks
 * with the tab's index. getItemViewType returns the position, so onCreateViewHolder can build that
 * index into each click handler. Items with an empty active image use bundled drawables for the
 * selected and normal icons. Otherwise the icon is loaded from a url through Universal Image
 * Loader, and both the image and the caption switch with the check flag.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.HomeImgbean;
import com.quateza.listener.OnImageItemClickListener;
import com.quateza.jiujiu.R;

import java.util.List;

public class MainImgListAdapter extends RecyclerView.Adapter {

	private Context context;
	private LayoutInflater inflater;
	private List<HomeImgbean> items;
	private Animation slideInAnimation;
	private OnImageItemClickListener itemClickListener;
	/**
	 * Shared load options: images are cached in memory and on disk, and a placeholder shows while
	 * loading and on failure. RGB_565 bitmaps use two bytes per pixel instead of ARGB_8888's four.
	 * The view is not reset, so it keeps its old image until the new one arrives.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).showImageOnLoading(R.drawable.zhanwei_avater)
			.showImageOnFail(R.drawable.zhanwei_avater).bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true).resetViewBeforeLoading(false).build();

	public MainImgListAdapter(List<HomeImgbean> items, Context c){
		this.items = items;
		this.context = c;
		inflater = LayoutInflater.from(context);
		slideInAnimation = AnimationUtils.loadAnimation(c,
				R.anim.middle_in);
	}

	public void setOnItemClickListener(OnImageItemClickListener listener){
		this.itemClickListener = listener;
	}

	// The view type equals the position, so it identifies the clicked tab
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_mainimg, parent, false);
		TabViewHolder holder = new TabViewHolder(view);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null){
					// viewType is captured when the holder is created. Because it equals the
					// position, the third tab reports index 2, with no position lookup at click
					// time.
					itemClickListener.onItemClick(v, viewType);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TabViewHolder tHolder = (TabViewHolder) holder;
		HomeImgbean bean = items.get(position);
		// An empty or null active image means this tab uses bundled drawables rather than remote
		// images.
		if (TextUtils.isEmpty(bean.getActive_img())){
			tHolder.titleView.setText(bean.getText());

			if (bean.isCheck()){
				tHolder.titleView.setTextColor(context.getResources().getColor(R.color.bottom_textcolor));
				tHolder.iconView.setImageResource(bean.getRes_select_img());
			}else{
				tHolder.titleView.setTextColor(context.getResources().getColor(R.color.bottom_textcolor_other));
				tHolder.iconView.setImageResource(bean.getRes_normal_img());
			}
		}else{
			// A checked tab switches both caption and icon to their active versions; an unchecked
			// one uses the plain text and image url.
			if (bean.isCheck()){
					tHolder.titleView.setText(bean.getActive_text());
					tHolder.titleView.setTextColor(context.getResources().getColor(R.color.bottom_textcolor));
					ImageLoader.getInstance().displayImage(bean.getActive_img(), tHolder.iconView, imageOptions);
			}else{
				tHolder.titleView.setText(bean.getText());
				tHolder.titleView.setTextColor(context.getResources().getColor(R.color.bottom_textcolor_other));
				ImageLoader.getInstance().displayImage(bean.getImg(), tHolder.iconView, imageOptions);
			}
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// With a distinct type per position, RecyclerView only reuses a holder at the same
		// position, which keeps the index built into the click handler correct.
		return position;
	}

	class TabViewHolder extends RecyclerView.ViewHolder{
		TextView titleView;
		ImageView iconView;

		public TabViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tab_text);
			iconView = (ImageView)itemView.findViewById(R.id.tab_img);
		}
	}
}
