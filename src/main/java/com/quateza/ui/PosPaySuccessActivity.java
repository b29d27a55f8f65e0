/*
 * Shows a finished POS payment from a PosPaySuccessBean passed in the intent: the amount, a
 * payment image loaded with Glide, and a RecyclerView of attention items. The back control and the
 * confirm button both simply close the screen.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quateza.adapter.AttentionTypeAdapter;
import com.quateza.bean.PosPaySuccessBean;
import com.quateza.jiujiu.R;

public class PosPaySuccessActivity extends BaseWhiteActivity {
    private TextView moneyView;
    private Button confirmButton;
    private ImageView payImageView;
    private RecyclerView attentionRecycler;//注意事项
    private AttentionTypeAdapter attentionAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_pay_success);
        setTopTitle(getIntent().getStringExtra("title"));

        // Every view set up below reads this bean, so the launching intent must supply it under
        // "posPaySuccessBean".
        PosPaySuccessBean posPaySuccessBean=(PosPaySuccessBean)getIntent().getSerializableExtra("posPaySuccessBean");

        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked(v);
            }
        });
        confirmButton=(Button)findViewById(R.id.btn_confrom);
        moneyView=(TextView)findViewById(R.id.tv_money);
        payImageView=(ImageView)findViewById(R.id.iv);
        attentionRecycler=(RecyclerView)findViewById(R.id.rv);

        // Glide loads the image from the bean's pay_img value and sets it on payImageView once
        // ready.
        Glide.with(this).load(posPaySuccessBean.getPay_img()).into(payImageView);

        // A LinearLayoutManager built from only a context lays the attention items out vertically.
        LinearLayoutManager layoutManager=new LinearLayoutManager(PosPaySuccessActivity.this);
        attentionRecycler.setLayoutManager(layoutManager);
        // The adapter gets the type list nested inside the bean's attention_type value.
        attentionAdapter=new AttentionTypeAdapter(PosPaySuccessActivity.this,posPaySuccessBean.getAttention_type().getType());
        attentionRecycler.setAdapter(attentionAdapter);


        moneyView.setText(posPaySuccessBean.getMoney());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClicked(v);
            }
        });
    }

    //返回
    private void onBackClicked(View v){
        // Both handlers only finish the activity; no result is set for the caller.
        finish();
    }
    //确认
    private  void onConfirmClicked(View v){
        finish();
    }

}
