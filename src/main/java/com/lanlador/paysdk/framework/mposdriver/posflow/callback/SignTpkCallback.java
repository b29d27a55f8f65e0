package com.lanlador.paysdk.framework.mposdriver.posflow.callback;

import com.lanlador.paysdk.framework.mposdriver.vo.SignTpkVO;

/**
 * 流程中由界面完成一步后的回调
 */
public interface SignTpkCallback {
    void callback(SignTpkVO vo);
}
