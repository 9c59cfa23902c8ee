/*
 * Holds an overall check status plus one status per CheckType, stored by ordinal. setStatus
 * records a per-check change and tells the single registered listener which type changed, and
 * getStatus reports NONE for a check never set. Setting the overall status never notifies the
 * listener.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model;

public class CheckMainStatus {

    public CheckStatus checkStatus = CheckStatus.NONE;

    /**
     * Slots stay null until setStatus fills them.
     */
    public CheckStatus[] itemStatus = new CheckStatus[CheckType.values().length];

    public StatusChangeListener listener;

    public void changed(CheckType type) {
        if (listener != null) {
            listener.onStatusChanged(type);
        }
    }

    public CheckStatus getCheckStatus() {
        return checkStatus;
    }

    public CheckStatus getStatus(CheckType type) {
        if (itemStatus[type.ordinal()] == null) {
            return CheckStatus.NONE;
        } else {
            return itemStatus[type.ordinal()];
        }
    }

    public void setCheckStatus(CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setOnChangeListener(StatusChangeListener listener) {
        this.listener = listener;
    }

    public void setStatus(CheckType type, CheckStatus checkStatus) {
        // Null or unchanged values return early, so the listener fires only on real changes;
        // storing NONE into a still-null slot does count as a change and fires.
        if (checkStatus == null || checkStatus.equals(itemStatus[type.ordinal()])) {
            return;
        }
        itemStatus[type.ordinal()] = checkStatus;
        changed(type);
    }

    public interface StatusChangeListener {
        void onStatusChanged(CheckType type);
    }

    public enum CheckStatus {
        NONE, CHECKING, CHECK_FAIL, CHECK_OK

    }


    public enum CheckType {
        NET_CHECK, LOCATION_CHECK, OP_TIME_CHECK, OP_MSG_CHECK, CITY_CHECK;
    }
}
