/*
 * Integer result-code constants, plus an empty annotation type declared alongside them.
 */
package com.quateza.codes;

public class ResultCodes {

    public static final int CODE_TWO = 2;

    public static final int CODE_THREE = 3;

    public static final int CODE_FIVE = 5;

    public static final int CODE_SIX = 6;

    public static final int CODE_SEVEN = 7;

    public @interface CodeType {
    }
}
