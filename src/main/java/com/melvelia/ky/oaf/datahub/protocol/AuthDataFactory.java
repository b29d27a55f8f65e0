/*
 * Keeps one shared instance that draws 8-byte values from a single SecureRandom. Each gen3DES call
 * replaces the stored array, and getPlaintext returns that same array from the latest call, or
 * null before the first.
 */
package com.melvelia.ky.oaf.datahub.protocol;

import java.security.SecureRandom;

public class AuthDataFactory {
    private static AuthDataFactory ourInstance = new AuthDataFactory();

    public static final int SIZE_3DES = 8;  //8字节
    private SecureRandom secureRandom;
    private byte[] plaintext;

    public byte[] getPlaintext() {
        return plaintext;
    }

    public static AuthDataFactory getInstance() {
        return ourInstance;
    }

    private AuthDataFactory() {
        secureRandom = new SecureRandom();
    }

    public byte[] gen3DES() {
        plaintext = new byte[SIZE_3DES];
        secureRandom.nextBytes(plaintext);
        return plaintext;
    }

}
