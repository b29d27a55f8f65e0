package com.lanlador.paysdk.framework.core;

import android.util.Log;

import com.lanlador.paysdk.framework.beans.General;

import java.io.File;
import java.util.Map;

/**
 * 后台工作: 补传之前上传失败、保存在本地的签名图片
 */
public class CoreWorker implements Runnable {
    private static final String TAG = "CoreWorker";

    @Override
    public void run() {
        AppEnvService env = AppEnvService.getInstance();
        if (env == null) return;
        for (Map.Entry<String, String> e : env.localStore.getPendingSigns().entrySet()) {
            File file = new File(env.signImageDir, e.getKey() + ".jpg");
            if (!file.isFile()) {
                env.localStore.removePendingSign(e.getKey());
                continue;
            }
            General g = env.api.uploadSignImg(file.getPath(), e.getKey(), e.getValue());
            if (g != null && g.isSuccess()) {
                env.localStore.removePendingSign(e.getKey());
                file.delete();
                Log.d(TAG, "sign uploaded: " + e.getKey());
            }
        }
    }
}
