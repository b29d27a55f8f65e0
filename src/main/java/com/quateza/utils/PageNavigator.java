/*
 * Routes the user from fragments and activities to login, real-name, membership, device and web
 * screens, gating each destination on the person record stored locally and on saved preferences.
 * Most gated entries run the same sequence: no stored person or an empty session leads to login; a
 * saved re-login mode leads to fingerprint or person login; then the person's transform status and
 * icon limit pick a real-name screen, a popup, a toast, or the caller's action. The popups reuse
 * the login check before launching payment or device flows, and the device button runs a
 * background SDK login. The static session field is overwritten with the saved value on most
 * calls, and the static dialog holds the apply-device dialog most recently built.
 */
package com.quateza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.framework.beans.User;
import com.quateza.adapter.NoticeAdapter;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.ui.ApplyFreePosActivoty;
import com.quateza.ui.ApplyPosActivoty;
import com.quateza.ui.ApplyPosHistroryActivoty;
import com.quateza.ui.CardManagerActivity;
import com.quateza.ui.LoginFingerActivity;
import com.quateza.ui.LoginActivity;
import com.quateza.ui.LoginPersonActivity;
import com.quateza.ui.RealNameActivity_A;
import com.quateza.ui.RealStatusActivity;
import com.quateza.ui.ToVipActivcity;
import com.quateza.ui.WebPageModuleActivity;
import com.quateza.ui.WebviewServiceActivity;
import com.quateza.ui.YajinVipActivcity;
import com.quateza.views.CustomPopWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the person record is looked up again from the database on each call
 * instead of being kept here.
 */
public class PageNavigator {

    /**
     * The apply-device dialog built by showApplyPosDialog; a new call dismisses the previous one
     * first, and the dialog's own buttons reset this field to null after dismissing it.
     */
    public static AlertDialog dialog;
    /**
     * Last session string read from preferences; most methods below assign it before use, so its
     * value reflects whichever call ran last. It starts empty.
     */
    public static String session = "";

    // 请求码常量（子页面返回后调用所在 Fragment/Activity 的 onActivityResult）
    public static final int REQUEST_LOGIN = 99;
    /**
     * Shared by RealNameActivity_A and RealStatusActivity, so a result handler sees the same code
     * for either screen.
     */
    public static final int REQUEST_REAL_NAME = 100;
    /**
     * Shared by both membership screens, the deposit-VIP screen and the online device application
     * screen started from openApplyPosPage.
     */
    public static final int REQUEST_VIP = 906;
    /**
     * Only openPageWithAuth uses it, for the web module page it opens.
     */
    public static final int REQUEST_WEB = 103;
    /**
     * Used by openArticlePage; openWebPageForResult lets the caller choose its own code instead.
     */
    public static final int REQUEST_ARTICLE = 116;

    // ==================== 页内导航 ====================

