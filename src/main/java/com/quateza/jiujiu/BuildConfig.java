package com.quateza.jiujiu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String VERSION_NAME = "2.0.0";
  public static final String API_HOST = "https://api.service-host.example/";
}
