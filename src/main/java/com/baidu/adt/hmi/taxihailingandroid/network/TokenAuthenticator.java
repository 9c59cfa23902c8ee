package com.baidu.adt.hmi.taxihailingandroid.network;

import android.text.TextUtils;

import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers an HTTP 401: the request is sent once more with the current login token when it went
 * out without it (the login finished while it was on its way). Otherwise it gives up, and the 401
 * reaches the caller.
 */
public class TokenAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) {
        String token = LoginRepository.getInstance().getLoginToken();
        String authorization = "JWT " + token;
        // Retries at most once: the retried request carries this same header, so a second 401
        // compares equal and null stops OkHttp. An empty token never retries.
        if (TextUtils.isEmpty(token) || authorization.equals(response.request().header("Authorization"))) {
            return null;
        }
        // header() replaces any Authorization value the request already had.
        return response.request().newBuilder().header("Authorization", authorization).build();
    }
}
