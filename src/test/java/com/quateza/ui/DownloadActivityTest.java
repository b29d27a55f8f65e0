package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest extends Ui1ScreenTest {

    /** a forced update cannot be put off; its package is handed to the download manager */
    @Test
    public void forcedUpdateIsDownloaded() {
        Intent extras = new Intent().putExtra("extra_download_app_name", "久久").putExtra("extra_url", backend.url() + "/app.apk")
                .putExtra("extra_title", "版本更新").putExtra("extra_force", true).putExtra("extra_download_description", "修复问题");
        DownloadActivity a = launch(DownloadActivity.class, extras);
        assertEquals(View.GONE, view(a, R.id.btn_cancle).getVisibility());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        click(a, R.id.btn_confirm);
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("正在下载，请稍候...", text(a, R.id.tv_content));
    }
}
