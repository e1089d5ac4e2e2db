/*
 * Stand-in for the sibling library's common filters.
 */
package kd.hdtc.hrdbs.common.constants;

import kd.bos.orm.query.QFilter;

public class QFilterConstants {

    public static final QFilter Q_ENABLE = new QFilter("enable", "=", "1");
}
