/*
 * Stand-in for OkHttpFinal's HttpRequest in the modified form this app calls:
 * get(context, url, callback), get(url, callback), get(context, url, params, timeoutMs, callback),
 * getWx(url, callback) (a plain GET to a third-party host) and post(url, params, callback).
 * Requests really run on okhttp3 through OkHttpFinal's shared client (which applies the
 * stub.server redirect); callbacks are delivered on the Android main thread. When the context
 * is an HttpCycleContext, the call is kept under its task key so HttpTaskHandler.removeTask
 * cancels it.
 */
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {

    private static volatile Handler mainHandler;

    public static void get(Object context, String url, BaseHttpRequestCallback callback) {
        get(context, url, null, 0L, callback);
    }

    public static void get(String url, BaseHttpRequestCallback callback) {
        get(null, url, null, 0L, callback);
    }

    /** GET with an optional timeout in ms (0: the client's). Query params of a GET are not used. */
    public static void get(Object context, String url, RequestParams params, long timeoutMs,
                           BaseHttpRequestCallback callback) {
        execute(context, new Request.Builder().url(url).get(), timeoutMs, callback);
    }

    /** A plain GET to a third-party host (WeChat, IP lookup). */
    public static void getWx(String url, BaseHttpRequestCallback callback) {
        get(null, url, null, 0L, callback);
    }

    public static void post(String url, RequestParams params, BaseHttpRequestCallback callback) {
        RequestParams p = params == null ? new RequestParams() : params;
        execute(null, new Request.Builder().url(url).post(p.toBody()), 0L, callback);
    }

    private static Handler main() {
        if (mainHandler == null) {
            synchronized (HttpRequest.class) {
                if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        return mainHandler;
    }

    private static void execute(Object context, Request.Builder builder, long timeoutMs,
                                final BaseHttpRequestCallback callback) {
        final Handler handler = main();
        final Request request;
        try {
            request = builder.build();
        } catch (RuntimeException e) {
            // a malformed URL fails like a failed request
            deliver(handler, () -> {
                if (callback != null) {
                    callback.onFailure(BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN, "url error");
                    callback.onFinish();
                }
            });
            return;
        }
        OkHttpClient client = OkHttpFinal.getInstance().getOkHttpClient();
        if (timeoutMs > 0) {
            client = client.newBuilder()
                    .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .build();
        }
        final Call call = client.newCall(request);
        final String key = context instanceof HttpCycleContext
                ? ((HttpCycleContext) context).getHttpTaskKey() : null;
        if (key != null) HttpTaskHandler.getInstance().addTask(key, call);
        if (callback != null) deliver(handler, callback::onStart);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finish(key, c);
                if (callback == null || c.isCanceled()) return;
                final int code = e instanceof SocketTimeoutException
                        ? BaseHttpRequestCallback.ERROR_RESPONSE_TIMEOUT
                        : BaseHttpRequestCallback.ERROR_RESPONSE_UNKNOWN;
                final String msg = e instanceof SocketTimeoutException ? "网络请求超时" : "网络异常";
                deliver(handler, () -> {
                    callback.onFailure(code, msg);
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                String body = null;
                IOException error = null;
                try {
                    body = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    error = e;
                } finally {
                    response.close();
                }
                finish(key, c);
                if (callback == null || c.isCanceled()) return;
                final int status = response.code();
                final String text = body;
                final boolean ok = response.isSuccessful() && error == null && body != null;
                final okhttp3.Headers headers = response.headers();
                deliver(handler, () -> {
                    if (ok) {
                        callback.onSuccess(headers, text);
                    } else if (text == null) {
                        callback.onFailure(BaseHttpRequestCallback.ERROR_RESPONSE_NULL, "数据为空");
                    } else {
                        callback.onFailure(status, "服务器错误(" + status + ")");
                    }
                    callback.onFinish();
                });
            }
        });
    }

    private static void finish(String key, Call call) {
        if (key != null) HttpTaskHandler.getInstance().done(key, call);
    }

    private static void deliver(Handler handler, Runnable r) {
        handler.post(r);
    }
}
