/*
 * Stand-in for the host platform's array helper, which extends commons-lang3's.
 */
package kd.bos.dataentity.utils;

public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
