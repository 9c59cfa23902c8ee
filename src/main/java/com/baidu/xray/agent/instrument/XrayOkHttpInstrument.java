/*
 * Hooks OkHttp call creation so that calls from an OkHttpClient are wrapped in a TracedCall. Calls
 * fall back to the client's own call when wrapping throws, and to the factory's own call for any
 * other Call.Factory. The header and body hooks pass through to the HttpCodec or do nothing.
 */
package com.baidu.xray.agent.instrument;

import com.baidu.xray.agent.cache.okhttp.TracedCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpCodec;

public class XrayOkHttpInstrument {


    public static Call newCall(final Call.Factory factory, final Request request){

        if (!(factory instanceof OkHttpClient)) {
            return factory.newCall(request);
        }
        final OkHttpClient client = (OkHttpClient) factory;

        return newCall(client, request);
    }

    public static Call newCall(OkHttpClient client, Request request){
        Call call = null;
        try {
            call = new TracedCall(client, request);
        }
        catch (Exception e) {
            // The failure is printed and replaced by an ordinary client call, so the caller still
            // gets a working Call.
            e.printStackTrace();
            call = client.newCall(request);
        }
        return call;
    }

    public static void writeRequestHeaders(HttpCodec httpCodec, Request request, Interceptor.Chain chain, int i) throws IOException {
        httpCodec.writeRequestHeaders(request);
    }

    public static Response.Builder readResponseHeaders(HttpCodec httpCodec, boolean bool, Interceptor.Chain chain, int i) throws IOException {
        return httpCodec.readResponseHeaders(bool);
    }

    public static void requestBodyEnd(Interceptor.Chain chain, int i){
        return;
    }


}
