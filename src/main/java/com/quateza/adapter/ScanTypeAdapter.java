/*
 * Lists DtqrBean entries in item_scantype rows. Each row shows the bean's way text and, when the
 * bean has a logo URL, an icon loaded by the shared Universal Image Loader. setData swaps in a new
 * list and triggers a redraw, so callers can replace the contents without creating a new adapter.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.DtqrBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class ScanTypeAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
	private Context context;

    private LayoutInflater inflater;

    private List<DtqrBean> items;

    public ScanTypeAdapter(List<DtqrBean> items2, Context context) {
        super();
        this.context = context;
        items = items2;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it appear
     * only after another notifyDataSetChanged.
     */
    public void setData(List<DtqrBean> items) {
        this.items = items;
        this.notifyDataSetChanged();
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
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder2 holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_scantype, null);
            holder = new ViewHolder2();
            holder.icon = (ImageView) view.findViewById(R.id.img_icon);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }
        DtqrBean bean = items.get(position);
        holder.name.setText(bean.getWay());
        // Visibility is set in both branches because rows are recycled. An empty or null logo
        // hides the icon instead of leaving an earlier row's image showing.
        if (TextUtils.isEmpty(bean.getLogo())) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bean.getLogo(), holder.icon);
        }

        return view;
    }

    class ViewHolder2 {
        TextView name;
        ImageView icon;

    }
}
