package com.lanlador.paysdk.framework.core;

/**
 * 常量
 */
public class Constants {
    public enum UrlConfig {
        URL_YINHANGKARENZHENG("yinhangkarenzheng.html");

        private final String page;

        UrlConfig(String page) {
            this.page = page;
        }

        /** 页面地址(客户端网页目录下) */
        public String get() {
            return AppEnvService.getInstance().htmlBaseUrl + page;
        }
    }
}
