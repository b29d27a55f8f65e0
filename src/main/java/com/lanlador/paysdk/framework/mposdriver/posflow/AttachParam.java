package com.lanlador.paysdk.framework.mposdriver.posflow;

import com.lanlador.paysdk.framework.mposdriver.devapi.DevApiEnum;

/**
 * 刷卡附加参数: 金额、操作方式
 */
public class AttachParam {
    private String price;
    private DevApiEnum.TYPE_OPEMODE opeMode;

    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public DevApiEnum.TYPE_OPEMODE getOpeMode() { return opeMode; }
    public void setOpeMode(DevApiEnum.TYPE_OPEMODE opeMode) { this.opeMode = opeMode; }
}
