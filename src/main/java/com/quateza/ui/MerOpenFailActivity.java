/*
 * Shows a status message page whose title and two lines of body text come from the "title", "msg"
 * and "msg1" string extras of the launching intent. Both the back icon in the header and the
 * bottom button only call finish, so the page ends by returning to whichever screen started it and
 * passes nothing back.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateza.jiujiu.R;

/**
 * 商户开通状态的提示页
 */
public class MerOpenFailActivity extends AppCompatActivity {

    private RelativeLayout rl_top;
    private ImageView top_back;
    private TextView top_title;
    private ImageView top_right;
    private TextView tv_content,tv_content2;
    private ImageView iv_type;
    private Button deposit_back;
    /**
     * Holds the "msg1" extra, which is read once in onCreate and shown in the second text line
     * under the main message.
     */
    private String msg1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mer_stauts);

        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        top_back = (ImageView) findViewById(R.id.top_back);
        top_title = (TextView) findViewById(R.id.top_title);
        top_right = (ImageView) findViewById(R.id.top_right);
        iv_type = (ImageView) findViewById(R.id.iv_type);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content2 = (TextView) findViewById(R.id.tv_content2);
        deposit_back = (Button) findViewById(R.id.deposit_back);

        msg1 = getIntent().getStringExtra("msg1");
        // The header back icon and the bottom button have identical listeners, so either one
        // closes this page in the same way.
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        top_title.setText(getIntent().getStringExtra("title"));
        tv_content.setText(getIntent().getStringExtra("msg"));
        tv_content2.setText(msg1);
        deposit_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
