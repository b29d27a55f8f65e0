/*
 * Shows one row per plan detail entry, with a colored status dot and status text, the shop name,
 * the amount behind a yuan sign, the day and, when present, the city. setDetails swaps in a new
 * list and redraws, and getDetails hands back the very list the adapter reads, so changes made to
 * it show after the next notifyDataSetChanged.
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

import com.quateza.bean.PlanDetails;
import com.quateza.jiujiu.R;

import java.util.List;

/**
 * 智能用卡任务明细
 */

public class PlanDetailsAdapter extends BaseAdapter {
    private List<PlanDetails> details;
    private LayoutInflater inflater;
    private Context context;

    public PlanDetailsAdapter(List<PlanDetails> details, Context context) {
        this.details = details;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public List<PlanDetails> getDetails() {
        return details;
    }

    /**
     * Replaces the list reference rather than copying it, then notifies so the ListView asks again
     * for the count and the rows.
     */
    public void setDetails(List<PlanDetails> data) {
        this.details = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanDetailsHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent; recycled rows reuse the holder kept in the view tag.
            convertView = inflater.inflate(R.layout.item_inteligentplandetails, null);
            viewHolder = new PlanDetailsHolder();
            viewHolder.dot = (ImageView) convertView.findViewById(R.id.img_color);
            viewHolder.status = (TextView) convertView.findViewById(R.id.tv_typeStatus);
            viewHolder.shopName = (TextView) convertView.findViewById(R.id.tv_typeName);
            viewHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.day = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlanDetailsHolder) convertView.getTag();
        }
        if (details.size() != 0) {
            PlanDetails bean = details.get(position);
            // Status 1 is yellow and 2 is blue; 3 and any other value share the pink dot and text
            // color, e.g. status 0 draws pink.
            if (bean.getStatus() == 1) {
                viewHolder.dot.setImageResource(R.drawable.oval_yellow);
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.cardplan_yellow));
            } else if (bean.getStatus() == 2) {
                viewHolder.dot.setImageResource(R.drawable.oval_blue);
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.cardplan_blue));
            } else if (bean.getStatus() == 3) {
                viewHolder.dot.setImageResource(R.drawable.oval_pink);
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.cardplan_pink));
            } else {
                viewHolder.dot.setImageResource(R.drawable.oval_pink);
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.cardplan_pink));
            }
            viewHolder.status.setText(bean.getStatusMsg());
            viewHolder.shopName.setText(bean.getShopName());
            // The amount is shown as getMoney returns it behind a yuan sign, e.g. a money value of
            // 120.5 becomes ¥120.5.
            viewHolder.money.setText("¥" + bean.getMoney());
            viewHolder.day.setText(bean.getDay());
            // TextUtils.isEmpty treats null and empty alike, so a row without a city hides the
            // address; both branches set visibility because recycled rows keep the previous row's
            // setting.
            if (!TextUtils.isEmpty(bean.getCity())) {
                viewHolder.address.setText(bean.getCity());
                viewHolder.address.setVisibility(View.VISIBLE);
            } else {
                viewHolder.address.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    class PlanDetailsHolder {
        ImageView dot;
        TextView status;
        TextView shopName;
        TextView money;
        TextView day;
        TextView address;
    }
}
