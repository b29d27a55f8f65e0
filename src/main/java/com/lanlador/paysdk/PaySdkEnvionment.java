/*
 * Static entry points for a payment SDK: one-time initialization, starting a payment or
 * device-binding flow, device lookups, flow hooks and teardown. initSdk builds a single instance,
 * registers flow ids against screen classes, initializes AppEnvService and verifies the app in the
 * background, reporting the outcome to the listener. startPay and pushToDeviceList set the token
 * as a lock and store a BusiInfo and user token in AppEnvService. They then run a chain of
 * progress tasks: user fetch, then device check, then (NFC mode only) config fetch. That chain
 * ends in dispatchUser, which launches RootActivity, sometimes after one more default-terminal
 * query. Almost every public method first checks that the instance exists and otherwise only logs
 * and returns a default.
 */
package com.lanlador.paysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.framework.BusiInfo;
import com.lanlador.paysdk.framework.EnumClass.RET_CODE;
import com.lanlador.paysdk.framework.EnumClass.TYPE_FLOW;
import com.lanlador.paysdk.framework.EnumClass.TYPE_GETFUND;
import com.lanlador.paysdk.framework.EnumClass.TYPE_OPEMODE;
import com.lanlador.paysdk.framework.IndustryInfo;
import com.lanlador.paysdk.framework.MerchantInfo;
import com.lanlador.paysdk.framework.PosDeviceInfo;
import com.lanlador.paysdk.framework.beans.General;
import com.lanlador.paysdk.framework.beans.PosDevice;
import com.lanlador.paysdk.framework.beans.QukpasConfig;
import com.lanlador.paysdk.framework.beans.User;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.core.AppMessenger;
import com.lanlador.paysdk.framework.core.CoreWorker;
import com.lanlador.paysdk.framework.core.FlowConfig;
import com.lanlador.paysdk.framework.flowhook.FlowHookEnum.TYPE_FLOW_HOOK;
import com.lanlador.paysdk.framework.flowhook.FlowHookManager;
import com.lanlador.paysdk.framework.flowhook.consumer.IFlowHookConsumer;
import com.lanlador.paysdk.framework.mposdriver.MposDriverService;
import com.lanlador.paysdk.ui.assist.PublicImageActivity;
import com.lanlador.paysdk.ui.assist.PublicWebActivity;
import com.lanlador.paysdk.ui.card.AddCardFirstActivity;
import com.lanlador.paysdk.ui.card.AddCardIdentifyEntryActivity;
import com.lanlador.paysdk.ui.card.CardIdentityListActivity;
import com.lanlador.paysdk.ui.card.CardIdentityPhotoActivity;
import com.lanlador.paysdk.ui.card.CardIdentityResultActivity;
import com.lanlador.paysdk.ui.card.TradeCardIdentifyStateActivity;
import com.lanlador.paysdk.ui.device.DeviceActiveActivity;
import com.lanlador.paysdk.ui.device.DeviceActiveConfirmActivity;
import com.lanlador.paysdk.ui.device.SelectDeviceNoActivity;
import com.lanlador.paysdk.ui.device.SelectDeviceTypeActivity;
import com.lanlador.paysdk.ui.home.HomeActivity;
import com.lanlador.paysdk.ui.home.RootActivity;
import com.lanlador.paysdk.ui.payflow.BalanceQueryResultActivity;
import com.lanlador.paysdk.ui.payflow.HandSignActivity;
import com.lanlador.paysdk.ui.payflow.MobileNfcEmvSwipePayActivity;
import com.lanlador.paysdk.ui.payflow.PayResultActivity;
import com.lanlador.paysdk.ui.payflow.SaleSlipActivity;
import com.lanlador.paysdk.ui.payflow.SwipePayActivity;
import com.lanlador.paysdk.ui.utilpage.CustomMerchantActivity;
import com.lanlador.paysdk.ui.utilpage.CustomMerchantCityActivity;
import com.lanlador.paysdk.util.MaskUtil;
import com.lanlador.paysdk.widget.dialog.ProgressTask;
import com.lanlador.paysdk.widget.view.IconFontTextView;

import java.util.Iterator;
import java.util.List;

/**
 * Singleton facade; the instance exists only between a successful initSdk call and destorySdk, and
 * most static methods refuse to work while it is null.
 */
