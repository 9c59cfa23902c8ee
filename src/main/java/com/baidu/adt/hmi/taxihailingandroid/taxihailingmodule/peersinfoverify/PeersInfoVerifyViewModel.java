/*
 * Bridges the activity and the repository: each request method passes one of its own LiveData
 * fields to the repository, which posts the result there. Because these fields live in the
 * ViewModel, a result outlives configuration changes and is replayed to a newly attached observer.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.peersinfoverify;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PeersInfoVerifyViewModel extends ViewModel {

    public MutableLiveData<Integer> peersVerify = new MutableLiveData<>();
    /**
     * 完善信息后返回的权限类型
     */
    public MutableLiveData<String> perfectUser = new MutableLiveData<>();

    public PeersInfoVerifyRepository repository;

    public PeersInfoVerifyViewModel(PeersInfoVerifyRepository repository) {
        this.repository = repository;
    }

    public void reqPeersInfo(String userName, String userId) {
        repository.peerUserVerify(userName, userId, peersVerify);
    }

    public void reqPerfectUserInfo(String userName, String userId, String userEmail) {
        repository.perfectUserInfo(userName, userId, userEmail, perfectUser);
    }

}
