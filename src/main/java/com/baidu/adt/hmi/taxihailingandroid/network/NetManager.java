/*
 * Builds and caches Retrofit services for the main API, the operations API and a fixed mock
 * endpoint, all sharing one OkHttp client held by a lazily created static instance. Base URLs and
 * the channel are read from SPUtils first and fall back to static defaults. setBaseUrl saves new
 * URLs and replaces the instance, so services fetched afterwards are rebuilt against them. The
 * client adds a form Content-Type and, when a login token exists, a JWT Authorization header to
 * every request. It logs headers through HLog and uses the platform's default certificate trust.
 */
package com.baidu.adt.hmi.taxihailingandroid.network;

import android.text.TextUtils;

import com.google.gson.Gson;

import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.blankj.utilcode.util.SPUtils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class NetManager {
    public static final String SP_KEY_URL = "sp_key_url";
    public static final String SP_KEY_OP_URL = "sp_key_op_url";
    public static final String SP_KEY_CHANNEL = "sp_key_channel";
    public static final String MOCK_ENDPOINT = "http://203.0.113.10:8080";
    /**
     * Timeouts are 20 s to connect and 30 s between reads.
     */
    public static final long CONNECT_TIMEOUT_MILLIS = 20000;
    public static final long READ_TIMEOUT_MILLIS = 30000;
    /**
     * Holds the client and the cached services; setBaseUrl replaces it wholesale.
     */
    public static NetManager sInstance;

    public RestService mMockRestService;
    public RestService mRestService;
    public RestService mOPRestService;
    public OkHttpClient client;
    /**
     * Sentinel for no stored channel, used as the SPUtils default in getChannel.
     */
    public static final int CHANNEL_NONE = -1;
    public static final int CHANNEL_ONLINE = 1;
    public static final int CHANNEL_TRIAL = 2;
    public static final int CHANNEL_TEST_OPERATION = 3;
    public static final int CHANNEL_VIP = 9;
    public static int channel = CHANNEL_ONLINE;

    public static String baseUrl = "https://service.example";
    public static String baseOpUrl = "https://operation.example";

    public static String getBaseUrl() {
        // A stored URL takes precedence over the in-memory value, as for the channel.
        String baseUrlSP = SPUtils.getInstance().getString(SP_KEY_URL);
        // An empty stored string counts as unset, so the static baseUrl is returned.
        if (!TextUtils.isEmpty(baseUrlSP)) {
            return baseUrlSP;
        } else {
            return baseUrl;
        }
    }

    /**
     * Both writes commit synchronously before the instance is replaced, so rebuilt services read
     * the new URLs through the getters; services already handed out keep the old ones.
     */
    public static void setBaseUrl(String url, String opUrl) {
        baseUrl = url;
        SPUtils.getInstance().put(SP_KEY_URL, baseUrl, true);
        baseOpUrl = opUrl;
        SPUtils.getInstance().put(SP_KEY_OP_URL, baseOpUrl, true);
        sInstance = new NetManager();
    }

    public static String getBaseOpUrl() {
        String baseUrlSP = SPUtils.getInstance().getString(SP_KEY_OP_URL);
        if (!TextUtils.isEmpty(baseUrlSP)) {
            return baseUrlSP;
        } else {
            return baseOpUrl;
        }
    }

    public static int getChannel() {
        int channelSp = SPUtils.getInstance().getInt(SP_KEY_CHANNEL, CHANNEL_NONE);
        if (channelSp != CHANNEL_NONE) {
            return channelSp;
        } else {
            return channel;
        }
    }

    /**
     * Persists first, so getChannel, which prefers the stored value, returns the new channel.
     */
    public static void setChannel(int ch) {
        SPUtils.getInstance().put(SP_KEY_CHANNEL, ch, true);
        channel = ch;
    }

    public NetManager() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

        HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                HLog.i(message);
            }
        };
        // Log lines go to HLog.i, so they reach the log file only when file logging is enabled.
        interceptor = new HttpLoggingInterceptor(logger);
        // HEADERS level records request and response lines and headers but not bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);


        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(new TLSSocketFactory(), trustManager)
                    .authenticator(new TokenAuthenticator())
                    .addInterceptor(interceptor)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        Request.Builder b = request.newBuilder();
                        // header replaces any Content-Type already set, forcing form encoding for
                        // every request.
                        b.header("Content-Type", "application/x-www-form-urlencoded");
                        if (!TextUtils.isEmpty(LoginRepository.getInstance().getLoginToken())) {
                            b.addHeader("Authorization", "JWT " + LoginRepository.getInstance().getLoginToken());
                        }
                        // Rebuilds the request with its original method and body, keeping only the
                        // header changes.
                        Request build = b.method(request.method(), request.body()).build();
                        return chain.proceed(build);
                    })
                    .connectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .readTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .build();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    public static RestService getService() {
        if (sInstance == null) {
            sInstance = new NetManager();
        }
        // Created once per instance with the base URL read at that moment; later changes to the
        // stored URL only apply after setBaseUrl replaces the instance.
        if (sInstance.mRestService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(sInstance.client)
                    .baseUrl(getBaseUrl())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(CompatibilityGsonConverterFactory.create(new Gson()))
                    .build();
            sInstance.mRestService = retrofit.create(RestService.class);
        }
        return sInstance.mRestService;
    }

    public static RestService getOpService() {
        if (sInstance == null) {
            sInstance = new NetManager();
        }
        if (sInstance.mOPRestService == null) {
            sInstance.mOPRestService = new Retrofit.Builder()
                    .client(sInstance.client)
                    .baseUrl(getBaseOpUrl())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(CompatibilityGsonConverterFactory.create(new Gson()))
                    .build().create(RestService.class);
        }
        return sInstance.mOPRestService;
    }

    public static RestService getMockService() {
        if (sInstance == null) {
            sInstance = new NetManager();
        }
        // Uses the fixed MOCK_ENDPOINT, so setBaseUrl does not change its target.
        if (sInstance.mMockRestService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .client(sInstance.client)
                    .baseUrl(MOCK_ENDPOINT)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(CompatibilityGsonConverterFactory.create(new Gson()))
                    .build();
            sInstance.mMockRestService = retrofit.create(RestService.class);
        }
        return sInstance.mMockRestService;
    }
}
