/*
 * Binds CardBean entries into rows that show a name, an introduction and an image fetched through
 * ImageLoader with one shared set of display options. Each bind sizes the card box and its image
 * as fixed fractions of the screen width, so their widths follow the device rather than the
 * inflated XML.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.CardBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;

import java.util.List;

public class CardAdapter extends BaseAdapter {

    private List<CardBean> cards;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared by every row. It caches in memory and on disk and shows the same placeholder drawable
     * while loading and on failure. It decodes as RGB_565, two bytes per pixel instead of four for
     * ARGB_8888, honors EXIF rotation, and clears the recycled ImageView before loading so an old
     * card does not flash.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
                // 设置下载的图片是否缓存在SD卡中
            .showImageOnLoading(R.drawable.zhanwei_card)  // 设置图片在下载期间显示的图片
            .showImageOnFail(R.drawable.zhanwei_card)  // 设置图片加载/解码过程中错误时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
            .considerExifParams(true)        // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .resetViewBeforeLoading(true)  // 加载前重置ImageView
            .build();        // 构建完成

    /**
     * Replaces the backing list by reference and redraws the visible rows.
     */
    public void setCards(List<CardBean> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    public CardAdapter(List<CardBean> cards, Context context){
        this.cards=cards;
        this.context = context;
        inflater=LayoutInflater.from(context);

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
        CardViewHolder holder=null;
        if(convertView==null){
            convertView=inflater.inflate( R.layout.item_card,null);
            holder=new CardViewHolder();
            holder.cardLayout= (RelativeLayout) convertView.findViewById(R.id.ll_card);
            holder.cardImage= (ImageView) convertView.findViewById(R.id.img_card);
            holder.nameView= (TextView) convertView.findViewById(R.id.tv_card_name);
            holder.introView= (TextView) convertView.findViewById(R.id.tv_card_info);
            convertView.setTag(holder);
        }else{
            holder= (CardViewHolder) convertView.getTag();
        }
        // Both casts assume these views sit inside a RelativeLayout in item_card. Multiplying
        // before dividing keeps integer precision: on a 1080 px screen the card gets 1080*22/50 =
        // 475 px and the image 1080*18/50 = 388 px, with fractions dropped.
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) holder.cardLayout.getLayoutParams();
        layoutParams.width=DensityUtils.getScreenWidth(context)*22/50;
        RelativeLayout.LayoutParams layoutParams1= (RelativeLayout.LayoutParams) holder.cardImage.getLayoutParams();
        layoutParams1.width=DensityUtils.getScreenWidth(context)*18/50;
        // Setting the params again is what makes the new widths take effect on both new and
        // recycled rows.
        holder.cardLayout.setLayoutParams(layoutParams);
        holder.cardImage.setLayoutParams(layoutParams1);
        CardBean bean=cards.get(position);
        holder.nameView.setText(bean.getName());
        holder.introView.setText(bean.getIntroduction());
        ImageLoader.getInstance().displayImage(bean.getImage(),holder.cardImage,imageOptions);

        return convertView;
    }

    class CardViewHolder{
        RelativeLayout cardLayout;
        ImageView cardImage;
        TextView nameView;
        TextView introView;
    }
}
