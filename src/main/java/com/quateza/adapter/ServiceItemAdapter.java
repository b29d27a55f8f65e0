/*
 * Binds ServiceItemBean entries into tiles with a title, an image loaded through ImageLoader and
 * an optional tag icon. Each tile's height is half of totalWidth, which the caller supplies and
 * can change later through setTotalWidth to resize all visible tiles.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.ServiceItemBean;
import com.quateza.jiujiu.R;

import java.util.List;

/**
 * Description: 服务列表的Adapter
 */
public class ServiceItemAdapter extends BaseAdapter {

    private List<ServiceItemBean> services;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Width in pixels that the tiles are sized against; it is read on every bind.
     */
    private int totalWidth;





    public ServiceItemAdapter(Context context,List<ServiceItemBean> services,int totalWidth){
        this.services=services;
        this.context = context;
        this.totalWidth = totalWidth;
        inflater=LayoutInflater.from(context);
    }

    /**
     * Rebinds the visible rows so their height follows the new width.
     */
    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
        notifyDataSetChanged();
    }

    public void setServices(List<ServiceItemBean> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceViewHolder holder=null;
        if(convertView==null){
            convertView=inflater.inflate( R.layout.item_changeimg,null);
            holder=new ServiceViewHolder();
            holder.serviceLayout= (RelativeLayout) convertView.findViewById(R.id.rl_service);
            holder.titleView= (TextView) convertView.findViewById(R.id.tv_title);
            holder.changeImage= (ImageView) convertView.findViewById(R.id.img_change);
            holder.tagImage= (ImageView) convertView.findViewById(R.id.img_biaoqian);
            convertView.setTag(holder);
        }else{
            holder= (ServiceViewHolder) convertView.getTag();
        }

        // Integer halving: a totalWidth of 720 gives 360, and 721 also gives 360. Only the height
        // is set here and the width comes from the layout. The cast requires the tile to sit
        // inside a LinearLayout in item_changeimg.
        int w = totalWidth/2;
        int h = w;
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) holder.serviceLayout.getLayoutParams();
        layoutParams.height=h;
        holder.serviceLayout.setLayoutParams(layoutParams);

        ServiceItemBean bean=services.get(position);
        ImageLoader.getInstance().displayImage(bean.getImage(),holder.changeImage);
        holder.titleView.setText(bean.getName());
        // Only hot == 2 shows the tag icon; every other value hides it, which also clears an icon
        // left on a recycled tile.
        if(bean.getHot()==2){
            holder.tagImage.setImageResource(R.drawable.icon_rm);
            holder.tagImage.setVisibility(View.VISIBLE);
        }else{
            holder.tagImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ServiceViewHolder{
        ImageView changeImage;
        RelativeLayout serviceLayout;
        TextView titleView;
        ImageView tagImage;
    }
}
