/*
 * Supplies the hailing main screen's view model, built on the single shared HailingMainRepository
 * instance, to the androidx ViewModelProvider.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class HailingMainViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The check passes when the requested class is HailingMainViewModel or one of its
        // supertypes, such as ViewModel, and a HailingMainViewModel is returned in either case;
        // any other class is rejected.
        if (!modelClass.isAssignableFrom(HailingMainViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
        return (T) new HailingMainViewModel(HailingMainRepository.getInstance());
    }
}
