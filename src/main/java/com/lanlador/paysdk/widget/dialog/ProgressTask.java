package com.lanlador.paysdk.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 带进度框的后台任务: 后台取数, 回到界面后由 doStuffWithResult 处理结果;
 * 结果为空且不允许为空时只提示网络失败
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected Activity mActivity;
    private boolean allowNull;
    private boolean retryAble;
    private boolean cusRetry;
    private ProgressDialog dialog;

    public ProgressTask(Activity activity) {
        this(activity, false, false, false);
    }

    public ProgressTask(Activity activity, boolean allowNull, boolean retryAble, boolean cusRetry) {
        this.mActivity = activity;
        this.allowNull = allowNull;
        this.retryAble = retryAble;
        this.cusRetry = cusRetry;
    }

    public ProgressTask<Params, Progress, Result> isAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
        return this;
    }

    @SafeVarargs
    public final void executeFast(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void showDialog() {
        if (mActivity == null || mActivity.isFinishing()) return;
        if (dialog == null) {
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage("请稍候...");
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPreExecute() {
        showDialog();
    }

    @Override
    protected void onPostExecute(Result result) {
        dismissDialog();
        if (result == null && !allowNull) {
            if (mActivity != null) {
                Toast.makeText(mActivity, "网络连接失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        doStuffWithResult(result);
    }

    public abstract void doStuffWithResult(Result result);
}
