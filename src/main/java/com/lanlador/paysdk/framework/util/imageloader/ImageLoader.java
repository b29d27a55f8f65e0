package com.lanlador.paysdk.framework.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanlador.paysdk.framework.core.AppEnvService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载(内存缓存)
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) instance = new ImageLoader();
        return instance;
    }

    public void displayImage(final String url, final ImageView view) {
        if (TextUtils.isEmpty(url)) return;
        Bitmap b = cache.get(url);
        if (b != null) {
            view.setImageBitmap(b);
            return;
        }
        view.setTag(url);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = AppEnvService.getInstance().api.loadBitmap(url);
                if (bm == null) return;
                cache.put(url, bm);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag())) view.setImageBitmap(bm);
                    }
                });
            }
        });
    }
}
