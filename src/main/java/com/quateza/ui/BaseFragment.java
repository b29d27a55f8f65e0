/*
 * Base fragment that keeps the host activity in a public field from onAttach and, in onCreate,
 * builds a non-cancelable loading dialog with a fixed message for subclasses to show.
 */
package com.quateza.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.quateza.views.LoadingDialog;

public class BaseFragment extends Fragment {
    public Activity activity;
    public LoadingDialog loadingDialog = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = new LoadingDialog.Builder(getContext()).setMessage("加载中...").setShowMessage(true).setCancelable(false).create();
    }
}
