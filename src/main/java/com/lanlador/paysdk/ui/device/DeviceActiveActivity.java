/*
 * Searches for the selected POS device and asks it for its KSN, then hands that value to the
 * binding confirmation page. onCreate checks that a device model is set, builds the views, and
 * starts an IdentifyDevPosFlow on a driver created for that model. The flow reports progress
 * through a DevApiUiHandler that shows tips, status text and per-step images. It ends in
 * flowFinished, which opens page 5 with the KSN as "posid", or in flowInterrupted, which shows any
 * message and closes. onDestroy stops the flow and sets destroyed, which the handler checks so
 * that messages arriving afterwards do not touch the views.
 */
package com.lanlador.paysdk.ui.device;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.mposdriver.devapi.DevApi;
import com.lanlador.paysdk.framework.mposdriver.devapi.bluetooth.BtDevApi;
import com.lanlador.paysdk.framework.mposdriver.handler.DevApiUiHandler;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;
import com.lanlador.paysdk.framework.mposdriver.model.ModelDrawable;
import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum;
import com.lanlador.paysdk.framework.mposdriver.posflow.PosFlow;
import com.lanlador.paysdk.framework.mposdriver.posflow.impl.IdentifyDevPosFlow;
import com.lanlador.paysdk.framework.mposdriver.vo.CommonVO;
import com.lanlador.paysdk.framework.mposdriver.vo.GetKsnVO;
import com.lanlador.paysdk.framework.mposdriver.widget.btscandialog.BtDevScanDialog;
import com.lanlador.paysdk.framework.ui.ExActivity;

/**
 * 设备查找界面,输入命令让pos机发送KSN用于最终绑定
 */
public class DeviceActiveActivity extends ExActivity implements View.OnClickListener {

    private ImageView backImage;
    private TextView buyView;
    private ImageView swipeImage;
    private TextView messageView;

    private PosFlow flow;
    /**
     * Set in onDestroy after the flow is stopped; every handler callback returns early once it is
     * true.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_active_com_paysdk);

        //检查数据
        if (AppEnvService.getInstance().deviceModel == null) {
            // Without a model there is no driver to create, so page 8 opens with no bundle and the
            // return skips both view setup and the flow.
            UiEnvService.getInstance().startPage(8, (Bundle) null);
            finish();
            return;
        }

        initViews();
        startFlow();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("设备绑定");
        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        buyView = (TextView) findViewById(R.id.tv_buy);
        buyView.setOnClickListener(this);
        swipeImage = (ImageView) this.findViewById(R.id.img_shuaka);
        messageView = (TextView) this.findViewById(R.id.tv_message);
    }

    private void startFlow() {

        // The factory builds a driver for the current model; a null result means no driver
        // matched, and this screen closes with a message.
        DevApi devApi = AppEnvService
                .getInstance()
                .driverManager
                .getDevApiFactory()
                .createDevApi(
                        AppEnvService.getInstance().deviceModel);

        if (devApi == null) {
            UiEnvService.getInstance().showMessage(this, "内部错误,未找到驱动!");
            this.finish();
            return;
        }

        // Bluetooth drivers are given a scan dialog bound to this activity and the driver's model.
        if (devApi instanceof BtDevApi) {
            ((BtDevApi) devApi).setBtDevScanViewHolder(new BtDevScanDialog(this, devApi.getDeviceModel()));
        }

        // Besides the abstract callbacks below, the flow takes the driver, this activity, the UI
        // handler and a null last argument.
        flow = new IdentifyDevPosFlow(devApi, this,
                new DevApiUiHandler(this) {

                    @Override
                    public void handlerShowTip(Message msg) {
                        // Skips messages delivered after onDestroy, when the views may no longer
                        // be usable.
                        if (destroyed) {
                            return;
                        }
                        UiEnvService.getInstance().showMessage(DeviceActiveActivity.this, String.valueOf(msg.obj));
                    }

                    @Override
                    public void handlerShowText(Message msg) {
                        if (destroyed) {
                            return;
                        }
                        messageView.setText(String.valueOf(msg.obj));
                    }

                    @Override
                    public void handlerShowAnimation(Message msg) {
                        if (destroyed) {
                            return;
                        }
                        // msg.obj carries an integer animation code from FlowEnum.EnumAnim.
                        Integer anim = (Integer) msg.obj;
                        // For the plug-in-or-power-on step, the status text also changes to a
                        // searching message; the image update below still runs.
                        if (anim == FlowEnum.EnumAnim.PlsPlugOrOnDev.getCode()) {
                            Message tipMsg = this.obtainMessage();
                            tipMsg.obj = "努力搜索设备中";
                            handlerShowText(tipMsg);
                        }

                        DeviceModel model = AppEnvService.getInstance().deviceModel;
                        if (model != null) {
                            ModelDrawable assistImg = model
                                    .getDrawableForAnim(FlowEnum.EnumAnim
                                            .GetEnumAnim(Integer.parseInt(String
                                                    .valueOf(msg.obj))));
                            // Any animation already running in the image is stopped before its
                            // drawable is replaced.
                            if (swipeImage.getDrawable() != null
                                    && swipeImage.getDrawable() instanceof AnimationDrawable) {
                                AnimationDrawable animDrawable = (AnimationDrawable) swipeImage
                                        .getDrawable();
                                animDrawable.stop();
                            }
                            Drawable drawable = assistImg
                                    .getDrawable(DeviceActiveActivity.this);
                            swipeImage.setImageDrawable(drawable);
                            // The new drawable is started only when it is an AnimationDrawable
                            // that is not already running.
                            if (drawable instanceof AnimationDrawable) {
                                AnimationDrawable ddr = (AnimationDrawable) swipeImage
                                        .getDrawable();
                                if (!ddr.isRunning()) {
                                    ddr.start();
                                }
                            }
                        }
                    }
                }, null) {

            // Step notifications are not used on this screen.
            @Override
            public void flowStep(FlowEnum.EnumFlowStep step) {

            }

            @Override
            public void flowInterrupted(CommonVO vo) {
                if (vo != null && vo.getMsg() != null) {
                    UiEnvService.getInstance().showMessage(DeviceActiveActivity.this, vo.getMsg());
                }

                DeviceActiveActivity.this.finish();
            }

            @Override
            public void flowFinished(GetKsnVO vo) {
                Bundle bundle = new Bundle();
                // The KSN goes under "posid", the key DeviceActiveConfirmActivity reads to show
                // and bind the device.
                bundle.putString("posid", vo.getKsn());
                UiEnvService.getInstance().startPage(5, bundle);
                DeviceActiveActivity.this.finish();
            }
        };

        // valid() is checked before start(); on failure a message is shown and the screen closes
        // without starting the flow.
        if (!flow.valid()) {
            UiEnvService.getInstance().showMessage(this, String.valueOf("效验失败,流程终止"));
            finish();
        } else {
            flow.start();
        }
    }

    private void stopFlow() {
        if (flow != null) {
            flow.stop();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            // Reports the cancel before closing; onDestroy then stops the flow.
            ErrorHandler.notifyCancel();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The flow is stopped first, and destroyed is set before super.onDestroy so no later
        // handler message updates the views.
        stopFlow();
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the back icon: it reports a cancel, finishes, and consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ErrorHandler.notifyCancel();
            finish();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
