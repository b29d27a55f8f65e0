package com.lanlador.framework.aliyun.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类
 *
 */
public class EncryptUtil {

    private static final String TAG = "EncryptUtil";

    /**
     * MD5
     */
    public static String md5(String str) {
        // Null input returns null instead of a digest.
        if (str == null) {
            return null;
        }
        // Uses the default charset, so the hash of non-ASCII text depends on the platform.
        byte[] bytesOfMessage = str.getBytes();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytesOfMessage);
            byte[] thedigest = md.digest();
            // A 16-byte MD5 encodes to 24 Base64 characters without line breaks.
            return new String(Base64.encode(thedigest, Base64.NO_WRAP));
        } catch (Exception ex) {
            // Failures are rethrown as Error, which a catch (Exception), such as the one in
            // NetHelper, will not stop.
            throw new Error("Failed to generate MD5 : " + ex.getMessage());
        }
    }

    /**
     * HMAC-SHA1
     */
    public static String hmacSha1(String value, String key) {
        // A null key or value ends up here and is rethrown as Error.
        try {
            // Get an hmac_sha1 key from the raw key bytes
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");

            // Get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // Compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(value.getBytes());

            // A 20-byte HMAC-SHA1 encodes to 28 Base64 characters.
            return new String(Base64.encode(rawHmac, Base64.NO_WRAP));

        } catch (Exception ex) {
            throw new Error("Failed to generate HMAC : " + ex.getMessage());
        }
    }
}
