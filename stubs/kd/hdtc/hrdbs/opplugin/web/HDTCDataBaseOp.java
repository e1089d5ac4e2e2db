/*
 * Stand-in for the sibling library's operation plug-in base; it adds nothing to the HR
 * platform's.
 */
package kd.hdtc.hrdbs.opplugin.web;

import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class HDTCDataBaseOp extends HRDataBaseOp {
}
