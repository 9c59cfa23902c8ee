/*
 * Creates UserOrdersViewModel with the shared UserOrdersRepository for ViewModelProviders; a
 * requested class that UserOrdersViewModel cannot be assigned to throws IllegalArgumentException.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class UserOrdersViewModelFactory implements ViewModelProvider.Factory {

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(UserOrdersViewModel.class)) {
            return (T) new UserOrdersViewModel(UserOrdersRepository.getInstance());
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
