package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.choosestation;

import a.m.BaseViewModel;
import a.m.ViewModelProviders;

public class ChooseStationViewModelFactory implements ViewModelProviders.Factory {
    @Override
    public <T extends BaseViewModel> T create(Class<T> modelClass) {
        // Only ChooseStationViewModel or a supertype is accepted, and it always gets the shared
        // repository singleton.
        if (modelClass.isAssignableFrom(ChooseStationViewModel.class)) {
            return (T) new ChooseStationViewModel(ChooseStationRepository.getInstance());
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
