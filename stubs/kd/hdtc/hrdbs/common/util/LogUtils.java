/*
 * Stand-in for the sibling library's log helper: runs the work and logs how long it took.
 */
package kd.hdtc.hrdbs.common.util;

import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class LogUtils {

    private static final Log LOG = LogFactory.getLog(LogUtils.class);

    public static <T> T printTimeCostLog(String text, Supplier<T> work) {
        long start = System.currentTimeMillis();
        T result = work.get();
        LOG.info(text + "cost {} ms", System.currentTimeMillis() - start);
        return result;
    }
}
