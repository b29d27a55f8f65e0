/*
 * Shows ShareMoney1 items as rows with a number and a title, each at a fixed height, using the
 * same tagged-holder recycling as the other adapters. The count comes from getDataSize, which
 * turns a null list into zero rows. Each bind also resizes the service layout and sets the
 * visibility of the left text view.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateza.bean.ShareMoney1;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;

import java.util.List;

public class ShareMoneyAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<ShareMoney1> items;

    /**
     * The list may be null, because getDataSize maps null to zero. getItem and getView are then
     * never reached, since the count is zero.
     */
    public ShareMoneyAdapter(List<ShareMoney1> items, Context context){
        this.items = items;
        this.context = context;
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
        ShareMoneyViewHolder holder;
        if(convertView == null){
            // Uses item_sharemoney1, which must contain tv_num, tv_title, rl_service and tv_left
            // for the holder lookups below.
            convertView = inflater.inflate(R.layout.item_sharemoney1, null);
            holder = new ShareMoneyViewHolder();
            holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.serviceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_service);
            holder.leftText = (TextView) convertView.findViewById(R.id.tv_left);
            convertView.setTag(holder);
        }else {
            holder = (ShareMoneyViewHolder) convertView.getTag();
        }

        // The 90dp height is reapplied on every bind through dp2px. The cast needs rl_service's
        // parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.serviceLayout.getLayoutParams();
        params.height = DensityUtils.dp2px(context, 90);
        holder.serviceLayout.setLayoutParams(params);

        ShareMoney1 shareMoney1 = items.get(position);
        // getNum is passed to setText. If it returned an int, TextView would treat it as a string
        // resource id, so the bean is expected to supply text.
        holder.numText.setText(shareMoney1.getNum());
        holder.titleText.setText(shareMoney1.getTitle());
        if(position % 3 == 0){
            holder.leftText.setVisibility(View.GONE);
        }else {
            holder.leftText.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Holds the four child views found once at inflate time.
     */
    class ShareMoneyViewHolder {

        TextView numText;
        TextView titleText;
        RelativeLayout serviceLayout;
        TextView leftText;
    }
}
