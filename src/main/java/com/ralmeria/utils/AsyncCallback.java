/*
 * Single-method callback that delivers an asynchronous result or an exception.
 */
package com.ralmeria.utils;

public interface AsyncCallback<T> {
	void onOperationCompleted(T result, Exception e);
}
