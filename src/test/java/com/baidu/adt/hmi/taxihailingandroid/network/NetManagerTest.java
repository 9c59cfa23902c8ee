/*
 * Drives the Retrofit service from NetManager against a local RideService, end to end. The tests
 * cover logging in and then ordering with the saved token, refusal with no token or an unknown
 * one, and rebuilding the services from stored base URLs. Every test needs the @Before step that
 * points both base URLs at the running service.
 */
package com.baidu.adt.hmi.taxihailingandroid.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.baidu.adt.hmi.taxihailingandroid.network.response.LoginResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;
import com.baidu.adt.hmi.taxihailingandroid.rideservice.RideService;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.TaxiOrderRequestBody;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {

    @Before
    public void pointAtStandIn() {
        // RideService.start() returns the URL of the running service, and it is used as both the
        // main and the operation base URL.
        String url = RideService.start();
        NetManager.setBaseUrl(url, url);
    }

    @Test
    public void requestCarriesTheLoginTokenAndParses() {
        String phone = "13800000001";
        // The SMS request must come first: login then passes the code that
        // RideService.get().smsCode gives for the same number.
        NetManager.getService().sendSms(phone).blockingFirst();
        LoginResponse login = NetManager.getService()
                .login(phone, RideService.get().smsCode(phone), "", NetManager.getChannel(), "android").blockingFirst();
        // Saving the token through LoginRepository is what lets the order calls below get past the
        // 401 check that the second test exercises.
        LoginRepository.getInstance().saveLoginInfo(login.getData().getToken(), phone, login.getData().getIsInformation() + "");

        TaxiOrderRequestBody body = new TaxiOrderRequestBody();
        body.bookingStartStationId = "101";
        body.bookingEndStationId = "102";
        String orderNo = NetManager.getService().submitOrder(body).blockingFirst().getData().getOrderNo();
        // The order number comes from the submit response, so the detail lookup reads the order
        // this test just made.
        OrderDetailResponse detail = NetManager.getService().getOrderStatusInfo(orderNo).blockingFirst();
        assertEquals(0, detail.getCode());
        assertEquals("5", detail.getData().getStatusCode());
        assertEquals("亦庄地铁站", detail.getData().getBookingStartAddr());
        assertEquals(phone, detail.getData().getBookingUserPhone());
    }

    @Test
    public void missingOrUnknownTokenIsRefused() {
        // With no stored token the request fails at the HTTP level, so blockingFirst throws
        // HttpException rather than returning a body.
        LoginRepository.getInstance().clear();
        try {
            // TokenAuthenticator has no token to retry with, so the HTTP 401 reaches the caller.
            NetManager.getService().getOrderInProcess().blockingFirst();
            fail();
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
        // An unknown token is not refused at the HTTP level: the call returns a body whose code
        // field is 401.
        LoginRepository.getInstance().saveLoginInfo("not-a-token", "13800000002", "1");
        // The code that NetUtils.checkResp turns into the login screen.
        assertEquals(401, NetManager.getService().getOrderInProcess().blockingFirst().getCode());
    }

    @Test
    public void storedUrlsOutliveARestartAndReachTheOpService() {
        // A restart leaves only what setBaseUrl stored.
        NetManager.baseUrl = "https://service.example";
        NetManager.baseOpUrl = "https://operation.example";
        // Clearing sInstance makes getOpService build a new instance from the two static URLs
        // alone.
        NetManager.sInstance = null;
        // The expected text is read straight from the announce object in the service's data, so
        // the test follows whatever announcement the service holds.
        assertEquals(RideService.get().data.getAsJsonObject("announce").get("content").getAsString(),
                NetManager.getOpService().getAnnounce().blockingFirst().data.content);
    }
}
