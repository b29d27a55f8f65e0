/*
 * Shows a list of strings using one of several row layouts, picked by the viewType passed to the
 * constructor. Every one of those layouts must contain a TextView with id tv_textview. Because
 * viewType is fixed for the adapter's lifetime, each recycled row always has the layout the
 * adapter expects. setData swaps the list and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.jiujiu.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<String> items;
    /**
     * Fixed at construction. It selects the row layout in getView and has nothing to do with
     * BaseAdapter's getItemViewType.
     */
    private int viewType;

    /**
     * items must be non-null, since getCount calls size() directly.
     */
    public StringListAdapter(List<String> items, Context context, int viewType){
        this.items = items;
        this.context = context;
        this.viewType = viewType;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<String> items){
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
        StringListViewHolder holder;
        if(convertView == null){
            // viewType must be 1, 2, 3, 4, 5, 7 or 9. Any other value leaves convertView null, and
            // the findViewById call below then throws NullPointerException. Value 4 reuses
            // item_companystring, and value 7 maps to item_string0.
            if(viewType == 1){
                convertView = inflater.inflate(R.layout.item_string, null);
            }else if(viewType == 2){
                convertView = inflater.inflate(R.layout.item_string2, null);
            }else if(viewType == 3){
                convertView = inflater.inflate(R.layout.item_string3, null);
            }else if(viewType == 4){
                convertView = inflater.inflate(R.layout.item_companystring, null);
            }else if(viewType == 5){
                convertView = inflater.inflate(R.layout.item_string5, null);
            }else if(viewType == 7){
                convertView = inflater.inflate(R.layout.item_string0, null);
            }else if(viewType == 9){
                convertView = inflater.inflate(R.layout.item_string9, null);
            }
            holder = new StringListViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_textview);

            convertView.setTag(holder);
        }else {
            holder = (StringListViewHolder) convertView.getTag();
        }

        // The text is set on every bind so recycled rows show the current string.
        String content = items.get(position);
        holder.textView.setText(content);
        return convertView;
    }


    class StringListViewHolder {

        TextView textView;
    }
}
