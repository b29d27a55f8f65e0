/*
 * Binds EquipBean entries into rows that show the model name and serial number behind fixed label
 * prefixes, plus an image loaded through ImageLoader. Rows are recycled through EquipViewHolder,
 * so every bind overwrites the texts and the image of whatever row it receives.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.EquipBean;
import com.quateza.jiujiu.R;

import java.util.List;

/**
 * Description:设备列表
 */
public class EquipAdapter extends BaseAdapter {

    private List<EquipBean> equips;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Replaces the list by reference and redraws; the list must be non-null because getCount reads
     * its size.
     */
    public void setEquips(List<EquipBean> equips) {
        this.equips = equips;
        notifyDataSetChanged();
    }


    public EquipAdapter(List<EquipBean> equips, Context context){
        this.equips=equips;
        this.context = context;
        inflater=LayoutInflater.from(context);

    }
    @Override
    public int getCount() {
        return equips.size();
    }

    @Override
    public Object getItem(int position) {
        return equips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EquipViewHolder holder=null;
        if(convertView==null){
            convertView=inflater.inflate( R.layout.item_equip,null);
            holder=new EquipViewHolder();
            holder.equipImage= (ImageView) convertView.findViewById(R.id.img_equip);
            holder.nameView= (TextView) convertView.findViewById(R.id.tv_equip_name);
            holder.numView= (TextView) convertView.findViewById(R.id.tv_equip_num);
            holder.tagView= (TextView) convertView.findViewById(R.id.tv_biaoqian);
            convertView.setTag(holder);
        }else{
            holder= (EquipViewHolder) convertView.getTag();
        }
        EquipBean equip=equips.get(position);
        holder.nameView.setText("设备型号："+equip.getName());
        holder.numView.setText("设备号："+equip.getSn());
        // Called without display options, so ImageLoader's configured defaults decide caching and
        // placeholders for these images.
        ImageLoader.getInstance().displayImage(  equip.getImg(),holder.equipImage);


        return convertView;
    }

    class EquipViewHolder{
        ImageView equipImage;
        TextView nameView;
        TextView numView;
        TextView tagView;
    }
}
