/*
 * Stand-in for OkHttpFinal's BaseHttpRequestCallback (cn.finalteam.okhttpfinal), in the modified
 * form this app calls: used raw, the reply body is handed over as a String. All methods are
 * called on the Android main thread.
 */
package cn.finalteam.okhttpfinal;

import okhttp3.Headers;

public class BaseHttpRequestCallback<T> {

    public static final int ERROR_RESPONSE_NULL = 1001;
    public static final int ERROR_RESPONSE_UNKNOWN = 1003;
    public static final int ERROR_RESPONSE_TIMEOUT = 1004;

    public BaseHttpRequestCallback() {
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    /** Called with the reply headers and body; by default hands the body on to onSuccess(T). */
    protected void onSuccess(Headers headers, T t) {
        onSuccess(t);
    }

    protected void onSuccess(T t) {
    }

    public void onFailure(int errorCode, String msg) {
    }

    public void onProgress(int progress, long networkSpeed, boolean done) {
    }
}
