package com.quateza.jiujiu.wxapi;

import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付回调页: 支付成功发广播 "Intent.ACTION_WXPAY" (支付页收到后按成功处理), 否则提示. 接收回调的部分与 WXEntryActivity 相同.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("Intent.ACTION_WXPAY");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            Toast.makeText(getApplicationContext(), "支付已取消", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
        }
    }
}
