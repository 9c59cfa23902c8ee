/*
 * Sits between the login screen and LoginRepository. It owns the two MutableLiveData that the
 * repository's network callbacks post into, and forwards saves, reads and clears straight to the
 * repository. Results arrive through postValue, so observers see them after login or sendSms has
 * already returned.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import androidx.lifecycle.LiveData;

import com.baidu.adt.hmi.taxihailingandroid.network.response.LoginResponse;

public class LoginViewModel extends ViewModel {

    public LoginRepository loginRepository;
    public MutableLiveData<LoginResponse.LoginData> loginResult = new MutableLiveData<>();
    public MutableLiveData<SendSmsResult> sendSmsResult = new MutableLiveData<>();

    public LoginViewModel(LoginRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    public void clearUserInfo() {
        loginRepository.clear();
    }

    /**
     * Exposed as read-only LiveData so observers cannot post into it; getSendSmsResult returns the
     * mutable object.
     */
    public LiveData<LoginResponse.LoginData> getLoginResult() {
        return loginResult;
    }

    public MutableLiveData<SendSmsResult> getSendSmsResult() {
        return sendSmsResult;
    }

    public String getUserPhoneNum() {
        return loginRepository.getUserPhoneNum();
    }

    public String getUserToken() {
        return loginRepository.getUserToken();
    }

    public void login(String phoneNum, String code) {
        loginRepository.login(phoneNum, code, loginResult);
    }

    public void saveLoginInfo(String token, String phoneNum, String isCom) {
        loginRepository.saveLoginInfo(token, phoneNum, isCom);
    }

    public void sendSms(String phone) {
        loginRepository.sendSms(phone, sendSmsResult);
    }
}
