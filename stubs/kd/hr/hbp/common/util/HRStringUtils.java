/*
 * Stand-in for the HR platform's string helper, which extends commons-lang3's.
 */
package kd.hr.hbp.common.util;

public class HRStringUtils extends org.apache.commons.lang3.StringUtils {
}
