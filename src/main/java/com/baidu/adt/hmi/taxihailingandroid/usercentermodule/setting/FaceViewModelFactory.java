package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting;

import a.m.u;
import a.m.v;

public class FaceViewModelFactory implements v.b_2 {

    @Override
    public <T extends u> T create(Class<T> modelClass) {
        // Builds only FaceViewModel, wired to the shared FaceRepository; anything else throws.
        if (modelClass.isAssignableFrom(FaceViewModel.class)) {
            return (T) new FaceViewModel(FaceRepository.getInstance());
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
