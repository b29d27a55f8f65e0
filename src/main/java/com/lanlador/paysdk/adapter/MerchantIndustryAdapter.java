/*
 * Adapter for a list of merchant industries; each row shows a name, an icon-font glyph and a
 * priority marker, and one industry can be drawn as selected. Colours for selected and unselected
 * text and icons are read from resources once, in the constructor. getView picks between them by
 * comparing each row's item with the stored selection.
 */
package com.lanlador.paysdk.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.framework.adapter.ArrayListAdapter;
import com.lanlador.paysdk.framework.beans.MerchantIndustry;
import com.lanlador.paysdk.util.MaskUtil;
import com.lanlador.paysdk.widget.view.IconFontTextView;

public class MerchantIndustryAdapter extends ArrayListAdapter<MerchantIndustry> {

    public static final String ALL_INDUSTRY_ID = "-999";
    public static final String ALL_LABEL = "全部";
    public static final String DEFAULT_ICON_CODE = "F03B";

    private LayoutInflater inflater;

    /**
     * These are public and mutable, so callers may change colours after construction; rows pick up
     * new values on their next bind.
     */
    public int unselectedTextColor;
    public int selectedTextColor;
    public int unselectedIconColor;
    public int selectedIconColor;

    private MerchantIndustry selectedIndustry;

    public MerchantIndustryAdapter(Activity context) {
        super(context);
        this.inflater = LayoutInflater.from(context);

        unselectedTextColor = context.getResources()
                .getColor(R.color.merchantCustomIndustrayTextUnslt_paysdk);
        selectedTextColor = context.getResources()
                .getColor(R.color.merchantCustomIndustrayTextSlt_paysdk);
        unselectedIconColor = context.getResources()
                .getColor(R.color.merchantCustomIndustrayIconUnslt_paysdk);
        selectedIconColor = context.getResources()
                .getColor(R.color.merchantCustomIndustrayIconSlt_paysdk);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndustryViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.merchant_custom_industry_item_paysdk, null);

            holder = new IndustryViewHolder();

            holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layout_item);
            holder.priorityIcon = (ImageView) convertView.findViewById(R.id.iv_priority);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iconView = (IconFontTextView) convertView.findViewById(R.id.tv_icon);

            convertView.setTag(holder);
        } else {
            holder = (IndustryViewHolder) convertView.getTag();
        }

        MerchantIndustry industry = list.get(position);

        holder.nameView.setText(industry.getIndustryName());
        if (!TextUtils.isEmpty(industry.getImgDesc())) {
            holder.iconView.setText(MaskUtil.decodeUnicode("\\u" + industry.getImgDesc()));
        } else {
            holder.iconView.setText(MaskUtil.decodeUnicode("\\u" + DEFAULT_ICON_CODE));
        }

        // Reference equality: only the very instance passed to setSelectedIndustry is highlighted,
        // and an equal copy from another list is not.
        if (selectedIndustry == industry) {
            holder.layoutItem.setBackgroundResource(R.drawable.shape_merchant_custom_industry_item_slt);
            holder.nameView.setTextColor(selectedTextColor);
            holder.iconView.setTextColor(selectedIconColor);
        } else {
            holder.layoutItem.setBackgroundResource(R.drawable.shape_merchant_custom_industry_item_unslt);
            holder.nameView.setTextColor(unselectedTextColor);
            holder.iconView.setTextColor(unselectedIconColor);
        }
        // Priority "1" shows the marker; null or any other value hides it, which also resets
        // recycled rows.
        if ("1".equals(industry.getPriority())) {
            holder.priorityIcon.setVisibility(View.VISIBLE);
        } else {
            holder.priorityIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    public MerchantIndustry getSelectedIndustry() {
        return selectedIndustry;
    }

    /**
     * Does not refresh the list; callers must call notifyDataSetChanged for the highlight to move.
     */
    public void setSelectedIndustry(MerchantIndustry selectedIndustry) {
        this.selectedIndustry = selectedIndustry;
    }

    static class IndustryViewHolder {
        RelativeLayout layoutItem;
        ImageView priorityIcon;
        TextView nameView;
        IconFontTextView iconView;
    }

}
