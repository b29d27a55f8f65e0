/*
 * Callback contract with one overload for a successful result of type T and one for an
 * AccessTokenException error.
 */
package com.quateza.fp;

import com.quateza.fp.exception.AccessTokenException;

public interface ResultCallback<T> {
	public void onResult(T result);
	public void onResult(AccessTokenException error);
}
