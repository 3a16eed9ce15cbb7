/*
 * Tells whether a value counts as empty, for strings, maps, lists and object arrays.
 */
package com.example.captain_miao.grantap.utils;

import java.util.List;
import java.util.Map;

public class EmptyUtils {
    /**
     * 判断list集合是否为空
     *
     * @param list list集合
     * @return 为空返回true，不为空返回false
     */
    public static boolean isEmpty(Object list) {
        if (list == null)
            return true;
        // The string is trimmed first, so a whitespace-only string counts as empty.
        if ((list instanceof String) && (((String) list).trim().length() == 0))
            return true;
        if (list instanceof Map)
            return ((Map) list).isEmpty();

        if (list instanceof List)
            return ((List) list).isEmpty();

        if (list instanceof Object[])
            return ((Object[]) list).length == 0;

        // Any other type, including a Set or a primitive array such as int[], is reported as not
        // empty.
        return false;
    }
}
