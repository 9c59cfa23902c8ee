package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import a.m.u;
import a.m.v;

public class HailingMainViewModelFactory implements v.b_2 {
    @Override
    public <T extends u> T create(Class<T> modelClass) {
        // Only HailingMainViewModel or a supertype of it is accepted; any other class throws, so
        // this factory cannot serve a second view model.
        if (!modelClass.isAssignableFrom(HailingMainViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
        return (T) new HailingMainViewModel(HailingMainRepository.getInstance());
    }
}
