package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login;

import a.m.p;
import a.m.u;

import androidx.lifecycle.LiveData;

import com.baidu.adt.hmi.taxihailingandroid.network.response.LoginResponse;

public class LoginViewModel extends u {

    public LoginRepository loginRepository;
    /**
     * LoginRepository posts login results directly into this. A null value signals a failed login.
     */
    public p<LoginResponse.LoginData> loginResult = new p<>();
    public p<SendSmsResult> sendSmsResult = new p<>();

    /**
     * The repository comes in through the constructor, so LoginViewModelFactory is needed to build
     * this.
     */
    public LoginViewModel(LoginRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    public void clearUserInfo() {
        loginRepository.clear();
    }

    public LiveData<LoginResponse.LoginData> getLoginResult() {
        return loginResult;
    }

    public p<SendSmsResult> getSendSmsResult() {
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