    public static void openPageWithAuth(Fragment fragment, String type) {
        // Gate for a named page: login, then re-login mode, then status checks, and only when none
        // of them intercepts is the destination opened. A type of "cardList" opens the card
        // manager; any other value is passed to the web module page as its type.
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(fragment.getContext());
        // Reread on each call so a session cleared elsewhere is noticed here; an empty value
        // counts as not logged in at the next check.
        session = PrefUtils.getString(fragment.getContext(), "session");

        // Filled from the stored person only after the login checks pass: the transform user
        // status, the icon limit used as an equipment status, and the auth status handed on to the
        // next screen.
        int userStatues, equiPmentstatues, authCode;
        // Checked before anything reads the person's fields, so the getters below are reached only
        // with a non-null person and a non-empty session.
        if (dbManager.getPerson() == null || session.equals("")) {
            // Started from the fragment, so the result returns to the fragment's onActivityResult
            // with REQUEST_LOGIN.
            fragment.startActivityForResult(
                    new Intent(fragment.getActivity(), LoginActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        // The saved re-login mode: "1" asks for fingerprint login only if this account has
        // fingerprint settings; "3" always asks for person login; any other value goes straight on
        // to the status checks.
        String loginType = PrefUtils.readString(fragment.getContext(), "againlogin");
        // The account name prefixes the fingerprint keys, so each account on the device keeps its
        // own fingerprint settings.
        String user = dbManager.getPerson().getU_account();
        if (loginType.equals("1")) {
            // Either a non-empty stored fingerprint password or a flag equal to "true" is enough;
            // with neither, mode "1" falls through as if no re-login mode were set.
            if (!PrefUtils.readString(fragment.getContext(), user + "fingerprint_pwd").equals("") ||
                    PrefUtils.readString(fragment.getContext(), user + "fingerprint").equals("true")) {
                fragment.startActivityForResult(
                        new Intent(fragment.getContext(), LoginFingerActivity.class),
                        REQUEST_LOGIN);
                return;
            }
        } else if (loginType.equals("3")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getContext(), LoginPersonActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        userStatues = dbManager.getPerson().getTranseform_user_status();
        equiPmentstatues = dbManager.getPerson().getPersonal_icon_limit();
        authCode = dbManager.getPerson().getU_auth_status();

        // Order matters: status 1 is tested first and wins whatever the equipment value. Worked
        // cases: status 2 with equipment 2 opens the status screen, but status 2 with equipment 1
        // matches no branch and reaches the destination; likewise 3, 5 or 7 show the device popup
        // only when equipment is 2.
        if (userStatues == 1) {
            Intent intent = new Intent(fragment.getContext(), RealNameActivity_A.class);
            intent.putExtra("auth", authCode);
            fragment.startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if (userStatues == 2 && equiPmentstatues == 2) {
            Intent intent = new Intent(fragment.getContext(), RealStatusActivity.class);
            intent.putExtra("auth", authCode);
            fragment.startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if ((userStatues == 3 || userStatues == 5 || userStatues == 7) && equiPmentstatues == 2) {
            // The popup's own buttons recheck login before acting, so later clicks do not rely on
            // the checks made here.
            showEquipPopup(fragment);
        } else if (userStatues == 4 && equiPmentstatues == 2) {
            // Status 4 with any equipment value other than 2 falls to the last branch and opens
            // the destination.
            showVipPopup(fragment);
        } else {
            // Plain startActivity here, so no result comes back for the card list, unlike the web
            // page branch below.
            if (type.equals("cardList")) {
                Intent intent = new Intent(fragment.getContext(), CardManagerActivity.class);
                intent.putExtra("title", "卡片管理");
                fragment.startActivity(intent);
            } else {
                // Extras carry the current session, app version, a fixed "android" platform and
                // the auth code, the same set built by the other web page openers in this class
                // that send an auth code.
                Intent intent = new Intent(fragment.getContext(), WebPageModuleActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("session", session);
                intent.putExtra("version", AppConfig.appVersion);
                intent.putExtra("platform", "android");
                intent.putExtra("auth", authCode);
                fragment.startActivityForResult(intent, REQUEST_WEB);
            }
        }
    }

    /**
     * 登录+实名+设备/VIP 校验通过后执行操作
     */
    public static void requireAuthThen(Fragment fragment, Runnable callback) {
        // Same gate and same branch order as openPageWithAuth, but success runs the callback on
        // the calling thread instead of opening a page. When any check intercepts, the callback is
        // dropped and not stored for later.
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(fragment.getContext());
        session = PrefUtils.getString(fragment.getContext(), "session");

        int userStatues, equiPmentstatues, authCode;
        if (dbManager.getPerson() == null || session.equals("")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getActivity(), LoginActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        String loginType = PrefUtils.readString(fragment.getContext(), "againlogin");
        String user = dbManager.getPerson().getU_account();
        if (loginType.equals("1")) {
            if (!PrefUtils.readString(fragment.getContext(), user + "fingerprint_pwd").equals("") ||
                    PrefUtils.readString(fragment.getContext(), user + "fingerprint").equals("true")) {
                fragment.startActivityForResult(
                        new Intent(fragment.getContext(), LoginFingerActivity.class),
                        REQUEST_LOGIN);
                return;
            }
        } else if (loginType.equals("3")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getContext(), LoginPersonActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        userStatues = dbManager.getPerson().getTranseform_user_status();
        equiPmentstatues = dbManager.getPerson().getPersonal_icon_limit();
        authCode = dbManager.getPerson().getU_auth_status();

        // Worked case: status 5 with equipment 2 shows the device popup and the callback does not
        // run; status 5 with equipment 1 runs it.
        if (userStatues == 1) {
            Intent intent = new Intent(fragment.getContext(), RealNameActivity_A.class);
            intent.putExtra("auth", authCode);
            fragment.startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if (userStatues == 2 && equiPmentstatues == 2) {
            Intent intent = new Intent(fragment.getContext(), RealStatusActivity.class);
            intent.putExtra("auth", authCode);
            fragment.startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if ((userStatues == 3 || userStatues == 5 || userStatues == 7) && equiPmentstatues == 2) {
            showEquipPopup(fragment);
        } else if (userStatues == 4 && equiPmentstatues == 2) {
            showVipPopup(fragment);
        } else {
            // Reached for any status not caught above, including values outside 1 to 7 and the
            // status and equipment pairs the branches skip.
            callback.run();
        }
    }

    /**
     * Activity variant with different rules: no login screen opens when the person or session is
     * missing, the re-login mode is not consulted, and no branch tests the equipment value, so
     * status 2 always opens the status screen and statuses 3, 5, 7 or 4 only show a toast.
     */
    public static void requireAuthThenActivity(Activity activity, Runnable callback) {
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(activity.getApplicationContext());
        session = PrefUtils.getString(activity.getApplicationContext(), "session");

        int userStatues, equiPmentstatues, authCode;
        if (dbManager.getPerson() == null || session.equals("")) {
            // Returns silently; the caller gets no signal and the callback is dropped.
            return;
        }

        userStatues = dbManager.getPerson().getTranseform_user_status();
        equiPmentstatues = dbManager.getPerson().getPersonal_icon_limit();
        authCode = dbManager.getPerson().getU_auth_status();

        if (userStatues == 1) {
            // The Intent uses the application context but is started from the activity, so the
            // result still returns to this activity's onActivityResult.
            Intent intent = new Intent(activity.getApplicationContext(), RealNameActivity_A.class);
            intent.putExtra("auth", authCode);
            activity.startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if (userStatues == 2) {
            Intent intent = new Intent(activity.getApplicationContext(), RealStatusActivity.class);
            intent.putExtra("auth", authCode);
            activity.startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if (userStatues == 3 || userStatues == 5 || userStatues == 7) {
            // Toasts take the place of the popups used by the fragment variants, so no further
            // screen opens.
            ToastUtils.showToast(activity.getApplicationContext(), "未绑设备");
        } else if (userStatues == 4) {
            ToastUtils.showToast(activity.getApplicationContext(), "未交押金");
        } else {
            callback.run();
        }
    }

    /**
     * Like requireAuthThen but without the equipment value: status 2 always opens the status
     * screen, statuses 3, 5 and 7 always show the device popup, and 4 always shows the membership
     * popup.
     */
    public static void requireRealNameThen(Fragment fragment, Runnable callback) {
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(fragment.getContext());
        session = PrefUtils.getString(fragment.getContext(), "session");

        int userStatues, authCode;
        if (dbManager.getPerson() == null || session.equals("")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getActivity(), LoginActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        String loginType = PrefUtils.readString(fragment.getContext(), "againlogin");
        String user = dbManager.getPerson().getU_account();
        if (loginType.equals("1")) {
            if (!PrefUtils.readString(fragment.getContext(), user + "fingerprint_pwd").equals("") ||
                    PrefUtils.readString(fragment.getContext(), user + "fingerprint").equals("true")) {
                fragment.startActivityForResult(
                        new Intent(fragment.getContext(), LoginFingerActivity.class),
                        REQUEST_LOGIN);
                return;
            }
        } else if (loginType.equals("3")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getContext(), LoginPersonActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        userStatues = dbManager.getPerson().getTranseform_user_status();
        authCode = dbManager.getPerson().getU_auth_status();

        if (userStatues == 1) {
            Intent intent = new Intent(fragment.getContext(), RealNameActivity_A.class);
            intent.putExtra("auth", authCode);
            fragment.startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if (userStatues == 2) {
            Intent intent = new Intent(fragment.getContext(), RealStatusActivity.class);
            intent.putExtra("auth", authCode);
            fragment.startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if (userStatues == 3 || userStatues == 5 || userStatues == 7) {
            showEquipPopup(fragment);
        } else if (userStatues == 4) {
            showVipPopup(fragment);
        } else {
            callback.run();
        }
    }

    /**
     * Narrower than requireRealNameThen: only status 3 shows the device popup, so statuses 5 and
     * 7, like any value not listed, run the callback.
     */
    public static void requireStatusThen(Fragment fragment, Runnable callback) {
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(fragment.getContext());
        session = PrefUtils.getString(fragment.getContext(), "session");

        int userStatues, authCode;
        if (dbManager.getPerson() == null || session.equals("")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getActivity(), LoginActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        String loginType = PrefUtils.readString(fragment.getContext(), "againlogin");
        String user = dbManager.getPerson().getU_account();
        if (loginType.equals("1")) {
            if (!PrefUtils.readString(fragment.getContext(), user + "fingerprint_pwd").equals("") ||
                    PrefUtils.readString(fragment.getContext(), user + "fingerprint").equals("true")) {
                fragment.startActivityForResult(
                        new Intent(fragment.getContext(), LoginFingerActivity.class),
                        REQUEST_LOGIN);
                return;
            }
        } else if (loginType.equals("3")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getContext(), LoginPersonActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        userStatues = dbManager.getPerson().getTranseform_user_status();
        authCode = dbManager.getPerson().getU_auth_status();

        if (userStatues == 1) {
            Intent intent = new Intent(fragment.getContext(), RealNameActivity_A.class);
            intent.putExtra("auth", authCode);
            fragment.startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if (userStatues == 2) {
            Intent intent = new Intent(fragment.getContext(), RealStatusActivity.class);
            intent.putExtra("auth", authCode);
            fragment.startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if (userStatues == 3) {
            showEquipPopup(fragment);
        } else if (userStatues == 4) {
            showVipPopup(fragment);
        } else {
            callback.run();
        }
    }

    /**
     * Runs the callback only for users whose status is neither 1 nor 2; for those two it returns
     * without any screen or message, after the same login and re-login checks as the other gates.
     */
    public static void requireNotRealNamedThen(Fragment fragment, Runnable callback) {
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(fragment.getContext());
        session = PrefUtils.getString(fragment.getContext(), "session");

        int userStatues;
        if (dbManager.getPerson() == null || session.equals("")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getActivity(), LoginActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        String loginType = PrefUtils.readString(fragment.getContext(), "againlogin");
        String user = dbManager.getPerson().getU_account();
        if (loginType.equals("1")) {
            if (!PrefUtils.readString(fragment.getContext(), user + "fingerprint_pwd").equals("") ||
                    PrefUtils.readString(fragment.getContext(), user + "fingerprint").equals("true")) {
                fragment.startActivityForResult(
                        new Intent(fragment.getContext(), LoginFingerActivity.class),
                        REQUEST_LOGIN);
                return;
            }
        } else if (loginType.equals("3")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getContext(), LoginPersonActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        userStatues = dbManager.getPerson().getTranseform_user_status();
        // Example: status 3 or 4 runs the callback, while status 1 or 2 returns here.
        if (userStatues != 1 && userStatues != 2) {
            // 状态不为 1、2 时继续执行
        } else {
            return;
        }
        callback.run();
    }

    /**
     * Reports through toasts instead of screens: status 1 shows one message, status 2 with
     * equipment 2 another, and every other combination runs the callback, including status 2 with
     * other equipment values and statuses 3 to 7.
     */
    public static void requireCertifiedThen(Fragment fragment, Runnable callback) {
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(fragment.getContext());
        session = PrefUtils.getString(fragment.getContext(), "session");

        int userStatues, equiPmentstatues;
        if (dbManager.getPerson() == null || session.equals("")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getActivity(), LoginActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        String loginType = PrefUtils.readString(fragment.getContext(), "againlogin");
        String user = dbManager.getPerson().getU_account();
        if (loginType.equals("1")) {
            if (!PrefUtils.readString(fragment.getContext(), user + "fingerprint_pwd").equals("") ||
                    PrefUtils.readString(fragment.getContext(), user + "fingerprint").equals("true")) {
                fragment.startActivityForResult(
                        new Intent(fragment.getContext(), LoginFingerActivity.class),
                        REQUEST_LOGIN);
                return;
            }
        } else if (loginType.equals("3")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getContext(), LoginPersonActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        userStatues = dbManager.getPerson().getTranseform_user_status();
        equiPmentstatues = dbManager.getPerson().getPersonal_icon_limit();

        if (userStatues == 1) {
            // Only a resource-string toast; nothing is opened and the caller receives no result.
            ToastUtils.showToast(fragment.getContext(), R.string.sm_rzsb);
        } else if (userStatues == 2 && equiPmentstatues == 2) {
            ToastUtils.showToast(fragment.getContext(), R.string.sm_rzz);
        } else {
            callback.run();
        }
    }

    /**
     * Opens the web module page with no login or status check and without a request code, so the
     * fragment is not told when the page closes.
     */
    public static void openWebPage(Fragment fragment, String type) {
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(fragment.getContext());
        session = PrefUtils.getString(fragment.getContext(), "session");
        // Expects a stored person: unlike the gates, this reads the auth code without first
        // checking for one.
        int authCode = dbManager.getPerson().getU_auth_status();

        Intent intent = new Intent(fragment.getContext(), WebPageModuleActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("session", session);
        intent.putExtra("version", AppConfig.appVersion);
        intent.putExtra("platform", "android");
        intent.putExtra("auth", authCode);
        fragment.startActivity(intent);
    }

    /**
     * Activity counterpart of openWebPage, started for a result with REQUEST_ARTICLE so the
     * activity is told when the page closes.
     */
    public static void openArticlePage(Activity activity, String type) {
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(activity.getApplicationContext());
        session = PrefUtils.getString(activity.getApplicationContext(), "session");
        int authCode = dbManager.getPerson().getU_auth_status();

        Intent intent = new Intent(activity.getApplicationContext(), WebPageModuleActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("session", session);
        intent.putExtra("version", AppConfig.appVersion);
        intent.putExtra("platform", "android");
        intent.putExtra("auth", authCode);
        activity.startActivityForResult(intent, REQUEST_ARTICLE);
    }

    /**
     * Variant of requireAuthThen whose status 2 case shows a toast instead of opening the status
     * screen, and which has no membership branch.
     */
    public static void requireFullAuthThen(Fragment fragment, Runnable callback) {
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(fragment.getContext());
        session = PrefUtils.getString(fragment.getContext(), "session");

        int userStatues, equiPmentstatues, authCode;
        if (dbManager.getPerson() == null || session.equals("")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getActivity(), LoginActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        String loginType = PrefUtils.readString(fragment.getContext(), "againlogin");
        String user = dbManager.getPerson().getU_account();
        if (loginType.equals("1")) {
            if (!PrefUtils.readString(fragment.getContext(), user + "fingerprint_pwd").equals("") ||
                    PrefUtils.readString(fragment.getContext(), user + "fingerprint").equals("true")) {
                fragment.startActivityForResult(
                        new Intent(fragment.getContext(), LoginFingerActivity.class),
                        REQUEST_LOGIN);
                return;
            }
        } else if (loginType.equals("3")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getContext(), LoginPersonActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        userStatues = dbManager.getPerson().getTranseform_user_status();
        equiPmentstatues = dbManager.getPerson().getPersonal_icon_limit();
        authCode = dbManager.getPerson().getU_auth_status();

        // Worked case: status 4 with equipment 2 matches none of these tests and reaches
        // callback.run(), where requireAuthThen would show the membership popup.
        if (userStatues == 1) {
            Intent intent = new Intent(fragment.getContext(), RealNameActivity_A.class);
            intent.putExtra("auth", authCode);
            fragment.startActivityForResult(intent, REQUEST_REAL_NAME);
        } else if (userStatues == 2 && equiPmentstatues == 2) {
            ToastUtils.showToast(fragment.getContext(), R.string.sm_rzz);
        } else if ((userStatues == 3 || userStatues == 5 || userStatues == 7) && equiPmentstatues == 2) {
            showEquipPopup(fragment);
        } else {
            callback.run();
        }
    }

    /**
     * Checks only the session string, not the stored person or the re-login mode, and sends no
     * auth code to the page.
     */
    public static void openWebPageIfLoggedIn(Fragment fragment, String type) {
        session = PrefUtils.getString(fragment.getContext(), "session");
        if (session.equals("")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getActivity(), LoginActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        Intent intent = new Intent(fragment.getContext(), WebPageModuleActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("session", session);
        intent.putExtra("version", AppConfig.appVersion);
        intent.putExtra("platform", "android");
        fragment.startActivity(intent);
    }

    /**
     * Opens an article page with no checks; articleType is passed as the "article_type" extra and
     * no auth code is sent. The membership popups call it with "artical-detail" and article type 8
     * for their agreement link.
     */
    public static void openArticleWithType(Activity activity, String type, int articleType) {
        session = PrefUtils.getString(activity.getApplicationContext(), "session");
        Intent intent = new Intent(activity.getApplicationContext(), WebPageModuleActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("session", session);
        intent.putExtra("version", AppConfig.appVersion);
        intent.putExtra("platform", "android");
        intent.putExtra("article_type", articleType);
        activity.startActivity(intent);
    }

    /**
     * Like openArticlePage but the caller supplies the request code, so several pages can be told
     * apart in one onActivityResult.
     */
    public static void openWebPageForResult(Activity activity, String type, int requestCode) {
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(activity.getApplicationContext());
        session = PrefUtils.getString(activity.getApplicationContext(), "session");
        // Same stored-person expectation as openWebPage.
        int authCode = dbManager.getPerson().getU_auth_status();

        Intent intent = new Intent(activity.getApplicationContext(), WebPageModuleActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("session", session);
        intent.putExtra("version", AppConfig.appVersion);
        intent.putExtra("platform", "android");
        intent.putExtra("auth", authCode);
        activity.startActivityForResult(intent, requestCode);
    }

    // ==================== 弹窗 ====================

    public static void showVipPopup(final Fragment fragment) {
        // Full-screen dimmed popup offering membership: it lists notices saved under "vipStr",
        // links to the agreement article, and routes its two buttons by the person's payment
        // state. Each action button reruns requireLoginThen before navigating, so a click made
        // after logout opens login instead.
        View contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.pop_vip, null);
        CustomPopWindow.PopupWindowBuilder builder = new CustomPopWindow.PopupWindowBuilder(fragment.getContext());
        // Built and shown in one chain; popWindow is the CustomPopWindow returned by
        // showAtLocation, which the click handlers below dismiss.
        CustomPopWindow popWindow = builder.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setView(contentView)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(contentView, Gravity.CENTER, 0, 0);

        // The notice lines come from a saved string array, so the popup shows whatever was last
        // stored under that key.
        final String[] vips = PrefUtils.getStringArray(fragment.getContext(), "vipStr");
        TextView btnyajin = contentView.findViewById(R.id.btn_yajin);
        TextView btnHuiyuan = contentView.findViewById(R.id.btn_huiyuan);
        RelativeLayout ll_finish = contentView.findViewById(R.id.ll_finish);
        ListView lv_vip = contentView.findViewById(R.id.lv_notice);
        TextView tv_agreement = contentView.findViewById(R.id.tv_xieyi);

        tv_agreement.setOnClickListener((v) -> openArticleWithType(fragment.getActivity(), "artical-detail", 8));

        NoticeAdapter vipAdapter = new NoticeAdapter(vips, fragment.getActivity());
        lv_vip.setAdapter(vipAdapter);

        PersonDBManager dbManager = CommonUtils.getPersonDBManager(fragment.getContext());
        // Read once and captured by the click handlers below, so a later change in the database is
        // not seen while the popup stays open.
        int is_pay_money = dbManager.getPerson().getIs_pay_money();
        // Value 2 hides the deposit button; the membership button then leads to the deposit-VIP
        // screen.
        if (is_pay_money == 2) {
            btnyajin.setVisibility(View.GONE);
        }

        // Type 1 marks the deposit route into ToVipActivcity; type 2 below marks the membership
        // route.
        btnyajin.setOnClickListener((v) -> requireLoginThen(fragment, () -> {
            Intent intent = new Intent(fragment.getContext(), ToVipActivcity.class);
            intent.putExtra("type", 1);
            fragment.startActivityForResult(intent, REQUEST_VIP);
            // Dismissed only after the screen is started, and only when login passed; if login
            // intercepts, the popup stays open behind the login screen.
            if (popWindow != null) popWindow.dismiss();
        }));

        btnHuiyuan.setOnClickListener((v) -> requireLoginThen(fragment, () -> {
            // Values 1 and 5 open ToVipActivcity, 2 opens YajinVipActivcity, and any other value
            // starts nothing but still dismisses the popup.
            if (is_pay_money == 1 || is_pay_money == 5) {
                Intent intent = new Intent(fragment.getContext(), ToVipActivcity.class);
                intent.putExtra("type", 2);
                fragment.startActivityForResult(intent, REQUEST_VIP);
            } else if (is_pay_money == 2) {
                Intent intent = new Intent(fragment.getContext(), YajinVipActivcity.class);
                fragment.startActivityForResult(intent, REQUEST_VIP);
            }
            if (popWindow != null) popWindow.dismiss();
        }));

        // The close area dismisses without any login check.
        ll_finish.setOnClickListener((v) -> {
            if (popWindow != null) popWindow.dismiss();
        });
    }

    /**
     * Activity version of showVipPopup with the same layout and payment rules, using
     * requireLoginThenActivity so results return to the activity.
     */
    public static void showVipPopupActivity(final Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_vip, null);
        CustomPopWindow.PopupWindowBuilder builder = new CustomPopWindow.PopupWindowBuilder(activity);
        CustomPopWindow popWindow = builder.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setView(contentView)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(contentView, Gravity.CENTER, 0, 0);

        TextView btnyajin = contentView.findViewById(R.id.btn_yajin);
        TextView btnHuiyuan = contentView.findViewById(R.id.btn_huiyuan);
        RelativeLayout ll_finish = contentView.findViewById(R.id.ll_finish);
        ListView lv_vip = contentView.findViewById(R.id.lv_notice);
        // Preferences are read through the application context, while the inflater, builder and
        // adapter receive the activity itself.
        final String[] vips = PrefUtils.getStringArray(activity.getApplicationContext(), "vipStr");
        NoticeAdapter vipAdapter = new NoticeAdapter(vips, activity);
        lv_vip.setAdapter(vipAdapter);
        TextView tv_agreement = contentView.findViewById(R.id.tv_xieyi);
        tv_agreement.setOnClickListener((v) -> openArticleWithType(activity, "artical-detail", 8));

        PersonDBManager dbManager = CommonUtils.getPersonDBManager(activity.getApplicationContext());
        int is_pay_money = dbManager.getPerson().getIs_pay_money();
        if (is_pay_money == 2) {
            btnyajin.setVisibility(View.GONE);
        }

        btnyajin.setOnClickListener((v) -> requireLoginThenActivity(activity, () -> {
            Intent intent = new Intent(activity.getApplicationContext(), ToVipActivcity.class);
            intent.putExtra("type", 1);
            activity.startActivityForResult(intent, REQUEST_VIP);
            if (popWindow != null) popWindow.dismiss();
        }));

        btnHuiyuan.setOnClickListener((v) -> requireLoginThenActivity(activity, () -> {
            if (is_pay_money == 1 || is_pay_money == 5) {
                Intent intent = new Intent(activity.getApplicationContext(), ToVipActivcity.class);
                intent.putExtra("type", 2);
                activity.startActivityForResult(intent, REQUEST_VIP);
            } else if (is_pay_money == 2) {
                Intent intent = new Intent(activity.getApplicationContext(), YajinVipActivcity.class);
                activity.startActivityForResult(intent, REQUEST_VIP);
            }
            if (popWindow != null) popWindow.dismiss();
        }));

        ll_finish.setOnClickListener((v) -> {
            if (popWindow != null) popWindow.dismiss();
        });
    }

    /**
     * Device popup: shows notices saved under "deviceStr", a button that starts the background SDK
     * login, and an apply button whose visibility and label depend on the person's transform
     * status.
     */
    public static void showEquipPopup(final Fragment fragment) {
        View contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.pop_equip, null);
        CustomPopWindow.PopupWindowBuilder builder = new CustomPopWindow.PopupWindowBuilder(fragment.getContext());
        CustomPopWindow popWindow = builder.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setView(contentView)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(contentView, Gravity.CENTER, 0, 0);

        final TextView btnEquip = contentView.findViewById(R.id.btn_equip);
        TextView btnApplyPos = contentView.findViewById(R.id.btn_applyPos);
        RelativeLayout ll_finish = contentView.findViewById(R.id.ll_finish);
        ListView lv_device = contentView.findViewById(R.id.lv_notice);
        final String[] devices = PrefUtils.getStringArray(fragment.getContext(), "deviceStr");
        NoticeAdapter deviceAdapter = new NoticeAdapter(devices, fragment.getActivity());
        lv_device.setAdapter(deviceAdapter);

        // The login task disables the clicked view while it runs; the popup is dismissed right
        // after the task is queued, not when it finishes.
        btnEquip.setOnClickListener((v) -> requireLoginThen(fragment, () -> {
            startLoginTask(fragment.getActivity(), btnEquip);
            if (popWindow != null) popWindow.dismiss();
        }));

        PersonDBManager dbManager = CommonUtils.getPersonDBManager(fragment.getContext());
        // Read once and captured, so the apply button keeps routing by the status that held when
        // the popup opened.
        final int userStatues = dbManager.getPerson().getTranseform_user_status();

        // Status 3 hides the apply button, 5 shows it, and 7 shows it with the history label; any
        // other status leaves the layout's own visibility and text.
        if (userStatues == 3) {
            btnApplyPos.setVisibility(View.GONE);
        } else if (userStatues == 5) {
            btnApplyPos.setVisibility(View.VISIBLE);
        } else if (userStatues == 7) {
            btnApplyPos.setVisibility(View.VISIBLE);
            btnApplyPos.setText(R.string.equip_poshis);
        }

        // Passes the captured status on, so openApplyPosPage can choose the history screen for
        // status 7.
        btnApplyPos.setOnClickListener((v) -> requireLoginThen(fragment, () -> {
            openApplyPosPage(fragment.getActivity(), userStatues);
            if (popWindow != null) popWindow.dismiss();
        }));

        ll_finish.setOnClickListener((v) -> {
            if (popWindow != null) popWindow.dismiss();
        });
    }

    /**
     * Activity version of showEquipPopup with the same status rules, using
     * requireLoginThenActivity before each button's action.
     */
    public static void showEquipPopupActivity(final Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_equip, null);
        CustomPopWindow.PopupWindowBuilder builder = new CustomPopWindow.PopupWindowBuilder(activity);
        CustomPopWindow popWindow = builder.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setView(contentView)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(contentView, Gravity.CENTER, 0, 0);

        final TextView btnEquip = contentView.findViewById(R.id.btn_equip);
        TextView btnApplyPos = contentView.findViewById(R.id.btn_applyPos);
        RelativeLayout ll_finish = contentView.findViewById(R.id.ll_finish);
        ListView lv_device = contentView.findViewById(R.id.lv_notice);
        final String[] devices = PrefUtils.getStringArray(activity.getApplicationContext(), "deviceStr");
        NoticeAdapter deviceAdapter = new NoticeAdapter(devices, activity);
        lv_device.setAdapter(deviceAdapter);

        btnEquip.setOnClickListener((v) -> requireLoginThenActivity(activity, () -> {
            startLoginTask(activity, btnEquip);
            if (popWindow != null) popWindow.dismiss();
        }));

        PersonDBManager dbManager = CommonUtils.getPersonDBManager(activity.getApplicationContext());
        final int userStatues = dbManager.getPerson().getTranseform_user_status();

        if (userStatues == 3) {
            btnApplyPos.setVisibility(View.GONE);
        } else if (userStatues == 5) {
            btnApplyPos.setVisibility(View.VISIBLE);
        } else if (userStatues == 7) {
            btnApplyPos.setVisibility(View.VISIBLE);
            btnApplyPos.setText(R.string.equip_poshis);
        }

        btnApplyPos.setOnClickListener((v) -> requireLoginThenActivity(activity, () -> {
            openApplyPosPage(activity, userStatues);
            if (popWindow != null) popWindow.dismiss();
        }));

        ll_finish.setOnClickListener((v) -> {
            if (popWindow != null) popWindow.dismiss();
        });
    }

    /**
     * Popup asking for real-name verification: its button opens RealNameActivity_A with
     * REQUEST_REAL_NAME after a login check, and, unlike the gates, sends no auth extra.
     */
    public static void showNoRealNamePopup(final Fragment fragment) {
        View contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.pop_norealname, null);
        CustomPopWindow.PopupWindowBuilder builder = new CustomPopWindow.PopupWindowBuilder(fragment.getContext());
        CustomPopWindow popWindow = builder.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setView(contentView)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(contentView, Gravity.CENTER, 0, 0);
        RelativeLayout ll_finish = contentView.findViewById(R.id.ll_finish);
        Button btnRealName = contentView.findViewById(R.id.btn_realName);
        btnRealName.setOnClickListener((v) -> requireLoginThen(fragment, () -> {
            Intent intent = new Intent(fragment.getContext(), RealNameActivity_A.class);
            fragment.startActivityForResult(intent, REQUEST_REAL_NAME);
            if (popWindow != null) popWindow.dismiss();
        }));
        // The close area dismisses directly, with no login check.
        ll_finish.setOnClickListener((v) -> popWindow.dismiss());
    }

    /**
     * Activity version of showNoRealNamePopup, starting the real-name screen from the activity so
     * the result returns there.
     */
    public static void showNoRealNamePopupActivity(final Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_norealname, null);
        CustomPopWindow.PopupWindowBuilder builder = new CustomPopWindow.PopupWindowBuilder(activity);
        CustomPopWindow popWindow = builder.size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setView(contentView)
                .setAnimationStyle(R.style.AnimMiddle)
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .create()
                .showAtLocation(contentView, Gravity.CENTER, 0, 0);
        RelativeLayout ll_finish = contentView.findViewById(R.id.ll_finish);
        Button btnRealName = contentView.findViewById(R.id.btn_realName);
        btnRealName.setOnClickListener((v) -> requireLoginThenActivity(activity, () -> {
            Intent intent = new Intent(activity.getApplicationContext(), RealNameActivity_A.class);
            activity.startActivityForResult(intent, REQUEST_REAL_NAME);
            if (popWindow != null) popWindow.dismiss();
        }));
        ll_finish.setOnClickListener((v) -> popWindow.dismiss());
    }

    // ==================== 登录校验 ====================

    public static void requireLoginThen(Fragment fragment, Runnable callback) {
        // Login-only gate: a missing person opens the login screen and the re-login mode is
        // applied, but the session string and all status fields are ignored, so a stored person
        // with an empty session still runs the callback.
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(fragment.getContext());
        if (dbManager.getPerson() == null) {
            fragment.startActivityForResult(
                    new Intent(fragment.getContext(), LoginActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        String loginType = PrefUtils.readString(fragment.getContext(), "againlogin");
        String user = dbManager.getPerson().getU_account();
        if (loginType.equals("1")) {
            if (!PrefUtils.readString(fragment.getContext(), user + "fingerprint_pwd").equals("") ||
                    PrefUtils.readString(fragment.getContext(), user + "fingerprint").equals("true")) {
                fragment.startActivityForResult(
                        new Intent(fragment.getContext(), LoginFingerActivity.class),
                        REQUEST_LOGIN);
                return;
            }
        } else if (loginType.equals("3")) {
            fragment.startActivityForResult(
                    new Intent(fragment.getContext(), LoginPersonActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        // Reached when the mode is neither "1" nor "3", or is "1" without fingerprint settings for
        // this account.
        callback.run();
    }

    /**
     * Activity version of requireLoginThen; the login screens' results go to the activity's
     * onActivityResult.
     */
    public static void requireLoginThenActivity(Activity activity, Runnable callback) {
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(activity.getApplicationContext());
        if (dbManager.getPerson() == null) {
            activity.startActivityForResult(
                    new Intent(activity.getApplicationContext(), LoginActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        String loginType = PrefUtils.readString(activity.getApplicationContext(), "againlogin");
        String user = dbManager.getPerson().getU_account();
        if (loginType.equals("1")) {
            if (!PrefUtils.readString(activity.getApplicationContext(), user + "fingerprint_pwd").equals("") ||
                    PrefUtils.readString(activity.getApplicationContext(), user + "fingerprint").equals("true")) {
                activity.startActivityForResult(
                        new Intent(activity.getApplicationContext(), LoginFingerActivity.class),
                        REQUEST_LOGIN);
                return;
            }
        } else if (loginType.equals("3")) {
            activity.startActivityForResult(
                    new Intent(activity.getApplicationContext(), LoginPersonActivity.class),
                    REQUEST_LOGIN);
            return;
        }

        callback.run();
    }

    // ==================== Login Task ====================

    public static void startLoginTask(Activity activity, View view) {
        // Reads the stored phone and POS password and sends them to the payment SDK login off the
        // main thread; the view is the button to disable while the request runs.
        PersonDBManager dbManager = CommonUtils.getPersonDBManager(activity.getApplicationContext());
        String loginName = dbManager.getPerson().getU_phone();
        String loginPwd = dbManager.getPerson().getPos_password();
        // The String array becomes the varargs array itself, so doInBackground receives a String[]
        // at runtime and its cast succeeds; element 0 is the name and element 1 the password.
        new LoginTask(activity, view).execute(new String[]{loginName, loginPwd});
    }

    /**
     * Raw AsyncTask: onPreExecute disables the view and shows a progress dialog on the main
     * thread, doInBackground calls the SDK login, and onPostExecute hands the result to
     * handleLoginResult, which hides the dialog and re-enables the view.
     */
    public static class LoginTask extends AsyncTask {
        /**
         * Used for the progress dialog, the toasts and the SDK device-list call on success.
         */
        private Activity activity;
        private View view;

        public LoginTask(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void onPostExecute(Object result) {
            // The cast matches what doInBackground returns from loginRequest; a null result passes
            // through and is handled as a login error.
            handleLoginResult((User) result);
        }

        @Override
        protected void onPreExecute() {
            if (view != null) {
                // Blocks repeated clicks while the request is in flight; handleLoginResult makes
                // the view clickable again on every outcome.
                view.setClickable(false);
            }
            CommonUtils.showProgressDialog("请稍候...", activity);
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return loginRequest((String[]) objects);
        }

        /**
         * Runs on the background thread; expects at least two elements and returns whatever the
         * SDK's net interface controller returns, null included.
         */
        public User loginRequest(String... params) {
            User user;
            String name = params[0];
            String password = params[1];
            user = PaySdkEnvionment.getNetInterfaceController().login(name, password);
            return user;
        }

        public void handleLoginResult(User result) {
            CommonUtils.dismissProgressDialog();
            // Code mapping: null or -1 shows a generic error toast, 0 continues with the token,
            // 910 shows an account message with the code appended, and any other code shows the
            // server's message.
            if (result == null || result.code == -1) {
                ToastUtils.showToast(activity, "登录异常，请重新尝试");
            } else if (result.code == 0) {
                String uuid = result.getToken();
                // If the SDK reports itself locked, its current flow is interrupted instead of
                // opening the device list with the token.
                if (PaySdkEnvionment.isPaySdkLocked()) {
                    PaySdkEnvionment.interruptFlow();
                } else {
                    PaySdkEnvionment.pushToDeviceList(activity, uuid);
                }
            } else if (result.code == 910) {
                ToastUtils.showToast(activity, "账户异常,请联系客服,错误码:" + result.code);
            } else {
                ToastUtils.showToast(activity, result.getMsg());
            }
            // Runs after every branch above, so the clicked view becomes clickable again even when
            // login fails.
            if (view != null) {
                view.setClickable(true);
            }
        }
    }

    // ==================== 刷新用户信息 ====================

    public static void refreshPersonInfo(Activity activity) {
        // Reads the saved session, as the navigation calls in this class do.
        session = PrefUtils.getString(activity.getApplicationContext(), "session");
        // Fetches the person from the server with the session appended to the URL and, on success,
        // replaces the stored person that every gate in this class reads afterwards.
        HttpRequest.get(activity, AppConfig.personalInfoUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                // The success body is cast to String, so the request is expected to deliver the
                // raw response text.
                handleResponse((String) o);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only ec 200 updates the database; any other code is dropped without a
                    // message.
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Gson maps the "data" object onto PersonBean; fields absent from the JSON
                        // keep the bean's defaults.
                        PersonBean bean = new Gson().fromJson(data.toString(), PersonBean.class);
                        CommonUtils.getPersonDBManager((Context) activity).savePerson(bean);
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, leaving the stored person as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
            }
        });
    }

    // ==================== 申请设备 ====================

    public static void showApplyPosDialog(Activity activity, String message) {
        // Builds a non-cancelable dialog from a JSON message holding "status", "title",
        // "button_msg" and a "detail" array, and shows it only when status is 1. Its button opens
        // ApplyFreePosActivoty; both buttons dismiss the dialog and clear the static field.
        View layout = LayoutInflater.from(activity).inflate(R.layout.pop_applypos, null);
        // The dialog is static and rebuilt on every call around the new layout. Any earlier one is
        // dismissed first.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(activity, R.style.dialog).create();
        dialog.setCancelable(false);
        // Requests the system alert window type, which Android allows only with the overlay
        // permission; the show call below sits in a try block, so a refused window is logged
        // instead of thrown.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(layout);
        TextView tv_title = layout.findViewById(R.id.tv_title);
        TextView tv_content = layout.findViewById(R.id.tv_content);
        RelativeLayout ll_finish = layout.findViewById(R.id.ll_finish);
        Button btn_chenge = layout.findViewById(R.id.btn_chenge);
        try {
            JSONObject jsonObject = new JSONObject(message);
            int status = jsonObject.getInt("status");
            String title = jsonObject.getString("title");
            String buttonMsg = jsonObject.getString("button_msg");
            JSONArray jsonArray = jsonObject.getJSONArray("detail");
            // Each detail entry is followed by a newline; for ["a","b"] the text becomes "a\nb\n",
            // with a trailing newline.
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < jsonArray.length(); i++) {
                sb.append(jsonArray.getString(i) + "\n");
            }
            tv_title.setText(title);
            tv_content.setText(sb);
            btn_chenge.setText(buttonMsg);
            // Any other status builds the dialog and sets its texts but leaves it hidden, while
            // the static field still holds it for the next call to dismiss.
            if (status == 1) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // A malformed message leaves the layout's own texts and skips showing, yet the
            // listeners below are still attached.
            e.printStackTrace();
        }
        // Dismisses and clears the static field after starting the screen, so the next call finds
        // no earlier dialog to dismiss.
        btn_chenge.setOnClickListener((v) -> {
            Intent intent = new Intent(activity, ApplyFreePosActivoty.class);
            activity.startActivity(intent);
            dialog.dismiss();
            dialog = null;
        });
        ll_finish.setOnClickListener((v) -> {
            dialog.dismiss();
            dialog = null;
        });
    }

    /**
     * Asks the server which application route fits this user, then opens it: userType "2" opens
     * the returned URL in WebviewServiceActivity; otherwise status 7 opens the application history
     * and any other status opens the online application screen for a result.
     */
    private static void openApplyPosPage(Activity activity, int userStatues) {
        session = PrefUtils.getString(activity, "session");
        HttpRequest.get(activity, AppConfig.deviceApplySelectUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");
                    // Codes other than 200 start no screen; the popup that called this has already
                    // been dismissed, so nothing new appears.
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String userType = data.getString("userType");
                        String url = data.getString("url");
                        if (userType.equals("2")) {
                            Intent intent = new Intent(activity, WebviewServiceActivity.class);
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                        } else {
                            if (userStatues == 7) {
                                Intent intent = new Intent(activity, ApplyPosHistroryActivoty.class);
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, ApplyPosActivoty.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("title", "在线申请设备");
                                // Started with REQUEST_VIP, the same code the membership screens
                                // use, so the caller's onActivityResult handles both under one
                                // code.
                                activity.startActivityForResult(intent, REQUEST_VIP);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
            }
        });
    }
}
