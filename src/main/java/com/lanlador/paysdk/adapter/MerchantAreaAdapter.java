/*
 * Adapter for a sectioned, filterable list of merchant areas with a pinned header. rebuildIndex
 * groups the current list by each area's pinyin string into sorted section titles, per-section
 * lists and cumulative start positions. getCount, getView, the SectionIndexer methods and the
 * header callbacks all read those structures rather than list itself. setList and the name filter
 * both replace list and rebuild the index before notifying, so positions match the new sections.
 * Scroll events drive the PinnedHeaderListView, which asks getPinnedHeaderState and
 * configurePinnedHeader what to draw.
 */
package com.lanlador.paysdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.framework.adapter.ArrayListAdapter;
import com.lanlador.paysdk.framework.beans.FilterBean;
import com.lanlador.paysdk.framework.beans.MerchantArea;
import com.lanlador.paysdk.widget.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class MerchantAreaAdapter extends ArrayListAdapter
        implements AbsListView.OnScrollListener, Filterable, SectionIndexer,
        PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * An area is indexed only if its pinyin starts with a character in this class; any other area
     * is left out of every section and out of the count.
     */
    private final static String PINYIN_PATTERN = "^[a-z,A-Z].*$";

    private LayoutInflater inflater;
    private AreaNameFilter filter;
    /**
     * sectionTitles is sorted; areasBySection is keyed by title; sectionStartPositions maps a
     * title to its first flat position; sectionStarts holds the same starts in title order.
     */
    private List<String> sectionTitles;
    private Map<String, List<MerchantArea>> areasBySection;
    private Map<String, Integer> sectionStartPositions;
    private List<Integer> sectionStarts;

    public MerchantAreaAdapter(Activity context) {
        super(context);
        inflater = LayoutInflater.from(context);

        sectionTitles = new ArrayList<String>();
        areasBySection = new HashMap<String, List<MerchantArea>>();
        sectionStartPositions = new HashMap<String, Integer>();
        sectionStarts = new ArrayList<Integer>();
    }

    @Override
    public int getCount() {
        // Sums section sizes, so areas skipped by rebuildIndex are not counted; a list of 6 with
        // one lacking pinyin gives 5.
        int size = 0;
        Iterator<String> sectionIt = areasBySection.keySet().iterator();
        while (sectionIt.hasNext()) {
            String sectionTitle = sectionIt.next();
            size += areasBySection.get(sectionTitle).size();
        }

        return size;
    }

    /**
     * Maps a flat position to a section and an offset: with starts [0, 3], position 4 is section
     * 1, offset 1. An out-of-range position gives section -1, and sectionTitles.get then throws.
     */
    public MerchantArea getArea(int position) {
        int section = getSectionForPosition(position);
        int positionInSection = position - getPositionForSection(section);
        List<MerchantArea> areas = areasBySection.get(sectionTitles.get(section));
        return areas.get(positionInSection);
    }

    @Override
    public Object getItem(int position) {
        return getArea(position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Lets the pinned header follow the first visible row on every scroll.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 0: 不显示, 1: 显示, 2: 被下一组标题顶起
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // With starts [0, 3] and 5 rows, position 2 returns 2 because it is the last row before
        // section 1. Position 4 returns 1, since the final section has no next start.
        if (position < 0 || position >= getCount()) {
            return 0;
        }
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // position must be within getCount(); otherwise section is -1 and indexing getSections()
        // fails.
        int section = getSectionForPosition(position);
        String title = (String) getSections()[section];
        ((TextView) header.findViewById(R.id.group_title)).setText(title);
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns -1 past the last section, which getPinnedHeaderState uses to recognise the final
        // section.
        if (sectionIndex < 0 || sectionIndex >= sectionStarts.size()) {
            return -1;
        }
        return sectionStarts.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }

        // sectionStarts strictly increases because every section holds at least one area, so
        // binary search applies. A miss returns -(insertion point)-1, and negating it and
        // subtracting 2 gives the section whose start precedes the position. With starts [0, 3],
        // position 4 yields -3, then 3-2 = 1; an exact hit such as 3 yields index 1 directly.
        int index = Arrays.binarySearch(sectionStarts.toArray(), position);

        return index < 0 ? -index - 2 : index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaViewHolder holder = null;
        int section = getSectionForPosition(position);
        if (convertView == null) {
            holder = new AreaViewHolder();
            convertView = inflater.inflate(R.layout.merchant_custom_city_item_paysdk, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.group_title);
            holder.columnTitleView = (TextView) convertView.findViewById(R.id.column_title);
            holder.tipView = (TextView) convertView.findViewById(R.id.column_tip);
            convertView.setTag(holder);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }

        // Only a section's first row shows the group title; other rows hide it, which also resets
        // recycled rows.
        if (getPositionForSection(section) == position) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(sectionTitles.get(section));
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        MerchantArea area = areasBySection.get(sectionTitles.get(section))
                .get(position - getPositionForSection(section));
        holder.columnTitleView.setText(area.getAreaName());
        // An area count of "0" shows the tip with the MerchantCustomAreaTitle style; any other
        // value hides the tip and applies the TitleDisable style.
        if ("0".equals(area.getAreaMercCount())) {
            holder.tipView.setVisibility(View.VISIBLE);
            holder.columnTitleView.setTextAppearance(context,
                    R.style.TextAppear_Theme_MerchantCustomAreaTitle_paysdk);
        } else {
            holder.tipView.setVisibility(View.GONE);
            holder.columnTitleView
                    .setTextAppearance(context,
                            R.style.TextAppear_Theme_MerchantCustomAreaTitleDisable_paysdk);
        }
        return convertView;
    }

    /**
     * Dropping the filter makes the next getFilter build one over this new list instead of the old
     * source.
     */
    @Override
    public void setList(List areas) {
        list = areas;
        filter = null;
        rebuildIndex();
        notifyDataSetChanged();
    }

    /**
     * Clears all four structures in place, so objects returned by the getters stay the same but
     * their contents change; a null list leaves everything empty and getCount at 0.
     */
    public void rebuildIndex() {
        sectionTitles.clear();
        areasBySection.clear();
        sectionStartPositions.clear();
        sectionStarts.clear();

        if (list != null) {
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                MerchantArea area = (MerchantArea) iterator.next();
                String pinyin = area.getAreaPY();
                if (pinyin == null || !pinyin.matches(PINYIN_PATTERN)) {
                    continue;
                }
                // The whole pinyin string is the section key, so areas with different pinyin land
                // in different sections even if they share an initial.
                if (sectionTitles.contains(pinyin)) {
                    List<MerchantArea> sectionAreas = areasBySection.get(pinyin);
                    sectionAreas.add(area);
                } else {
                    sectionTitles.add(pinyin);
                    List<MerchantArea> sectionAreas = new ArrayList<MerchantArea>();
                    sectionAreas.add(area);
                    areasBySection.put(pinyin, sectionAreas);
                }
            }

            // String natural order is case-sensitive, so "B" sorts before "a". Starts are
            // cumulative: section sizes 3 and 2 give starts 0 and 3.
            Collections.sort(sectionTitles);
            int start = 0;
            for (int i = 0; i < sectionTitles.size(); i++) {
                sectionStartPositions.put(sectionTitles.get(i), start);
                sectionStarts.add(start);
                start += areasBySection.get(sectionTitles.get(i)).size();
            }
        }
    }

    /**
     * These return the live internal collections, which rebuildIndex clears and refills.
     */
    public Map<String, List<MerchantArea>> getAreasBySection() {
        return areasBySection;
    }

    public Map<String, Integer> getStartPositions() {
        return sectionStartPositions;
    }

    public List<Integer> getSectionStarts() {
        return sectionStarts;
    }

    public List<String> getSectionTitles() {
        return sectionTitles;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Filter getFilter() {
        // Built once over the list current at that moment and kept until setList resets it, so
        // later filtering always searches that source rather than the last filtered result.
        if (filter == null) {
            filter = new AreaNameFilter(list);
        }
        return filter;
    }

    private class AreaNameFilter extends Filter {

        private List<MerchantArea> sourceAreas;

        public AreaNameFilter(List<MerchantArea> areas) {
            this.sourceAreas = areas;
        }

        /**
         * Per the Filter contract this runs on a worker thread and only reads sourceAreas.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty constraint restores the full source list.
            if (constraint == null || constraint.length() == 0) {
                results.values = sourceAreas;
                results.count = sourceAreas.size();
            } else {
                ArrayList<MerchantArea> newValues = new ArrayList<MerchantArea>();

                // The elements are MerchantArea instances, so viewing them as FilterBean and
                // casting back holds.
                for (FilterBean value : sourceAreas) {
                    // Both the name and the constraint are upper-cased before comparing.
                    if (value.getFilterName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        newValues.add((MerchantArea) value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread per the Filter contract; replacing list and rebuilding the
            // index before notifying keeps the count and positions consistent.
            list = (ArrayList<MerchantArea>) results.values;

            rebuildIndex();
            notifyDataSetChanged();
        }

    }

    static class AreaViewHolder {
        TextView titleView;
        TextView columnTitleView;
        TextView tipView;
    }

}
