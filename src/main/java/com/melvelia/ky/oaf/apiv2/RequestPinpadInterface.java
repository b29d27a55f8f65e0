package com.melvelia.ky.oaf.apiv2;

/**
 * 密码键盘请求
 */
public interface RequestPinpadInterface {
    void requestGetPinBlock(int pinBlockMode, int interByteTimeOut, int pinBlockId);

    void requestGetMacData(int macMode, int macAlgorithmId, byte[] inputData);
}
