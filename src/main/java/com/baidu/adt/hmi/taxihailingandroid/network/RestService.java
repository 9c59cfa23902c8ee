/*
 * Declares the backend HTTP calls as Retrofit methods: Retrofit generates the implementation, and
 * each call returns an Observable of a response model, most of which extend BaseResponse. Form
 * methods put every @Field argument into an application/x-www-form-urlencoded body. The two @Body
 * methods, submitOrder and sendEvaluate, pass a whole request object to the converter registered
 * on the Retrofit instance. Methods with no arguments leave off @FormUrlEncoded, because Retrofit
 * rejects a form-encoded method that has no @Field. Nothing here picks a thread, so the subscriber
 * decides where the request runs and where results arrive. SchedulerProvider.applySchedulers is
 * one way to set those to the IO pool and the main thread.
 */
package com.baidu.adt.hmi.taxihailingandroid.network;

import io.reactivex.Observable;

import com.baidu.adt.hmi.taxihailingandroid.network.response.AnnounceResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableAreaResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableTimeResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CancelReasonResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CarLocationInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CheckVersionResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.FaceStatusResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.LoginResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OpenCityResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OperationResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderCarInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.PlanningPathResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.PointInAreaResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.StationInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.TaxiOrderInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.UserOrderInfoResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.UserPerfectResponse;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.EvaluateRequestBody;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.TaxiOrderRequestBody;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.UserSignModel;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Retrofit interface for the taxi-hailing backend. Each method returns an RxJava Observable that
 * emits the parsed response body. Paths are relative to the Retrofit base URL, except
 * availableTime, whose leading slash makes Retrofit resolve it against the host root instead of
 * the base path.
 */
public interface RestService {
    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST("user/login/")
    Observable<LoginResponse> login(@Field("phone") String phone,
                                                @Field("sms_code") String smsCode,
                                                @Field("bd_username") String bdUsername,
                                                @Field("channel") int channel,
                                                @Field("platform") String platform);
    /**
     * 验证码获取
     */
    @FormUrlEncoded
    @POST("user/captcha/sms/")
    Observable<BaseResponse> sendSms(@Field("phone") String phone);

    /**
     * 获取城市编码
     */
    @POST("ordercar/open_city/")
    Observable<OpenCityResponse> getOpenCity();

    /**
     * 将经纬度转成城市ID
     */
    @FormUrlEncoded
    @POST("ordercar/point_intersect_area/")
    Observable<PointInAreaResponse> pointInArea(@Field("origin_lat") String lat,
                                                @Field("origin_lng") String lng);

    /**
     * 获取车站位置信息
     */
    @FormUrlEncoded
    @POST("ordercar/available_stations/")
    Observable<StationInfoResponse> getStationInfo(@Field("city") String cityId,
                                          @Field("origin_lat") String lat,
                                          @Field("origin_lng") String lng,
                                                   @Field("origin_station_id") String stationId,
                                                   @Field("channel") int channel);

    /**
     * 获取可用服务地址
     * @param cityId 城市编码
     * @param cityName 城市名称
     */
    @FormUrlEncoded
    @POST("ordercar/available_areas/")
    Observable<AvailableAreaResponse> getAvailableAreas(@Field("city_id") String cityId,
                                               @Field("city_name") String cityName,
                                               @Field("channel") int channel);

    /**
     * 获取轮播广告
     */
    @GET("dutaxi/operate/screen/images_list/")
    Observable<OperationResponse> getOpList();


    /**
     * 用户退出登录
     */
    @POST("user/cancel_user/")
    Observable<BaseResponse> cancelUser();

    /**
     * 下单
     */
    @POST("ordercar/submit/")
    Observable<TaxiOrderInfoResponse> submitOrder(@Body TaxiOrderRequestBody orderRequestBody);

    /**
     * 获取订单详情
     */
    @FormUrlEncoded
    @POST("ordercar/query_order/")
    Observable<OrderCarInfoResponse> getOrderCarInfo(@Field("order_no") String orderNo);
    /**
     * 轮询订单状态
     */
    @FormUrlEncoded
    @POST("ordercar/order_detail/")
    Observable<OrderDetailResponse> getOrderStatusInfo(@Field("order_no") String orderNo);
    /**
     * 是否有进行中的订单
     */
    @POST("ordercar/order_in_process/")
    Observable<OrderDetailResponse> getOrderInProcess();

