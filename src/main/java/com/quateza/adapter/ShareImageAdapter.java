/*
 * Lays out share cards, each showing a background image with a QR image placed over it. The QR
 * image's size and position are scaled from the image coordinates in CodeImgBean to a display
 * width fixed in the constructor. Each card holds its own grid of share targets. A tap in that
 * grid is reported to the ItemActionListener together with the card's position. applyShadow is a
 * separate helper that gives any view a shadowed background.
 */
package com.quateza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.CodeImgBean;
import com.quateza.listener.ItemActionListener;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;
import com.quateza.views.ShadowDrawable;

import java.util.List;

public class ShareImageAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<CodeImgBean> items;
    private int imageWidth;
    private ItemActionListener itemClickListener;

    public void setItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * imageWidth is computed once, as the screen width in pixels minus 120dp (15 * 8). For
     * example, a 1080px-wide screen at density 3 gives 1080 - 360 = 720. Rotating the screen does
     * not update it.
     */
    public ShareImageAdapter(List<CodeImgBean> data, Context context){
        this.items = data;
        this.context = context;
        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics data1 = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(data1);
        imageWidth =  data1.widthPixels - DensityUtils.dp2px(context,15 * 8);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The bean is read before the holder branch, because its fields are needed for the sizing
        // below on every bind, whether the row is new or recycled.
        CodeImgBean imgBean = items.get(position);
        ShareImageViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.share_imgitem, null);
            holder = new ShareImageViewHolder();
            holder.qrLayout = (RelativeLayout) convertView.findViewById(R.id.rl_imgewm);
            holder.addNewItemLayout = (LinearLayout) convertView.findViewById(R.id.ll_add_new_item);
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.img_bg);
            holder.qrImage = (ImageView) convertView.findViewById(R.id.img_erweima);
            holder.shareGrid = (GridView) convertView.findViewById(R.id.gv_share);
            convertView.setTag(holder);
        }else {
            holder = (ShareImageViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(imgBean.getBackImg(), holder.backgroundImage);
        ImageLoader.getInstance().displayImage(imgBean.getEwm(),holder.qrImage);
        // A new ShareAdapter is built on every bind, so a recycled card's grid never keeps the
        // previous card's adapter.
        ShareAdapter shareAdapter = new ShareAdapter(context, 5, 1);
        holder.shareGrid.setAdapter(shareAdapter);

        // Both casts depend on the layout: ll_add_new_item must be inside a RelativeLayout and
        // img_erweima inside a LinearLayout, or a ClassCastException is thrown.
        RelativeLayout.LayoutParams addRelParams = (RelativeLayout.LayoutParams) holder.addNewItemLayout.getLayoutParams();
        LinearLayout.LayoutParams codtParams = (LinearLayout.LayoutParams)holder.qrImage.getLayoutParams();
        // Scales the QR width by imageWidth / backImgX. For example, with imageWidth 720, backImgX
        // 750 and ewmW 150, the result is 720 * 150 / 750 = 144px, used for both width and height.
        // The bean fields are strings. A non-numeric value makes parseDouble throw
        // NumberFormatException, and a null value throws NullPointerException.
        int ewmWidth = (int)(((double)imageWidth) * Double.parseDouble(imgBean.getEwmW()) / Double.parseDouble(imgBean.getBackImgX()));
        codtParams.height = codtParams.width = ewmWidth;
        holder.qrImage.setLayoutParams(codtParams);

        //TODO  高度重新计算处理（根据图片尺寸来计算）

        double bgHeight = ((double)imageWidth) * Double.parseDouble(imgBean.getBackImgY()) / Double.parseDouble(imgBean.getBackImgX());
        // bgHeight keeps the background's aspect ratio at the display width. The left margin
        // scales ewmX by the same factor as the width. With imageWidth 720, backImgX 750, backImgY
        // 1334 and ewmX 300, bgHeight is 1280.64 and the left margin is 288.
        double newLeftMargin = ((double)imageWidth) * Double.parseDouble(imgBean.getEwmX()) / Double.parseDouble(imgBean.getBackImgX());
        // This works out to imageWidth * ewmY / backImgX, the same scale as the width. For
        // example, ewmY 900 gives 1280.64 * 900 / 1334 = 864. A backImgX or backImgY of zero makes
        // the double division yield Infinity or NaN, which the int casts below turn into
        // Integer.MAX_VALUE or 0.
        double newTopMargin = bgHeight *  Double.parseDouble(imgBean.getEwmY()) / Double.parseDouble(imgBean.getBackImgY());

        // Truncating casts drop fractions, so the margins can be up to one pixel short of the
        // exact scaled value.
        addRelParams.leftMargin = (int)newLeftMargin;
        addRelParams.topMargin = (int)newTopMargin;
        holder.addNewItemLayout.setLayoutParams(addRelParams);

        // The listener is reset on each bind so it captures this bind's position. The grid's
        // clicked index is passed as shareType, and the card position is passed second.
        holder.shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int shareType, long id) {
                if(itemClickListener != null){
                    itemClickListener.onItemAction(shareType, position);
                }
            }
        });

        return convertView;
    }

    class ShareImageViewHolder {
        RelativeLayout qrLayout;
        ImageView backgroundImage;
        ImageView qrImage;
        GridView shareGrid;
        LinearLayout addNewItemLayout;
    }

    /**
     * Builds a shadow drawable with a zero corner radius and a 5dp blur and offset, then sets it
     * as the view's background. The view is first switched to a software layer.
     * ViewCompat.setBackground picks the right background setter for the running API level.
     */
    public void applyShadow(View btn){
        ShadowDrawable drawable = new ShadowDrawable.ShadowDrawableBuilder()
                .setShapeRadius(DensityUtils.dp2px(context, 0))
                .setShadowColor(Color.parseColor("#30000000"))
                .setShadowRadius(DensityUtils.dp2px(context, 5))
                .setOffsetX(DensityUtils.dp2px(context, 5))
                .setOffsetY(DensityUtils.dp2px(context, 5)).build();
        btn.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(btn, drawable);
    }
}
