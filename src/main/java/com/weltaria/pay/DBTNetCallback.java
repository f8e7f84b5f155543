/*
 * Receives one pay-server answer; createOrder calls exactly one of the two methods per request.
 */
package com.weltaria.pay;

/**
 * The answer of a request to the pay server: the parsed answer, or the error code and its message.
 */
public interface DBTNetCallback<T> {
    void onSuccess(T t);

    void onFailed(String error, String msg);
}
