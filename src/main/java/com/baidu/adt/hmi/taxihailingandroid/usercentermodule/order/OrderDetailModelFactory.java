/*
 * Builds OrderDetailModel with the HailingMainRepository singleton for ViewModelProviders.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainRepository;

public class OrderDetailModelFactory implements ViewModelProvider.Factory {
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also accepts a supertype such as HailingMainViewModel, so that lookup
        // also returns an OrderDetailModel; any other class throws.
        if (modelClass.isAssignableFrom(OrderDetailModel.class)) {
            return (T) new OrderDetailModel(HailingMainRepository.getInstance());
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
