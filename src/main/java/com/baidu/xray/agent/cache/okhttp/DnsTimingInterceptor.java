/*
 * Times a blocking DNS lookup of each request's host before the call proceeds, stores the time per
 * host in EventCache.dnsTimeMap and writes it into the last field of the trace header. Any failure
 * in this step, including a request that lacks that header, is logged, and the request then
 * proceeds unchanged.
 */
package com.baidu.xray.agent.cache.okhttp;

import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.util.Logger;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DnsTimingInterceptor implements Interceptor {

    /**
     * Milliseconds taken by the most recent lookup of this instance; the value stays 0 until
     * intercept has run.
     */
    public int dnsTime;

    public DnsTimingInterceptor() {
    }

    public int getDnsTime(){
        return dnsTime;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Request request = chain.request();
            try {
                String host = request.url().url().getHost();
                long t1 = System.currentTimeMillis();
                // 预先解析域名以测量DNS耗时
                InetAddress.getAllByName(host);
                long t2 = System.currentTimeMillis();
                dnsTime = (int) (t2 - t1);
                EventCache.dnsTimeMap.put(host, dnsTime);
                Logger.debug("okhttp dns time = " + dnsTime);
                // The trace header was built before this ran; its last field now gets the time.
                String traceHeader = request.header("XRAY-REQ-FUNC-ST-DNS");
                // Example: "okHttp;1000;0" after a 12 ms lookup becomes "okHttp;1000;12".
                request = request.newBuilder().header("XRAY-REQ-FUNC-ST-DNS",
                        traceHeader.substring(0, traceHeader.lastIndexOf(';') + 1) + dnsTime).build();
            } catch (Exception e) {
                Logger.error("error OkHttp3Interceptor_ intercept:", e);
            }
            return chain.proceed(request);
        }catch (IOException e){
            throw e;
        }
    }
}
