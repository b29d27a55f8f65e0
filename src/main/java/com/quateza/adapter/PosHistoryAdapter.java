/*
 * Renders order history rows from PosHistroryBean items in item_poshistrory views: recipient,
 * phone, address, order id, pay time, shipping status and agent details. Optional sections are
 * shown or hidden for each item, the agent message block depending on agent_msg_title and the
 * courier block depending on express_no. Tapping an agent's text opens the phone dialer with that
 * agent's number. Tapping the courier text copies the tracking number to the clipboard and shows a
 * toast. Click listeners are rebuilt on every bind, so they capture the bean at the row's current
 * position rather than one left over from a recycled row.
 */
package com.quateza.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.bean.PosHistroryBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.ToastUtils;

import java.util.List;

public class PosHistoryAdapter extends BaseAdapter {
	private List<PosHistroryBean> items;
	private LayoutInflater inflater;

	private Context context;
	public PosHistoryAdapter(List<PosHistroryBean> items,Context context) {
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
			convertView = inflater.inflate(R.layout.item_poshistrory, null);
			holder = new ViewHolder2();
			holder.emsLayout = (LinearLayout) convertView.findViewById(R.id.ll_ems);
			holder.status = (TextView) convertView.findViewById(R.id.tv_express_status);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.order = (TextView) convertView.findViewById(R.id.tv_order);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ems = (TextView) convertView.findViewById(R.id.tv_ems);
			holder.agent = (TextView) convertView.findViewById(R.id.tv_dailishang);
			holder.agentTitle = (TextView) convertView.findViewById(R.id.tv_fhrTitle);
			holder.agentMsgTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.agentMsg = (TextView) convertView.findViewById(R.id.tv_value);
			holder.divider = convertView.findViewById(R.id.view_line);
			holder.agentLayout = (LinearLayout) convertView.findViewById(R.id.ll_dailishang);
			convertView.setTag(holder);
		}else{
		   holder = (ViewHolder2) convertView.getTag();
		}
		final PosHistroryBean bean = items.get(position);
		holder.name.setText(bean.getName());
		holder.phone.setText(bean.getPhone());
		holder.address.setText(bean.getAddress());
		holder.order.setText(bean.getOrder_id());
		holder.time.setText(bean.getPay_time());
		holder.status.setText(bean.getSend_status());
		holder.agentTitle.setText(bean.getAgent_title());
		// Name and phone are joined with two carriage-return characters; for example, name "A" and
		// phone "123" give A, then \r\r, then 123. The agent message line and the courier line use
		// the same joining.
		holder.agent.setText(bean.getAgent_name()+"\r\r"+bean.getAgent_phone());
		
		// When agent_msg_title is null or empty, both the agent text and the agent layout are
		// hidden, even though the agent text was already filled above. Otherwise both are made
		// visible and the message title and value are filled in.
		if(TextUtils.isEmpty(bean.getAgent_msg_title())){
			holder.agent.setVisibility(View.GONE);
			holder.agentLayout.setVisibility(View.GONE);
		}else{
			holder.agent.setVisibility(View.VISIBLE);
			holder.agentLayout.setVisibility(View.VISIBLE);
			holder.agentMsgTitle.setText(bean.getAgent_msg_title());
			holder.agentMsg.setText(bean.getAgent_msg_name()+"\r\r"+bean.getAgent_msg_phone());
		}
		// The courier section and its divider appear only when express_no is non-null and
		// non-empty. The courier name is put in front of the number only when it is also
		// non-empty.
		if(bean.getExpress_no()==null || bean.getExpress_no().equals("")){
			holder.emsLayout.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
			holder.emsLayout.setVisibility(View.VISIBLE);
			if(bean.getExpress_name() != null && !bean.getExpress_name().equals("")){
				holder.ems.setText(bean.getExpress_name()+"\r\r"+bean.getExpress_no());
			}else{
				holder.ems.setText(bean.getExpress_no());
			}
		}
		
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
		// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an Activity.
		holder.agent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
			    intent.setAction(Intent.ACTION_DIAL);  
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)  ;
			    intent.setData(Uri.parse("tel:"+bean.getAgent_phone()));  
			    context.startActivity(intent);
			}
		});
		holder.agentMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
			    intent.setAction(Intent.ACTION_DIAL);  
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)  ;
			    intent.setData(Uri.parse("tel:"+bean.getAgent_msg_phone()));  
			    context.startActivity(intent);
			}
		});
		
		holder.ems.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The emptiness check is repeated at click time, so an empty or null tracking
				// number copies nothing and shows no toast.
				if (bean.getExpress_no() == null || bean.getExpress_no().equals("")) {
					return;
				}
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Label", bean.getExpress_no());
				cm.setPrimaryClip(clip);
				ToastUtils.showToast(context, "已复制物流单号至剪贴板");
			}
		});
		
		return convertView;
	}
	class ViewHolder2 {
		LinearLayout emsLayout;
		TextView status;
		TextView phone;
		TextView name;
		TextView address;
		TextView order;
		TextView time;
		TextView ems;
		TextView agent;
		TextView agentTitle;
		TextView agentMsg;
		TextView agentMsgTitle;
		View divider;
		LinearLayout agentLayout;
	}

}
