/*
 * Feeds a sticky-header list of plan detail rows, where details is the flat list of rows and
 * groups holds the same rows split into sections, each with its own getList. getSectionIndices
 * turns the group sizes into the starting row of each section, and getPositionForSection and
 * getSectionForPosition use those offsets to translate between sections and rows. Headers are
 * drawn from the detail at the given position, and rows that return the same getHeaderid share one
 * header. The offsets line up only when details is the groups' lists joined in order, so update
 * and clearAll reset them whenever the lists change.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.PlanDetails;
import com.quateza.bean.PlanDetailsList;
import com.quateza.jiujiu.R;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionedPlanAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    private final Context context;
    private List<PlanDetailsList> groups;
    private List<PlanDetails> details;
    /**
     * Start row of each section in details; entry i is the total size of groups 0 to i-1.
     */
    private int[] sectionIndices;
    private LayoutInflater inflater;

    public SectionedPlanAdapter(Context context, List<PlanDetailsList> mgroups, List<PlanDetails> mdetails) {
        this.context = context;
        this.groups = mgroups;
        this.details = mdetails;
        inflater = LayoutInflater.from(context);
        // Must run after groups is set, because it reads the group sizes.
        sectionIndices = getSectionIndices();
    }
    /**
     * Swaps both lists, rebuilds the section offsets from the new groups, then redraws.
     */
    public void update(List<PlanDetailsList> mgroups, List<PlanDetails> mdetails) {
        this.groups = mgroups;
        this.details = mdetails;
        sectionIndices = getSectionIndices();
        notifyDataSetChanged();
    }
    /**
     * Keeps a running total of each previous group's size, e.g. groups of sizes 3, 2 and 4 give
     * [0, 3, 5], and the last group's size never enters the sum; an empty groups list still yields
     * the single entry [0].
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int lastDetail = 0;
        sectionIndices.add(lastDetail);
        for (int i = 1; i < groups.size(); i++) {
            lastDetail += groups.get(i - 1).getList().size();
            sectionIndices.add(lastDetail);
        }
        // Copies the boxed list into a plain int array for the lookups.
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanDetailsViewHolder holder;
        View rowView = null;
        if (convertView == null) {
            holder = new PlanDetailsViewHolder();
            // Inflating against parent with attachToRoot false keeps layout params suited to the
            // parent without adding the row to it.
            rowView = inflater.inflate(R.layout.item_inteligentnewplandetails, parent, false);
            holder.rowView=rowView.findViewById(R.id.view1);
            holder.colorDot = (ImageView) rowView.findViewById(R.id.img_color);
            holder.day = (TextView) rowView.findViewById(R.id.tv_day);
            holder.week = (TextView) rowView.findViewById(R.id.tv_week);
            holder.status = (TextView) rowView.findViewById(R.id.tv_typeStatus);
            holder.shopName = (TextView) rowView.findViewById(R.id.tv_typeName);
            holder.money = (TextView) rowView.findViewById(R.id.tv_money);
            holder.time = (TextView) rowView.findViewById(R.id.tv_time);
            holder.address = (TextView) rowView.findViewById(R.id.tv_address);
            rowView.setTag(holder);
        } else {
            holder = (PlanDetailsViewHolder) convertView.getTag();
            rowView = convertView;
        }
        if (details.size() != 0) {
            PlanDetails bean = details.get(position);
            // Status 1 colors the status text yellow, 2 blue, and 3 or any other value pink.
            if (bean.getStatus() == 1) {
                holder.status.setTextColor(context.getResources().getColor(R.color.cardplan_yellow));
            } else if (bean.getStatus() == 2) {
                holder.status.setTextColor(context.getResources().getColor(R.color.cardplan_blue));
            } else if (bean.getStatus() == 3) {
                holder.status.setTextColor(context.getResources().getColor(R.color.cardplan_pink));
            } else {
                holder.status.setTextColor(context.getResources().getColor(R.color.cardplan_pink));
            }
            // ImageLoader loads the image named by getLogo into the colorDot view.
            ImageLoader.getInstance().displayImage(bean.getLogo(), holder.colorDot);
            holder.day.setText(bean.getDay());
            holder.week.setText(bean.getWeekDay());
            holder.status.setText(bean.getStatusMsg());
            holder.shopName.setText(bean.getShopName());
            holder.money.setText("¥" + bean.getMoney());
            holder.time.setText(bean.getPayTime());
            // A null or empty city hides the address; both branches set visibility because
            // recycled rows keep the previous row's setting.
            if (!TextUtils.isEmpty(bean.getCity())) {
                holder.address.setText(bean.getCity());
                holder.address.setVisibility(View.VISIBLE);
            } else {
                holder.address.setVisibility(View.GONE);
            }
        }
        return rowView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View rowView = null;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            rowView = inflater.inflate(R.layout.item_header_fly, parent, false);
            holder.month = (TextView) rowView.findViewById(R.id.tv_month);
            holder.openClose = (TextView) rowView.findViewById(R.id.tv_openclose);
            rowView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
            rowView = convertView;
        }
        // Header text comes from the detail at the position the header is requested for, not from
        // groups.
        holder.month.setText(details.get(position).getMonth());
        holder.openClose.setText(details.get(position).getOpenclose());
        return rowView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal header ids are gathered under one sticky header.
        return details.get(position).getHeaderid();
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections, every section maps to row 0; out-of-range section numbers are clamped,
        // e.g. section 7 with offsets [0, 3, 5] returns row 5 and section -1 returns row 0.
        if (sectionIndices.length == 0) {
            return 0;
        }
        if (section >= sectionIndices.length) {
            section = sectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first offset beyond position and returns the section before it; e.g. with [0,
        // 3, 5], position 4 gives 1, and position 6 passes every offset and falls through to the
        // last section, 2. With no offsets this returns -1.
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {
        // The group objects themselves serve as the section list.
        return groups.toArray();
    }

    public void clearAll() {
        // Clears the list objects passed in by the caller, so the caller's lists are emptied too,
        // then resets the offsets to an empty array.
        groups.clear();
        details.clear();
        sectionIndices = new int[0];
        notifyDataSetChanged();
    }


    class HeaderViewHolder {
        TextView month;
        TextView openClose;
    }

    class PlanDetailsViewHolder {
        View rowView;
        ImageView colorDot;
        TextView day;
        TextView week;
        TextView status;
        TextView shopName;
        TextView time;
        TextView money;
        TextView address;
    }

}
