package com.quateza.utils.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * 系统锁屏密码管理（KeyguardManager）
 */
public class KeyguardLockScreenManager {

    private final KeyguardManager keyguardManager;

    public KeyguardLockScreenManager(Context context) {
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }
}
