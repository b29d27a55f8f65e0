/*
 * Shows PosChooseBean choices in item_pos rows, each with a remote image, a label and a check
 * mark. The image is loaded by the shared Universal Image Loader instance. The bean's isCheck flag
 * sets both the check icon and the label colour, so the selection shown follows the flags in the
 * list each time the rows are redrawn.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.PosChooseBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class PosChooseAdapter extends BaseAdapter {
	private List<PosChooseBean> items;
	private LayoutInflater inflater;
	private Context context;
    
	public PosChooseAdapter(List<PosChooseBean> items,Context context) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder ;
		if(null == convertView){
			convertView = inflater.inflate(R.layout.item_pos, null);
			holder = new ViewHolder2();
			holder.image = (ImageView) convertView.findViewById(R.id.item_img);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.check = (ImageView) convertView.findViewById(R.id.img_check);
			convertView.setTag(holder);
		}else{
		   holder = (ViewHolder2) convertView.getTag();
		}
		PosChooseBean bean = items.get(position);
		// The image loader is given the bean's URL and the recycled ImageView, so each bind
		// requests the image for the row's current item.
		ImageLoader.getInstance().displayImage(bean.getImg(), holder.image);
		// The model takes precedence as the label, and the name is used only when the model is
		// null or empty; for example, model "" with name "A" shows "A".
		if(TextUtils.isEmpty(bean.getModel())){
			holder.name.setText(bean.getName());
		}else{
			holder.name.setText(bean.getModel());
		}
		// Icon and colour are set in both branches so that a recycled row never keeps the checked
		// look of an earlier item.
		if(bean.isCheck()){
			holder.check.setImageResource(R.drawable.shoukuan_select3x);
			holder.name.setTextColor(context.getResources().getColor(R.color.maincolor));
		}else{
			holder.check.setImageResource(R.drawable.shoukuan_nomal3x);
			holder.name.setTextColor(context.getResources().getColor(R.color.fra_textcolor_gray));
		}
		return convertView;
	}
	class ViewHolder2 {
		ImageView image;
		TextView name;
		ImageView check;
	}

}
