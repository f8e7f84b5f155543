/*
 * Plain order record; PaySqliteHelper.insertPayData writes each field to its column, keyed by
 * orderNum.
 */
package com.weltaria.pay;

/**
 * One order as it is kept in the pay database.
 */
public class PayData {
    public String orderNum;
    public String pltOrderNum;
    public String productId;
    public String productDesc;
    public float productPrice;
}
