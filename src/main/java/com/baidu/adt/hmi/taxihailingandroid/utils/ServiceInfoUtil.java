/*
 * Turns service data into display lines: the list of open cities becomes a heading plus one joined
 * line, and service-time periods become a notice line plus one line per day.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableTimeResponse;

import java.util.ArrayList;

public class ServiceInfoUtil {
    /**
     * Always returns exactly two entries, the fixed heading and every city joined with "、" through
     * CollectionUtils.array2String.
     */
    public static ArrayList<String> convertCityToStrings(ArrayList<String> cities) {
        ArrayList<String> strs = new ArrayList<>();
        strs.add("当前Apollo GO自动驾驶开放城市含：");
        strs.add(CollectionUtils.array2String(cities, "、"));
        return strs;
    }

    /**
     * Returns an empty list for null or empty periods. Otherwise the fixed notice comes first,
     * then one line per day of each period: "周" written once, followed by day, "：", start, "-",
     * end and "；" for each time slot, so one slot 08:00-12:00 gives "周" + day + "：08:00-12:00；".
     */
    public static ArrayList<String> convertTimeToStrings(ArrayList<AvailableTimeResponse.Period> periods) {
        ArrayList<String> strs = new ArrayList<>();
        if (CollectionUtils.isEmpty(periods)) {
            return strs;
        }
        strs.add("根据法律法规要求，极端天气（大雨、冰雹等）自动驾驶不允许提供服务，感谢理解！");
        for (AvailableTimeResponse.Period period : periods) {
            ArrayList<String> days = period.getDay();
            ArrayList<AvailableTimeResponse.HourTime> times = period.getTime();
            if (days != null && times != null && !times.isEmpty()) {
                for (String day : days) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("周");
                    for (AvailableTimeResponse.HourTime time : times) {
                        sb.append(day);
                        sb.append("：");
                        sb.append(time.getStartTime());
                        sb.append("-");
                        sb.append(time.getEndTime());
                        sb.append("；");
                    }
                    strs.add(sb.toString());
                }
            } else {
               // A period with null days or no time slots ends the loop early, so later periods
               // add nothing while the lines already built are kept.
               return strs;
            }
        }
        return strs;
    }
}
