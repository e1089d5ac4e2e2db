/*
 * Stand-in for the sibling library's conversion helper.
 */
package kd.hdtc.hrdbs.common.util;

import org.apache.commons.lang3.math.NumberUtils;

public class ConvertUtils {

    /**
     * The value as a long; null or text that is not a number gives 0.
     */
    public static long toLong(Object value) {
        return value == null ? 0L : NumberUtils.toLong(value.toString().trim(), 0L);
    }
}
