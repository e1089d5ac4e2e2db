/*
 * Stand-in for the sibling library's service factory.
 */
package kd.hdtc.hrdbs.business.common;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.business.application.service.metadata.impl.DynamicQueryApplicationServiceImpl;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = ImmutableMap.of(
            IDynamicQueryApplicationService.class, new DynamicQueryApplicationServiceImpl());

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
