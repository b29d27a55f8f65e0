/*
 * Shows a list of BankListBean objects as single-line text rows, one per bean, with the bean's
 * name as the text. Rows are recycled through the holder pattern. A row layout is inflated only
 * when convertView is null. The holder kept in the view's tag saves the findViewById lookup on
 * later binds. setData swaps the backing list and asks the widget to redraw.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.BankListBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class BankListAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<BankListBean> items;

    /**
     * The list is stored by reference and must be non-null, because getCount calls size() on it
     * directly.
     */
    public BankListAdapter(List<BankListBean> data, Context context){
        this.items = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<BankListBean> items){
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
        // Ids are plain positions, so they do not follow an item across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankListViewHolder holder;
        if(convertView == null){
            // This is the same item_companystring layout that StringListAdapter uses for viewType
            // 4, so both rely on its tv_textview id.
            convertView = inflater.inflate(R.layout.item_companystring, null);
            holder = new BankListViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_textview);
            convertView.setTag(holder);
        }else {
            holder = (BankListViewHolder) convertView.getTag();
        }

        BankListBean bankListBean = items.get(position);
        holder.nameText.setText(bankListBean.getName());
        return convertView;
    }

    class BankListViewHolder {
        TextView nameText;
    }
}
