/*
 * Lists PromotionsBean entries in item_promotion rows, each with two remote images and three lines
 * of text: the name as title, the keyword as content text, and a hint. Images are fetched by the
 * shared Universal Image Loader with its default display options. Rows are recycled through a
 * ViewHolder2 kept in the view's tag.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.PromotionsBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class PromotionAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
	private Context context;

    private LayoutInflater inflater;

    private List<PromotionsBean> items;

    public PromotionAdapter(List<PromotionsBean> items, Context context) {
        super();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Ids are positions, so an id changes meaning whenever the list is replaced or reordered.
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder2 holder;
        // A null view means there is no row to recycle, so one is inflated and its five child
        // views are looked up once and stored in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_promotion, null);
            holder = new ViewHolder2();
            holder.logo = (ImageView) view.findViewById(R.id.img_logo);
            holder.content = (ImageView) view.findViewById(R.id.img_content);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.contentText = (TextView) view.findViewById(R.id.tv_content);
            holder.hint = (TextView) view.findViewById(R.id.tv_clickmsg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }
        PromotionsBean bean = items.get(position);
        // The bean's icon URL goes into the img_logo view and its logo URL into the img_content
        // view, so each getter fills a view with a different name.
        ImageLoader.getInstance().displayImage(bean.getIcon(), holder.logo);
        ImageLoader.getInstance().displayImage(bean.getLogo(), holder.content);
        holder.title.setText(bean.getName());
        holder.contentText.setText(bean.getKeyword());
        holder.hint.setText(bean.getHint());
        return view;
    }

    class ViewHolder2 {
        ImageView logo;
        ImageView content;
        TextView title;
        TextView contentText;
        TextView hint;
    }
}
