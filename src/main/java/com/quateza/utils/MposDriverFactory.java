package com.quateza.utils;

import com.lanlador.paysdk.core.SelectDeviceTypeData;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.mposdriver.MposDriverService;
import com.lanlador.paysdk.framework.mposdriver.daqu.DaQuBtDfbService;
import com.lanlador.paysdk.framework.mposdriver.jinhonglin.JinhonglinBlueEmvService;
import com.lanlador.paysdk.framework.mposdriver.jinhonglin.JinhonglinBtDfbService;
import com.lanlador.paysdk.framework.mposdriver.model.BtDeviceModel;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceEnum;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;
import com.lanlador.paysdk.framework.mposdriver.model.ModelDrawable;
import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum;
import com.quateza.jiujiu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mposDriverService生成器
 *
 */
public class MposDriverFactory {

    public static MposDriverService createDriverService() {
        List<DeviceModel> deviceModels = new ArrayList<>();

        // region jinhonglin

        /**
         * A80
         */
        if (true) {
            BtDeviceModel model = new BtDeviceModel(
                    new DeviceEnum.EnumDeviceType[] { DeviceEnum.EnumDeviceType.DeviceType_Jinhonglin_SwiperBluetoothIC_GENWK },
                    JinhonglinBlueEmvService.class, "MiniPOS_A80",
                    new ModelDrawable(R.drawable.btic_a80, false),
                    new String[] { "JHL", "A80", "XFTLY" });
            Map<FlowEnum.EnumAnim, ModelDrawable> devAnim = new HashMap<>();
            devAnim.put(FlowEnum.EnumAnim.PlsPlugOrOnDev, new ModelDrawable(R.drawable.anim_plugdev_btic_a80, true));
            devAnim.put(FlowEnum.EnumAnim.PlsConnectDev, new ModelDrawable(R.drawable.anim_plugdev_btic_a80, true));
            devAnim.put(FlowEnum.EnumAnim.DevSigning, new ModelDrawable(R.drawable.anim_plugdev_btic_a80, true));
            devAnim.put(FlowEnum.EnumAnim.PlsSwiper, new ModelDrawable(R.drawable.anim_swiper_btic_a80, true));
            devAnim.put(FlowEnum.EnumAnim.PlsNfc, new ModelDrawable(R.drawable.anim_nfc_btic_a80, true));
            devAnim.put(FlowEnum.EnumAnim.PlsInsert, new ModelDrawable(R.drawable.anim_swiper_btic_a80_insert, true));
            model.setDevAnim(devAnim);
            deviceModels.add(model);
        }
        // endregion

        // region daqu
        /**
         * M2
         */
        if (true) {
            BtDeviceModel model = new BtDeviceModel(
                    new DeviceEnum.EnumDeviceType[] { DeviceEnum.EnumDeviceType.DeviceType_Daqu_DfbBluetooth_GENWK },
                    DaQuBtDfbService.class, "MPOS_M2",
                    new ModelDrawable(R.drawable.dfb_m2, false),
                    new String[] { "DQM2" });
            Map<FlowEnum.EnumAnim, ModelDrawable> devAnim = new HashMap<>();
            devAnim.put(FlowEnum.EnumAnim.PlsPlugOrOnDev, new ModelDrawable(R.drawable.anim_plugdev_dfb_m2, true));
            devAnim.put(FlowEnum.EnumAnim.PlsConnectDev, new ModelDrawable(R.drawable.anim_plugdev_dfb_m2, true));
            devAnim.put(FlowEnum.EnumAnim.DevSigning, new ModelDrawable(R.drawable.anim_plugdev_dfb_m2, true));
            devAnim.put(FlowEnum.EnumAnim.PlsSwiper, new ModelDrawable(R.drawable.anim_swiper_dfb_m2, true));
            devAnim.put(FlowEnum.EnumAnim.PlsSwiperPwd, new ModelDrawable(R.drawable.anim_swiperpwd_dfb_m2, true));
            devAnim.put(FlowEnum.EnumAnim.PlsNfc, new ModelDrawable(R.drawable.anim_nfc_dfb_m2, true));
            devAnim.put(FlowEnum.EnumAnim.PlsInsert, new ModelDrawable(R.drawable.anim_swiper_dfb_m2_insert, true));
            model.setDevAnim(devAnim);
            deviceModels.add(model);
        }
        // endregion

        // region jinhonglin
        /**
         * M60A
         */
        if (true) {
            BtDeviceModel model = new BtDeviceModel(
                    new DeviceEnum.EnumDeviceType[] { DeviceEnum.EnumDeviceType.DeviceType_Jinhonglin_DfbBluetooth_GENWK },
                    JinhonglinBtDfbService.class, "MPOS_M60A",
                    new ModelDrawable(R.drawable.dfb_m60, false),
                    new String[] { "JHL", "M60" });
            Map<FlowEnum.EnumAnim, ModelDrawable> devAnim = new HashMap<>();
            devAnim.put(FlowEnum.EnumAnim.PlsPlugOrOnDev, new ModelDrawable(R.drawable.anim_plugdev_dfb_m60, true));
            devAnim.put(FlowEnum.EnumAnim.PlsConnectDev, new ModelDrawable(R.drawable.anim_plugdev_dfb_m60, true));
            devAnim.put(FlowEnum.EnumAnim.DevSigning, new ModelDrawable(R.drawable.anim_plugdev_dfb_m60, true));
            devAnim.put(FlowEnum.EnumAnim.PlsSwiper, new ModelDrawable(R.drawable.anim_swiper_dfb_m60, true));
            devAnim.put(FlowEnum.EnumAnim.PlsSwiperPwd, new ModelDrawable(R.drawable.anim_swiperpwd_dfb_m60, true));
            devAnim.put(FlowEnum.EnumAnim.PlsNfc, new ModelDrawable(R.drawable.anim_nfc_dfb_m60, true));
            devAnim.put(FlowEnum.EnumAnim.PlsInsert, new ModelDrawable(R.drawable.anim_swiper_dfb_m60_insert, true));
            model.setDevAnim(devAnim);
            deviceModels.add(model);
        }
        // endregion

        MposDriverService driverService = new MposDriverService(deviceModels);
        SelectDeviceTypeData deviceTypeData = new SelectDeviceTypeData(deviceModels);
        UiEnvService.SelectDeviceTypeData = deviceTypeData;
        return driverService;
    }
}
