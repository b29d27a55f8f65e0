/*
 * Binds a list of BuyPosBean entries into rows that show a name, a logo loaded through
 * ImageLoader, a background bitmap loaded through Glide, and an info line. How the info line looks
 * and what a tap on it does depend on whether the bean's id is 1. getView recycles rows through
 * BuyPosViewHolder, which also keeps the row's original background and its current Glide target,
 * so a reused row can be reset before new data arrives. Tapping the title opens showAgentPopup
 * with the bean's agent details. Tapping the info line of an id-1 row starts a dialer with the
 * bean's contact phone.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.BuyPosBean;
import com.quateza.jiujiu.R;
import com.quateza.views.CustomPopWindow;

import java.util.List;

public class BuyPosAdapter extends BaseAdapter {

    /**
     * The list behind every position; getCount and getView index into it directly, so it must not
     * be null once the adapter is attached.
     */
    private List<BuyPosBean> beans;
    private LayoutInflater inflater;
    /**
     * Used for Glide requests, popup inflation and starting the dial activity from click handlers.
     */
    private Context context;

    /**
     * Replaces the backing list by reference and triggers a rebind of the visible rows.
     */
    public void setBeans(List<BuyPosBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    public BuyPosAdapter(List<BuyPosBean> beans, Activity context){
        this.beans=beans;
        this.context = context;
        inflater=LayoutInflater.from(context);

    }
    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuyPosViewHolder holder=null;
        if(convertView==null){
            convertView=inflater.inflate( R.layout.item_buypos,null);
            holder=new BuyPosViewHolder();
            holder.logoImage= (ImageView) convertView.findViewById(R.id.img_logo);
            holder.detailLayout= (LinearLayout) convertView.findViewById(R.id.ll_chakan);
            holder.nameView= (TextView) convertView.findViewById(R.id.tv_name);
            holder.valueView= (TextView) convertView.findViewById(R.id.tv_value);
            holder.titleLayout= (LinearLayout) convertView.findViewById(R.id.ll_title);
            // Captured once per inflated row so later binds can restore the layout's own
            // background before a new bitmap loads.
            holder.defaultBg= convertView.findViewById(R.id.ll_bg).getBackground();
            convertView.setTag(holder);
        }else{
            holder= (BuyPosViewHolder) convertView.getTag();
        }

        // Looked up on each bind rather than held in the holder, and final so the Glide callback
        // below paints this row's layout.
        final LinearLayout bgLayout= (LinearLayout) convertView.findViewById(R.id.ll_bg);

        final BuyPosBean bean=beans.get(position);
        holder.nameView.setText(bean.getName());

        ImageLoader.getInstance().displayImage(bean.getImg(),holder.logoImage);
        // Cancels the request still pending for the previous bean on a recycled row, so its bitmap
        // cannot land on a row that now shows another bean.
        if (holder.bgTarget != null) {
            Glide.clear(holder.bgTarget);
        }
        // View.setBackground exists from API 16; on older devices the background is neither reset
        // nor replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bgLayout.setBackground(holder.defaultBg);
        }
        // A new target is made on each bind; storing it in the holder lets the next bind of this
        // row cancel it.
        holder.bgTarget = new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                Bitmap bitmap = (Bitmap) resource;
                BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bgLayout.setBackground(bmpDraw);
                }
            }
        };
        Glide.with(context).load(bean.getBgImg()).asBitmap().into(holder.bgTarget);

        // Id 1 rows show the info, an ideographic space and an underlined contact link in
        // parentheses, and show the detail layout. Every other id underlines the whole info and
        // hides that layout. Both branches set visibility because a recycled row may keep either
        // state.
        if(bean.getId()==1){
            String s= bean.getInfo()+"\u3000("+"<u>点击联系</u>"+")";
            holder.valueView.setText(Html.fromHtml(s));
            holder.detailLayout.setVisibility(View.VISIBLE);

        }else{
            String s="<u>"+bean.getInfo()+"</u>";
            holder.valueView.setText(Html.fromHtml(s));
            holder.detailLayout.setVisibility(View.GONE);
        }

        // A fresh listener on each bind captures the current bean and replaces the one left from
        // the row's previous position.
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgentPopup(bean, v);
            }
        });
            // Set for every row, but it only dials when the bean's id is 1; other rows ignore the
            // tap.
            holder.valueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean.getId()==1){
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        // Lets the dialer start from a plain Context, not only from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("tel:"+bean.getContactPhone()));
                        context.startActivity(intent);
                    }
                }
            });



        return convertView;
    }


    /**
     * Returns at once when the bean has no agent details. Otherwise it inflates the content and
     * shows it below the anchor at full width over a background dimmed to 0.6. It then fills the
     * four text fields, which belong to the content view the popup already displays.
     */
    private void showAgentPopup(BuyPosBean bean, View anchorView){
        if(bean.getDailishangBean()==null)
            return;

        View dlsContent= View.inflate(context, R.layout.dialog_dailishang2,null);
        new CustomPopWindow.PopupWindowBuilder(context)
                .size(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                .setView(dlsContent)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAsDropDown(anchorView);

        TextView nameView= (TextView) dlsContent.findViewById(R.id.tv_name);
        TextView phoneView= (TextView) dlsContent.findViewById(R.id.tv_phone);
        TextView wechatView= (TextView) dlsContent.findViewById(R.id.tv_wechat);
        TextView addressView= (TextView) dlsContent.findViewById(R.id.tv_address);

        nameView.setText(bean.getDailishangBean().getName());
        phoneView.setText(bean.getDailishangBean().getPhone());
        wechatView.setText(bean.getDailishangBean().getWechat());
        addressView.setText(bean.getDailishangBean().getAddress());



    }

    /**
     * Per-row cache, filled once at inflation and stored as the row's tag.
     */
    class BuyPosViewHolder{
        ImageView logoImage;
        TextView nameView;
        TextView valueView;
        LinearLayout detailLayout;
        LinearLayout titleLayout;
        SimpleTarget bgTarget;
        Drawable defaultBg;
    }
}
