/*
 * Adapter that shows each GroupArrowExpandableListView.ChildItem as a row with its name and icon,
 * reusing a holder kept in the view's tag.
 */
package com.lanlador.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.framework.adapter.ArrayListAdapter;
import com.lanlador.paysdk.widget.view.GroupArrowExpandableListView;

public class SelectDeviceTypeAdapter extends ArrayListAdapter<GroupArrowExpandableListView.ChildItem> {

    private LayoutInflater inflater;

    public SelectDeviceTypeAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectDeviceViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grouparrow_expandablelistview_child_item_paysdk, null);

            holder = new SelectDeviceViewHolder();

            holder.iconView = (ImageView) convertView.findViewById(R.id.img_device);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_device);

            convertView.setTag(holder);
        } else {
            holder = (SelectDeviceViewHolder) convertView.getTag();
        }

        // The cast matches the adapter's element type; the row takes the child's name and its
        // drawable as given.
        GroupArrowExpandableListView.ChildItem child = (GroupArrowExpandableListView.ChildItem) getItem(position);

        holder.nameView.setText(child.getName());
        holder.iconView.setImageDrawable(child.getIcon());

        return convertView;
    }

    /**
     * Holds the two row views so recycled rows skip findViewById.
     */
    class SelectDeviceViewHolder {
        TextView nameView;
        ImageView iconView;
    }

}