    /**
     * 路径规划
     */
    @FormUrlEncoded
    @POST("ordercar/planning_path/")
    Observable<PlanningPathResponse> getPlanningPath(@Field("start_point_lat") String startLat,
                                            @Field("start_point_lng") String startLng,
                                            @Field("end_point_lat") String endLat,
                                            @Field("end_point_lng") String endLng);

    /**
     * 可用时间获取
     */
    @FormUrlEncoded
    @POST("/ordercar/available_time/")
    Observable<AvailableTimeResponse> availableTime(@Field("city") String stationId);

    @POST("dutaxi/operate/announce/effect_announce/")
    Observable<AnnounceResponse> getAnnounce();

    /**
     * Another empty-body POST. The reply is CancelReasonResponse, a list of groups, each holding a
     * first_cause title and its second_cause options.
     */
    @POST("dutaxi/orders/cancel_causes/")
    Observable<CancelReasonResponse> cancelMsgs();

    @FormUrlEncoded
    @POST("ordercar/cancel_order/")
    Observable<BaseResponse> cancelOrder(@Field("order_no") String orderNo,
                                @Field("cancel_type") String cancelType,
                                @Field("cancel_msg") String cancelMsg);

    /**
     * 获取车辆位置信息
     */
    @FormUrlEncoded
    @POST("ordercar/car_position/")
    Observable<CarLocationInfoResponse> getCarPostion(@Field("car_plate") String carPlate);


    /**
     * Empty-body POST with no arguments. The reply carries only the BaseResponse fields, so the
     * result can be judged only from those base fields.
     */
    @POST("ordercar/delete_user_face/")
    Observable<BaseResponse> deleteFace();

    /**
     * Uses the same empty-body request as deleteFace, but parses the reply into
     * FaceStatusResponse.
     */
    @POST("ordercar/user_face_status/")
    Observable<FaceStatusResponse> getFaceStatus();

    /**
     * 新增异地下单用户
     */
    @FormUrlEncoded
    @POST("ordercar/dutaxi_peer_user_verify/")
    Observable<BaseResponse> peerUserVerify(@Field("peer_name") String userName,
                                   @Field("peer_id_num") String idNum,
                                   @Field("platform") String platform,
                                   @Field("version") String version,
                                   @Field("agreement_type") int agreementType,
                                   @Field("channel") int channel);

    /**
     * Primitive arguments are always sent, written as text, so an agreementType of 1 goes out as
     * "1" and an agreementTime of 42 as "42". Only the String fields can be left out, by passing
     * null. It posts much the same set as peerUserVerify, but under unprefixed names and with the
     * extra email and agreement_time fields.
     */
    @FormUrlEncoded
    @POST("user/dutaxi_add_user_information/")
    Observable<UserPerfectResponse> perfectUserInfo(@Field("name") String userName,
                                           @Field("id_num") String idNum,
                                           @Field("email") String email,
                                           @Field("platform") String platform,
                                           @Field("version") String version,
                                           @Field("agreement_type") int agreementType,
                                           @Field("agreement_time") long agreementTime,
                                           @Field("channel") int channel);

    /**
     * 订单评价
     */
    @POST("ordercar/order_appraisal/")
    Observable<BaseResponse> sendEvaluate(@Body EvaluateRequestBody evaluateRequestBody);

    /**
     * 检查版本更新
     */
    @FormUrlEncoded
    @POST("ordercar/check_app_version/")
    Observable<CheckVersionResponse> checkVersion(@Field("platform") String platform,
                                         @Field("version_code") int versionCode);

    /**
     * 获取历史订单
     */
    @FormUrlEncoded
    @POST("ordercar/order_list/")
    Observable<UserOrderInfoResponse> getOrderList(@Field("page") int page,
                                          @Field("size") int size,
                                          @Field("start_time") String startTime);

    /**
     * 校验二维码码是否正确
     */
    @FormUrlEncoded
    @POST("ordercar/qrcode/verify/")
    Observable<BaseResponse> verifyOrder(@Field("order_no") String order_no,
                                @Field("phone") String phone,
                                @Field("qrcode") String code);
    /**
     * 校验
     */
    @POST("user/user_sign/")
    Observable<UserSignModel> userSign();


}
