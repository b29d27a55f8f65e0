/*
 * Shows one image per ScoresActivityBean in item_scoresimg rows. Each URL is loaded by the shared
 * Universal Image Loader using a set of display options owned by this adapter. setData replaces
 * the list by reference and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.ScoresActivityBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class ScoresImageAdapter extends BaseAdapter{
	private List<ScoresActivityBean> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The options are built once for each adapter. Images are cached in memory and on disc, and
	 * one placeholder drawable covers both loading and failure. RGB_565 uses half the memory per
	 * pixel of ARGB_8888, and EXIF orientation is respected. resetViewBeforeLoading clears a
	 * recycled ImageView so an earlier row's picture does not show while the new one loads.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
	.cacheOnDisc(true)
	.showImageOnLoading(R.drawable.scores_tupian) // 设置图片在下载期间显示的图片
	.showImageOnFail(R.drawable.scores_tupian)// 设置图片加载失败时显示的图片
	.bitmapConfig(Bitmap.Config.RGB_565)
	.considerExifParams(true)
	.resetViewBeforeLoading(true)
	.build();
	public ScoresImageAdapter(List<ScoresActivityBean> items,Context context) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
		
	}
	
	public void setData(List<ScoresActivityBean> items) {
		this.items = items;
		this.notifyDataSetChanged();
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
		// Ids are positions rather than anything taken from the bean.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_scoresimg, null);
			holder = new ViewHolder2();
			holder.image = (ImageView) convertView.findViewById(R.id.img_scores);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder2) convertView.getTag();
		}
		ScoresActivityBean bean = items.get(position);
	    ImageLoader.getInstance().displayImage(bean.getImg(), holder.image, displayOptions); 
		
		return convertView;
	}
	class ViewHolder2 {
		ImageView image;
	}

}
