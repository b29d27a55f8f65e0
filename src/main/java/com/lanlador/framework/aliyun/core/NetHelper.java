/*
 * Sends signed JSON requests over HTTP and returns the response body as a string. post and get
 * build the same string to sign (method, accept, body MD5 or empty for GET, content type, GMT
 * date, URL path with query), HMAC-SHA1 it with the secret from AliyunConfig and send the result
 * with the key id in an Authorization header. The same date string goes into the date header, so
 * header and signature always agree. Keys are read at call time, so AliyunConfig.init must run
 * first. Failures are printed, not thrown, so callers may get an empty or partial string.
 */
package com.lanlador.framework.aliyun.core;

import android.util.Log;

import com.lanlador.framework.aliyun.crypto.EncryptUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Http请求助手
 *
 */

public class NetHelper {
    private static final String TAG = "AliyunNetHelper";

    private static void log(String msg) {
        if (AliyunConfig.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    /**
     * POST方法请求HTTP API
     */
    public static String post(String path, String body) {
        // Request and response logging only happens when AliyunConfig's debug flag is on.
        log("[REQ]" + path + "\n" + body);
        PrintWriter out = null;
        BufferedReader in = null;
        // Starts at 200 so that a failure before any response arrives skips the error log below.
        int http_code = 200;
        String result = "";
        try {
            URL url = new URL(path);
            // getFile returns path plus query, so for a GET with body "a=1" the signed path is
            // "/face/verify?a=1" and the query is covered by the signature.
            String http_path = url.getFile();

            String method = "POST", accept = "application/json", content_type = "application/json";
            // The same date value is signed and sent in the date header; they must not be computed
            // separately.
            String date = formatDate(new Date());
            // 1.Build body-MD5 value
            String bodyMd5 = EncryptUtil.md5(body);

            // 2.Build StringToSign
            String stringToSign = method + "\n" + accept + "\n" + bodyMd5 + "\n" + content_type + "\n" + date + "\n" + http_path;

            // 3.Calculate Signature
            String signature = EncryptUtil.hmacSha1(stringToSign, AliyunConfig.getAccessKeySecret());

            // 4.Build Header
            String authHeader = "Dataplus " + AliyunConfig.getAccessKeyId() + ":" + signature;

            // 5.Send request
            // Build request and send
            URLConnection realConnection = url.openConnection();
            // Header values here must match the accept and content type used in the string to
            // sign, or the signature would not fit the request.
            realConnection.setRequestProperty("accept", accept);
            realConnection.setRequestProperty("content-type", content_type);
            realConnection.setRequestProperty("date", date);
            realConnection.setRequestProperty("Authorization", authHeader);

            // Output must be enabled before getOutputStream, and the body is written and flushed
            // before the response code is read.
            realConnection.setDoOutput(true);
            realConnection.setDoInput(true);

            out = new PrintWriter(realConnection.getOutputStream());
            out.print(body);
            out.flush();

            // Casting assumes an http or https URL; any other scheme fails here and lands in the
            // catch below.
            http_code = ((HttpURLConnection) realConnection).getResponseCode();

            // Error responses are read from the error stream, so their bodies are returned just
            // like success bodies and the return value alone does not show failure.
            if (http_code != 200) {
                in = new BufferedReader(new InputStreamReader(((HttpURLConnection) realConnection).getErrorStream()));
            } else {
                in = new BufferedReader(new InputStreamReader(realConnection.getInputStream()));
            }
            String line;
            // readLine drops line breaks, so a multi-line body comes back joined into one line.
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            // Any exception, such as a bad URL or a network failure, leaves result as whatever was
            // read, often an empty string.
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Non-200 details are logged only in debug mode; nothing reports the status code to the
        // caller.
        if (http_code != 200) {
            log("Http StatusCode:" + http_code + "\n" + "ErrorMessage:" + result);
        }
        log("[RESP]" + result);
        return result;
    }

    /**
     * GET方法请求HTTP API
     */
    public static String get(String path, String body) {
        log("[REQ]" + path + "\n" + body);
        BufferedReader in = null;
        int http_code = 200;
        String result = "";
        try {
            // The body is treated as a ready-made query string and appended after "?", so "a=1"
            // becomes "?a=1".
            URL url = new URL(path + "?" + body);
            String http_path = url.getFile();

            String method = "GET", accept = "application/json", content_type = "application/json";
            String date = formatDate(new Date());
            // 1.Build body-MD5 value
            String bodyMd5 = "";

            // 2.Build StringToSign
            String stringToSign = method + "\n" + accept + "\n" + bodyMd5 + "\n" + content_type + "\n" + date + "\n" + http_path;

            // 3.Calculate Signature
            String signature = EncryptUtil.hmacSha1(stringToSign, AliyunConfig.getAccessKeySecret());

            // 4.Build Header
            String authHeader = "Dataplus " + AliyunConfig.getAccessKeyId() + ":" + signature;

            // 5.Send request
            // Build request and send
            URLConnection realConnection = url.openConnection();
            realConnection.setRequestProperty("accept", accept);
            realConnection.setRequestProperty("content-type", content_type);
            realConnection.setRequestProperty("date", date);
            realConnection.setRequestProperty("Authorization", authHeader);
            // No output is enabled for GET, so nothing is sent as body, matching the empty MD5
            // line in the signed string.
            realConnection.setRequestProperty("Connection", "keep-alive");
            realConnection.connect();

            http_code = ((HttpURLConnection) realConnection).getResponseCode();

            if (http_code != 200) {
                in = new BufferedReader(new InputStreamReader(((HttpURLConnection) realConnection).getErrorStream()));
            } else {
                in = new BufferedReader(new InputStreamReader(realConnection.getInputStream()));
            }
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            // As in post, failures are printed and the method returns what was read so far.
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (http_code != 200) {
            log("Http StatusCode:" + http_code + "\n" + "ErrorMessage:" + result);
        }
        log("[RESP]" + result);
        return result;
    }

    public static String formatDate(Date date) {
        // Locale.UK keeps day and month names in English whatever the device locale, and the GMT
        // zone makes z print GMT.
        SimpleDateFormat format = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.UK);
        format.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return format.format(date);
    }

    public static void runDemo(String[] args) throws Exception {
        // Prints the responses of one POST and one GET to the verify path; like any call, it needs
        // AliyunConfig.init first.
        String post_url = "https://dtplus-cn-shanghai.data.aliyuncs.com/" + "/face/verify";
        String post_body = "{\"param1\": \"xxx\", \"param2\":\"xxx\"}";
        System.out.println("response body:" + post(post_url, post_body));
        String get_url = "https://dtplus-cn-shanghai.data.aliyuncs.com/" + "/face/verify?param1=xxx&param2=xxx";
        String get_body = "{\"param1\": \"xxx\", \"param2\":\"xxx\"}";
        System.out.println("response body:" + get(get_url, get_body));
    }
}
