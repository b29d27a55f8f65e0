/*
 * Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal): holds the one OkHttpClient (okhttp3) that
 * the app's HttpRequest calls and the pay SDK share. When the system property stub.server is set
 * (e.g. http://127.0.0.1:8765), every request is sent there instead, keeping path and query and
 * passing the original host in the X-Forwarded-Host header.
 */
package cn.finalteam.okhttpfinal;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpFinal {

    public static final String STUB_SERVER = "stub.server";
    public static final String FORWARDED_HOST = "X-Forwarded-Host";

    private static final OkHttpFinal INSTANCE = new OkHttpFinal();
    private volatile OkHttpClient client;

    public static OkHttpFinal getInstance() {
        return INSTANCE;
    }

    public synchronized void init(OkHttpFinalConfiguration configuration) {
        client = build(configuration.timeout);
    }

    /** The shared client (built with defaults if init was not called). */
    public OkHttpClient getOkHttpClient() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (this) {
                if (client == null) client = build(30000L);
                c = client;
            }
        }
        return c;
    }

    private static OkHttpClient build(long timeoutMs) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .addInterceptor(new StubServerInterceptor())
                .build();
    }

    /** The stub.server redirect. */
    static final class StubServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty(STUB_SERVER);
            HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
            if (target == null) {
                return chain.proceed(request);
            }
            HttpUrl url = request.url();
            if (url.host().equals(target.host()) && url.port() == target.port()) {
                return chain.proceed(request);
            }
            String original = url.port() == HttpUrl.defaultPort(url.scheme())
                    ? url.host() : url.host() + ":" + url.port();
            HttpUrl redirected = url.newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
            return chain.proceed(request.newBuilder()
                    .url(redirected)
                    .header(FORWARDED_HOST, original)
                    .build());
        }
    }
}
