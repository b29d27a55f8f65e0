/*
 * Speaks Chinese text through the platform text-to-speech engine, checks whether one fixed speech
 * package is installed, and installs an APK bundled in the assets. The static create method keeps
 * one shared instance and shuts down the previous engine before building a new one. Installing
 * copies the asset to a folder only when no file of that name is already there. It then opens the
 * system installer with a content URI on API 24 and up, or a file URI below that.
 */
package com.quateza.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * 文本转语音 辅助类
 */
public class SpeechUtils {
    private static final String TAG = "SpeechUtils";
    private Context context;
    private TextToSpeech tts;
    private static SpeechUtils instance;

    /**
     * Each call shuts the previous engine down and replaces the static instance with a new one,
     * and that engine speaks the given text once it finishes initialising.
     */
    public static SpeechUtils create(Context context, final String text) {
        if (instance != null && instance.tts != null) {
            instance.tts.shutdown();
        }
        instance = new SpeechUtils(context, text);
        return instance;
    }



    public SpeechUtils(Context mContext, final String text) {
        super();
        this.context = mContext;
        // TextToSpeech initialises asynchronously, so nothing can be spoken here; the listener
        // captures the text and speaks it from onInit.
        tts = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // If initialisation fails, the text is dropped silently; pitch and rate of 1.0 are
                // the engine's normal values.
                if (status == TextToSpeech.SUCCESS) {
                    tts.setPitch(1.0f);//方法用来控制音调
                    tts.setSpeechRate(1.0f);//用来控制语速
                    int supported = tts.setLanguage(Locale.CHINA);
                    // 中文可用时才朗读
                    if ((supported != TextToSpeech.LANG_MISSING_DATA)
                            && (supported != TextToSpeech.LANG_NOT_SUPPORTED)) {
                        // QUEUE_FLUSH discards anything this engine still has queued, so the
                        // newest text is heard at once.
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }
        });
    }

    /**
     * 判断该app有没有安装科大讯飞
     */
    public static boolean isIflytekInstalled(Context context) {
        // Stays false when the package list is null or when no installed package name equals the
        // fixed name, compared without regard to case.
        boolean xfinstalled = false;
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packageInfo = manager.getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                if (packageInfo.get(i).packageName.equalsIgnoreCase("com.iflytek.speechcloud"))
                    xfinstalled = true;
            }
        }
        return xfinstalled;
    }

    /**
     * An existing file at the target is reused without checking its content. Every exception, from
     * a missing asset to a failed launch, is caught and logged here, so callers get no signal of
     * failure.
     */
    public static void copyAndInstallApk(Context context, String apkName, String pakPath) {
        try {
            // 拷贝
            InputStream in = context.getAssets().open(apkName);
            // mkdir creates only the last folder of pakPath. If its parent is missing, the folder
            // is not made, and createNewFile below throws IOException, which ends in the outer
            // catch.
            File ext = new File(pakPath);
            if (!ext.exists()) {
                ext.mkdir();
            }
            File outfile = new File(pakPath + File.separator + apkName);
            if (!outfile.exists()) {
                // 不存在，安装
                FileOutputStream out = null;
                try {
                    outfile.createNewFile();
                    Log.e("SpeechUtils","开始拷贝" );
                    out = new FileOutputStream(outfile);
                    // Copies in 1 KB chunks until read returns -1 at end of stream; a 3000-byte
                    // asset is written as 1024 + 1024 + 952 bytes.
                    byte[] buffer = new byte[1024];
                    int offset;
                    while ((offset = in.read(buffer)) > 0) {
                        out.write(buffer, 0, offset);
                    }
                    out.close();
                } catch (IOException e) {
                    // Removing the partial file matters: a later call that found it would skip the
                    // copy and try to install a truncated APK.
                    outfile.delete();
                    throw e;
                } finally {
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                }
                Uri uri = null;
                try {
                    // API 24 is Android N. From there, file URIs may not be handed to other apps,
                    // so the file is shared through the app's FileProvider authority, whose paths
                    // must include pakPath.
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(context, "com.quateza.jiujiu.fileprovider", outfile);
                    } else {
                        uri = Uri.fromFile(outfile);
                    }
                } catch (ActivityNotFoundException e) {
                    Log.e("SpeechUtils",e.getMessage());
                }
                MediaScannerConnection.scanFile(context, new String[]{outfile.getAbsolutePath()}, null, null);
                Log.e("SpeechUtils", "拷贝完毕：" + uri);


                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because context may not be an Activity, and starting an
                // activity from a non-Activity context without it throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.w(TAG, "版本大于 N ，开始使用 fileProvider 进行安装");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    Log.w(TAG, "正常进行安装");
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                }
                context.startActivity(intent);
            } else {
                // 存在，
                in.close();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.w(TAG, "版本大于 N ，开始使用 fileProvider 进行安装");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProvider.getUriForFile(context, "com.quateza.jiujiu.fileprovider", outfile), "application/vnd.android.package-archive");
                } else {
                    Log.w(TAG, "正常进行安装");
                    intent.setDataAndType(Uri.fromFile(outfile), "application/vnd.android.package-archive");
                }
                context.startActivity(intent);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SpeechUtils", apkName + "not existsor write err");
        }catch (Exception e){
            Log.e("SpeechUtils", apkName + "not existsor write err");
        }
    }
}
