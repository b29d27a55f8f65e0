/*
 * List adapter for bound POS devices. Each row shows a device id, a type icon resolved from
 * UiEnvService.SelectDeviceTypeData, and delete and change buttons. Those buttons forward the
 * row's device to an OnDeviceActionListener. When that listener is present, the first row's change
 * button uses the "on" image and every other row the "off" one.
 */
package com.lanlador.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.adapter.ArrayListAdapter;
import com.lanlador.paysdk.framework.beans.PosDevice;

public class DeviceListAdapter extends ArrayListAdapter<PosDevice> {

    private OnDeviceClickListener clickListener;
    private OnDeviceActionListener actionListener;
    private LayoutInflater inflater;

    /**
     * actionListener may be null; rows still render and button taps then do nothing.
     */
    public DeviceListAdapter(Context context, OnDeviceActionListener actionListener) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.actionListener = actionListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder = null;
        if (convertView == null) {
            holder = new DeviceViewHolder();

            convertView = inflater.inflate(R.layout.device_no_item_paysdk, null);

            // Setting the tag before filling the holder is fine, since the tag refers to the same
            // holder object.
            convertView.setTag(holder);

            holder.txtDeviceNo = (TextView) convertView.findViewById(R.id.tv_dev_no);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.img_dev_type);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.btn_delete_device);
            holder.changeButton = (ImageView) convertView.findViewById(R.id.btn_change_device);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        final PosDevice device = list.get(position);
        if (actionListener != null) {
            // Only position 0 gets the "on" image; with three rows, rows 1 and 2 get "off".
            if (position == 0) {
                holder.changeButton.setImageResource(R.drawable.shebei_on2x_paysdk);
            } else {
                holder.changeButton.setImageResource(R.drawable.shebei_off2x_paysdk);
            }
        }
        holder.txtDeviceNo.setText(device.getPosId());
        // The icon comes from the static device-type data only when that data is set.
        if (UiEnvService.SelectDeviceTypeData != null) {
            holder.typeIcon.setImageDrawable(UiEnvService.SelectDeviceTypeData.getDeviceIcon(this.context, device.getDevType()));
        }

        // Listeners are replaced on every bind so a recycled row acts on the device it now shows,
        // captured through the final local.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDelete(device);
                }
            }
        });
        holder.changeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onChange(device);
                }
            }
        });

        return convertView;
    }

    class DeviceViewHolder {
        public TextView txtDeviceNo;
        public ImageView typeIcon;
        public ImageView deleteButton;
        public ImageView changeButton;
    }

    public void setClickListener(OnDeviceClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnDeviceClickListener {
        public void onDeviceClick(PosDevice device);
    }

    /**
     * Callbacks for the row buttons, each given the PosDevice of the row that was tapped.
     */
    public interface OnDeviceActionListener {
        public void onDelete(PosDevice device);

        public void onChange(PosDevice device);
    }
}
