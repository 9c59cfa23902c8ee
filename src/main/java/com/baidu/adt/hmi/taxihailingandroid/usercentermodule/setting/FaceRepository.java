/*
 * Sends the two face-recognition requests, deleting the stored face and reading its status,
 * through the shared network service and scheduler transformer. Each response is written into a
 * LiveData the caller passes in. The whole response is posted even when NetUtils.checkResp rejects
 * it, so observers inspect the code themselves. A thrown error posts null instead.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting;

import androidx.lifecycle.MutableLiveData;

import android.annotation.SuppressLint;

import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.SchedulerProvider;
import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.FaceStatusResponse;
import com.baidu.adt.hmi.taxihailingandroid.utils.NetUtils;

@SuppressLint("CheckResult")
public class FaceRepository {

    /**
     * Created lazily; volatile for the double-checked lock in getInstance.
     */
    public static volatile FaceRepository instance;

    public static FaceRepository getInstance() {
        if (instance == null) {
            synchronized (FaceRepository.class) {
                if (instance == null) {
                    instance = new FaceRepository();
                }
            }
        }
        return instance;
    }

    public void deleteFace(MutableLiveData<BaseResponse> deleteResp) {
        NetManager.getService().deleteFace()
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    NetUtils.checkResp(response);
                    // ScanFaceSettingActivity treats code 0 or 100 in this response as a
                    // successful close.
                    deleteResp.postValue(response);
                }, Throwable -> {
                    deleteResp.postValue(null);
                });
    }

    public void getFaceStatus(MutableLiveData<FaceStatusResponse> faceStatus) {
        NetManager.getService().getFaceStatus()
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    NetUtils.checkResp(response);
                    faceStatus.postValue(response);
                }, Throwable -> {
                    faceStatus.postValue(null);
                });
    }
}
