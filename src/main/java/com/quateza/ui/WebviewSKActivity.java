package com.quateza.ui;

/**
 * 快捷收款网页
 * extras: url, title
 */
public class WebviewSKActivity extends WebviewServiceActivity {
}
