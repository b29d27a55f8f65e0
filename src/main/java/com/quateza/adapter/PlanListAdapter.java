/*
 * Shows plan settings as read-only name and value rows, with the mode given at construction
 * deciding their colors: mode 2 paints both texts in the primary color, and any other mode uses a
 * gray name and the normal text color for the value.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.PlanListBean;
import com.quateza.jiujiu.R;

import java.util.List;

/**
 * 设置使用卡计划方案显示
 */

public class PlanListAdapter extends BaseAdapter {
    private List<PlanListBean> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The default of 1 is always replaced by the constructor's mode argument.
     */
    private int mode = 1;
    /**
     * 构造
     *
     * @param list
     */
    public PlanListAdapter(List<PlanListBean> list, Context context, int mode) {
        this.mode = mode;
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanListViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent; recycled rows reuse the holder kept in the view tag.
            convertView = inflater.inflate(R.layout.item_inteligentplanlist, null);
            viewHolder = new PlanListViewHolder();
            viewHolder.key = (TextView) convertView.findViewById(R.id.tv_plankey);
            viewHolder.value = (TextView) convertView.findViewById(R.id.tv_planValue);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlanListViewHolder) convertView.getTag();
        }
        PlanListBean bean = list.get(position);
        viewHolder.key.setText(bean.getName());
        viewHolder.value.setText(bean.getValue());

        // Both branches set colors because recycled rows would otherwise keep an earlier bind's
        // colors; mode is the same for all rows, e.g. mode 3 behaves like mode 1.
        if (mode == 2) {
            viewHolder.key.setTextColor(context.getResources().getColor(R.color.colorPrimary_a));
            viewHolder.value.setTextColor(context.getResources().getColor(R.color.colorPrimary_a));
        }else {
            viewHolder.key.setTextColor(context.getResources().getColor(R.color.fra_textcolor_gray));
            viewHolder.value.setTextColor(context.getResources().getColor(R.color.fra_textcolor));
        }
        return convertView;
    }

    class PlanListViewHolder {
        TextView key;
        TextView value;
    }
}
