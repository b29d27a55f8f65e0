/*
 * Feeds a RecyclerView with plan details, or with a single placeholder row carrying a
 * caller-supplied message when the list is empty. For an empty list getItemCount reports 1 and
 * getItemViewType returns 1, so onCreateViewHolder inflates the placeholder layout. Otherwise each
 * row gets the details layout and a click handler. The position stored as the view tag at bind
 * time is what that handler passes to the listener. setData swaps the list and the message
 * together and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.bean.PlanDetails;
import com.quateza.listener.ItemClickListener;
import com.quateza.jiujiu.R;

import java.util.List;

public class IntelligentTaskListAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<PlanDetails> plans;
	/**
	 * Message for the placeholder row; it starts empty, so a bind before setData shows blank text.
	 */
	private String emptyText = "";
	private LayoutInflater inflater;
	private ItemClickListener itemClickListener;

	public IntelligentTaskListAdapter(List<PlanDetails> plans, Context context){
		this.plans = plans;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The message is stored before notifyDataSetChanged, so the redraw already uses the new text.
	 */
	public void setData(List<PlanDetails> data, String emptyText){
		this.emptyText = emptyText;
		this.plans = data;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(ItemClickListener listener){
		this.itemClickListener = listener;
	}

	// Type 1 is the placeholder shown when there are no plans
	@Override
	public int getItemViewType(int position) {
		// Every position shares one type: either all rows are details (2) or the only row is the
		// placeholder (1).
		int type = 2;
		if (plans.size() == 0){
			type = 1;
		}
		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		if (viewType == 1){
			view = inflater.inflate(R.layout.item_zhanwei, parent, false);
		}else{
			view = inflater.inflate(R.layout.item_inteligentplandetails, parent, false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null){
						// The tag holds the Integer position set in onBindViewHolder, and the cast
						// relies on that.
						itemClickListener.onItemClick((Integer)v.getTag());
					}
				}
			});
		}
		TaskViewHolder holder = new TaskViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TaskViewHolder tHolder = (TaskViewHolder) holder;
		// The tag is set on every bind, because a recycled view still holds the position it showed
		// before.
		tHolder.itemView.setTag(position);

		if (getItemViewType(position) == 1){
			tHolder.emptyText.setText(emptyText);
		}else{
			// Keeps get(position) from running against an empty list.
			if (plans.size() == 0){
				return;
			}

			PlanDetails details = plans.get(position);

			// Statuses 1, 2 and 3 pick yellow, blue and pink for both the dot and the status text;
			// any other status changes neither, so the view keeps what it already had.
			if (details.getStatus() == 1){
				tHolder.statusImage.setImageResource(R.drawable.oval_yellow);
				tHolder.statusText.setTextColor(context.getResources().getColor(R.color.cardplan_yellow));
			}else if(details.getStatus() == 2){
				tHolder.statusImage.setImageResource(R.drawable.oval_blue);
				tHolder.statusText.setTextColor(context.getResources().getColor(R.color.cardplan_blue));
			}else if (details.getStatus() == 3){
				tHolder.statusImage.setImageResource(R.drawable.oval_pink);
				tHolder.statusText.setTextColor(context.getResources().getColor(R.color.cardplan_pink));
			}
			tHolder.statusText.setText(details.getStatusMsg());

			tHolder.typeNameText.setText(details.getShopName());
			// For example, a money value of 100 shows as ¥100.
			tHolder.moneyText.setText("¥" + details.getMoney());
			tHolder.timeText.setText(details.getDay());
			// The city line is hidden when it is empty or null, so a reused row that had hidden it
			// needs VISIBLE set again here.
			if (!TextUtils.isEmpty(details.getCity())){
				tHolder.addressText.setText(details.getCity());
				tHolder.addressText.setVisibility(View.VISIBLE);
			}else{
				tHolder.addressText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount() {
		// Reporting 1 for an empty list makes room for the placeholder row.
		if (plans.size() == 0){
			return 1;
		}
		return plans.size();
	}

	class TaskViewHolder extends RecyclerView.ViewHolder{
		TextView emptyText, statusText, typeNameText, moneyText, timeText, addressText;
		ImageView statusImage;
		public TaskViewHolder(View view) {
			super(view);
			// Which views get looked up depends on the list size at creation time, matching the
			// layout onCreateViewHolder inflated for that same state; the other group of fields
			// stays null.
			if (plans.size() == 0){
				emptyText = (TextView) view.findViewById(R.id.tv_em);
			}else {
				statusImage = (ImageView) view.findViewById(R.id.img_color);
				statusText = (TextView) view.findViewById(R.id.tv_typeStatus);
				typeNameText = (TextView) view.findViewById(R.id.tv_typeName);
				moneyText = (TextView) view.findViewById(R.id.tv_money);
				timeText = (TextView) view.findViewById(R.id.tv_time);
				addressText = (TextView) view.findViewById(R.id.tv_address);
			}
		}
	}
}
