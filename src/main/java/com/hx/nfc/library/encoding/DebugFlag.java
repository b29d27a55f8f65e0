package com.hx.nfc.library.encoding;

/**
 * 调试开关
 */
public final class DebugFlag {
    public static boolean enabled = false;
}
