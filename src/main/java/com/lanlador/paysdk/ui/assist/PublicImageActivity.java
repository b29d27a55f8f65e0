package com.lanlador.paysdk.ui.assist;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.framework.util.imageloader.ImageLoader;

/**
 * 图片查看: 显示 extras 的 url 图片, 标题为 title
 */
public class PublicImageActivity extends ExActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_image_paysdk);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_title)).setText(extras == null ? "" : extras.getString("title", ""));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (extras != null && extras.getString("url") != null) {
            ImageLoader.getInstance(this).displayImage(extras.getString("url"), (ImageView) findViewById(R.id.iv_image));
        }
    }
}
