/*
 * Shows the static news layout on top of BaseWhiteActivity's setup; it loads no data and handles
 * no input.
 */
package com.quateza.ui;

import android.os.Bundle;

import com.quateza.jiujiu.R;

/**
 * News
 */
public class NewsActivity extends BaseWhiteActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
    }
}
