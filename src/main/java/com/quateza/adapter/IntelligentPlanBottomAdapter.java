/*
 * Binds plan report entries to rows that show a logo, a name, a whole-number percentage, a count
 * with a fixed suffix and a progress bar. The percentage label and the progress value come from
 * the same formatted string, so the bar and the label always agree.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.IntelligentPlanreport;
import com.quateza.jiujiu.R;

import java.text.DecimalFormat;
import java.util.List;

public class IntelligentPlanBottomAdapter extends BaseAdapter {
	private List<IntelligentPlanreport> planReports;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The pattern has no fraction digits and no grouping, so it yields a plain integer string that
	 * Integer.parseInt in getView can read back.
	 */
	private DecimalFormat format = new DecimalFormat("##0");

	public IntelligentPlanBottomAdapter(Context context,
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
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_inteligentplanreportbottom, null);
			viewHolder = new ViewHolder2();
			viewHolder.logo = (ImageView) convertView
					.findViewById(R.id.img_biaoshi);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.percent = (TextView) convertView
					.findViewById(R.id.tv_mumberPer);
			viewHolder.progress = (ProgressBar) convertView
					.findViewById(R.id.pb_bishuTiao);
			viewHolder.count = (TextView) convertView.findViewById(R.id.tv_bishu);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder2) convertView.getTag();
		}
		IntelligentPlanreport planreport = planReports.get(position);
		ImageLoader.getInstance().displayImage(planreport.getLogo(),
				viewHolder.logo);
		viewHolder.name.setText(planreport.getName());
		// getNumberPer is a fraction scaled to percent and then rounded with DecimalFormat's
		// default half-even mode: 0.426 becomes 42.6 and then "43".
		String percent = format.format(planreport.getNumberPer() * 100.0F);
		viewHolder.percent.setText(percent + "%");
		viewHolder.count.setText(planreport.getNumber() + "笔");
		// Parsing the formatted text instead of casting the float keeps the bar's value equal to
		// the rounded number shown beside it.
		viewHolder.progress.setProgress(Integer.parseInt(percent));
		return convertView;
	}

	class ViewHolder2 {
		ImageView logo;
		TextView name;
		TextView percent;
		TextView count;
		ProgressBar progress;
	}
}
