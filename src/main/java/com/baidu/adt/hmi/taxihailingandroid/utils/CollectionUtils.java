package com.baidu.adt.hmi.taxihailingandroid.utils;

import java.util.Collection;
import java.util.List;

public class CollectionUtils {

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Joins the items with the separator; a null or empty list gives "".
     */
    public static String array2String(List<String> list, String separator) {
        if (isEmpty(list)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Separators go only between items: ["a", "b", "c"] with ", " gives "a, b, c". A null item
        // is appended as "null".
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }
}
