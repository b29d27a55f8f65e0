/*
 * Binds plan report entries to rows that show a logo, a name, a money share as a percentage and
 * the amount with a minus sign in front. Rows are inflated once and then reused through a holder
 * stored in the view's tag.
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
import com.quateza.bean.IntelligentPlanreport;
import com.quateza.jiujiu.R;

import java.text.DecimalFormat;
import java.util.List;

public class IntelligentPlanReportAdapter extends BaseAdapter {
	private List<IntelligentPlanreport> planReports;
	private Context context;
	private LayoutInflater inflater;
	private DecimalFormat format = new DecimalFormat("##0.00");

	public IntelligentPlanReportAdapter(Context context,
			List<IntelligentPlanreport> planReports) {
		super();
		this.planReports = planReports;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return planReports.size();
	}

	@Override
	public Object getItem(int position) {
		return planReports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder;
		// A null convertView means there is no row to recycle. Otherwise the holder saved in the
		// tag lets the row skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_inteligentplanreport,
					null);
			viewHolder = new ViewHolder2();
			viewHolder.logo = (ImageView) convertView
					.findViewById(R.id.img_biaoshi);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.moneyPer = (TextView) convertView
					.findViewById(R.id.tv_moneyPer);
			viewHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder2) convertView.getTag();
		}
		IntelligentPlanreport planreport = planReports.get(position);
		ImageLoader.getInstance().displayImage(planreport.getLogo(),
				viewHolder.logo);
		viewHolder.name.setText(planreport.getName());
		// The fraction is scaled to percent and joined to the text as a raw float, with no
		// rounding and no fixed digits: 0.125 gives "12.5%" and 0.5 gives "50.0%".
		float moneyPer =planreport.getMoneyPer() * 100.0F;
		viewHolder.moneyPer.setText(moneyPer + "%");
		// The amount is shown as getMoney returns it, with "- " prepended whatever its sign.
		viewHolder.money.setText("- " + planreport.getMoney());
		return convertView;
	}

	class ViewHolder2 {
		ImageView logo;
		TextView name;
		TextView moneyPer;
		TextView money;
	}
}
