/*
 * Looks up a numeric-string city id in a fixed table keyed by city name, after dropping the
 * character 市 from the name, so "上海市" and "上海" both give "79".
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import java.util.HashMap;

public class CityUtils {

    public static HashMap<String, String> cityIdToName = new HashMap<>();

    static {
        cityIdToName.put("雄安", "507");
        cityIdToName.put("上海","79");
        cityIdToName.put("成都","78");
        cityIdToName.put("沧州","75");
        cityIdToName.put("邯郸","74");
        cityIdToName.put("南京","73" );
        cityIdToName.put("厦门","72" );
        cityIdToName.put("武汉","71" );
        cityIdToName.put("保定","70");
        cityIdToName.put("长沙","68" );
        cityIdToName.put("广州","67" );
        cityIdToName.put("杭州" ,"66");
        cityIdToName.put("北京" ,"44");
    }

    public static String getCityId(String name) {
        // An unknown name gives null, and a null name throws.
        return cityIdToName.get(name.replaceAll("市", ""));
    }
}
