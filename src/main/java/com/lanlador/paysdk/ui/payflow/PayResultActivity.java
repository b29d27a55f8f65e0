package com.lanlador.paysdk.ui.payflow;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.framework.EnumClass.RET_CODE;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.ui.ExActivity;

/**
 * 交易(查询)结果: 显示结果与说明, 完成时结束流程
 */
public class PayResultActivity extends ExActivity implements View.OnClickListener {
    private String resultMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result_paysdk);
        Bundle b = getIntent().getExtras();
        if (b == null) b = new Bundle();
        boolean success = b.getBoolean("FLAG_SUCCESS", false);
        resultMsg = b.getString("FLAG_RESULT_MSG", success ? "交易成功" : "交易失败");
        ((TextView) findViewById(R.id.tv_title)).setText(b.getString("title", "交易结果"));
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(success ? R.drawable.image_smileface_paysdk : R.drawable.image_cryface_paysdk);
        ((TextView) findViewById(R.id.tv_result)).setText(resultMsg);
        ((TextView) findViewById(R.id.tv_detail)).setText(b.getString("FLAG_DETAIL_MSG", ""));
        TextView priceView = (TextView) findViewById(R.id.tv_price);
        TextView orderView = (TextView) findViewById(R.id.tv_orderNo);
        if (b.containsKey("FLAG_PRICE")) {
            priceView.setText("￥" + b.getString("FLAG_PRICE"));
        } else {
            priceView.setVisibility(View.GONE);
        }
        if (b.containsKey("FLAG_ORDER_NO")) {
            orderView.setText("订单号 " + b.getString("FLAG_ORDER_NO"));
        } else {
            orderView.setVisibility(View.GONE);
        }
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    /** 结束流程: 交易已成功时通知结束, 否则按中断结束 */
    private void done() {
        AppEnvService env = AppEnvService.getInstance();
        if (env != null && env.busiInfo != null && env.busiInfo.getRetCode() == RET_CODE.RET_CODE_PAY_SUCCESS) {
            ErrorHandler.onError(RET_CODE.RET_CODE_PAY_SUCCESS);
        } else {
            ErrorHandler.onError(RET_CODE.RET_CODE_INTERRUPT, resultMsg);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        done();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            done();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
