package com.melvelia.ky.oaf.apiv2;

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
 * 卡片操作结果回调 (主线程)
 */
public interface CallBackCardInterface {
    void onReceiveCheckCard(CardTypeInfo cardTypeInfo);

    void onReceiveMagCardData(magcardinfonew magCard);

    void onReceiveCloseCheckCard(CloseCard closeCard);

    void onReceiveIccState(ICCardState state);

    void onReceivePowerOnIcc(PowerOnICCardBean bean);

    void onReceiveApdu(ApduResult result);

    void onReceiveIDCard(IDCardApduResult result);

    void onReceivePbocStart(ResultVar result);

    void onReceivePbocSecondGAC(Result0LLVar result);

    void onReceiveIcTrack(IcTrackInfo info);

    void onReceiveCheckCardError(CheckCardError error);
}
