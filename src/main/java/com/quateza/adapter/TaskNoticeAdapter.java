/*
 * Shows pending-task notices per card. Each TaskNoticeBean gives a bank name joined to a card
 * number, a logo loaded by URL through Universal Image Loader, and a task count shown in red
 * inside fixed text through HTML markup. Row views are recycled with a holder stored as the tag.
 */
package com.quateza.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.TaskNoticeBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class TaskNoticeAdapter extends BaseAdapter{
	private List<TaskNoticeBean> items;
	private Context context;
	private LayoutInflater inflater;
	
	public TaskNoticeAdapter(List<TaskNoticeBean> items,Context context) {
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
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_tasknotice, null);
			holder=new NoticeHolder();
			holder.logo=(ImageView) convertView.findViewById(R.id.img_logo);
			holder.bankName=(TextView) convertView.findViewById(R.id.tv_bankName);
			holder.task=(TextView) convertView.findViewById(R.id.tv_task);
			convertView.setTag(holder);
		}else {
			holder=(NoticeHolder) convertView.getTag();
		}
		TaskNoticeBean bean=items.get(position);
		// Name and card number are concatenated with no separator, so they run together in the
		// text view.
		holder.bankName.setText(bean.getBankName()+bean.getCardNum());
		// The count sits inside a font tag so Html.fromHtml renders it red; a count of 3 gives the
		// fixed label with a red "3" in parentheses. The value is inserted as is, so any markup
		// characters in it would also be parsed.
		String task="待执行任务(<font color=\"red\">"+bean.getNumber()+"</font>)";
		holder.task.setText(Html.fromHtml(task));
		ImageLoader.getInstance().displayImage(bean.getLogo(), holder.logo);
		return convertView;
	}
	
	
	class NoticeHolder{
		ImageView logo;
		TextView bankName;
		TextView task;
		
	}
	
}
