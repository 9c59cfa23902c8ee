/*
 * Builds PeersInfoVerifyViewModel with the shared repository singleton. isAssignableFrom also
 * accepts its supertypes, such as ViewModel, and any other requested class throws
 * IllegalArgumentException.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.peersinfoverify;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class PeersInfoViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(PeersInfoVerifyViewModel.class)) {
            return (T) new PeersInfoVerifyViewModel(PeersInfoVerifyRepository.getInstance());
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
