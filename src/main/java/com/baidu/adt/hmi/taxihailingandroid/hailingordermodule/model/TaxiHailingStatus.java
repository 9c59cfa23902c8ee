package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model;

/**
 * Order flow states; the declared order follows the trip from station choice through payment to
 * the detail view.
 */
public enum TaxiHailingStatus {
    INIT,
    START_STATION, // 公交站
    END_STATION, //下车地点
    WAIT_TAKE_ORDER, //等待接单
    WAIT_OVER_TIME, //等待接单超时，可重新发单
    WAIT_CAR, //接单，等待车辆前往出发位置。
    ARRIVE_START, //到达出发点，等待乘客上车。
    DRIVING, //乘客上车，运营路线。
    ENDING, //等待支付最后订单费用。
    FINISH, //支付完成，订单完成。
    DETAIL //订单详情
}
