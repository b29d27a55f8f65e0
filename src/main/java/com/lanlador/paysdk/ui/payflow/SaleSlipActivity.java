package com.lanlador.paysdk.ui.payflow;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.framework.EnumClass.RET_CODE;
import com.lanlador.paysdk.framework.beans.BankCardInfo;
import com.lanlador.paysdk.framework.beans.BillDetailInfo;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.framework.util.imageloader.ImageLoader;
import com.lanlador.paysdk.util.MaskUtil;

/**
 * 电子签购单: 交易成功后显示订单、卡号、商户、终端、时间和签名, 完成时结束流程
 */
public class SaleSlipActivity extends ExActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_slip_paysdk);
        Bundle b = getIntent().getExtras();
        if (b == null) b = new Bundle();
        ((TextView) findViewById(R.id.tv_title)).setText(b.getString("title", "签购单"));
        ((TextView) findViewById(R.id.tv_result)).setText(b.getString("FLAG_RESULT_MSG", ""));
        ((TextView) findViewById(R.id.tv_detail)).setText(b.getString("FLAG_DETAIL_MSG", ""));
        ((TextView) findViewById(R.id.tv_price)).setText("￥" + b.getString("FLAG_PRICE", ""));
        ((TextView) findViewById(R.id.tv_orderNo)).setText("订单号 " + b.getString("FLAG_ORDER_NO", ""));
        BankCardInfo card = (BankCardInfo) b.getSerializable("cardinfo");
        if (card != null) {
            ((TextView) findViewById(R.id.tv_cardno)).setText("卡号 " + MaskUtil.maskCardNumber(card.getMaskedPAN()));
        }
        BillDetailInfo bill = (BillDetailInfo) b.getSerializable("billdetailinfo");
        if (bill != null) {
            ((TextView) findViewById(R.id.tv_merchant)).setText("商户 " + bill.getMerchantName());
            ((TextView) findViewById(R.id.tv_termId)).setText("终端 " + bill.getTermId());
            ((TextView) findViewById(R.id.tv_payTime)).setText("时间 " + bill.getPayTime());
            if (bill.getSignImg() != null) {
                ImageLoader.getInstance(this).displayImage(bill.getSignImg(), (ImageView) findViewById(R.id.iv_sign));
            }
        }
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    private void done() {
        AppEnvService env = AppEnvService.getInstance();
        RET_CODE code = env != null && env.busiInfo != null && env.busiInfo.getRetCode() == RET_CODE.RET_CODE_PAY_SUCCESS
                ? RET_CODE.RET_CODE_PAY_SUCCESS : RET_CODE.RET_CODE_INTERRUPT;
        ErrorHandler.onError(code);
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
