/*
 * Shows SignCouponBean items as rows with a title, a time and two amounts, each amount prefixed
 * with " +" and parsed as HTML. setData replaces the list and redraws. Rows reuse views through a
 * holder stored in the view tag.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.SignCouponBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class SignCouponAdapter2 extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<SignCouponBean> items;

    /**
     * The list must be non-null, because getCount calls size() directly.
     */
    public SignCouponAdapter2(List<SignCouponBean> items, Context context){
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the new list by reference, then notifyDataSetChanged makes the widget call getCount
     * and getView again.
     */
    public void setData(List<SignCouponBean> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        SignCouponViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_signcoupon, null);
            holder = new SignCouponViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.couponMoneyText = (TextView) convertView.findViewById(R.id.tv_couponMoney);
            holder.couponPointText = (TextView) convertView.findViewById(R.id.tv_couponPoint);
            convertView.setTag(holder);
        }else {
            holder = (SignCouponViewHolder) convertView.getTag();
        }

        SignCouponBean signCouponBean = items.get(position);
        holder.titleText.setText(signCouponBean.getTitle());
        holder.timeText.setText(signCouponBean.getTime());

        // The amount is joined to " +" and then parsed with Html.fromHtml. Any markup in the
        // amount is therefore rendered as styling, and a null amount shows as the text "null". For
        // example, an amount of 5 displays as " +5".
        holder.couponMoneyText.setText(Html.fromHtml(" +" + signCouponBean.getCouponAmount()));
        holder.couponPointText.setText(Html.fromHtml(" +" + signCouponBean.getScoresAmount()));
        return convertView;
    }

    /**
     * Caches the four text views, so recycled rows skip findViewById.
     */
    class SignCouponViewHolder {
        TextView titleText;
        TextView timeText;
        TextView couponMoneyText;
        TextView couponPointText;
    }
}
