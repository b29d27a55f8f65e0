package com.lanlador.paysdk.framework.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;

import com.lanlador.paysdk.framework.BusiInfo;
import com.lanlador.paysdk.framework.beans.User;
import com.lanlador.paysdk.framework.mposdriver.MposDriverService;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;
import com.lanlador.paysdk.framework.net.Get2ApiImpl;
import com.lanlador.paysdk.framework.net.NetTask;
import com.lanlador.paysdk.util.MaskUtil;

import java.io.File;

/**
 * SDK 运行环境: 网关地址、应用参数、当前流程与用户、本地存储、定位、设备驱动和网关服务
 */
public class AppEnvService {
    private static AppEnvService instance;

    public Application application;
    public String envName;
    public String serverUrl;
    public String htmlBaseUrl;
    public String bankCardUrlFormat;
    public String appKey;
    public String packageName;
    public int defaultTermId;
    public int defaultPosId;
    public FlowConfig flowConfig;

    /** 终端与应用信息(登录时上送) */
    public String phoneType;
    public String osVersion;
    public String appVersion;

    /** 当前流程 */
    public BusiInfo busiInfo;
    public String token;
    public String session;
    public String accountId;
    /** 交易附加信息: 支付结果通知地址 */
    public String tradeExtra;
    /** 手机NFC工作密钥的会话密钥种子 */
    public String keySeed;
    public String defaultSignImagePath;
    public String signImageDir;

    /** 当前用户 */
    public User currentUser;
    public boolean allowNoTermUseNfc;
    public boolean mobileNfcEnabled;
    public Bitmap signatureBitmap;
    /** 当前选用的设备型号 */
    public DeviceModel deviceModel;

    /** 网关服务 */
    public NetTask api;
    public NetTask apiService;
    public NetTask cardApi;
    public NetTask netApi;
    public DeviceService deviceService;
    public LocalStore localStore;
    public Locator locationService;
    public MposDriverService driverManager;
    public MposDriverService deviceManager;
    public MposDriverService swipeReader;

    private AppEnvService() {
    }

    public static AppEnvService getInstance() {
        return instance;
    }

    public static void init(Application app, String envName, String gatewayUrl, String clientWebPath, String suffix,
                            String appKey, String appSecret, String pkg, int termId, int posId, String posVendor,
                            FlowConfig flowConfig, MposDriverService driver) {
        AppEnvService env = new AppEnvService();
        env.application = app;
        env.envName = envName;
        env.serverUrl = gatewayUrl;
        env.htmlBaseUrl = clientWebPath + suffix;
        env.bankCardUrlFormat = gatewayUrl + "bankcard?ksn=%s&key=%s&track=%s";
        env.appKey = appKey;
        env.packageName = pkg;
        env.defaultTermId = termId;
        env.defaultPosId = posId;
        env.tradeExtra = posVendor;
        env.flowConfig = flowConfig;
        env.accountId = appKey;
        env.session = appKey;
        env.keySeed = appSecret;
        env.phoneType = Build.MODEL;
        env.osVersion = MaskUtil.getOsVersion(app);
        env.appVersion = String.valueOf(MaskUtil.getAppVersionCode(app));
        env.signImageDir = app.getFilesDir() + File.separator + "paysdk_sign";
        env.defaultSignImagePath = env.signImageDir + File.separator + "default.png";
        env.mobileNfcEnabled = app.getPackageManager().hasSystemFeature("android.hardware.nfc");
        env.driverManager = driver;
        env.deviceManager = driver;
        env.swipeReader = driver;
        env.localStore = new LocalStore(app);
        env.locationService = new Locator(app);
        instance = env;
        NetTask api = new Get2ApiImpl(app);
        env.api = api;
        env.apiService = api;
        env.cardApi = api;
        env.netApi = api;
        env.deviceService = new DeviceService(env);
    }

    /** 释放(SDK 销毁时) */
    public void release() {
        if (api != null) {
            api.release();
        }
        ResponseCache.clearAll();
        busiInfo = null;
        currentUser = null;
        token = null;
        if (instance == this) {
            instance = null;
        }
    }
}
