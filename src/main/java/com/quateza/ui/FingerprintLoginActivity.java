/*
 * Unlocks the app with a fingerprint. One second after onCreate a Handler message starts
 * FingerprintCore authentication, and tapping the tip text or the error dialog's button starts it
 * again. Success stores "againlogin" as "2", sets RESULT_OK and finishes. Failed matches and
 * errors share one counter, and reaching five calls CommonUtils.requestSessionRelogin. onDestroy
 * removes the pending message and cancels authentication.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.jiujiu.R;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.fingerprint.FingerprintCore;
import com.quateza.utils.fingerprint.KeyguardLockScreenManager;
import com.quateza.utils.fingerprint.SettingsLauncher;

public class FingerprintLoginActivity extends BaseWhiteActivity {

    private ImageView fingerprintGuide;
    private TextView guideTipText;
    private ImageView backButton;
    private TextView titleText;
    private FingerprintCore fingerprintCore;

    private KeyguardLockScreenManager keyguardManager;

    private FingerprintCore.FingerprintCallback authCallback;
    /**
     * Counts failed matches and errors together. The relogin call fires only when it equals 5: the
     * fifth problem triggers it, and a sixth does not.
     */
    private int failCount=0;
    private String session="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginfingerprint);
        session= PrefUtils.getString(FingerprintLoginActivity.this,"session");

        // Both run before the delayed message fires, because startFingerprintAuth uses
        // fingerprintCore and guideTipText.
        initFingerprint();
        initViews();
        // Message 10, delivered after 1000 ms, is the only one the handler acts on; it starts
        // authentication.
        handler.sendEmptyMessageDelayed(10, 1000);

    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * can update views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10: {
                    startFingerprintAuth();

                    break;
                }
                default: {
                    break;
                }
            }
            // Returning false also lets the Handler's own handleMessage run, and that does nothing
            // here.
            return false;
        }
    });

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        fingerprintGuide = (ImageView) findViewById(R.id.fingerprint_guide);
        guideTipText = (TextView) findViewById(R.id.fingerprint_guide_tip);

        titleText.setText("指纹解锁");
        guideTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFingerprintAuth();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Authentication is cancelled before finishing, so the sensor listener doesn't
                // outlive the screen.
                fingerprintCore.cancelAuthenticate();
                finish();
            }
        });
    }

    private void initFingerprint() {
        fingerprintCore = new FingerprintCore(FingerprintLoginActivity.this);
        authCallback = new FingerprintCore.FingerprintCallback() {
            @Override
            public void onAuthenticateSuccess() {
                showToast(R.string.fingerprint_recognition_success);
                fingerprintGuide.setBackgroundResource(R.drawable.fingerprint_guide);
                // The result is set before finish, so the caller sees RESULT_OK. The "againlogin"
                // flag is saved for other screens to read.
                setResult(RESULT_OK);
                PrefUtils.putString(getApplicationContext(), "againlogin", "2");
                finish();


            }

            @Override
            public void onStartAuthenticateResult(boolean restartAble) {

            }

            @Override
            public void onAuthenticateFailed(int remainTimes) {
                showToast(R.string.fingerprint_recognition_failed);
                guideTipText.setText(R.string.fingerprint_recognition_failed);
                failCount++;
                if (failCount==5){
                    CommonUtils.requestSessionRelogin(FingerprintLoginActivity.this);
                }
            }

            @Override
            public void onAuthenticateError(int errorCode) {
                fingerprintGuide.setBackgroundResource(R.drawable.fingerprint_guide);
                // The dialog can't be cancelled, so the user has to press its button, which starts
                // authentication again.
                showErrorDialog(getString(R.string.fingerprint_recognition_error));
                failCount++;
                if (failCount==5){
                    CommonUtils.requestSessionRelogin(FingerprintLoginActivity.this);
                }

            }
        };
        fingerprintCore.setCallback(authCallback);
        keyguardManager = new KeyguardLockScreenManager(FingerprintLoginActivity.this);
    }

    private void startFingerprintAuth() {
        // Checks run in this order: no hardware support shows a toast; no enrolled fingerprints
        // shows a toast and opens settings; an attempt already running only shows a toast;
        // otherwise a new attempt starts.
        if (fingerprintCore.isSupport()) {
            if (!fingerprintCore.isHasEnrolledFingerprints()) {
                showToast(R.string.fingerprint_recognition_not_enrolled);
                SettingsLauncher.openSettings(FingerprintLoginActivity.this);
            } else {
                    showToast(R.string.fingerprint_recognition_tip);
                    guideTipText.setText(R.string.fingerprint_recognition_tip);
                    fingerprintGuide.setBackgroundResource(R.drawable.fingerprint_guide);
                    if (fingerprintCore.isAuthenticating()) {
                        showToast(R.string.fingerprint_recognition_authenticating);
                    } else {
                        fingerprintCore.startAuthenticate();
                    }

            }
        } else {
            showToast(R.string.fingerprint_recognition_not_support);
            guideTipText.setText(R.string.fingerprint_recognition_tip);
        }
    }

    private void showToast(int id) {
        ToastUtils.showToast(getApplicationContext(), id);
    }

    @Override
    protected void onDestroy() {
        // Drops a start message still pending if the screen closes within the first second.
        handler.removeMessages(10);
        fingerprintCore.cancelAuthenticate();
        super.onDestroy();
    }

    public void showErrorDialog(String msg) {
        View dialogView = LayoutInflater.from(FingerprintLoginActivity.this).inflate(R.layout.pop_signtishi, null);
        final AlertDialog dialog = new AlertDialog.Builder(FingerprintLoginActivity.this,R.style.dialog).create();
        dialog.setCancelable(false);
        dialog.setView(dialogView);
        dialog.show();
        TextView textView = (TextView) dialogView.findViewById(R.id.tv_tishi);
        // An empty message keeps the layout's default text.
        if (!TextUtils.isEmpty(msg)){
            textView.setText(msg);
        }

        Button buttonLogin=(Button)dialogView.findViewById(R.id.btn_confirm);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Authentication restarts before the dialog closes, so the next fingerprint touch
                // is already being listened for.
                startFingerprintAuth();
                dialog.dismiss();

            }
        });
    }

}
