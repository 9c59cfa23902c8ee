/*
 * Callback contract for receiving a finished transaction and exposing the current transaction, the
 * pending transaction and the thread id.
 */
package com.baidu.xray.agent.socket;

public interface TransactionListener {
    void onTransaction(NetworkTransactionState state);
    NetworkTransactionState getTransaction();
    NetworkTransactionState getPendingTransaction();
    long getTransactionThreadId();
}
