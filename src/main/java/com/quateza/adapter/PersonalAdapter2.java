/*
 * Renders rows of PersonalViewinfo items. Each row has a logo loaded by URL through Universal
 * Image Loader, a name, a description, a span view shown when span is 1, and an arrow hidden on
 * the first row. Rows are inflated once, cached in a holder tag and rebound on every call, so each
 * visibility is set in both branches.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.jiujiu.R;

import java.util.List;

public class PersonalAdapter2 extends BaseAdapter{
	  private List<PersonalViewinfo> items;
	  private Context context;
	  private LayoutInflater inflater;

	public PersonalAdapter2(List<PersonalViewinfo> items, Context context) {
		super();
		this.items = items;
		this.context = context;
		inflater=LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		return 	items.size();

	}

	@Override
	public Object getItem(int position) {
		return 	items.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonalHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_personal, null);
			holder=new PersonalHolder();
			holder.logo=(ImageView) convertView.findViewById(R.id.img_logo);
			holder.name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.span=(TextView) convertView.findViewById(R.id.tv_span);
			holder.description=(TextView) convertView.findViewById(R.id.tv_desription);
			holder.logo=(ImageView) convertView.findViewById(R.id.img_logo);
			holder.arrow=(ImageView) convertView.findViewById(R.id.iv_4);
			convertView.setTag(holder);
		}else {
			holder=(PersonalHolder) convertView.getTag();
		}
		PersonalViewinfo viewinfo=items.get(position);
		ImageLoader.getInstance().displayImage(viewinfo.getLogo(), holder.logo);
		holder.name.setText(viewinfo.getName());
		holder.description.setText(viewinfo.getText());
		// A span of 1 shows the view; any other value hides it with GONE, so it takes no space in
		// the row.
		if(viewinfo.getSpan()==1){
			holder.span.setVisibility(View.VISIBLE);
		}else {
			holder.span.setVisibility(View.GONE);
		}
		// Only position 0 hides the arrow, using INVISIBLE, which keeps its space in the layout
		// unlike the GONE used for span; every other row shows it again, since recycled rows may
		// come from position 0.
		if(position==0){
			holder.arrow.setVisibility(View.INVISIBLE);
		}else {
			holder.arrow.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Filled once at inflation and read back from the tag; logo and arrow share one declaration.
	 */
	class PersonalHolder{
		ImageView logo,arrow;
		TextView name;
		TextView description;
		TextView span;
	}







}
