/*
 * One-method callback; the base newOrderInfo answers it at once with an empty string.
 */
package com.weltaria.pay;

/**
 * Hands one result back to the caller (the order number of a new order).
 */
public interface ResultCallback<T> {
    void result(T t);
}
