package com.melvelia.ky.oaf.apiv2;

import com.melvelia.ky.oaf.card.StartPbocOptionAttribute;

/**
 * 卡片操作请求，结果经 CallBackCardInterface 返回
 */
public interface RequestCardInterface {
    void EMV_SetCAPK(int index, byte[] params);

    void EMV_SetAID(int index, byte[] params);

    void requestIccState();

    void requestPowerOnIcc(int powerMode, int type, int timeout);

    void requestPowerOffIcc(int powerMode);

    void requestSendApdu(int powerMode, byte[] param, int len);

    void requestGetMagCardData(byte[] cmd1, int timeout);

    void requestCheckCard(int type, byte[] data, int mode, int timeout, byte[] aid);

    void requestCloseCheckCard();

    void requestPbocStart(int type, StartPbocOptionAttribute attribute);

    void requestPbocSecondGAC(String param);

    void requestPbocComplete(int type);

    void requestReset();

    void onSetConfirmCardNoResponse(boolean b);

    void onSetSelAppResponse(int index);

    void requestIDCard(int mode, byte[] data);

    void requestClearKey();

    void requestClearSN();
}
