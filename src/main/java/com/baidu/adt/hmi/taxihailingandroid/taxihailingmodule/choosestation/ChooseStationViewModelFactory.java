/*
 * Requests for ChooseStationViewModel or one of its supertypes get a new instance backed by the
 * shared repository; any other class raises IllegalArgumentException.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.choosestation;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ChooseStationViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ChooseStationViewModel.class)) {
            return (T) new ChooseStationViewModel(ChooseStationRepository.getInstance());
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
