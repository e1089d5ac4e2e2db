/*
 * Stand-in for the sibling library's metadata helper, on the host stand-in's metadata.
 */
package kd.hdtc.hrdbs.common.util.platform;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Metadata;

public class MetadataUtils {

    public static MainEntityType getMainEntityType(String entityNumber) {
        MainEntityType type = Metadata.get(entityNumber);
        if (type == null) {
            throw new IllegalArgumentException("unknown entity " + entityNumber);
        }
        return type;
    }
}
