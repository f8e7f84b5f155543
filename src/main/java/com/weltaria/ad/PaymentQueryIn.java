/*
 * The request PaymentQueryTask sends, made of the app id and the order numbers.
 */
package com.weltaria.ad;

/**
 * A question to the pay server: are these orders (comma separated) paid?
 */
public class PaymentQueryIn {
    private int appId;
    /**
     * Sent unchanged as the orderNos parameter, for example "A1,A2".
     */
    private String orderNos;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getOrderNos() {
        return orderNos;
    }

    public void setOrderNos(String orderNos) {
        this.orderNos = orderNos;
    }
}
