/*
 * Acts as an entry screen that, once a current user exists, looks up the device type stored for
 * that user's member id and asks the device manager to build the matching device model. After a
 * delay read from resources, or sooner if the user taps the layout, finishFlow sends an app
 * message chosen by the intent's "type" extra and closes the screen. The delayed callback and the
 * tap listener share the flowDone flag, so the message is sent only once.
 */
package com.lanlador.paysdk.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.core.AppMessenger;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceEnum;
import com.lanlador.paysdk.framework.ui.ExActivity;

public class RootActivity extends ExActivity {
	private final static String TAG = "RootActivity";
	private RelativeLayout layout;

	private int loadingTime = 500;
	private int deviceType = DeviceEnum.EnumDeviceType.DeviceType_Unknow.getCode();
	/**
	 * Both the delayed runnable and the tap listener call finishFlow, so this flag stops a second
	 * call from sending the message again.
	 */
	private boolean flowDone = false; // 流程是否执行完毕
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.root_paysdk);

		context = this;
		if (checkUser()) {
			
			initView();
			
			// The resource value replaces the 500 ms default; a value of 0 skips the timer and
			// runs finishFlow at once.
			loadingTime = getResources().getInteger(R.integer.loading_time_paysdk);

			if (0 == loadingTime) {
				finishFlow();
			} else {
				// The Handler is created on the main thread, so the runnable also runs there; if a
				// tap already ran finishFlow, flowDone turns this call into a no-op.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						finishFlow();
					}
				}, loadingTime);
			}
		}

	}

	/**
	 * 
	 * @Description 检查用户参数 @return Boolean true 表示用户存在, false 表示用户为空
	 */
	private boolean checkUser() {
		// With no user, the error is reported and false is returned, so no view, timer or tap
		// listener is set up and this code does not finish the activity.
		if (AppEnvService.getInstance().currentUser == null) {
			ErrorHandler.handleError(EnumClass.RET_CODE.RET_CODE_INVALID_PARAMS, "iUser is null");
			return false;
		}
		// 按会员号查询设备类型
		deviceType = AppEnvService.getInstance().localStore.getDeviceType(String
				.valueOf(AppEnvService.getInstance().currentUser.getMemberId()));
		// A device model is only built when a device manager exists; otherwise deviceModel keeps
		// whatever value it already had.
		if (AppEnvService.getInstance().deviceManager != null) {
			AppEnvService.getInstance().deviceModel = AppEnvService.getInstance().deviceManager.createDevice(deviceType);
		}

		return true;

	}

	/**
	 * 
	 * <p>
	 * Description:初始化界面
	 * </p>
	 * 
	 */
	public void initView() {
		layout = (RelativeLayout) findViewById(R.id.linearLayout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishFlow();
			}
		});
	}

	/**
	 * 
	 * <p>
	 * Description:结束动画流程
	 * </p>
	 * 
	 */
	private void finishFlow() {
		if (flowDone)
			return;
		else
			flowDone = true;

		// 获取业务类型
		Bundle bundle = getIntent().getExtras();
		// A missing bundle, a missing "type" key or an unrecognised flow sends no message, but the
		// activity still finishes below.
		if (null != bundle && bundle.containsKey("type")) {
			EnumClass.TYPE_FLOW flowtype = (EnumClass.TYPE_FLOW) bundle
					.getSerializable("type");
			// The pay flow sends message 15 with fromAct set to 1; the bind-device flow sends
			// message 9 with no bundle.
			if (flowtype == EnumClass.TYPE_FLOW.TYPE_PAY) {
				Bundle b = new Bundle();
				b.putInt("fromAct", 1);
				AppMessenger.getInstance().sendMessage(15, b);
			} else if (flowtype == EnumClass.TYPE_FLOW.TYPE_BINDDEV) {
				AppMessenger.getInstance().sendMessage(9, null);
			} else {
				Log.w(TAG, "unknow flow");
			}
		} // end bundle exist

		finish();
	}
}
