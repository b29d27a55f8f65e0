/*
 * Static helpers shared across the app: click debouncing, URL allow-list and ad-block checks, text
 * checks (Chinese, special characters, mobile number, Luhn card number), recursive file deletion,
 * location strings and dialogs. Both session methods call the logout URL with the stored session.
 * When the reply's ec is 200, each deletes the cache directories and brings MainActivity to the
 * front. The relogin variant also clears preferences and the person database and sends broadcasts.
 * A single static ProgressDialog is shared, so dismissProgressDialog can only close the one most
 * recently created by showProgressDialog.
 */
package com.quateza.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.MyApplication;
import com.quateza.jiujiu.R;
import com.quateza.ui.MainActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * Shared by every caller, so a click on one button counts against a click on any other.
     */
    private static long lastClickTime;
    /**
     * 按钮点击间隔时间
     */
    private static final int CLICK_INTERVAL_MS = 1000;
    /**
     * 请求弹框
     */
    private static ProgressDialog progressDialog;

    /**
     * The time is stored even when the click counts as fast, so each fast tap pushes the window
     * forward. Calls at 0 ms, 600 ms and 1200 ms return false (the first call compares against 0),
     * then true, then true, because each gap to the previous call is under 1000.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean timeD = time - lastClickTime < CLICK_INTERVAL_MS;
        lastClickTime = time;
        return timeD;
    }

    /**
     * 检测url白名单
     * @param url 请求url
     */
    public static boolean isTrustedHost(String url) {
        List<String> urlHost = MyApplication.getStringList();
        urlHost.add("95516.com");
        urlHost.add("vendorapp.example");
        urlHost.add("partnersite.example");
        if (url == null) {
            return false;
        }
        // A url without a scheme, such as "95516.com/pay", parses with no host, so it is rejected.
        String host = Uri.parse(url.trim()).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (int i = 0; i < urlHost.size(); i++) {
            String allowed = urlHost.get(i);
            if (TextUtils.isEmpty(allowed)) {
                continue;
            }
            // Allowed entries are trimmed and lower-cased, so spacing and case in the list do not
            // matter, and empty entries are skipped.
            allowed = allowed.trim().toLowerCase(Locale.US);
            // Matches the exact host or any subdomain. "pay.95516.com" passes, while
            // "evil95516.com" fails because of the required leading dot.
            if (host.equals(allowed) || host.endsWith("." + allowed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断字符串是否为全中文
     * @param chString 判断的字符串
     * @return 是否为全中文字符串
     */
    public static boolean isChinese(String chString) {

        // Every char must lie in 0x4E00–0x9FA5, so Chinese punctuation, letters and digits fail.
        // An empty string returns true, and null throws.
        char[] test = chString.toCharArray();

        int i = 0;

        while (i < test.length) {
            if (!(test[i] >= 0x4e00 && test[i] <= 0x9fa5)) {
                return false;
            }
            i++;
        }

        return true;
    }

    /**
     * 是否有特殊字符
     * @param string string
     */
    public static boolean hasSpecialChar(String string) {

        // One hit anywhere is enough. The set covers space, ASCII and full-width punctuation, and
        // newline, carriage return and tab. Letters and digits never match.
        Pattern cecailPatter = Pattern.compile("[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t");
        Matcher m = cecailPatter.matcher(string);
        return m.find();
    }

    /**
     * 是否是需要拦截的URL
     * @param adBlockUrls 拦截的url
     * @return 是否是需要拦截的URL
     */
    public static boolean isAdBlockUrl(Context context, String adBlockUrls) {

        // This tests for a substring, not a host. Any url that contains an array entry anywhere is
        // blocked, and an empty entry would match every url.
        String[] adBlockUrl = context.getResources().getStringArray(R.array.adBlockUr);
        for (String url : adBlockUrl) {
            if (adBlockUrls.contains(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取personDB对象操作类
     * @return PersonDBManager
     */
    public static PersonDBManager getPersonDBManager(Context context) {

        // A new manager is built on each call. The caller owns it.
        return new PersonDBManager(context);
    }

    /**
     * 获取当前位置
     * @return 获取当前位置
     */
    public static String getCurrentCity(Context context) {

        return MyApplication.sText;
    }

    /**
     * 获取当前位置纬度
     * @return 返回纬度
     */
    public static String getLatitudeString(Context context) {
        String latitudeString = "";
        // Each method returns an empty string when no location is available, and otherwise the
        // double rendered by string concatenation.
        Location location = LocationUtils.getInstance(context).getLocation();
        if (location != null) {
            latitudeString = location.getLatitude() +"";
        }
        return latitudeString;
    }

    /**
     * 获取当前位置经度
     * @return 返回经度
     */
    public static String getLongitudeString(Context context) {
        String longitudeString = "";
        Location location = LocationUtils.getInstance(context).getLocation();
        if (location != null) {
            longitudeString = location.getLongitude() + "";
        }
        return longitudeString;
    }

    /**
     * 验证手机格式
     * @param mobile 手机号码
     * @return true or false
     */
    public static boolean isValidMobile(String mobile) {
        // Spaces are removed first, so "138 0013 8000" is checked as "13800138000". Null input
        // throws.
        String customMobileStr = mobile.replaceAll(" ", "");
        if (TextUtils.isEmpty(customMobileStr)) {
            return false;
        }
        // The whole string must be exactly 11 digits: a 1, then one of 3–9, then nine more digits.
        String telRegex = "[1][3456789]\\d{9}";
        return customMobileStr.matches(telRegex);
    }

    /**
     * 删除文件或文件夹
     * @param file 删除文件
     */
    public static void deleteRecursively(File file) {
        // Files are deleted directly. A directory is emptied depth-first before it is removed,
        // because File.delete fails on a non-empty directory. Delete results are ignored, and a
        // path that does not exist is left alone.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // A null listing, which comes from an I/O error, is handled like an empty directory:
            // only the delete of the directory itself is attempted.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (File childFile : childFiles) {
                deleteRecursively(childFile);
            }
            file.delete();
        }
    }

    /**
     * 请求session接口，成功后清除本地缓存与登录信息并返回首页
     * @param activity activity
     */
    public static void requestSessionRelogin(final Activity activity) {

        // The stored session string is appended directly to the logout URL.
        HttpRequest.get(activity, AppConstants.userLoginOutUrl + PrefUtils.getString(activity, "session"), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                String result = (String) data;
                handleResult(result);
            }

            protected void handleResult(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jo = new JSONObject(result);
                    // If "ec" or "em" is missing, a JSONException is thrown, caught below, and
                    // nothing is deleted or shown.
                    int ec = jo.getInt("ec");
                    String em = jo.getString("em");
                    if (ec == 200) {
                        //删除外部存储下的缓存目录
                        File historyDir = new File(Environment.getExternalStorageDirectory().getPath() + "/xinzg/");
                        if (historyDir.exists()) {
                            deleteRecursively(historyDir);
                        }
                        // The againlogin flag is written before PrefUtils.clear runs in this same
                        // branch.
                        PrefUtils.putString(activity, "againlogin", "1");
                        //删除应用目录
                        deleteRecursively(new File(AppConstants.appDir));
                        PrefUtils.clear(activity);
                        PersonDBManager mPersonDB = new PersonDBManager(activity);
                        mPersonDB.deletePerson();
                        MessageUtils.showMessage(activity, em);
                        Intent i = new Intent(activity,MainActivity.class);
                        i.addFlags(0x20000000);
                        i.addFlags(0x04000000);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(i);
                        // The actions are the literal strings "Intent.ACTION_NOLOGIN" and
                        // "Intent.ACTION_INSERT_MAIN", so receivers must register exactly these
                        // texts.
                        Intent intent = new Intent("Intent.ACTION_NOLOGIN");
                        activity.sendBroadcast(intent);
                        Intent mainAction = new Intent("Intent.ACTION_INSERT_MAIN");
                        activity.sendBroadcast(mainAction);
                    } else {
                        MessageUtils.showMessage(activity, em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * 请求session接口，成功后清除本地缓存并返回首页
     * @param activity activity
     */

    public static void requestSessionRefresh(final Activity activity) {

        // Same request and ec check as requestSessionRelogin. On success, however, it only deletes
        // the two directories and reopens MainActivity. Preferences and the person database stay,
        // and no message or broadcast is sent.
        HttpRequest.get(activity, AppConstants.userLoginOutUrl + PrefUtils.getString(activity, "session"), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                String result = (String) data;
                handleResult(result);
            }

            protected void handleResult(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jo = new JSONObject(result);
                    int ec = jo.getInt("ec");
                    String em = jo.getString("em");
                    if (ec == 200) {
                        //删除外部存储下的缓存目录
                        File historyDir = new File(Environment.getExternalStorageDirectory().getPath() + "/xinzg/");
                        if (historyDir.exists()) {
                            deleteRecursively(historyDir);
                        }
                        //删除应用目录
                        deleteRecursively(new File(AppConstants.appDir));
                        Intent i = new Intent(activity,MainActivity.class);
                        i.addFlags(0x20000000);
                        i.addFlags(0x04000000);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(i);
                    } else {
                        MessageUtils.showMessage(activity, em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * 显示弹框
     * @param loadingPic 显示内容
     */
    public static void showProgressDialog(String loadingPic, Activity activity) {

        // Each call replaces the static reference. A dialog from an earlier call that is still
        // showing can no longer be closed through dismissProgressDialog.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(loadingPic);
        progressDialog.setCanceledOnTouchOutside(false);
        // Skipping show on a finishing activity avoids attaching a window to an activity that is
        // going away.
        if (!activity.isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * 隐藏弹框退出
     */
    public static void dismissProgressDialog() {

        // The reference is kept after dismiss, so later calls dismiss the same dialog again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 验证Luhn(银行卡校验)
     * @param id 需要校验的银行卡号
     * @return 是否验证通过
     */
    public static boolean isValidLuhn(String id) {

        // Splits off the last character as the check digit and compares it with the digit computed
        // from the rest. "79927398713" gives the body "7992739871", the computed digit is '3', and
        // the result is true. A one-character id has an empty body, giving 'N' and false. An empty
        // id throws.
        String checkDigit = id.substring(0, id.length() - 1);
        char code = calcLuhnCheckDigit(checkDigit);
        if (code == 'N') {
            return false;
        }
        return id.charAt(id.length() - 1) == code;
    }

    /**
     * 计算银行卡Luhn校验位
     * @param checkDigits 不含校验位的银行卡号
     * @return 校验位，非数字时返回 'N'
     */
    public static char calcLuhnCheckDigit(String checkDigits) {

        // Only plain digits are accepted. Any space or other character makes the regex fail and
        // returns 'N'.
        if (checkDigits == null || checkDigits.trim().length() == 0 || !checkDigits.matches("\\d+")) {
            return 'N';
        }
        checkDigits = checkDigits.trim();
        char[] chars = checkDigits.toCharArray();
        int p = 0;
        int sum = 0;
        // Doubling starts at the rightmost body digit, because the check digit will sit to its
        // right. A doubled value above 9 becomes the sum of its digits, so 8 becomes 16, then 7.
        for (int i = chars.length - 1; i >= 0; i--) {
            int k = chars[i] - '0';
            if (p % 2 == 0) {
                k = k * 2;
                k = (k / 10) + (k % 10);
            }
            sum += k;
            p++;
        }
        // For the body "7992739871" the sum is 67. 67 % 10 = 7, so the check digit is 10 - 7 = 3.
        // A sum ending in 0 gives '0' instead of 10.
        int digit = sum % 10;
        if (digit == 0) {
            return '0';
        } else {
            digit = (10 - digit);
            return (char) (digit + '0');
        }
    }

    /**
     * 显示信息确认对话框
     */
    public static void showConfirmDialog(Context context, String title, String message, final Runnable action) {

        // Cancel only dismisses the dialog. Confirm runs the action, and the AlertDialog closes on
        // the button press by default. A null action throws only when confirm is pressed.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.run();
                    }
                })
                .create()
                .show();
    }

    /**
     * 信息提示框
     */
    public static void showTipDialog(Activity activity, String title, String tip) {

        // Only the confirm button closes the dialog in code. Because the dialog is left
        // cancelable, back also closes it.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View popTishi = inflater.inflate(R.layout.pop_signtishi, null);
        final AlertDialog tishi = new AlertDialog.Builder(activity).setView(popTishi).create();
        tishi.show();
        TextView tvTitle = (TextView) popTishi.findViewById(R.id.tv_title);
        TextView tvTishi= (TextView) popTishi.findViewById(R.id.tv_tishi);
        Button btnConfirm = (Button) popTishi.findViewById(R.id.btn_confirm);
        tvTitle.setText(title);
        tvTishi.setText(tip);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tishi.dismiss();
            }
        });
    }

    /**
     * 信息提示框 带 动作回调
     */
    public static void showTipDialogWithAction(Activity activity, String title, String tip, final Runnable action) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View popTishi = inflater.inflate(R.layout.pop_signtishi, null);
        final AlertDialog tishi = new AlertDialog.Builder(activity).setView(popTishi).create();
        tishi.show();
        TextView tvTitle = (TextView) popTishi.findViewById(R.id.tv_title);
        TextView tvTishi= (TextView) popTishi.findViewById(R.id.tv_tishi);
        Button btnConfirm = (Button) popTishi.findViewById(R.id.btn_confirm);
        tvTitle.setText(title);
        tvTishi.setText(tip);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before dismiss, so if it throws the dialog stays open. Closing
                // the dialog with back skips the action.
                action.run();
                tishi.dismiss();
            }
        });
    }

}
