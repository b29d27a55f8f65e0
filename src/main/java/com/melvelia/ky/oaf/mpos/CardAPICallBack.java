package com.melvelia.ky.oaf.mpos;

import com.melvelia.ky.oaf.apiv2.CallBackCardInterface;
import com.melvelia.ky.oaf.card.ApduResult;
import com.melvelia.ky.oaf.card.CardTypeInfo;
import com.melvelia.ky.oaf.card.CheckCardError;
import com.melvelia.ky.oaf.card.CloseCard;
import com.melvelia.ky.oaf.card.ICCardState;
import com.melvelia.ky.oaf.card.IDCardApduResult;
import com.melvelia.ky.oaf.card.IcTrackInfo;
import com.melvelia.ky.oaf.card.PowerOnICCardBean;
import com.melvelia.ky.oaf.card.Result0LLVar;
import com.melvelia.ky.oaf.card.ResultVar;
import com.melvelia.ky.oaf.card.magcardinfonew;

/**
 * 接收 MPos 发布的卡片结果，在主线程交给 CallBackCardInterface；未设置回调时丢弃
 */
public class CardAPICallBack {
    private CallBackCardInterface callback;

    public void setCallback(CallBackCardInterface callback) {
        this.callback = callback;
    }

    public void onEventMainThread(CardTypeInfo info) {
        if (callback != null) callback.onReceiveCheckCard(info);
    }

    public void onEventMainThread(magcardinfonew info) {
        if (callback != null) callback.onReceiveMagCardData(info);
    }

    public void onEventMainThread(CloseCard info) {
        if (callback != null) callback.onReceiveCloseCheckCard(info);
    }

    public void onEventMainThread(ICCardState info) {
        if (callback != null) callback.onReceiveIccState(info);
    }

    public void onEventMainThread(PowerOnICCardBean info) {
        if (callback != null) callback.onReceivePowerOnIcc(info);
    }

    public void onEventMainThread(ApduResult info) {
        if (callback != null) callback.onReceiveApdu(info);
    }

    public void onEventMainThread(IDCardApduResult info) {
        if (callback != null) callback.onReceiveIDCard(info);
    }

    public void onEventMainThread(ResultVar info) {
        if (callback != null) callback.onReceivePbocStart(info);
    }

    public void onEventMainThread(Result0LLVar info) {
        if (callback != null) callback.onReceivePbocSecondGAC(info);
    }

    public void onEventMainThread(IcTrackInfo info) {
        if (callback != null) callback.onReceiveIcTrack(info);
    }

    public void onEventMainThread(CheckCardError info) {
        if (callback != null) callback.onReceiveCheckCardError(info);
    }
}
