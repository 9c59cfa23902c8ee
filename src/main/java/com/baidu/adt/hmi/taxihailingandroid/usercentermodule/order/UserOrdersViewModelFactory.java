package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import a.m.u;
import a.m.v;

/**
 * Builds UserOrdersViewModel with the shared repository singleton; any other class throws.
 */
public class UserOrdersViewModelFactory implements v.b_2 {

    @Override
    public <T extends u> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(UserOrdersViewModel.class)) {
            return (T) new UserOrdersViewModel(UserOrdersRepository.getInstance());
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
