// Stand-in for the map SDK's GeoCoder (a geocoding server): answers reverse geocoding on the main
// thread with the nearest city of cities.csv beside it and that city's address.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        // Unlike the SDK, which sends the point to its geocoding service, the lookup in cities.csv
        // runs here at once on the caller's thread; only the answer is delivered later, on the
        // main thread.
        final ReverseGeoCodeResult result = nearestCity(option.location);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /** Lines of cities.csv: city,latitude,longitude,address. */
    private static ReverseGeoCodeResult nearestCity(LatLng point) {
        ReverseGeoCodeResult nearest = new ReverseGeoCodeResult(null, null);
        nearest.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        double best = Double.MAX_VALUE;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                GeoCoder.class.getResourceAsStream("cities.csv"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] f = line.split(",");
                double distance = DistanceUtil.getDistance(point,
                        new LatLng(Double.parseDouble(f[1]), Double.parseDouble(f[2])));
                if (distance >= 0 && distance < best) {
                    best = distance;
                    nearest = new ReverseGeoCodeResult(f[0], f[3]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nearest;
    }
}
