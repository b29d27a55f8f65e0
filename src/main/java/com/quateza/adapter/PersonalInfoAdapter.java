/*
 * Lists profile fields in a ListView, each with a name and either a text value or a round image. A
 * value containing a slash is shown as an image loaded from a fixed base url with the value
 * appended. Once loadAvatar has stored a url, Glide loads that url instead, and any pending
 * Universal Image Loader task on the view is cancelled. The arrow shows unless skip is 1, and the
 * span view shows only at positions 0 and 3.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.jiujiu.R;
import com.quateza.views.CircleImageView;

import java.util.List;

public class PersonalInfoAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<PersonalViewinfo> infos;
	private Context context;
	/**
	 * Holds the holder from the most recent getView call.
	 */
	private PersonalInfoViewHolder holder;
	/**
	 * Avatar set through loadAvatar; when present, image rows show it instead of the server path.
	 */
	private String avatarUrl;
	/**
	 * With caching off and the view reset before loading, a reused row shows the placeholder until
	 * its own image arrives.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
			.cacheOnDisc(false).showImageOnLoading(R.drawable.zhanwei_avater)
			.showImageOnFail(R.drawable.zhanwei_avater).bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true).resetViewBeforeLoading(true).build();

	public PersonalInfoAdapter(List<PersonalViewinfo> data, Context context){
		this.infos = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = inflater.inflate(R.layout.item_person_info, null);
			holder = new PersonalInfoViewHolder();
			holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_logo);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_4);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.spanView = (TextView) convertView.findViewById(R.id.tv_span);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_desription);
			convertView.setTag(holder);
		}else {
			holder = (PersonalInfoViewHolder) convertView.getTag();
		}
		PersonalViewinfo viewinfo = infos.get(position);
		// A value containing a slash is an image path relative to the server
		if (viewinfo.getValue().contains("/")){
			// getValue must not return null, since contains is called on it directly.
			holder.avatarView.setVisibility(View.VISIBLE);
			holder.descriptionView.setVisibility(View.GONE);
			if (avatarUrl != null){
				// Cancelling first keeps a slower pending load from the image loader from later
				// overwriting the Glide image.
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
				Glide.with(context).load(avatarUrl).into(holder.avatarView);
			}else {
				ImageLoader.getInstance().displayImage("https://api.example/" + viewinfo.getValue(),
						holder.avatarView, imageOptions);
			}
		}else{
			holder.avatarView.setVisibility(View.GONE);
			holder.descriptionView.setVisibility(View.VISIBLE);
			holder.descriptionView.setText(viewinfo.getValue());
		}
		holder.nameView.setText(viewinfo.getName());
		// Any skip value other than 1 shows the arrow; INVISIBLE, unlike GONE, keeps the arrow's
		// space in the layout.
		if (viewinfo.getSkip() != 1){
			holder.arrowView.setVisibility(View.VISIBLE);
		}else {
			holder.arrowView.setVisibility(View.INVISIBLE);
		}
		// Positions 0 and 3 are fixed, so reordering the fields moves the span views onto other
		// rows.
		if (position == 0 || position == 3){
			holder.spanView.setVisibility(View.VISIBLE);
		}else {
			holder.spanView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Remembers the avatar url and rebinds the rows, so the image row shows it.
	 */
	public void loadAvatar(String url){
		avatarUrl = url;
		notifyDataSetChanged();
	}

	class PersonalInfoViewHolder{
		TextView nameView, descriptionView, spanView;
		CircleImageView avatarView;
		ImageView arrowView;
	}
}
