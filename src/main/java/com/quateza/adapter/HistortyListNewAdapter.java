/*
 * Binds each TestCardBean to a history row, showing the bank name, message, card number, time and
 * logo. It colours the status text according to the record's status. Layout inflation and holder
 * reuse are left to CommonBaseAdapter, which calls bindItem for each row.
 */
package com.quateza.adapter;

import android.content.Context;

import com.quateza.baseadapter.ViewHolder;
import com.quateza.baseadapter.base.CommonBaseAdapter;
import com.quateza.bean.TestCardBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class HistortyListNewAdapter extends CommonBaseAdapter<TestCardBean> {
    private  Context  context;

    public HistortyListNewAdapter(Context context, List<TestCardBean> mDatas, boolean isOpenSelectedItem) {
        super(context, mDatas, isOpenSelectedItem);
        this.context=context;
    }

    @Override
    protected void bindItem(ViewHolder holder, TestCardBean data, int position) {
        holder.setText(R.id.tv_bankName,data.getBankName());//银行名称
        holder.setText(R.id.tv_status,data.getMsg());
        holder.setText(R.id.tv_bankNum,data.getCard());
        holder.setText(R.id.tv_searchTime,data.getTime());
        holder.setText(R.id.tv_bankName,data.getBankName());

        // The logo is set from a URL through the base holder's image helper.
        holder.setImageUrl(R.id.img_logo,data.getLogo());

        // Status 1 gets the main colour, and every other value, including unknown ones, falls back
        // to gray.
        if(data.getStatus()==1){
            holder.setTextColor(R.id.tv_status,context.getResources().getColor(R.color.maincolor));
        }else{
            holder.setTextColor(R.id.tv_status,context.getResources().getColor(R.color.fra_textcolor_gray));
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_historynew;
    }
}
