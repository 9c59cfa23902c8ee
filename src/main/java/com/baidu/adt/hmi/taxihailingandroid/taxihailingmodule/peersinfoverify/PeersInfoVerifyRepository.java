/*
 * A single shared instance makes the two network calls behind this screen, verifying a name and ID
 * pair and completing the user's profile. Each call is run through SchedulerProvider's schedulers,
 * and its outcome is written to the caller's LiveData with postValue, which can be called from a
 * background thread. Verification posts the raw response code. Completion posts a permission type
 * on success and null on any failure, which the activity shows as a failure toast.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.peersinfoverify;

import android.annotation.SuppressLint;

import androidx.lifecycle.MutableLiveData;

import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.SchedulerProvider;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;

@SuppressLint("CheckResult")
public class PeersInfoVerifyRepository {
    /**
     * Double-checked locking. volatile makes a fully built instance visible to threads that skip
     * the synchronized block.
     */
    public volatile static PeersInfoVerifyRepository instance;

    public static PeersInfoVerifyRepository getInstance() {
        if (instance == null) {
            synchronized (PeersInfoVerifyRepository.class) {
                if (instance == null) {
                    instance = new PeersInfoVerifyRepository();
                }
            }
        }
        return instance;

    }

    /**
     * 验证用户个人信息
     *
     * @param userName 用户姓名
     * @param userId   用户身份证号
     * @param liveData 接收返回码：0  验证通过    其他   验证失败
     */

    public void peerUserVerify(String userName, String userId, MutableLiveData<Integer> liveData) {
        // The code is posted as is, with 0 meaning a pass. A null response or a network error
        // posts -1, which counts as a failure.
        NetManager.getService()
                .peerUserVerify(userName, userId, "android", AppUtils.getAppVersionName(), 0, NetManager.getChannel()).compose(SchedulerProvider.getInstance()
                .applySchedulers())
                .subscribe(baseResponse -> {
                    if (baseResponse == null) {
                        liveData.postValue(-1);
                        return;
                    }
                    liveData.postValue(baseResponse.getCode());
                }, throwable -> liveData.postValue(-1));
    }


    /**
     * Also sends the long stored under key_agreement. Only a response with code 0 counts as
     * success; a non-zero code, a null response or an error all post null.
     */
    public void perfectUserInfo(String userName, String userId, String userEmail, MutableLiveData<String> liveData) {
        NetManager.getService()
                .perfectUserInfo(userName, userId, userEmail, "android", AppUtils.getAppVersionName(), 0
                , SPUtils.getInstance().getLong("key_agreement"),
                NetManager.getChannel()).compose(SchedulerProvider.getInstance()
                .applySchedulers())
                .subscribe(baseResponse -> {
                    if (baseResponse == null || baseResponse.getCode() != 0) {
                        liveData.postValue(null);
                        return;
                    }
                    // Assumes getData() is present whenever the code is 0.
                    liveData.postValue(baseResponse.getData().getPermissionType());
                }, throwable -> liveData.postValue(null));
    }
}
