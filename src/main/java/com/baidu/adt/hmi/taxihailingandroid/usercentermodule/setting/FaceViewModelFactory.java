/*
 * Builds FaceViewModel around the FaceRepository singleton so it can take a constructor argument.
 * Any class that FaceViewModel cannot be assigned to raises IllegalArgumentException.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class FaceViewModelFactory implements ViewModelProvider.Factory {

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(FaceViewModel.class)) {
            return (T) new FaceViewModel(FaceRepository.getInstance());
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
