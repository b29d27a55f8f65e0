/*
 * Shows a version update screen with a back button and an update link. One click handler picks the
 * action from the view id: back finishes the activity, and the update text opens downloadUrl
 * through a VIEW intent marked BROWSABLE, so a browser or other link handler shows the download
 * page.
 */
package com.quateza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.jiujiu.R;

public class VersionUpdateActivity extends BaseWhiteActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    private TextView updateView;
    /**
     * Fixed address opened by the update link; nothing in this class changes it.
     */
    private String downloadUrl = "http://download.example/app.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versionupdate);
        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        updateView = (TextView) findViewById(R.id.tv_update);

        backView.setOnClickListener(this);
        updateView.setOnClickListener(this);

        titleView.setText("版本更新");
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener, so a new clickable view needs its own case
        // here.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_update:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.BROWSABLE");//设置类别为可被浏览
                Uri uri = Uri.parse(downloadUrl);
                intent.setData(uri);
                startActivity(intent);
                break;
        }
    }
}
