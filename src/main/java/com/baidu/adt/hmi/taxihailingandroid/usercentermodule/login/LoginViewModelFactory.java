package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login;

import a.m.u;
import a.m.v;

/**
 * ViewModel provider factory to instantiate LoginViewModel.
 * Required given LoginViewModel has a non-empty constructor
 */
public class LoginViewModelFactory implements v.b_2 {

    @Override
    public <T extends u> T create(Class<T> modelClass) {
        // Only LoginViewModel is supported. It always shares the singleton repository.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            return (T) new LoginViewModel(LoginRepository.getInstance());
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
