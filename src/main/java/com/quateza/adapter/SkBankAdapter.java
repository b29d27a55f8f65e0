/*
 * Shows SkBankBean items as selectable rows, each labelled with the card's trailing digits and the
 * bank name. A check image marks whether the item is selected. The selection state lives in each
 * bean's isCheck flag, not in the adapter. A caller changes selection by updating the beans and
 * then calling setData or notifyDataSetChanged.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.bean.SkBankBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class SkBankAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SkBankBean> items;

    /**
     * The list must be non-null, because getCount calls size() directly.
     */
    public SkBankAdapter(List<SkBankBean> items, Context context){
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<SkBankBean> items){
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SkBankViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_skbanklist, null);
            holder = new SkBankViewHolder();

            holder.nameText = (TextView) convertView.findViewById(R.id.tv_textview);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
            convertView.setTag(holder);
        }else {
            holder = (SkBankViewHolder) convertView.getTag();
        }

        SkBankBean bankBean = items.get(position);
        // Builds the label as endCard followed by the bank name in brackets. For example, "6789"
        // and "BankName" give "6789(BankName)". A null field appears as the text "null".
        holder.nameText.setText(bankBean.getEndCard() + "("+bankBean.getBankName()+")");
        // Both branches set an image because a recycled row still shows the previous item's check
        // state.
        if(bankBean.isCheck()){
            holder.checkImage.setImageResource(R.drawable.shoukuan_select3x);
        }else {
            holder.checkImage.setImageResource(R.drawable.shoukuan_nomal3x);
        }
        return convertView;
    }

    class SkBankViewHolder {
        TextView nameText;
        ImageView checkImage;
    }
}
