/*
 * Builds ServiceCenterViewModel around the shared repository singleton so the view model can take
 * a constructor argument. Any class that ServiceCenterViewModel cannot be assigned to raises
 * IllegalArgumentException.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ServiceCenterViewModelFactory implements ViewModelProvider.Factory {


    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ServiceCenterViewModel.class)) {
            return (T) new ServiceCenterViewModel(ServiceCenterRepository.getInstance());
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
