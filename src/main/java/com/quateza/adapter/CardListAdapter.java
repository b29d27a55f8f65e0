/*
 * Binds a list of card beans to list rows, reusing inflated rows through a holder stored in the
 * view tag so each row looks up its child views only once. Each row shows the bank name joined
 * with the user name, a logo loaded by Universal Image Loader and a second logo loaded by Glide.
 * updateData swaps the list and the display mode together and then refreshes, so getView always
 * reads a matching pair. The mode chooses which card fields fill the number and info lines, and
 * row backgrounds cycle through four drawables by position.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.CardListBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class CardListAdapter extends BaseAdapter {
	private List<CardListBean> cards;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Shared by every row. Images are cached in memory and on disk, and a placeholder shows while
	 * loading or after a failure. A recycled view's old image is cleared before loading, so a
	 * reused row does not briefly show another card's logo.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.showImageOnLoading(R.drawable.zhanwei_avater)
			.showImageOnFail(R.drawable.zhanwei_avater)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.resetViewBeforeLoading(true).build();// 设置图片的解码类型
	/**
	 * Stays 1 until updateData passes another value; any value other than 1 takes the alternate
	 * branch in getView.
	 */
	private int displayMode = 1;

	public CardListAdapter(List<CardListBean> cards, Context context) {
		this.cards = cards;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the passed list reference rather than copying it, so later changes to that list appear
	 * on the next refresh.
	 */
	public void updateData(List<CardListBean> cards, int displayMode) {
		this.cards = cards;
		this.displayMode = displayMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_mycard, null);
			viewHolder = new ViewHolder2();
			viewHolder.container = (LinearLayout) convertView
					.findViewById(R.id.ll_cardbg);
			viewHolder.logo = (ImageView) convertView
					.findViewById(R.id.img_logo);
			viewHolder.bankName = (TextView) convertView
					.findViewById(R.id.tv_bankName);
			viewHolder.bankNum = (TextView) convertView
					.findViewById(R.id.tv_bankNum);
			viewHolder.cardInfo = (TextView) convertView
					.findViewById(R.id.tv_cardInfo);
			viewHolder.unionpayLogo = (ImageView) convertView
					.findViewById(R.id.icon_yl);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder2) convertView.getTag();
		}
		CardListBean card = cards.get(position);
		viewHolder.bankName.setText(card.getBankName() + " "
				+ card.getUname());
		ImageLoader.getInstance().displayImage(card.getLogo(), viewHolder.logo,
				displayOptions);
		Glide.with(context).load(card.getUnionpay_logo())
				.into(viewHolder.unionpayLogo);

		// Mode 1 shows the getDate value wrapped in fixed text, with the showCard number. Any
		// other mode shows the card message and the ending number.
		if (displayMode == 1) {
			viewHolder.cardInfo.setText("每月" + card.getDate() + "号");
			viewHolder.bankNum.setText(card.getShowCard());
		} else {
			viewHolder.cardInfo.setText(card.getCardMess());
			viewHolder.bankNum.setText(card.getEndCard());
		}

		// Backgrounds repeat every four rows: position 5 gives 5 % 4 = 1 and hisbg3, while
		// position 8 gives 0 and hisbg4.
		int tag = position % 4;
		if (tag == 0) {
			viewHolder.container.setBackgroundResource(R.drawable.hisbg4);
		} else if (tag == 1) {
			viewHolder.container.setBackgroundResource(R.drawable.hisbg3);
		} else if (tag == 2) {
			viewHolder.container.setBackgroundResource(R.drawable.hisbg1);
		} else if (tag == 3) {
			viewHolder.container.setBackgroundResource(R.drawable.hisbg2);
		}
		return convertView;
	}

	class ViewHolder2 {
		LinearLayout container;
		ImageView logo;
		TextView bankName;
		TextView bankNum;
		TextView cardInfo;
		ImageView unionpayLogo;
	}

}
