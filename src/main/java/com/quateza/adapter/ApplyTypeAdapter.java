/*
 * Supplies rows for a list of selectable items, drawing each row from an ApplyTypeListBean: its
 * name, plus a check image and a name colour that both follow the bean's check flag. Each row is
 * inflated once from the item layout and then recycled. Its child views are cached in a holder
 * stored as the view's tag, so lookups happen only on inflation.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.bean.ApplyTypeListBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class ApplyTypeAdapter extends BaseAdapter{
	private List<ApplyTypeListBean> items;
	private Context context;
	private LayoutInflater inflater;
	
	public ApplyTypeAdapter(List<ApplyTypeListBean> items, Context context) {
		super();
		this.items = items;
		this.context = context;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id stays tied to an item only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplyTypeHolder holder;
		// A null convertView means there is no recycled row to reuse, so the row is inflated and
		// its views are looked up once; otherwise the cached holder is read back from the tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_applytype, null);
			holder=new ApplyTypeHolder();
			holder.name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.check=(ImageView) convertView.findViewById(R.id.img_check);
			convertView.setTag(holder);
		}else {
			holder=(ApplyTypeHolder) convertView.getTag();
		}
		ApplyTypeListBean bean=items.get(position);
		holder.name.setText(bean.getName());
		// Both branches set the image and the colour because a recycled row keeps whatever state
		// its previous item left on it.
		if(bean.isCheck()){
			holder.check.setImageResource(R.drawable.shoukuan_select3x);
			holder.name.setTextColor(context.getResources().getColor(R.color.maincolor));
		}else {
			holder.check.setImageResource(R.drawable.shoukuan_nomal3x);
			holder.name.setTextColor(context.getResources().getColor(R.color.fra_textcolor_gray));
		}
		
		return convertView;
		
	}
	
	class ApplyTypeHolder{
		TextView name;
		ImageView check;
		
	}
	
}
