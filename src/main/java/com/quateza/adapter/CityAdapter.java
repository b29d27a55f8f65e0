/*
 * Shows each CityBean name in a single text row, recycling rows through a holder, and exposes the
 * current list through getCities.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.CityBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;

import java.util.List;

public class CityAdapter extends BaseAdapter {

    private List<CityBean> cities;
    private Context context;
    private int selectedPosition = 0;

    public CityAdapter(List<CityBean> cities,Context context){
        this.cities=cities;
        this.context = context;
    }

    public void setCities(List<CityBean> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list reference, so changes the caller makes to it show on the next
     * redraw.
     */
    public List<CityBean>getCities(){
        return cities;
    }
    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder=null;
        if(convertView==null){
            holder=new CityViewHolder();
            convertView= View.inflate(context, R.layout.item_string,null);
            holder.nameView= (TextView) convertView.findViewById(R.id.tv_textview);
            convertView.setTag(holder);
        }else{
            holder= (CityViewHolder) convertView.getTag();
        }
        CityBean bean=cities.get(position);
        holder.nameView.setText(bean.getName());
        // Padding is given in dp and converted for the screen density: 40 left, 10 top, 30 right,
        // 10 bottom. It is applied on every bind, including to recycled rows.
        holder.nameView.setPadding(DensityUtils.dip2px(context,40), DensityUtils.dip2px(context,10),DensityUtils.dip2px(context,30), DensityUtils.dip2px(context,10));
        return convertView;
    }

    class CityViewHolder{
        TextView nameView;
    }
}
