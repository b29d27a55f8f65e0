/*
 * Shows a fixed array of strings as text rows, using the same inflate-once, tag-the-holder
 * recycling as the other adapters. The array is given once in the constructor, and no method
 * replaces it.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.jiujiu.R;

public class NoticeAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private String[] items;

    /**
     * The array must be non-null, since getCount reads its length. getItem and getView index into
     * it directly for positions below that length.
     */
    public NoticeAdapter(String[] items, Context context){
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_notice, null);
            holder = new NoticeViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_notice);

            convertView.setTag(holder);
        }else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

        // The text is set on every bind, because a recycled row still shows the previous item's
        // string until it is overwritten.
        String content = items[position];
        holder.textView.setText(content);
        return convertView;
    }


    class NoticeViewHolder {

        TextView textView;
    }
}
