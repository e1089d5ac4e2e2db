/*
 * Stand-in for the HR platform's date patterns: a pattern is checked and handed back.
 */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;

public class DatePattern {

    public static String getPattern(String pattern) {
        return new SimpleDateFormat(pattern).toPattern();
    }
}
