package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter;

import a.m.u;
import a.m.v;

public class ServiceCenterViewModelFactory implements v.b_2 {


    @Override
    public <T extends u> T create(Class<T> modelClass) {
        // Only ServiceCenterViewModel or a supertype of it can be built, always over the shared
        // repository; any other class throws.
        if (modelClass.isAssignableFrom(ServiceCenterViewModel.class)) {
            return (T) new ServiceCenterViewModel(ServiceCenterRepository.getInstance());
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
