/*
 * Filled by Gson from the order-create answer; createOrder accepts it only when code is 0 and
 * orderNo is non-empty.
 */
package com.weltaria.pay;

/**
 * The pay server's answer to a new order.
 */
public class DBTPayNewOrderOut {
    private int code;
    private String msg;
    private String orderNo;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
