/*
 * Gives the face setting screen two LiveData fields, face status and delete result, plus two
 * request methods that hand those fields to the shared FaceRepository to fill. A null value means
 * the request threw.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.FaceStatusResponse;

public class FaceViewModel extends ViewModel {

    public FaceRepository faceRepository;
    public MutableLiveData<FaceStatusResponse> faceStatus = new MutableLiveData<>();
    public MutableLiveData<BaseResponse> deleteResp = new MutableLiveData<>();

    public FaceViewModel(FaceRepository faceRepository) {
        this.faceRepository = faceRepository;
    }

    public MutableLiveData<BaseResponse> getDeleteResp() {
        return deleteResp;
    }

    public MutableLiveData<FaceStatusResponse> getFaceStatus() {
        return faceStatus;
    }

    /**
     * The result arrives in deleteResp, not as a return value.
     */
    public void reqDeleteFace() {
        faceRepository.deleteFace(deleteResp);
    }

    public void reqFaceStatus() {
        faceRepository.getFaceStatus(faceStatus);
    }
}
