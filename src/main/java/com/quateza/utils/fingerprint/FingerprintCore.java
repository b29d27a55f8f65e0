package com.quateza.utils.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * 指纹识别，基于系统FingerprintManager。
 * isSupport()有无指纹硬件，isHasEnrolledFingerprints()是否录入过指纹，
 * startAuthenticate()开始识别，结果通过FingerprintCallback回调；cancelAuthenticate()停止识别。
 */
public class FingerprintCore {

    /** 系统在连续失败5次后锁定指纹识别 */
    private static final int MAX_FAILED_TIMES = 5;

    public interface FingerprintCallback {
        /** 识别成功 */
        void onAuthenticateSuccess();

        /** 开始识别是否成功 */
        void onStartAuthenticateResult(boolean isSuccess);

        /** 指纹不匹配，remainTimes为锁定前剩余次数 */
        void onAuthenticateFailed(int remainTimes);

        /** 识别出错（如被锁定、被取消），errorCode为FingerprintManager.FINGERPRINT_ERROR_* */
        void onAuthenticateError(int errorCode);
    }

    private final FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private FingerprintCallback callback;
    private boolean authenticating = false;
    private int failedTimes = 0;

    private final FingerprintManager.AuthenticationCallback authCallback = new FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            authenticating = false;
            failedTimes = 0;
            if (callback != null) {
                callback.onAuthenticateSuccess();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            failedTimes++;
            if (callback != null) {
                callback.onAuthenticateFailed(Math.max(0, MAX_FAILED_TIMES - failedTimes));
            }
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            authenticating = false;
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                return;
            }
            if (callback != null) {
                callback.onAuthenticateError(errorCode);
            }
        }
    };

    public FingerprintCore(Context context) {
        FingerprintManager manager = null;
        try {
            manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Exception e) {
            manager = null;
        }
        fingerprintManager = manager;
    }

    public void setCallback(FingerprintCallback callback) {
        this.callback = callback;
    }

    /** 设备是否有指纹硬件 */
    public boolean isSupport() {
        try {
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** 是否录入过指纹 */
    public boolean isHasEnrolledFingerprints() {
        try {
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isAuthenticating() {
        return authenticating;
    }

    public void startAuthenticate() {
        if (authenticating) {
            return;
        }
        if (!isSupport()) {
            if (callback != null) {
                callback.onStartAuthenticateResult(false);
            }
            return;
        }
        try {
            cancellationSignal = new CancellationSignal();
            fingerprintManager.authenticate(null, cancellationSignal, 0, sessionCallback(cancellationSignal), null);
            authenticating = true;
            if (callback != null) {
                callback.onStartAuthenticateResult(true);
            }
        } catch (SecurityException e) {
            authenticating = false;
            if (callback != null) {
                callback.onStartAuthenticateResult(false);
            }
        }
    }

    /** 只转发当前这次识别的回调，忽略已取消的旧识别迟到的回调 */
    private FingerprintManager.AuthenticationCallback sessionCallback(final CancellationSignal signal) {
        return new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (signal == cancellationSignal) {
                    authCallback.onAuthenticationSucceeded(result);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (signal == cancellationSignal) {
                    authCallback.onAuthenticationFailed();
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (signal == cancellationSignal) {
                    authCallback.onAuthenticationError(errorCode, errString);
                }
            }
        };
    }

    public void cancelAuthenticate() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        authenticating = false;
    }
}
