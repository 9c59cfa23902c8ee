/*
 * Sets a transaction's error code from an exception by comparing only the simple class name (the
 * text after the last dot) with a fixed list of network exception names, then stores a text stack
 * trace on the same transaction. Each path goes through setErrorCode, which also marks the
 * transaction as an error record. Any Exception thrown inside, including one from a null
 * transaction, is caught and logged, so callers never see it.
 */
package com.baidu.xray.agent.cache;

import com.baidu.xray.agent.util.Logger;

public class ErrorCodeResolver {
    public static void setErrorCodeFromException(TransactionState trans, Exception e) {
        try {
            // A null exception still counts as a failure: the code becomes -1 and no stack is set,
            // so errorStack keeps its default text.
            if (e == null) {
                trans.setErrorCode(-1);
                return;
            }

            String exceptionName = e.getClass().getName();
            if (exceptionName == null) {
                trans.setErrorCode(-1);
                return;
            }

            // A name with no dot leaves "UnknownException", which matches no branch and ends as
            // -1. For "java.net.SocketTimeoutException" the substring after the last dot is
            // "SocketTimeoutException".
            String className = "UnknownException";
            int lastDotIndex = exceptionName.lastIndexOf(".");
            if (lastDotIndex >= 0) {
                className = exceptionName.substring(lastDotIndex + 1);
            }

            String SocketTimeoutException = "SocketTimeoutException";
            String SSLHandshakeException = "SSLHandshakeException";
            String ConnectException = "ConnectException";
            String SocketException = "SocketException";
            String UnknownHostException = "UnknownHostException";
            String MalformedURLException = "MalformedURLException";
            String SSLException = "SSLException";
            String ProtocolException = "ProtocolException";
            String ConnectTimeoutException = "ConnectTimeoutException";
            String TimeoutException = "TimeoutException";
            String NoRouteToHostException = "NoRouteToHostException";

            // Matching is exact and by simple name only, so a same-named class from any package
            // gets the same code, while a subclass with its own name, for example one extending
            // SocketException, falls through to -1.
            if (className.equals(SocketTimeoutException)) {
                trans.setErrorCode(-1014);
            } else if (className.equals(SSLHandshakeException)) {
                trans.setErrorCode(-1013);
            } else if (className.equals(ConnectException)) {
                trans.setErrorCode(-1004);
            } else if (className.equals(SocketException)) {
                trans.setErrorCode(-1015);
            } else if (className.equals(UnknownHostException)) {
                trans.setErrorCode(-1003);
            } else if (className.equals(MalformedURLException)) {
                trans.setErrorCode(-1000);
            } else if (className.equals(SSLException)) {
                trans.setErrorCode(-1200);
            } else if (className.equals(ProtocolException)) {
                trans.setErrorCode(-1012);
            } else if (className.equals(ConnectTimeoutException)) {
                trans.setErrorCode(-1016);
            } else if (className.equals(TimeoutException)) {
                trans.setErrorCode(-1001);
            } else if (className.equals(NoRouteToHostException)) {
                trans.setErrorCode(-1017);
            } else {
                trans.setErrorCode(-1);
            }

            // The text is the class name, the message (the word "null" when there is none), then
            // one line per frame after an empty line.
            StringBuilder stackTrace = new StringBuilder();
            stackTrace.append(e.getClass().getName());
            stackTrace.append("\n");
            stackTrace.append(e.getMessage());
            stackTrace.append("\n");

            StackTraceElement[] stackTraceArray = e.getStackTrace();
            for (int i = 0; i < stackTraceArray.length; i++) {
                stackTrace.append("\n");
                stackTrace.append(stackTraceArray[i]);
            }

            Logger.debug("堆栈信息是：" + stackTrace.toString());

            // This replaces the transaction's default "unknown error!" stack text.
            if (!stackTrace.toString().isEmpty()) {
                trans.setErrorStack(stackTrace.toString());
            }
        } catch (Exception e1) {
            Logger.error("setErrorCodeFromException error!!!", e1);
        }
    }
}
