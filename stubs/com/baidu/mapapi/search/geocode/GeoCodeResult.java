// Stand-in for the map SDK's GeoCodeResult: a forward geocoding answer (never asked for here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