public class PaySdkEnvionment {
	private static final String TAG = "PaySdkEnvionment";
	/**
	 * Set in initSdk and reset to null in destorySdk; the null checks throughout the class rely on
	 * it.
	 */
	private static PaySdkEnvionment instance = null;
	private PaySdkListener listener = null;
	/**
	 * Doubles as the busy lock: non-null means a pay or bind flow holds the SDK, and
	 * isPaySdkLocked reports it.
	 */
	private String token;
	public Context appContext;
	/**
	 * 测试模式
	 */
	public boolean testMode = true;
	/**
	 * Assigned only in InitSdkTask.onInitResult: the framework singletons on successful
	 * verification, null on failure.
	 */
	private static AppMessenger frameworkCore;
	private static AppEnvService appService;
	
	/**
	 * Private so instances come only from initSdk; loading the icon font here sets a static
	 * typeface shared by every IconFontTextView.
	 */
	private PaySdkEnvionment(Application application){
		//加载图标字体
		IconFontTextView.iconTypeface = Typeface.createFromAsset(application.getAssets(), "fonts/materialdesignicons-webfont.ttf");
	}
	/**
	 * 判断是否被锁定
	 * @return 是否被锁定
	 */
	public static boolean isPaySdkLocked(){
		// An uninitialized SDK reports locked so callers that only check this method will not
		// start a flow.
		if(instance == null){
			Log.e(TAG,"PaySdk未初始化,请调用initSdk方法.");
			return true;//默认是锁定的
		}
		// Locked means a token is present; it is set at the start of startPay or pushToDeviceList
		// and removed through clearToken.
		if(instance.token == null){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * 设置token(请不要调用，除非你知道你在做什么)<br>
	 * 此处设置的值为此次刷卡或绑定流程的标识
	 * @param token token
	 */
	public void setToken(String token){
		this.token = token;
	}
	/**
	 * 清除token(请不要调用，除非你知道你在做什么)
	 */
	public void clearToken(){
		token = null;
	}
	/**
	 * Returns null both when uninitialized and when no listener was registered, so callers must
	 * null-check.
	 */
	public static PaySdkListener getPaySdkListener(){
		if(instance == null){
			Log.e(TAG,"PaySdk未初始化,请调用initSdk方法.");
			return null;
		}
		return instance.listener;
	}
	/**
	 * 设置PaySdk事件监听器
	 * @param listener API事件监听器
	 */
	public static void setPaySdkListener(PaySdkListener listener){
		if(instance == null){
			Log.e(TAG,"PaySdk未初始化,请调用initSdk方法.");
			return;
		}
		// Replaces any earlier listener; passing null is accepted and makes later notifications be
		// skipped.
		instance.listener = listener;
		Log.d(TAG,"PaySdkListener set successfully.");
	}
	/**
	 * PaySdk初始化
	 * @param application 上下文
	 * @param appKey 分配的参数
	 * @param appSecret 分配的参数
	 * @param channelId
	 * @param defaultTermId 
	 * @param defaultPosId
	 * @param defaultPosVendor
	 * @param mposDriverService 具体的pos设备操作业务
	 * @param paySdkListener
	 * @param testMode 是否使用测试环境
	 */
	public static void initSdk(Application application,String appKey,String appSecret,String channelId,int defaultTermId,int defaultPosId,String defaultPosVendor,MposDriverService mposDriverService,PaySdkListener paySdkListener,boolean testMode){
		// A second call is ignored even with different arguments; destorySdk must run first to
		// re-initialize.
		if(instance != null){
			Log.w(TAG,"PaySdk已初始化,不需要调用initSdk方法.");
			return;
		}
		// Only these arguments are checked; numeric ids and mposDriverService pass unchecked, and
		// on failure no instance is created and no listener is told.
		if(application == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(defaultPosVendor)){
			Log.e(TAG,RET_CODE.RET_CODE_INVALID_PARAMS.msg);
			return;
		}
		if(paySdkListener == null){
			Log.w(TAG,"paySdkListener is null");
		}
		// The instance must exist before setPaySdkListener, which otherwise logs an error and
		// drops the listener.
		instance = new PaySdkEnvionment(application);
		instance.testMode = testMode;
		instance.appContext = application;
		setPaySdkListener(paySdkListener);
		Log.d(TAG,"PaySdk is starting.");
		String envName = null;
		String gatewayUrl = null;
		String clientWebPath = null;
		// Per-channel path fragment, e.g. channelId "abc" gives "other_client/abc/", handed to
		// AppEnvService.init.
		String suffix = "other_client/"+channelId+"/";
		// The environment name and both base paths come from this flag alone; test mode also shows
		// a long toast so the environment is visible on screen.
		if(testMode){
			envName = "debug";
	        gatewayUrl = "http://test.payhost.example:15202/opengw/";
	        clientWebPath = "http://test.payhost.example:15404/clientweb/";
	        Log.e(TAG,"请注意当前使用测试环境.");
	        Toast.makeText(application, "请注意当前使用测试环境.", Toast.LENGTH_LONG).show();
		}else{
			envName = "";
			gatewayUrl = "https://prod.payhost.example/gateway/";
			clientWebPath = "https://prod.payhost.example/clientweb/";
		}
        // Maps numeric flow ids to the class names of the screens that AppMessenger opens for
        // them; a flow id missing here has no screen.
        AppMessenger.FlowActivityMap flowActivityMap = new AppMessenger.FlowActivityMap();
        flowActivityMap.put(1, RootActivity.class.getName());
        flowActivityMap.put(4, DeviceActiveActivity.class.getName());
        flowActivityMap.put(5, DeviceActiveConfirmActivity.class.getName());
        flowActivityMap.put(8, SelectDeviceTypeActivity.class.getName());
        flowActivityMap.put(9, SelectDeviceNoActivity.class.getName());
        flowActivityMap.put(15, HomeActivity.class.getName());
        flowActivityMap.put(35, SwipePayActivity.class.getName());
        flowActivityMap.put(37, HandSignActivity.class.getName());
        flowActivityMap.put(38, SaleSlipActivity.class.getName());
        flowActivityMap.put(39, PayResultActivity.class.getName());
        flowActivityMap.put(40, BalanceQueryResultActivity.class.getName());
        flowActivityMap.put(80, CardIdentityListActivity.class.getName());
        flowActivityMap.put(81, CardIdentityPhotoActivity.class.getName());
        flowActivityMap.put(82, CardIdentityResultActivity.class.getName());
        flowActivityMap.put(83, AddCardFirstActivity.class.getName());
        flowActivityMap.put(84, TradeCardIdentifyStateActivity.class.getName());
        flowActivityMap.put(85, AddCardIdentifyEntryActivity.class.getName());
        flowActivityMap.put(68, PublicWebActivity.class.getName());
        flowActivityMap.put(74, PublicImageActivity.class.getName());
        flowActivityMap.put(143, CustomMerchantActivity.class.getName());
        flowActivityMap.put(144, CustomMerchantCityActivity.class.getName());
        flowActivityMap.put(175, MobileNfcEmvSwipePayActivity.class.getName());
        boolean supportOperator = false;
        // Flow configuration with the DOUBLE mode type and operator support off; the two null
        // arguments are passed as they stand.
        FlowConfig flowConfig = FlowConfig.create(flowActivityMap, null, AppMessenger.ModeType.DOUBLE, supportOperator, null);
        // Must come before InitSdkTask, whose background call reads
        // AppEnvService.getInstance().api.
        AppEnvService.init(application, envName, gatewayUrl, clientWebPath, suffix, appKey, appSecret, application.getPackageName(), defaultTermId, defaultPosId, defaultPosVendor, flowConfig, mposDriverService);
        // Runs on the shared thread pool, so initSdk returns at once; the result arrives later
        // through initedSdkListener.
        new InitSdkTask(application).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
	/**
	 * 销毁sdk
	 */
	public static void destorySdk(){
		// Calling it twice only logs a warning the second time.
		if(instance == null){
			Log.w(TAG,"PaySdk未初始化,请调用initSdk方法.");
			return;
		}
		Log.d(TAG,"PaySdk is destorying.");
		// Shared state is released before the listener is told, and the listener is read before
		// instance is cleared so the callback can still be delivered.
		ErrorHandler.clear();
		AppEnvService.getInstance().release();
		if (instance.listener != null) {
			instance.listener.destoryedSdkListener();
		}
		// From here every guarded static method logs and returns its default until initSdk runs
		// again.
		instance = null;
		Log.d(TAG,"PaySdk is destoryed.");
	}
	/**
	 * 启动支付界面
	 * @param serialNo 流水号
	 * @param price 价格
	 * @param opemodeType 操作模式
	 * @param getfundType 到账类型
	 * @param industryInfo 行业信息
	 * @param merchantInfo 商户信息
	 * @param remark 订单备注
	 * @param additionalData 附加数据
	 * @param token 用户令牌
	 */
	public static void startPay(Activity act,String serialNo,String price,TYPE_OPEMODE opemodeType,TYPE_GETFUND getfundType,IndustryInfo industryInfo,MerchantInfo merchantInfo,String remark,String additionalData,String token){
		if(instance == null){
			Log.e(TAG,"PaySdk未初始化,请调用initSdk方法.");
			return;
		}
		// Order matters: the initialization check, then the lock, then device availability. All
		// three run before the lock is taken, so a refused call leaves any running flow untouched.
		if(isPaySdkLocked()){
			ErrorHandler.onError(RET_CODE.RET_CODE_PAYSDK_LOCKED);
			return;
		}
		// Only mobile NFC mode may start without MPOS devices; every other mode needs at least
		// one.
		if (opemodeType!=TYPE_OPEMODE.TYPE_MOBILE_NFC&&!MaskUtil.hasMposDevices()) {
			ErrorHandler.onError(RET_CODE.RET_CODE_UNAVAILABLE_BUSI,"mpos size is zero");
			return;
		}
		//设置锁定
		PaySdkEnvionment.getInstance().setToken(serialNo);
		BusiInfo busiInfo = new BusiInfo();
		busiInfo.setFlowType(TYPE_FLOW.TYPE_PAY);
		busiInfo.setRetCode(RET_CODE.RET_CODE_NONE);
		busiInfo.setSerialNo(serialNo);
		// The user token is masked in the log; only whether it is null shows.
		Log.d(TAG,"PaySdk is paying"+",act:"+(act==null?"null":act.getClass().getSimpleName())+",serial_no:"+serialNo+",price:"+price+",getfundType:"+getfundType+",industryInfo:"+industryInfo+",attachParams:"+additionalData+",remark:"+remark+",token:"+(token==null?"null":"***"));
		// The amount must be non-empty and pass MaskUtil.isValidAmount; it is stored as the string
		// given.
		if(act == null || TextUtils.isEmpty(serialNo) || TextUtils.isEmpty(price) || !MaskUtil.isValidAmount(price) || TextUtils.isEmpty(token)){
			ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_PARAMS,"startPay >> act|serial_no|price|token");
			return;
		}
		busiInfo.setAmount(price);
		busiInfo.setGetfundType(getfundType);
		// Custom-industry settlement types (D0 or T1) require industry code, name and biz code.
		// The outside-merchant types below require merchant id and name. Any other type attaches
		// neither object.
		if(getfundType == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_D0 || getfundType == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_T1 || getfundType == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_D0 || getfundType == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_T1){
			if(industryInfo == null || TextUtils.isEmpty(industryInfo.getIndustryCode()) || TextUtils.isEmpty(industryInfo.getIndustryName()) || TextUtils.isEmpty(industryInfo.getBizCode())){
				ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_PARAMS,"startPay >> industryInfo|industryInfo.industryCode|industryInfo.industryName|industryInfo.bizCode");
				return;
			}
			busiInfo.setIndustryInfo(industryInfo);
		}else if(getfundType == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_D0 || getfundType == TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_T1){
			if(merchantInfo == null || TextUtils.isEmpty(merchantInfo.getMerchantId()) || TextUtils.isEmpty(merchantInfo.getMerchantName())){
				ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_PARAMS,"startPay >> merchantInfo|merchantInfo.merchantId|merchantInfo.merchantName");
				return;
			}
			busiInfo.setMerchantInfo(merchantInfo);
		}
		busiInfo.setOpemodeType(opemodeType);
		busiInfo.setAttachParams(additionalData);
		busiInfo.setRemark(remark);
		// Shared state read later by the task callbacks and dispatchUser; a new call overwrites
		// the previous flow's values.
		AppEnvService.getInstance().busiInfo = busiInfo;
		AppEnvService.getInstance().token = token;
		// Starts the task chain: user fetch, device check, optional config fetch, then
		// dispatchUser.
		new UserFetchTask(act).executeFast(new String[0]);
	}
	/**
	 * 中断当前流程
	 */
	public static void interruptFlow(){
		if(instance == null){
			Log.e(TAG,"PaySdk未初始化,请调用initSdk方法.");
			return;
		}
		// Interruption goes through the same error path as failures, with its own return code.
		ErrorHandler.onError(RET_CODE.RET_CODE_INTERRUPT);
	}
	/**
	 * 检测此用户是否有绑定设备
	 * @param memberNo 绑定的用户标识
	 * @return 用户是否绑定过设备
	 */
	public static boolean checkIsBindDevice(String memberNo){
		if(instance == null){
			Log.e(TAG,"PaySdk未初始化,请调用initSdk方法.");
			return false;
		}
		Log.d(TAG,"checkIsBindDevice"+","+"member_id:"+memberNo);
		if(TextUtils.isEmpty(memberNo)){
			ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_PARAMS,"checkIsBindDevice >> member_id");
			return false;
		}
		// Reads only the local store, so a device bound elsewhere but never saved locally gives
		// false.
		List<PosDevice> devices = AppEnvService.getInstance().localStore.getPosDevices(memberNo);
		if(devices != null && devices.size() > 0){
			return true;
		}
		return false;
	}
	/**
	 * 获取当前绑定的设备
	 * @param memberNo 绑定的用户标识
	 * @return 当前绑定的pos设备信息
	 */
	public static PosDeviceInfo getCurBindDevice(String memberNo){
		if(instance == null){
			Log.e(TAG,"PaySdk未初始化,请调用initSdk方法.");
			return null;
		}
		Log.d(TAG,"getCurBindDevice"+","+"member_id:"+memberNo);
		if(TextUtils.isEmpty(memberNo)){
			ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_PARAMS,"getCurBindDevice >> member_id");
			return null;
		}
		List<PosDevice> devices = AppEnvService.getInstance().localStore.getPosDevices(memberNo);
		if(devices == null || devices.size() == 0){
			return null;
		}
		// Only the first stored device is reported, and only its terminal and POS ids are copied
		// into a new object.
		PosDevice tempBindDevice = devices.get(0);
		PosDeviceInfo activeDevice = new PosDeviceInfo();
		activeDevice.setTermId(tempBindDevice.getTermId());
		activeDevice.setPosId(tempBindDevice.getPosId());
		return activeDevice;
	}
	/**
	 * 跳转到绑定设备界面
	 * @param act 当前Activity
	 * @param token 用户令牌
	 */
	public static void pushToDeviceList(Activity act,String token){
		if(instance == null){
			Log.e(TAG,"PaySdk未初始化,请调用initSdk方法.");
			return;
		}
		// Bind flows make their own serial number from the millisecond clock, e.g. "bindDevice-"
		// followed by System.currentTimeMillis().
		String serialNo = "bindDevice"+"-"+System.currentTimeMillis();
		if(isPaySdkLocked()){
			ErrorHandler.onError(RET_CODE.RET_CODE_PAYSDK_LOCKED);
			return;
		}
		// Unlike startPay there is no NFC exemption: binding always needs at least one MPOS
		// device.
		if (!MaskUtil.hasMposDevices()) {
			ErrorHandler.onError(RET_CODE.RET_CODE_UNAVAILABLE_BUSI,"mpos size is zero");
			return;
		}
		//设置锁定
		PaySdkEnvionment.getInstance().setToken(serialNo);
		BusiInfo busiInfo = new BusiInfo();
		busiInfo.setFlowType(TYPE_FLOW.TYPE_BINDDEV);
		busiInfo.setRetCode(RET_CODE.RET_CODE_NONE);
		busiInfo.setSerialNo(serialNo);
		Log.d(TAG,"pushToDeviceList"+",act:"+(act==null?"null":act.getClass().getSimpleName()));
		// Unlike startPay, there is no BusiInfo argument to check; only the activity and token are
		// checked, and the stored BusiInfo has no amount or operation mode.
		if(act == null || TextUtils.isEmpty(token)){
			ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_PARAMS,"pushToDeviceList >> act|token");
			return;
		}
		AppEnvService.getInstance().busiInfo = busiInfo;
		AppEnvService.getInstance().token = token;
		new UserFetchTask(act).executeFast(new String[0]);
	}
	/**
	 * 设置流程消费者
	 * @param consumer 流程消费者
	 * @param clazz 种类(界面或者流程段)
	 */
	public static void setFlowHookConsumer(IFlowHookConsumer consumer,TYPE_FLOW_HOOK clazz){
		if(instance == null){
			Log.e(TAG,"PaySdk未初始化,请调用initSdk方法.");
			return;
		}
		// Only forwarded to FlowHookManager; per-kind replacement is up to that manager.
		FlowHookManager.getInstance().setConsumer(consumer, clazz);
	}
	/**
	 * 清除流程消费者
	 * @param clazz 种类(界面或者流程段)
	 */
	public static void cleanFlowHookConsumer(TYPE_FLOW_HOOK clazz){
		if(instance == null){
			Log.e(TAG,"PaySdk未初始化,请调用initSdk方法.");
			return;
		}
		FlowHookManager.getInstance().removeConsumer(clazz);
	}
	/**
	 * 获取网络请求接口
	 * @return 网络请求接口
	 */
	public static NetInterface getNetInterfaceController(){
		if(instance == null){
			Log.e(TAG,"PaySdk未初始化,请调用initSdk方法.");
			return null;
		}
		// Returns the NetInterface singleton only once the SDK is initialized; otherwise null.
		return NetInterface.getInstance();
	}
	/**
	 * 获取PaySDK环境
	 * @return PaySdk环境
	 */
	public static PaySdkEnvionment getInstance(){
		// Logs but still returns null when uninitialized; callers that skip their own check must
		// handle null.
		if(instance == null){
			Log.e(TAG,"PaySdk未初始化,请调用initSdk方法.");
		}
		return instance;
	}
	/**
	 * 用户信息获取成功，并分发处理
	 * @param act 界面
	 * @param user 用户信息
	 */
	private static void dispatchUser(Activity act,User user){
		// Reached only at the end of the task chain, so busiInfo is the one stored by startPay or
		// pushToDeviceList.
		BusiInfo busiInfo = AppEnvService.getInstance().busiInfo;
		// Pay flows check user state and a bound card number before going on; bind flows skip both
		// checks.
		if(TYPE_FLOW.TYPE_PAY.equals(busiInfo.getFlowType())){
			//已认证
			if(user.getState() != 4){
				ErrorHandler.onError(RET_CODE.RET_CODE_NO_AUTHENTICATION);
				return;
			}
			//已绑卡
			if(user.getCard() == null || TextUtils.isEmpty(user.getCard().getCardNumber())){
				ErrorHandler.onError(RET_CODE.RET_CODE_NO_BINDEDCARD);
				return;
			}
			// The member id becomes the key for local device lookups and is stored on busiInfo for
			// later tasks.
			busiInfo.setMemberNo(String.valueOf(user.getMemberId()));
			user.setToken(AppEnvService.getInstance().token);
			// The first locally stored device becomes the user's current device; with none it
			// stays unset.
			List<PosDevice> devices = AppEnvService.getInstance().localStore.getPosDevices(busiInfo.getMemberNo());
			if(devices != null && devices.size() > 0){
				user.setPosDevice(devices.get(0));
			}
			AppEnvService.getInstance().currentUser = user;
			// The user is kept both in memory and in the local store before any screen opens.
			AppEnvService.getInstance().localStore.saveUser(AppEnvService.getInstance().currentUser);
			//成功获取
			Intent intent = new Intent(act, RootActivity.class);
			intent.putExtra("type", busiInfo.getFlowType());
			// NFC payment with no local device, where the config allows NFC without a terminal:
			// the server's default terminal is queried first and RootActivity opens only if that
			// succeeds.
			if(AppEnvService.getInstance().busiInfo.getOpemodeType() == TYPE_OPEMODE.TYPE_MOBILE_NFC&&AppEnvService.getInstance().allowNoTermUseNfc&&user.getPosDevice()==null){
				new QueryPosDeviceTask(act,intent).isAllowNull(true).executeFast(new String[0]);
			}else{
				act.startActivity(intent);
				if(instance.listener != null){
					instance.listener.startFlowListener(busiInfo);
				}
			}
		}else if(TYPE_FLOW.TYPE_BINDDEV.equals(busiInfo.getFlowType())){
			busiInfo.setMemberNo(String.valueOf(user.getMemberId()));
			user.setToken(AppEnvService.getInstance().token);
			List<PosDevice> devices = AppEnvService.getInstance().localStore.getPosDevices(busiInfo.getMemberNo());
			if(devices != null && devices.size() > 0){
				user.setPosDevice(devices.get(0));
			}
			AppEnvService.getInstance().currentUser = user;
			AppEnvService.getInstance().localStore.saveUser(AppEnvService.getInstance().currentUser);
			//成功获取
			Intent intent = new Intent(act, RootActivity.class);
			intent.putExtra("type", busiInfo.getFlowType());
			act.startActivity(intent);
			if(instance.listener != null){
				instance.listener.startFlowListener(busiInfo);
			}
		}else{
			// Any flow type other than pay or bind ends with an invalid-params error.
			ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_PARAMS, "unknow flow");
		}
		
	}
	
	/**
	 * Fetches the member's default terminal from the server, then opens the prepared intent and
	 * notifies the listener.
	 */
	private static class QueryPosDeviceTask extends ProgressTask{
		private Intent intent;
		public QueryPosDeviceTask(Activity act,Intent intent) {
			super(act);
			this.intent = intent;
		}
		@Override
		public Object doInBackground(Object[] params) {
			return queryPosDevice((String[])params);
		}
		@Override
		public void doStuffWithResult(Object result) {

			onPosDeviceQueried((PosDevice)result);
		}
		/**
		 * Ignores its arguments and reads the member number from the shared busiInfo set in
		 * dispatchUser.
		 */
		public PosDevice queryPosDevice(String... memberNos){
			return AppEnvService.getInstance().api.queryDefaultTerm(AppEnvService.getInstance().busiInfo.getMemberNo());
		}
		public void onPosDeviceQueried(PosDevice posDevice){
			// Every failure maps to an invalid-token error; only non-special codes also show the
			// server message.
			if(posDevice == null || posDevice.code == -1){
				ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_TOKEN);
				return;
			}
			if(posDevice.code == 0){
				// Sets the device on currentUser, which dispatchUser assigned before starting this
				// task.
				AppEnvService.getInstance().currentUser.setPosDevice(posDevice);
				mActivity.startActivity(intent);
				if(instance.listener != null){
					instance.listener.startFlowListener(AppEnvService.getInstance().busiInfo);
				}
			}else if(posDevice.code == 29){
				//TOKEN逾期
				ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_TOKEN);
			}else{
				AppMessenger.getInstance().showMessage(mActivity, posDevice.msg);
				ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_TOKEN);
			}
		}
	}
	
	/**
	 * Fetches the NFC config and updates allowNoTermUseNfc before deciding whether the flow can go
	 * on.
	 */
	private static class QukpasConfigTask extends ProgressTask{
		private User user;
		public QukpasConfigTask(Activity act,User user) {
			super(act);
			this.user = user;
		}
		@Override
		public Object doInBackground(Object[] params) {
			return fetchConfig((Void[])params);
		}
		@Override
		public void doStuffWithResult(Object result) {
			onConfigLoaded((QukpasConfig)result);
		}
		public QukpasConfig fetchConfig(Void... params){
			return AppEnvService.getInstance().api.queryQukpasConfig();
		}
		public void onConfigLoaded(QukpasConfig config){
			// Only a code of 0 updates the flag; otherwise the value already in AppEnvService is
			// kept.
			if(config != null && config.code != -1 && config.code == 0){
				AppEnvService.getInstance().allowNoTermUseNfc=config.getAllowNoTermUseNfc();
			}
			// Proceeds if NFC without a terminal is allowed or any MPOS device exists; otherwise
			// the flow ends with an unavailable-business error.
			if(AppEnvService.getInstance().allowNoTermUseNfc||MaskUtil.hasMposDevices()){//允许无终端使用NFC或者mpos数量不为0
				dispatchUser(mActivity, user);
			}else{
				ErrorHandler.onError(RET_CODE.RET_CODE_UNAVAILABLE_BUSI);
			}
		}
	}
	
	/**
	 * Syncs the local device list with the terminal the server reports for this member, then picks
	 * the next step by operation mode.
	 */
	private static class PosDeviceCheckTask extends ProgressTask{
		private User user;
		public PosDeviceCheckTask(Activity act,User user) {
			super(act);
			this.user = user;
		}
		@Override
		public Object doInBackground(Object[] params) {
			return fetchPosDevice((Void[])params);
		}
		@Override
		public void doStuffWithResult(Object result) {
			onPosDeviceFetched((PosDevice)result);
		}
		public PosDevice fetchPosDevice(Void... params){
			return AppEnvService.getInstance().api.queryMemberTerm(String.valueOf(user.getMemberId()));
		}
		public void onPosDeviceFetched(PosDevice posDevice){
			// On any failure the pruning is skipped but the flow still goes on below with the
			// local list unchanged.
			if(posDevice != null && posDevice.code != -1 && posDevice.code == 0){
				String memberId = String.valueOf(user.getMemberId());
				// The trailing "|" turns the single server terminal id into a delimited list for
				// the containment test below.
				String posId = posDevice.getTermId()+"|";
				List<PosDevice> devices = AppEnvService.getInstance().localStore.getPosDevices(memberId);
				if(devices != null){
					int oldSize = devices.size();
					Iterator<PosDevice> iterator = devices.iterator();
					//移除服务端已不存在的本地设备
					while (iterator.hasNext()) {
						PosDevice device = (PosDevice) iterator.next();
						// The server returns one terminal, turned into "termId|". Each local
						// device is kept only if "|termId|" occurs in "|" plus that string. With
						// server "T1", the string is "T1|": local "T1" is kept and "T2" or "1"
						// is dropped.
						if(!("|"+posId).contains("|"+device.getTermId()+"|")){
							iterator.remove();
						}
					}
					int curSize = devices.size();
					// Writes back only when something was removed, so an unchanged list costs no
					// store write.
					if(oldSize != curSize){
						AppEnvService.getInstance().localStore.savePosDevices(memberId, devices);
					}
				}
			}
			// NFC mode needs the config check first; other modes go straight to dispatch.
			if(AppEnvService.getInstance().busiInfo.getOpemodeType() == TYPE_OPEMODE.TYPE_MOBILE_NFC){
				new QukpasConfigTask(mActivity,user).isAllowNull(true).executeFast(new Void[0]);
			}else{
				dispatchUser(mActivity, user);
			}
		}
	}
	
	/**
	 * First step of every pay or bind flow: loads the member information for the token stored in
	 * AppEnvService.
	 */
	private static class UserFetchTask extends ProgressTask{
		public UserFetchTask(Activity act) {
			super(act);
		}
		@Override
		public Object doInBackground(Object[] params) {
			return fetchUser((String[])params);
		}
		@Override
		public void doStuffWithResult(Object result) {
			onUserFetched((User)result);
		}
		public User fetchUser(String... params){
			return AppEnvService.getInstance().api.getMemberInfo();
		}
		public void onUserFetched(User user){
			// A null result and code -1 are handled the same way; the chain goes on only on code
			// 0.
			if(user == null || user.code == -1){
				ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_TOKEN);
				return;
			}else if(user.code == 0){
				//启动工作线程
				new Thread(new CoreWorker()).start();
				//检测设备绑定信息
				new PosDeviceCheckTask(mActivity,user).isAllowNull(true).executeFast(new Void[0]);
			}else if(user.code == 29){
				//TOKEN逾期
				ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_TOKEN);
				return;
			}else{
				AppMessenger.getInstance().showMessage(mActivity, user.msg);
				ErrorHandler.onError(RET_CODE.RET_CODE_INVALID_TOKEN);
				return;
			}
		}
	}
	
	
	/**
	 * Verifies the app with the server using device and package details; the result decides
	 * whether the SDK stays initialized.
	 */
	private static class InitSdkTask extends AsyncTask {
		private Application application;
		public InitSdkTask(Application application){
			this.application = application;
		}
		@Override
		public Object doInBackground(Object[] params) {
			return fetchGeneral((String[])params);
		}
		@Override
		public void onPostExecute(Object result) {
			onInitResult((General)result);
		}
		/**
		 * Collects OS version, package name, device type, app version code and device UUID, then
		 * sends them to verifyApp.
		 */
		public General fetchGeneral(String... params){
			String osVersion = MaskUtil.getOsVersion(application);
			String appPackageName = application.getPackageName();
			String deviceType = MaskUtil.getDeviceType(application);
			String appVersion = String.valueOf(MaskUtil.getAppVersionCode(application));
			String deviceUUID = MaskUtil.getDeviceUuid(application);
			return AppEnvService.getInstance().api.verifyApp(osVersion, appPackageName, deviceType, appVersion, deviceUUID);
		}
		public void onInitResult(General general){
			// On failure the listener gets false and then destorySdk runs, which also calls
			// destoryedSdkListener, so the listener sees both callbacks.
			if(general == null || !general.isSuccess()){
				appService = null;
				frameworkCore = null;
				if(instance.listener != null){
					instance.listener.initedSdkListener(false);
				}
				destorySdk();
			}else{
				// The framework singletons are cached only after successful verification.
				appService = AppEnvService.getInstance();
				frameworkCore = AppMessenger.getInstance();
				if(instance.listener != null){
					instance.listener.initedSdkListener(true);
				}
				Log.d(TAG,"PaySdk is started.");
			}
		}
	}

}
