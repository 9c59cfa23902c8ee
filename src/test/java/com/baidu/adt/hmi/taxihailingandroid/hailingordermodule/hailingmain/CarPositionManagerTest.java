/*
 * Checks that CarPositionManager places the car along its route by how far it has come in time.
 * Two timed fixes and three route nodes go in, and getPosition gives the longitude of the placed
 * car.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import static org.junit.Assert.assertEquals;

import com.baidu.adt.hmi.taxihailingandroid.network.response.CarLocationInfoResponse;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarPositionManagerTest {

    /**
     * Builds a fix at a fixed latitude of 39.8 and a heading of "0", so the fixes differ only in
     * longitude. The longitude is passed as a string built from the double.
     */
    private static CarLocationInfoResponse.Data sample(double lng) {
        CarLocationInfoResponse.Data data = new CarLocationInfoResponse.Data();
        data.setBdLat("39.8");
        data.setBdLng("" + lng);
        data.setAngle("0");
        return data;
    }

    /** Halfway in time along a route of a short and a long segment, the car is a quarter into the long one. */
    @Test
    public void theCarIsPlacedByHowFarItHasComeIntoItsSegment() {
        CarPositionManager manager = new CarPositionManager();
        // The later fix is stamped one second before now and the earlier one two seconds before
        // that, so both lie in the past when getPosition runs.
        long second = System.currentTimeMillis() - 1000;
        manager.addPosition(second - 2000, sample(116.5));
        manager.addPosition(second, sample(116.503));
        List<RouteNode> nodes = new ArrayList<>();
        // All three nodes share one latitude, giving a 0.001-degree segment followed by a
        // 0.002-degree one.
        for (double lng : new double[]{116.5, 116.501, 116.503}) {
            RouteNode node = new RouteNode();
            node.setLocation(new LatLng(39.8, lng));
            nodes.add(node);
        }
        manager.setRouteNodes(nodes);
        manager.setRouteTime(second);
        manager.setDistance(256);
        // 116.5015 is the node at 116.501 plus a quarter of the 0.002-degree long segment, which
        // is 0.0005.
        assertEquals(116.5015, Double.parseDouble(manager.getPosition().getBdLng()), 0.0001);
    }
}
