/*
 * Shows ScoresActivityBean items as rows with a remotely loaded logo and a title. Each row is
 * forced to a fixed height. Views are recycled via a tagged holder. getDataSize guards the count
 * against a null list, but getItem and getView still index the list, so they run only for
 * positions the count allows.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.ScoresActivityBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;

import java.util.List;

public class ScoresActivityAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ScoresActivityBean> items;

    public ScoresActivityAdapter(List<ScoresActivityBean> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private int getDataSize() {
        // A null list reports zero rows, so the widget shows an empty list instead of calling
        // size() on null.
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
        ScoresActivityViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sharemoney2, null);
            holder = new ScoresActivityViewHolder();
            holder.logoImage = (ImageView) convertView.findViewById(R.id.img_logo);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.serviceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_service);
            convertView.setTag(holder);
        } else {
            holder = (ScoresActivityViewHolder) convertView.getTag();
        }

        // The height is forced to 90dp on every bind, converted with DensityUtils.dp2px so it
        // scales with screen density. The cast requires rl_service to sit directly inside a
        // RelativeLayout, or a ClassCastException is thrown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.serviceLayout.getLayoutParams();
        params.height = DensityUtils.dp2px(context, 90);
        holder.serviceLayout.setLayoutParams(params);

        ScoresActivityBean scoresActivityBean = items.get(position);
        // ImageLoader fetches the URL asynchronously, so the logo may appear after getView has
        // already returned the row.
        ImageLoader.getInstance().displayImage(scoresActivityBean.getUrl(), holder.logoImage);
        holder.titleText.setText(scoresActivityBean.getTitle());
        return convertView;
    }


    /**
     * Caches the three child views found at inflate time, so recycled rows skip the lookups.
     */
    class ScoresActivityViewHolder {

        ImageView logoImage;
        TextView titleText;
        RelativeLayout serviceLayout;
    }
}
