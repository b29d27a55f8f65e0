/*
 * Permission name strings for code that checks or requests them by constant.
 */
package com.quateza.jiujiu;

public final class ManifestPermissions {
  public static final class Permissions {
    public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";

    public static final String JPUSH_MESSAGE = "com.quateza.jiujiu.permission.JPUSH_MESSAGE";
  }
}
