/*
 * Stand-in for the sibling library's data entity helper: a large text keeps its full text in
 * <key>_tag, and <key> keeps the text too.
 */
package kd.hdtc.hrdbs.common.util.platform;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class DynamicObjectUtils {

    public static String getBigText(DynamicObject dataEntity, String key) {
        String text = dataEntity.getString(key + "_tag");
        return StringUtils.isNotEmpty(text) ? text : dataEntity.getString(key);
    }

    public static void setBigText(DynamicObject dataEntity, String key, String text) {
        dataEntity.set(key + "_tag", text);
        dataEntity.set(key, text);
    }
}
