/*
 * Stand-in for the QQ open SDK's UiError (the stand-in QQ never fails, so none is made).
 */
package com.tencent.tauth;

public class UiError {
}
