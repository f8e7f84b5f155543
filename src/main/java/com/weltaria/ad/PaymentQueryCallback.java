/*
 * Receives the outcome of PaymentQueryTask, through exactly one of its three methods.
 */
package com.weltaria.ad;

/**
 * The pay server's answer about an order: paid, not paid, or no answer.
 */
public interface PaymentQueryCallback {
    /**
     * resultCode is always "0" here, and objValue is the answer's "obj" as a string, or "" when it
     * is absent.
     */
    void onResultSuccess(String resultCode, String objValue);

    void onResultFail(String resultCode, String resultMsg);

    void onResultError(String errorMsg);
}
