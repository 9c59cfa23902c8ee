/*
 * Pairs an integer status code with a message text, both set by the constructor.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter;

public class CancelResult {

    public int status;
    public String msg;

    public CancelResult(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
