/*
 * Holds LiveData for the operation list, hint list, face status and sign-in result, each filled by
 * a network call made through NetManager with schedulers from SchedulerProvider. Callers observe a
 * getter first and then call the matching request method; a failure delivers null, so observers
 * treat null as an error. It is a plain class that does not extend the Android ViewModel, so it
 * lives only as long as whoever holds it.
 */
package com.baidu.adt.hmi.taxihailingandroid.op;

import androidx.lifecycle.MutableLiveData;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.SchedulerProvider;
import com.baidu.adt.hmi.taxihailingandroid.network.response.FaceStatusResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OperationResponse;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.UserSignModel;
import com.baidu.adt.hmi.taxihailingandroid.utils.NetUtils;
import com.blankj.utilcode.util.SPUtils;

import java.util.List;

/**
 * OP
 */

public class OpViewModel {
    public MutableLiveData<OperationResponse> opList = new MutableLiveData<>();
    public MutableLiveData<List<OperationResponse.Operation>> hintList = new MutableLiveData<>();
    public MutableLiveData<FaceStatusResponse> statusResp = new MutableLiveData<>();
    public MutableLiveData<UserSignModel> userSignRes = new MutableLiveData<>();

    public MutableLiveData<List<OperationResponse.Operation>> getHintList() {
        return hintList;
    }

    public MutableLiveData<OperationResponse> getOpList() {
        return opList;
    }

    public MutableLiveData<FaceStatusResponse> getStatusResp() {
        return statusResp;
    }

    public MutableLiveData<UserSignModel> getUserSign() {
        return userSignRes;
    }

    /**
     * 获取人脸识别状态
     */
    public void reqFaceStatus() {
        NetManager.getService()
                .getFaceStatus()
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    // statusResp gets the response only when checkResp returns normally.
                    NetUtils.checkResp(response);
                    // postValue may be called from any thread, while the setValue used by the
                    // other requests must run on the main thread.
                    statusResp.postValue(response);
                }, throwable -> {
                    statusResp.postValue(null);
                });
    }

    /**
     * 显示OP，当天已显示过则不再请求
     */
    public void reqOp() {
        // The timestamp stored under Show_OP is compared with today's date, and the request is
        // skipped when it falls on today; a missing key yields a default value that is not today,
        // so the request goes ahead.
        long timeMs = SPUtils.getInstance().getLong("Show_OP");
        if (DateUtils.isToday(timeMs)) {
            return;
        }
        reqOpList();
    }

    /**
     * 获取op列表
     */
    @SuppressLint("CheckResult")
    public void reqOpList() {
        NetManager.getOpService()
                .getOpList()
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    // A null response leaves the LiveData unchanged, so observers get no callback
                    // at all.
                    if (response != null) {
                        opList.setValue(response);
                    }
                }, throwable -> {
                    // Failures set null, which OpListActivity shows as a network error.
                    opList.setValue(null);
                });
    }

    /**
     * 获取注册签到信息
     */
    @SuppressLint("CheckResult")
    public void userSign() {
        NetManager.getService()
                .userSign()
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(model -> {
                    // Same pattern as the other requests: the model on success, null on failure.
                    userSignRes.setValue(model);
                }, throwable -> {
                    userSignRes.setValue(null);
                });
    }
}
