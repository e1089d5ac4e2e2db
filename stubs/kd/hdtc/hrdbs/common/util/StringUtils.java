/*
 * Stand-in for the sibling library's string helper, which extends commons-lang3's.
 */
package kd.hdtc.hrdbs.common.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
