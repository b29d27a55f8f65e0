/*
 * Offers one static entry point that takes a user id string.
 */
package com.quateza.utils.fingerprint;

public class FingerprintHelper {

    public static void process(String userId){
    }
}
