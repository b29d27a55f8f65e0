/*
 * Shows a sequence of sign-up steps, each with an icon, a title, content, an optional tip icon and
 * an action button. The button's background and clickability follow clickStatus, and its label
 * follows status. Tapping an enabled button forwards the view and position to
 * OnImageItemClickListener. Tapping the tip icon opens a full-screen dimmed popup with the step's
 * prompt text. The Activity is kept because showPrompt needs it to build and show the popup.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.SignStepBean;
import com.quateza.listener.OnImageItemClickListener;
import com.quateza.jiujiu.R;
import com.quateza.views.CustomPopWindow;

import java.util.List;

public class SignStepAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    private List<SignStepBean> items;
    private OnImageItemClickListener clickListener;

    public void setItemClickListener(OnImageItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The options are built once per adapter, when the field is initialised before the constructor
     * body runs. Images are cached in memory and on disk and decoded as RGB_565, which uses half
     * the memory of ARGB_8888. The view is reset to a placeholder shape while loading and on
     * failure, so a recycled row never shows the previous step's icon.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageOnLoading(R.drawable.zhanwei_shape)
            .showImageOnFail(R.drawable.zhanwei_shape)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();

    /**
     * The list must be non-null, since getCount calls size() directly.
     */
    public SignStepAdapter(List<SignStepBean> items, Activity activity){
        this.items = items;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public void setData(List<SignStepBean> items){
        this.items = items;
        notifyDataSetChanged();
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
        SignStepViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_signstep, null);
            holder = new SignStepViewHolder();
            holder.dividerView = (TextView) convertView.findViewById(R.id.view_devide);
            holder.doneButton = (Button) convertView.findViewById(R.id.btn_goDone);
            holder.colorImage = (ImageView) convertView.findViewById(R.id.img_color);
            holder.tipImage = (ImageView) convertView.findViewById(R.id.img_tishi);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);

            convertView.setTag(holder);
        }else {
            holder = (SignStepViewHolder) convertView.getTag();
        }

        // The divider is hidden only for the first row. It is set both ways because recycled rows
        // keep their old visibility.
        if(position != 0){
            holder.dividerView.setVisibility(View.VISIBLE);
        }else {
            holder.dividerView.setVisibility(View.GONE);
        }

        final SignStepBean signStepBean = items.get(position);
        // The step value goes to the title view and the bean's title goes to the content view.
        holder.titleText.setText(signStepBean.getStep());
        holder.contentText.setText(signStepBean.getTitle());
        ImageLoader.getInstance().displayImage(signStepBean.getIcon(), holder.colorImage,imageOptions);

        // clickStatus 1 gives a red background, and any other value gives gray. In both branches,
        // status 1 picks the first label and any other status picks the second, so the label
        // depends only on status. For example, clickStatus 0 with status 2 shows the second label
        // on gray.
        if(signStepBean.getClickStatus() == 1){
            if(signStepBean.getStatus() == 1) {
                holder.doneButton.setText("未完成");
            }else {
                holder.doneButton.setText("已完成");
            }
            holder.doneButton.setBackgroundResource(R.drawable.rect_shape_red);
        } else {
            if(signStepBean.getStatus() == 1) {
                holder.doneButton.setText("未完成");
            }else {
                holder.doneButton.setText("已完成");
            }
            holder.doneButton.setBackgroundResource(R.drawable.rect_shape_gray);
        }

        // The tip icon is shown only when the prompt is non-empty. Its click listener is still
        // attached while it is hidden.
        if(TextUtils.isEmpty(signStepBean.getPrompt())){
            holder.tipImage.setVisibility(View.GONE);
        }else {
            holder.tipImage.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind, so they capture the current row's bean and
        // position instead of those from an earlier bind of this recycled view.
        holder.tipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrompt(signStepBean.getPrompt());
            }
        });
        holder.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are forwarded only when clickStatus is 1, which matches the red
                // background. Gray buttons still receive the tap but do nothing.
                if(signStepBean.getClickStatus() == 1){
                    if(clickListener != null){
                        clickListener.onItemClick(view, position);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * 弹出提示框
     */
    public void showPrompt(String content){
        // A fresh popup is built on each call. It fills the screen, dims the background to 0.6
        // alpha and is shown centred, anchored on its own content view.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_signtishi, null);
        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(activity)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            .setView(contentView)
            .setAnimationStyle(R.style.AnimMiddle)
            .enableBackgroundDark(true)
            .setBgDarkAlpha(0.6f)
            .create()
            .showAtLocation(contentView, Gravity.CENTER, 0, 0);

        TextView tishiContent = (TextView) contentView.findViewById(R.id.tv_tishi);
        // For an empty or null prompt, the text view keeps whatever text the pop_signtishi layout
        // gives it.
        if(!TextUtils.isEmpty(content)){
            tishiContent.setText(content);
        }
        Button confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popWindow is final so the click listener can capture it and dismiss this
                // particular popup.
                popWindow.dismiss();
            }
        });
    }

    class SignStepViewHolder {

        TextView dividerView;
        Button doneButton;
        ImageView colorImage;
        ImageView tipImage;
        TextView titleText;
        TextView contentText;
    }
}
