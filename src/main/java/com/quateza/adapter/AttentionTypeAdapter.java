/*
 * A RecyclerView adapter that shows one row per entry in a list of typed items, each with a title,
 * text, an image and one action button. An item's type decides the button label and what a tap
 * does. Type 1 copies the item's name to the clipboard. Type 2 downloads the item's image on a new
 * thread, stores it through BitmapUtils, asks the media scanner to index the file and then shows a
 * toast on the UI thread. The list passed in or set later must not be null, because getItemCount
 * and binding read it directly.
 */
package com.quateza.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quateza.bean.PosPaySuccessBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.ToastUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class AttentionTypeAdapter extends  RecyclerView.Adapter<AttentionTypeAdapter.ViewHolder> {
    /**
     * This context is used for Glide, the clipboard and toasts, and is cast to Activity to post
     * results back to the UI thread, so it must be an Activity.
     */
    private Context context;

    private List<PosPaySuccessBean.AttentionTypeBean.TypeBean> types;

    public AttentionTypeAdapter( Context context ,List<PosPaySuccessBean.AttentionTypeBean.TypeBean> types) {
        this.context = context;
        this.types = types;
    }

    /**
     * Replaces the list reference and redraws every row, because no item-level change notification
     * is made.
     */
    public void setTypes(List<PosPaySuccessBean.AttentionTypeBean.TypeBean> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attention_type, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.titleView.setText(types.get(position).getTitle());
        holder.textView.setText(types.get(position).getText());
        // Glide loads the image URL asynchronously into the recycled ImageView, replacing any
        // earlier request on that view.
        Glide.with(context).load(types.get(position).getImg()).into(holder.imageView);
        // A type other than 1 gets the second label, even when it is not 2.
        holder.buttonView.setText(types.get(position).getType() == 1 ? "复制" : "保存");//1复制2保存
        // The lambda keeps the position it was bound with, so a tap acts on the item that was at
        // that index when the row was last bound.
        holder.buttonView.setOnClickListener(view -> onItemButtonClick(position, view));

    }

    private void onItemButtonClick(int position, View view) {
        // A type-1 item with an empty name does nothing and shows no toast.
        if (types.get(position).getType() == 1) {
            if (!TextUtils.isEmpty(types.get(position).getName())) {
                ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", types.get(position).getName());
                c.setPrimaryClip(mClipData);
                ToastUtils.showToast(context,"已复制至剪贴板");
            }
        }

        // The download runs on a new thread because network I/O on the main thread is not allowed
        // on Android.
        if (types.get(position).getType() == 2) {
            if (!TextUtils.isEmpty(types.get(position).getImg())) {
               new Thread(new Runnable() {
                   @Override
                   public void run() {
                       saveImage(types.get(position).getImg());
                   }
               }).start();
            }
        }

    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView buttonView;

        TextView titleView;

        TextView textView;

        ImageView imageView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            buttonView = itemView.findViewById(R.id.tv_btn);
            titleView = itemView.findViewById(R.id.tv_title);
            textView = itemView.findViewById(R.id.tv_text);
            imageView = itemView.findViewById(R.id.img);
        }
    }

    public void saveImage(String imageUrl) {
        URL url = null;
        try {
            url = new URL(imageUrl);
            URLConnection conn = url.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            // The content length is read to size the buffer and is not used to check the download.
            int fileSize = httpConn.getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // the content length is unknown (-1) for chunked responses
            BufferedInputStream bis = fileSize > 0
                    ? new BufferedInputStream(is, fileSize)
                    : new BufferedInputStream(is);
            // If the stream cannot be decoded, decodeStream returns null and the method ends with
            // no toast at all.
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
            if (bitmap != null) {
                final String path = BitmapUtils.saveBitmap(bitmap);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The media-scanner broadcast makes the saved file show up in gallery apps
                        // without a rescan of the whole device.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                        ToastUtils.showToast(context,"保存成功");
                    }
                });
            }
        } catch (Exception e) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(context,"保存失败");
                }
            });
            e.printStackTrace();
        }
    }
}
