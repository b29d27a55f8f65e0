/*
 * Fills an AdapterView with service entries from ServiceItemBean items in item_service rows, each
 * with a remote image, a name and an optional badge. A non-zero columns value passed to the
 * constructor sets each row's root height to a third of that value; zero leaves the height from
 * the XML. setItems swaps the list and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.ServiceItemBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {

    private Context context;
    private List<ServiceItemBean> items;
    private int columns = 0;

    public ServiceAdapter(Context context, List<ServiceItemBean> items2, int columns) {
        super();
        this.context = context;
        this.columns = columns;
        this.items = items2;
    }

    public void setItems(List<ServiceItemBean> items2) {
        items = items2;
        this.notifyDataSetChanged();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service, null);
            holder = new ViewHolder2();
            holder.root = (RelativeLayout) convertView.findViewById(R.id.rl_service);
            holder.image = (ImageView) convertView.findViewById(R.id.item_img);
            holder.tag=(ImageView)convertView.findViewById(R.id.img_biaoqian);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // 修改布局参数
        if (columns != 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.root.getLayoutParams();
            lp.height = columns / 3;
            holder.root.setLayoutParams(lp);
        }
        // getItem already returns this bean, and the cast only restores its static type.
        ServiceItemBean item = (ServiceItemBean) getItem(position);
        ImageLoader.getInstance().displayImage(item.getImage(), holder.image);
        holder.name.setText(item.getName());
        //图片标签
        if(item.getHot()==2){
        	 holder.tag.setImageResource(R.drawable.icon_rm);
        	 holder.tag.setVisibility(View.VISIBLE);
        }else{
        	holder.tag.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder2 {
        RelativeLayout root;
        ImageView image;
        TextView name;
        ImageView tag;
    }
}
