/*
 * Binds TestCardBean records to history rows. Each row shows a logo loaded through Universal Image
 * Loader from the bean's logo URL, along with the bank name, card, message and query time. Behind
 * these sits one of four background drawables, chosen by position. Rows are recycled through a
 * holder kept in the view's tag, and setCardList swaps the list reference and redraws.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.TestCardBean;
import com.quateza.jiujiu.R;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private List<TestCardBean> cardList;

    public HistoryAdapter(Context context, List<TestCardBean> cardList) {
        super();
        this.context = context;
        this.cardList = cardList;
    }

    /**
     * Only the reference is kept; later edits to the same list need another notifyDataSetChanged.
     */
    public void setCardList(List<TestCardBean> cardList) {
        this.cardList = cardList;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder= null;
        // Views are looked up once per inflated row. Recycled rows take them from the tag instead.
        if (convertView == null) {
           convertView=LayoutInflater.from(context).inflate(R.layout.item_history,null);
            holder=new HistoryViewHolder();
            holder.container=convertView.findViewById(R.id.ll_service);
            holder.logoImage=convertView.findViewById(R.id.img_logo);
            holder.bankNameText=convertView.findViewById(R.id.tv_bankName);
            holder.orderNumberText=convertView.findViewById(R.id.tv_orderNumber);
            holder.bankNumText=convertView.findViewById(R.id.tv_bankNum);
            holder.searchTimeText=convertView.findViewById(R.id.tv_searchTime);
            convertView.setTag(holder);
        }else {
            holder= (HistoryViewHolder) convertView.getTag();
        }

       // getItem reads from the same list, so the cast back to TestCardBean holds.
       TestCardBean bean= (TestCardBean) getItem(position);

        // Starts loading the logo into this row's ImageView through the shared ImageLoader
        // instance.
        ImageLoader.getInstance().displayImage(bean.getLogo(),holder.logoImage);
        holder.bankNameText.setText(bean.getBankName());
        holder.bankNumText.setText(bean.getCard());
        holder.searchTimeText.setText("查询时间："+bean.getTime());
        holder.orderNumberText.setText(bean.getMsg());

        // 背景图按位置轮换
        int i=position%4;
        // position % 4 picks the background. Positions 0, 4 and 8 give hisbg1, and position 5
        // gives 1, so hisbg2. Positions are never negative, so i is always 0 to 3 and one branch
        // always runs.
        if (i==0){
            holder.container.setBackgroundResource(R.drawable.hisbg1);
        }else if (i==1){
            holder.container.setBackgroundResource(R.drawable.hisbg2);
        }else if (i==2){
            holder.container.setBackgroundResource(R.drawable.hisbg3);
        }else if (i==3){
            holder.container.setBackgroundResource(R.drawable.hisbg4);
        }

        return convertView;
    }

    /**
     * Holds the row views found at inflation, so each rebind skips the findViewById calls.
     */
    class HistoryViewHolder{
        ImageView logoImage;
        TextView bankNameText,orderNumberText,bankNumText,searchTimeText;
        RelativeLayout container;
    }
}
