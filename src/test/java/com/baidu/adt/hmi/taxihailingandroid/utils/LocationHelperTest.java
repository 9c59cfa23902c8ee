/*
 * Checks LocationHelper.locateCity from a device fix through to a reverse-geocoded city. A GPS fix
 * is fed to Robolectric's LocationManager, the main looper is drained so the callbacks run, and
 * the test then checks the single result, the cleared client and the kept last location.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /** A device fix in Changsha comes in, location stops, and the city and address come back. */
    @Test
    public void locateCityGivesTheCityOfTheFix() {
        // The fix has 10 m accuracy and the current time. Its coordinates are the ones the
        // expected city and address belong to.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.20);
        fix.setLongitude(112.98);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The shadow LocationManager passes this fix on as the device's location.
        shadowOf(manager).simulateLocation(fix);

        List<ReverseGeoCodeResult> results = new ArrayList<>();
        LocationHelper helper = new LocationHelper();
        // results::add collects every result the callback hands over, so the size check below
        // shows that it fired exactly once.
        helper.locateCity(results::add);
        // Running the main looper's queued work delivers the location and the geocoding callback
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(SearchResult.ERRORNO.NO_ERROR, results.get(0).error);
        assertEquals("长沙市", results.get(0).getAddressDetail().city);
        assertEquals("湖南省长沙市岳麓区", results.get(0).getAddress());
        // A null locationClient after one result shows that locating stopped once the city came
        // back.
        assertNull(helper.locationClient);
        assertEquals(28.20, helper.getLastLocation().getLatitude(), 1e-9);
    }
}
