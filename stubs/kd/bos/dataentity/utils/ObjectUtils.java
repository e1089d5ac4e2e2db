/*
 * Stand-in for the host platform's object helper, which extends commons-lang3's.
 */
package kd.bos.dataentity.utils;

public class ObjectUtils extends org.apache.commons.lang3.ObjectUtils {
}
