/*
 * Lists provinces, each row holding a title and a nested list of its cities that can be expanded
 * or collapsed. updateData sets the list and whether rows start expanded, and tapping a title
 * toggles only that row until it is bound again. Picking a city returns it to the calling activity
 * as a result and finishes that activity. The SectionIndexer methods map positions to the first
 * character of each province's normalized, upper-cased name so a list can jump to a letter.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quateza.bean.ProvinceBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.StringNormalizer;
import com.quateza.views.MyListview;

import java.io.Serializable;
import java.util.List;

public class ProvinceAdapter extends BaseAdapter implements SectionIndexer {

    private List<ProvinceBean> provinces;

    /**
     * 0 binds every row expanded and any other value binds it collapsed; the starting value 1
     * shows all rows collapsed.
     */
    private int expandedState = 1;

    /**
     * Must be an Activity, not just a Context, because city selection calls setResult and finish
     * on it.
     */
    private Activity activity;

    public void updateData(List<ProvinceBean> provinces, int state) {
        this.provinces = provinces;
        expandedState = state;
        notifyDataSetChanged();
    }

    public ProvinceAdapter(List<ProvinceBean> provinces, Activity con){
        this.provinces=provinces;
        this.activity = con;

    }
    public List<ProvinceBean> getProvinces(){
        return provinces;
    }
    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProvinceViewHolder holder=null;
        if(convertView==null){
            holder=new ProvinceViewHolder();
            convertView=View.inflate(activity, R.layout.item_citystring,null);
            holder.provinceView= (TextView) convertView.findViewById(R.id.tv_textview);
            holder.toggleImage= (ImageView) convertView.findViewById(R.id.img_openclose);
            holder.cityList= (MyListview) convertView.findViewById(R.id.lv_city);
            holder.toggleImage= (ImageView) convertView.findViewById(R.id.img_openclose);

            holder.titleLayout= (RelativeLayout) convertView.findViewById(R.id.rl_title);
            convertView.setTag(holder);
        }else{
            holder= (ProvinceViewHolder) convertView.getTag();
        }

        final MyListview cityListView= (MyListview) convertView.findViewById(R.id.lv_city);
        final ImageView toggleView= (ImageView) convertView.findViewById(R.id.img_openclose);
        final ProvinceBean bean=provinces.get(position);
        // A new CityAdapter is made on every bind, so a recycled row always shows the cities of
        // the bean at this position.
        CityAdapter cityAdapter=new CityAdapter(bean.getCity(),activity);
        holder.cityList.setAdapter(cityAdapter);
        holder.provinceView.setText(bean.getProvince());
        holder.titleLayout.setBackgroundColor(activity.getResources().getColor(R.color.backgroud));
        // Expansion is reset from expandedState on each bind, so a toggle made by tapping is lost
        // when the row scrolls off and is reused.
        if (expandedState==0) {
            cityListView.setVisibility(View.VISIBLE);
            toggleView.setImageResource(R.drawable.icon_chaoshang);
        } else {
            cityListView.setVisibility(View.GONE);
            toggleView.setImageResource(R.drawable.icon_chaoxia);
        }

        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityListView.getVisibility() == View.GONE) {
                    cityListView.setVisibility(View.VISIBLE);
                    toggleView.setImageResource(R.drawable.icon_chaoshang);
                } else {
                    cityListView.setVisibility(View.GONE);
                    toggleView.setImageResource(R.drawable.icon_chaoxia);
                }
            }
        });


        // The inner position indexes the nested city list, not the province list. The chosen city
        // is sent under the key cityBean, and the cast requires each city object to be
        // Serializable at run time.
        holder.cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("cityBean", (Serializable) bean.getCity().get(position));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * Returns the character code; a normalized name starting with 'B' gives 66. Province names
     * must be non-empty after normalizing, or charAt(0) throws.
     */
    @Override
    public int getSectionForPosition(int position) {
        return StringNormalizer.normalize(provinces.get(position).getProvince()).toUpperCase().charAt(0);
    }

    /**
     * Linear scan that returns the first province whose leading character equals section, or -1
     * when none does; its cost grows with the list size.
     */
    @Override
    public int getPositionForSection(int section) {
        for(int i=0; i<getCount(); i++) {
            String sortStr = StringNormalizer.normalize(provinces.get(i).getProvince()).toUpperCase().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if(firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    class ProvinceViewHolder{
        TextView provinceView;
        ImageView toggleImage;
        MyListview cityList;
        RelativeLayout titleLayout;
    }
}
