/*
 * Shows the KSN received as the "posid" extra and, when the user confirms, binds it to the current
 * user through the device service on a background ProgressTask. If the bind-confirm hook is
 * enabled, submit first shows the progress dialog and runs that hook with a JSON payload holding
 * pos_id. The hook's confirm starts the bind, its cancel acts like the back icon, and its fail
 * only closes the dialog. handleResult stores and reports a successful bind, reports an invalid
 * token for code 29, and shows a message for other outcomes. The back icon and back key report a
 * cancel and close.
 */
package com.lanlador.paysdk.ui.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.beans.PosDevice;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.core.AppMessenger;
import com.lanlador.paysdk.framework.flowhook.FlowHookEnum;
import com.lanlador.paysdk.framework.flowhook.FlowHookManager;
import com.lanlador.paysdk.framework.flowhook.handler.FlowHookHandler;
import com.lanlador.paysdk.framework.flowhook.handler.impl.BindDeviceConfirmHookHandler;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.widget.dialog.ProgressTask;

/**
 * 设备绑定
 */
public class DeviceActiveConfirmActivity extends ExActivity {

    private ImageView backImage;
    private TextView posIdView;
    private TextView submitView;

    private String posId;

    //来源界面
    private int sourceFrom = -1;

    private BindDeviceTask bindTask;

    private FlowHookHandler hookHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_active_confirm_paysdk);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // posId is null if the key is missing; it is still shown and sent to the bind call as
            // it is.
            posId = bundle.getString("posid");
            if (bundle.containsKey("fromAct")) {
                sourceFrom = bundle.getInt("fromAct");
            }
        }
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("设备绑定");
        backImage = (ImageView) this.findViewById(R.id.img_back);

        posIdView = (TextView) this.findViewById(R.id.tvPosid);
        posIdView.setText(posId);

        submitView = (TextView) this.findViewById(R.id.btnSubmit);

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ErrorHandler.notifyCancel();
                DeviceActiveConfirmActivity.this.finish();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new task is created on each tap, and the hook callbacks use the latest one.
                bindTask = new BindDeviceTask(DeviceActiveConfirmActivity.this);
                // 已注册确认钩子时,先执行钩子再绑定
                if (FlowHookManager.getInstance().isHookEnabled(FlowHookEnum.TYPE_FLOW_HOOK.BindDeviceConfirmHookHandler)) {
                    // The dialog is shown while the hook runs, and each hook callback dismisses
                    // it.
                    bindTask.showDialog();
                    hookHandler = new BindDeviceConfirmHookHandler(DeviceActiveConfirmActivity.this) {

                        @Override
                        public void onConfirm(String message) {
                            bindTask.dismissDialog();
                            // The array is passed through to doInBackground, but queryDevice binds
                            // the posId field.
                            bindTask.executeFast(new String[]{posId});
                        }

                        @Override
                        public void onCancel(String message) {
                            bindTask.dismissDialog();
                            // callOnClick runs the back icon's listener, which reports a cancel
                            // and finishes.
                            backImage.callOnClick();
                        }

                        @Override
                        public void onFail(String message) {
                            bindTask.dismissDialog();
                        }
                    };
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pos_id", posId);
                    // The hook receives a payload such as {"pos_id":"ABC"}.
                    FlowHookManager.getInstance().runHook(hookHandler, jsonObject.toString());
                } else {
                    bindTask.executeFast(new String[]{posId});
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ErrorHandler.notifyCancel();
            finish();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only if submit created a hook handler, and happens after super.onDestroy.
        if (hookHandler != null) hookHandler.invalid(null);
    }

    public void finishWithResult() {
        // Source 9 reopens that page for a result with request code 274, source 1 opens page 15,
        // and any other value reopens the source page itself.
        if (sourceFrom == 9) {
            AppMessenger.getInstance().startPageForResult(sourceFrom, null, 274);
        } else if (sourceFrom == 1) {
            AppMessenger.getInstance().startPage(15, (Bundle) null);
        } else {
            AppMessenger.getInstance().startPage(sourceFrom, (Bundle) null);
        }
        finish();
    }

    private class BindDeviceTask extends ProgressTask {

        public BindDeviceTask(Activity activity) {
            super(activity);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The cast holds because executeFast is called with a String array.
            String[] para = (String[]) params;
            return queryDevice(para);
        }

        @Override
        public void doStuffWithResult(Object result) {
            handleResult((PosDevice) result);
        }

        public PosDevice queryDevice(String... params) {
            // Needs a non-null currentUser here, since its member id is read to build the request
            // along with the stored token.
            return AppEnvService.getInstance().deviceService.bindDevice(posId,
                    AppEnvService.getInstance().token,
                    String.valueOf(AppEnvService.getInstance().currentUser.getMemberId()));
        }

        public void handleResult(PosDevice result) {
            // If the current user is null by the time the result arrives, the result is ignored
            // and nothing is shown.
            if (AppEnvService.getInstance().currentUser == null) return;

            // Both a null result and code -1 show the generic load-failure text.
            if (result == null || result.code == -1) {
                AppMessenger.getInstance().showMessage(
                        DeviceActiveConfirmActivity.this,
                        DeviceActiveConfirmActivity.this.getResources().getString(
                                R.string.load_fail_paysdk));
            } else if (result.code == 0) {
                result.setPosId(posId);
                // The device type comes from the first entry of the current model's type array, so
                // a model with at least one type must still be set.
                result.setDevType(AppEnvService.getInstance().deviceModel.getDevType()[0].getCode());
                AppEnvService.getInstance().currentUser.setPosDevice(result);
                // The bound device is cached under the member id as a string key.
                AppEnvService.getInstance().localStore.put(String.valueOf(AppEnvService.getInstance().currentUser.getMemberId()), result);
                DeviceActiveConfirmActivity.this.finish();
                // The screen finishes before the success is reported, with the terminal id from
                // the result and the bound posId.
                ErrorHandler.notifyBindResult(true, "", result.getTermId(), posId);
            } else if (result.code == 29) {
                ErrorHandler.notifyError(EnumClass.RET_CODE.RET_CODE_INVALID_TOKEN);
            } else {
                AppMessenger.getInstance().showMessage(
                        DeviceActiveConfirmActivity.this,
                        result.msg);
                // Any other code shows the server message and reports a failed bind with an empty
                // terminal id.
                ErrorHandler.notifyBindResult(false, result.msg, "", posId);
            }
        }
    }
}
