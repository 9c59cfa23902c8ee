package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login;

/**
 * Result of asking for an SMS code: the server's code (0 when sent, 100 on a network error) and
 * its message.
 */
public class SendSmsResult {

    /**
     * The phone screen compares it with Config.CODE_OK; any other value shows msg as a toast.
     */
    public int code;
    public String msg;

    public SendSmsResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
