/*
 * The WeChat app, stood in (not part of the OpenSDK): it is "installed", and answers each request
 * the way the WeChat app answers it, by starting the app's callback activity
 * (<package>.wxapi.WXEntryActivity, or WXPayEntryActivity for payments) with the answer:
 * - sign-in (SendAuth.Req): the user agrees; the answer carries an auth code "wxcode-<user>-<n>"
 *   (user: system property stub.wechat.user, default "wx_user"), which the stand-in backend's
 *   /sns/oauth2/access_token turns into that user's openid/unionid;
 * - share (SendMessageToWX.Req): completes (ERR_OK);
 * - payment (PayReq): billing, answers unpaid (ERR_USER_CANCEL) unless test code set
 *   payResultForTests.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubWXApi implements IWXAPI {

    /** Test code only: the errCode the stand-in WeChat gives payments (null: unpaid). */
    public static volatile Integer payResultForTests = null;
    /** The requests sent to the stand-in WeChat (newest last; read by tests). */
    public static final List<BaseReq> SENT = new ArrayList<>();

    private static final AtomicInteger CODES = new AtomicInteger();
    private final Context context;

    StubWXApi(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs()) {
            return false;
        }
        synchronized (SENT) {
            SENT.add(req);
        }
        final BaseResp resp;
        String entry = ".wxapi.WXEntryActivity";
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp r = new SendAuth.Resp();
            String user = System.getProperty("stub.wechat.user", "wx_user");
            r.code = "wxcode-" + user + "-" + CODES.incrementAndGet();
            r.state = ((SendAuth.Req) req).state;
            r.errCode = BaseResp.ErrCode.ERR_OK;
            resp = r;
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
        } else if (req instanceof PayReq) {
            PayResp r = new PayResp();
            r.prepayId = ((PayReq) req).prepayId;
            Integer result = payResultForTests;
            r.errCode = result == null ? BaseResp.ErrCode.ERR_USER_CANCEL : result;
            resp = r;
            entry = ".wxapi.WXPayEntryActivity";
        } else {
            return false;
        }
        resp.transaction = req.transaction;
        final Bundle b = new Bundle();
        resp.toBundle(b);
        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle b = intent == null ? null : intent.getExtras();
        if (b == null || !b.containsKey("_wxapi_command_type")) {
            return false;
        }
        switch (b.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                handler.onResp(new SendAuth.Resp(b));
                return true;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                handler.onResp(new SendMessageToWX.Resp(b));
                return true;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                handler.onResp(new PayResp(b));
                return true;
            default:
                return false;
        }
    }
}
