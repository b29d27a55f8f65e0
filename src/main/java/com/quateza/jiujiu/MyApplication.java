/*
 * Sets up the app's shared services in a fixed order when the process starts. attachBaseContext
 * installs multidex and stops the finalizer watchdog before anything else runs. onCreate then
 * initializes APICloud, the PersonDBManager database, OkHttpFinal, Universal Image Loader, the
 * Baidu face SDK and its access token, and registers a LoginUtils lifecycle listener. Static
 * fields expose the running instance, the database manager and a shared string list to the rest of
 * the app, so they are usable only after onCreate has run.
 */
package com.quateza.jiujiu;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.lanlador.paysdk.PaySdkEnvionment;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.quateza.db.PersonDBManager;
import com.quateza.fp.AccessTokenManager;
import com.quateza.fp.FaceLicenseConfig;
import com.quateza.fp.ResultCallback;
import com.quateza.fp.exception.AccessTokenException;
import com.quateza.fp.model.AccessToken;
import com.quateza.utils.AppConstants;
import com.uzmap.pkg.openapi.APICloud;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    public static final String ACTION_UPDATE_STATUS = "com.umeng.message.example.action.UPDATE_STATUS";
    public static final String TAG = "TestApplication";

    private static MyApplication instance;
    /**
     * Process-wide list shared through the static getter and setter; setStringList swaps the whole
     * reference, so anyone still holding the old list keeps the old contents.
     */
    private static List<String> stringList = new ArrayList<>();

    public static PersonDBManager db;

    public static String sText = "";

    private Handler handler;
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化API
        APICloud.initialize(this);
        // Stored before the other setup steps so the static getters can reach the application from
        // here on.
        instance = this;
        setInstance(instance);
        //初始化数据库
        db = new PersonDBManager(this);

        //初始化OkHttpUnit
        OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
        // Uses the default configuration, because the builder gets no custom settings before
        // build.
        OkHttpFinal.getInstance().init(builder.build());

        //初始化图片加载
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载图片是否缓存在SD卡中
                .showImageOnLoading(R.drawable.zhanwei_shape)//默认背景图片，显示图片之前的等待画面
                .showImageOnFail(R.drawable.zhanwei_shape)//设置图片加载失败后显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的编码格式
                .considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
                .resetViewBeforeLoading(true)//设置是否在加载前重置ImageView
                .build();
        // LRU disk cache capped at 50 MiB (50 * 1024 * 1024 = 52,428,800 bytes) in
        // AppConstants.pictureDir, with MD5-hashed file names; its constructor can throw
        // IOException.
        DiskCache diskCache;
        try {
            diskCache = new LruDiskCache(new File(AppConstants.pictureDir), new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
            diskCache = null; // the builder then creates its default cache with the size and name generator below
        }
        // Both the memory cache object and memoryCacheSize use 2,097,152 bytes (2 MiB); priority
        // NORM_PRIORITY - 2 is 3 on the 1 to 10 scale, and LIFO loads the most recently requested
        // image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(instance)
                .memoryCacheExtraOptions(480, 800)// max width, max height
                .threadPoolSize(3)//线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用Md5转换
                .memoryCache(new UsingFreqLimitedMemoryCache(2097152))// 2M
                .memoryCacheSize(2097152) // 2M
                .diskCacheSize(50 * 1024 * 1024) // 50 MiB
                .tasksProcessingOrder(QueueProcessingType.LIFO) //当同时开始加载多张图片的时候，以何种顺序加载，用于设置图片队列加载顺序
                .defaultDisplayImageOptions(defaultOptions)//默认的图片加载Options
                .diskCache(diskCache)
                .imageDownloader(new BaseImageDownloader(instance, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                .writeDebugLogs() // 如果你想看到ImageLoader的日志，你要加上这句话
                .build();
        // Makes the singleton usable across the app; ImageLoader rejects display calls made before
        // init.
        ImageLoader.getInstance().init(config);
        // The face SDK is initialized and configured before the access token request starts.
        initFaceSdk();
        initAccessToken();
        // LoginUtils receives lifecycle events for every activity created after this point.
        registerActivityLifecycleCallbacks(new LoginUtils());
    }

    @Override
    public void onTerminate() {
        // Releases the pay SDK before the framework's own teardown.
        PaySdkEnvionment.destorySdk();
        super.onTerminate();
    }

    public static List<String> getStringList() {
        return stringList;
    }

    public static void setStringList(List<String> stringList) {
        MyApplication.stringList = stringList;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static void setInstance(MyApplication instance) {
        MyApplication.instance = instance;
    }

    public static PersonDBManager getDbManager() {
        return db;
    }

    /**
     * Returns "" when the package lookup fails, and throws NullPointerException if called before
     * onCreate has set instance.
     */
    public static String getVersionName(){
        String versionName = "";
        try {
            PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(),0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Wall-clock milliseconds since the epoch, so the value can jump if the device clock is
     * changed.
     */
    public static long getCurrentTime(){
        return System.currentTimeMillis();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can load during the rest of
        // startup.
        MultiDex.install(this);
        disableFinalizerWatchdog();
    }

    /**
     * Initializes the token manager with this context, then requests a token with the API key and
     * secret key from FaceLicenseConfig. The callback only logs the result and does not keep the
     * token.
     */
    private void initAccessToken() {
        AccessTokenManager.getInstance().init(this);

        AccessTokenManager.getInstance()
                .requestAccessToken(new ResultCallback<AccessToken>() {
                    @Override
                    public void onResult(AccessToken result) {
                        Log.i("wtf", "AccessToken received");

                    }

                    @Override
                    public void onResult(AccessTokenException error) {
                        Log.e("xx", "AccessTokenError:" + error);
                        error.printStackTrace();
                    }
                }, FaceLicenseConfig.apiKey, FaceLicenseConfig.secretKey);
    }

    private void initFaceSdk() {

        FaceSDKManager.getInstance().initialize(this,
                FaceLicenseConfig.licenseId,
                FaceLicenseConfig.licenseFileName);
        configureFace();
    }

    /**
     * Read-modify-write of the manager's FaceConfig: it overrides the quality and pose thresholds
     * and stores the object back with setFaceConfig. It is called right after initialize, so it
     * edits the config of the initialized manager.
     */
    private void configureFace() {

        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setBlurnessValue(0.5f);
        config.setBrightnessValue(40);
        config.setCropFaceValue(400);
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);

        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
        config.setOcclusionValue(0.5f);
        config.setCheckFaceQuality(true);
        config.setFaceDecodeNumberOfThreads(2);

        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    /**
     * 通过反射,关闭 FinalizerWatchdogDaemon守护进程
     */
    private void disableFinalizerWatchdog() {
        try {
            // The daemon class is nested in java.lang.Daemons; its stop method is declared on the
            // superclass, and INSTANCE is a static field, so field.get(null) reads the object to
            // stop.
            Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");

            Method method = clazz.getSuperclass().getDeclaredMethod("stop");
            // 不受语言访问限制
            method.setAccessible(true);

            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);

            method.invoke(field.get(null));

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

}
