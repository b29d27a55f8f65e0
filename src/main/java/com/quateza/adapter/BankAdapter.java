/*
 * Supplies a list view with one row per BankListBean, showing only the bean's name in a single
 * TextView. Rows are recycled, and each keeps its BankViewHolder in the view's tag.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.BankListBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class BankAdapter extends BaseAdapter {
	private List<BankListBean> bankList;
	private Context context;

	public BankAdapter(List<BankListBean> bankList, Context context) {
		super();
		this.bankList = bankList;
		this.context = context;
	}

	/**
	 * Only the reference is stored, so later edits to the same list show up only after another
	 * notifyDataSetChanged.
	 */
	public void setBankList(List<BankListBean> bankList) {
		this.bankList = bankList;
		notifyDataSetChanged();
	}
	
	public List<BankListBean> getBankList() {
		return bankList;
	}

	@Override
	public int getCount() {
		return bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is also the id, so the same index keeps its id after the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankViewHolder holder=null;
		if (convertView==null){
			holder=new BankViewHolder();
			// A fresh row is inflated and its TextView is looked up once. Recycled rows take that
			// lookup from the tag in the else branch.
			convertView=View.inflate(context, R.layout.item_string, null);
			holder.nameText=(TextView) convertView.findViewById(R.id.tv_textview);
			convertView.setTag(holder);
		}else {
			holder=(BankViewHolder) convertView.getTag();
		}
		
		BankListBean bankListBean = bankList.get(position);
		
		holder.nameText.setText(bankListBean.getName());
		
		return convertView;
	}
	
	class BankViewHolder{
		TextView nameText;
	}

}
