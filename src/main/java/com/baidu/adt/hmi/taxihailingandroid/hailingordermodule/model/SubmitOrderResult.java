/*
 * Holds the reply to an order submission: a message, an order number and an integer status code,
 * each with a plain getter and setter.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model;

public class SubmitOrderResult {

    public String msg;
    public String orderNo;
    public int status;

    public String getMsg() {
        return msg;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
