package com.quateza.jiujiu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页: 登录授权结果存到 lastResp (登录页在 onResume 里读取), 分享成功发广播 "Intent.ACTION_WXSHARE".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static BaseResp lastResp;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 只保存同意授权的结果
            lastResp = resp.errCode == BaseResp.ErrCode.ERR_OK ? resp : null;
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX
                && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("Intent.ACTION_WXSHARE");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }
}
