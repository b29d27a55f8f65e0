/*
 * Shows ShoukuanBean items as rows with a remote image and a name. An optional fixed height is set
 * by the caller, and a separator line appears on every other row. The height from the constructor
 * is applied to the ll_sk layout on each bind. Recycling uses the same tagged-holder pattern as
 * the other adapters.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.ShoukuanBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class ShoukuanAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<ShoukuanBean> items;
    /**
     * A value of zero means "keep the height from the layout file". Any other value, in pixels,
     * overrides it on every row.
     */
    private int itemHeight = 0;

    /**
     * items may be null, which getDataSize reports as zero rows. itemHeight is taken as-is, with
     * no density conversion.
     */
    public ShoukuanAdapter(List<ShoukuanBean> items, Context context, int itemHeight){
        this.items = items;
        this.context = context;
        this.itemHeight = itemHeight;
        inflater = LayoutInflater.from(context);
    }

    private int getDataSize(){
        return items == null ? 0 : items.size();
    }

    @Override
    public int getCount() {
        return getDataSize();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShoukuanViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_home_sk, null);
            holder = new ShoukuanViewHolder();

            holder.shuakaImage = (ImageView) convertView.findViewById(R.id.img_shuaka);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.lineText = (TextView) convertView.findViewById(R.id.tv_line);
            holder.skLayout = (LinearLayout) convertView.findViewById(R.id.ll_sk);

            convertView.setTag(holder);
        }else {
            holder = (ShoukuanViewHolder) convertView.getTag();
        }

        // Skipped when zero, so the XML height stands. The cast requires ll_sk's parent to be a
        // LinearLayout.
        if(itemHeight != 0){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.skLayout.getLayoutParams();
            params.height = itemHeight;
            holder.skLayout.setLayoutParams(params);
        }

        ShoukuanBean shoukuanBean = items.get(position);
        holder.nameText.setText(shoukuanBean.getName());
        // The image loads asynchronously from the URL the bean supplies.
        ImageLoader.getInstance().displayImage(shoukuanBean.getImage(), holder.shuakaImage);

        // Hides the line on even positions and shows it on odd ones: positions 0, 2 and 4 have no
        // line, while 1 and 3 do. Both branches set the visibility because a recycled row keeps
        // whatever state its last bind gave it.
        if(position % 2 == 0){
            holder.lineText.setVisibility(View.GONE);
        }else {
            holder.lineText.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    class ShoukuanViewHolder {

        LinearLayout skLayout;
        ImageView shuakaImage;
        TextView nameText;
        TextView lineText;
    }
}
