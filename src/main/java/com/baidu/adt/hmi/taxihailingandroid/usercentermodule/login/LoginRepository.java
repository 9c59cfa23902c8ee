/*
 * Keeps the signed-in phone number and token in fields and in SPUtils preferences. The constructor
 * restores them from preferences, and saveLoginInfo and savePhoneNum write them back. The SMS-code
 * and login requests go through NetManager on SchedulerProvider's schedulers. Their results are
 * posted into MutableLiveData supplied by the caller rather than returned. One shared instance
 * comes from getInstance, and clear wipes both the stored keys and the fields.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login;

import androidx.lifecycle.MutableLiveData;

import android.annotation.SuppressLint;

import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.SchedulerProvider;
import com.baidu.adt.hmi.taxihailingandroid.network.response.LoginResponse;
import com.blankj.utilcode.util.SPUtils;

/**
 * Class that requests authentication and user information from the remote data source and
 * maintains an in-memory cache of login status and user credentials information.
 */
@SuppressLint("CheckResult")
public class LoginRepository {

    /**
     * Null until a login is restored or saved; clear sets it to an empty string instead.
     */
    public String userPhoneNum;
    public String userToken;

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built object.
     */
    public static volatile LoginRepository instance;

    // restores the cached login if it was refreshed within the last 30 days
    public LoginRepository() {
        // Stored times are seconds since the epoch; with no stored time the difference is far
        // above the limit, so the fields stay null.
        long lastTime = SPUtils.getInstance().getLong("key_user_info_time");
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime - lastTime < 2592000L) {
            // Rewriting the time on each restore moves the 30-day window forward, so regular use
            // keeps the login alive; an expired login is left in preferences but not loaded.
            SPUtils.getInstance().put("key_user_info_time", System.currentTimeMillis() / 1000);
            userToken = SPUtils.getInstance().getString("key_user_token");
            userPhoneNum = SPUtils.getInstance().getString("key_user_phone_num");
        }
    }

    public static LoginRepository getInstance() {
        if (instance == null) {
            synchronized (LoginRepository.class) {
                if (instance == null) {
                    instance = new LoginRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Also called before an SMS is sent, so the number is persisted even if no login follows.
     */
    private void savePhoneNum(String phoneNum) {
        this.userPhoneNum = phoneNum;
        SPUtils.getInstance().put("key_user_phone_num", userPhoneNum);
    }

    /**
     * 退出登录时清楚用户信息
     */
    public void clear() {
        // The true argument makes SPUtils commit each removal at once rather than in the
        // background.
        SPUtils.getInstance().remove("key_user_phone_num", true);
        SPUtils.getInstance().remove("key_user_token", true);
        SPUtils.getInstance().remove("key_user_info_com", true);
        SPUtils.getInstance().remove("key_user_info_time", true);
        // The fields become empty strings, not null, so callers checking for a logged-out state
        // must handle both.
        userPhoneNum = "";
        userToken = "";
    }

    /**
     * Returns the same field as getUserToken.
     */
    public String getLoginToken() {
        return userToken;
    }

    public String getUserPhoneNum() {
        return userPhoneNum;
    }

    public String getUserToken() {
        return userToken;
    }

    public void login(String phoneNum, String code, MutableLiveData<LoginResponse.LoginData> liveData) {
        // handle login
        NetManager.getService().login(phoneNum, code, "", NetManager.getChannel(), "android")
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(loginResponse -> {
                    if (loginResponse != null) {
                        if (loginResponse.getData() != null || loginResponse.getCode() != 0) {
                            // A nonzero code delivers null, which the observer reads as a wrong
                            // code. A null response, or null data with a zero code, posts nothing,
                            // so the loading state is never cleared for that case.
                            if (loginResponse.getCode() != 0) {
                                liveData.postValue(null);
                            } else {
                                // Attaches the entered number to the response data so the observer
                                // can pass it on to saveLoginInfo.
                                loginResponse.getData().setPhoneNum(phoneNum);
                                liveData.postValue(loginResponse.getData());
                            }
                        }
                    }
                }, throwable -> liveData.postValue(null));
    }

    public void saveLoginInfo(String token, String phoneNum, String isCom) {
        savePhoneNum(phoneNum);
        userToken = token;
        SPUtils.getInstance().put("key_user_token", userToken);
        SPUtils.getInstance().put("key_user_info_com", isCom);
        // Saved in seconds to match the constructor's 30-day check.
        SPUtils.getInstance().put("key_user_info_time", System.currentTimeMillis() / 1000);
    }

    public void sendSms(String phoneNum, MutableLiveData<SendSmsResult> resultLiveData) {
        savePhoneNum(phoneNum);
        // The server's code and message are posted whatever their value; only a transport error is
        // mapped to code 100.
        NetManager.getService().sendSms(phoneNum)
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(baseResponse ->
                        resultLiveData.postValue(new SendSmsResult(baseResponse.getCode(), baseResponse.getMsg()))
                        , throwable -> {
                            HLog.i("sendSms error ->" + throwable);
                            resultLiveData.postValue(new SendSmsResult(100, "发送失败"));
                        });
    }
}
