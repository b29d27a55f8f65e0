/*
 * Lists NameContent pairs as a name and a value, with mode fixing both the row layout and how the
 * value is styled. In mode 2, items with id 1 or 2 get an underlined value plus a tap hint
 * rendered through Html.fromHtml. All other modes show the content as plain text.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.NameContent;
import com.quateza.jiujiu.R;

import java.util.List;

/**
 * 名称/内容列表Adapter
 */
public class NameContentAdapter extends BaseAdapter {

    private List<NameContent> items;
    private LayoutInflater inflater;
    private int mode = 0; //0使用item_dailishang布局，其余使用item_dailishang1布局；2时内容显示为可点击的联系方式
    private Context context;

    /**
     * mode is set only here, so every row of one adapter uses the same layout and a recycled view
     * always matches the mode.
     */
    public NameContentAdapter(List<NameContent> items,Context context,int mode){
        this.items=items;
        this.context = context;
        this.mode = mode;
        inflater=LayoutInflater.from(context);

    }
    public void setItems(List<NameContent> items) {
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
        NameContentViewHolder holder=null;
        if(convertView==null){
            if(mode == 0)
                convertView=inflater.inflate( R.layout.item_dailishang,null);
            else
                convertView=inflater.inflate( R.layout.item_dailishang1,null);
            holder=new NameContentViewHolder();
            holder.nameView= (TextView) convertView.findViewById(R.id.tv_name);
            holder.valueView= (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        }else{
            holder= (NameContentViewHolder) convertView.getTag();
        }
        NameContent item=items.get(position);
        holder.nameView.setText(item.getName());

        // Plain text first; mode 2 may replace it with HTML below.
        holder.valueView.setText(item.getContent());

        // In mode 2, ids other than 1 and 2 keep the plain text but still take the main color.
        // Because the content is inserted into HTML, any markup it contains is rendered rather
        // than shown literally.
        if(mode == 2){ //联系方式
            if(item.getId() == 1){
                String s = "<u>"+item.getContent()+"</u> (点击拨打)";
                holder.valueView.setText(Html.fromHtml(s));
            } else if(item.getId() == 2){
                 String s = "<u>"+item.getContent()+"</u> (点击跳转QQ)";
                holder.valueView.setText(Html.fromHtml(s));
            }
            holder.valueView.setTextColor(context.getResources().getColor(R.color.maincolor));
        }else if(mode==1) {
            holder.valueView.setTextColor(context.getResources().getColor(R.color.fra_textcolor));
        }else{
            holder.valueView.setText(item.getContent());
            holder.valueView.setTextColor(context.getResources().getColor(R.color.fra_textcolor));
        }
        return convertView;
    }

    class NameContentViewHolder{
        TextView nameView;
        TextView valueView;
    }
}
