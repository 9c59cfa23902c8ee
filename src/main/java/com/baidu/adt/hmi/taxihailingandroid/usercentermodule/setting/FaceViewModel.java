package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting;

import a.m.p;
import a.m.u;

import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.FaceStatusResponse;

/**
 * Holds face status and delete results, both filled by FaceRepository; each holds null after a
 * transport failure.
 */
public class FaceViewModel extends u {

    public FaceRepository faceRepository;
    public p<FaceStatusResponse> faceStatus = new p<>();
    public p<BaseResponse> deleteResp = new p<>();

    public FaceViewModel(FaceRepository faceRepository) {
        this.faceRepository = faceRepository;
    }

    public p<BaseResponse> getDeleteResp() {
        return deleteResp;
    }

    public p<FaceStatusResponse> getFaceStatus() {
        return faceStatus;
    }

    public void reqDeleteFace() {
        faceRepository.deleteFace(deleteResp);
    }

    public void reqFaceStatus() {
        faceRepository.getFaceStatus(faceStatus);
    }
}
