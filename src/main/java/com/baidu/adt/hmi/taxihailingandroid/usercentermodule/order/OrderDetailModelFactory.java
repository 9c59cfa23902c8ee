package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import a.m.u;
import a.m.v;

import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainRepository;

/**
 * Only OrderDetailModel or its supertypes can be created; any other class throws, so the same
 * factory cannot serve other view models.
 */
public class OrderDetailModelFactory implements v.b_2 {
    @Override
    public <T extends u> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(OrderDetailModel.class)) {
            return (T) new OrderDetailModel(HailingMainRepository.getInstance());
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
