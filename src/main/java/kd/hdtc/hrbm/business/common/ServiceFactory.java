/*
 * Holds one shared instance of each data-fix, data-upgrade and external-case service, keyed by the
 * interface or class that callers ask for. The map is filled once in the static initializer.
 * Callers look services up with getService instead of constructing them, so every lookup of a
 * given key returns the same object. Domain-service implementations read other services from this
 * map in their field initializers while the map is still being filled, which is why registration
 * order matters.
 */
package kd.hdtc.hrbm.business.common;

import java.util.HashMap;
import java.util.Map;

import kd.hdtc.hrbm.business.domain.datafix.IDataFixActionDomainService;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixDomainService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskLogEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBloodRelationEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFTaskEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.impl.DFBatchTaskEntityServiceImpl;
import kd.hdtc.hrbm.business.domain.datafix.entity.impl.DFBatchTaskLogEntityServiceImpl;
import kd.hdtc.hrbm.business.domain.datafix.entity.impl.DFBloodRelationEntityServiceImpl;
import kd.hdtc.hrbm.business.domain.datafix.entity.impl.DFTaskEntityServiceImpl;
import kd.hdtc.hrbm.business.domain.datafix.impl.DataFixActionDomainServiceImpl;
import kd.hdtc.hrbm.business.domain.datafix.impl.DataFixDomainServiceImpl;
import kd.hdtc.hrbm.business.domain.dataupgrade.entity.IDataUpgradeEntityService;
import kd.hdtc.hrbm.business.domain.dataupgrade.entity.impl.DataUpgradeEntityServiceImpl;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;
import kd.hdtc.hrbm.business.domain.extcase.impl.ExtCaseManageDomainServiceImpl;

/**
 * 服务工厂：接口 - 实现
 */
public class ServiceFactory {

    /**
     * Written only inside the static block and read afterwards; sixteen is just the initial
     * capacity, above the nine entries put here.
     */
    private static final Map<Class<?>, Object> SERVICE_MAP = new HashMap<>(16);

    static {
        // 实体服务先于依赖它们的领域服务创建
        SERVICE_MAP.put(IDFBloodRelationEntityService.class, new DFBloodRelationEntityServiceImpl());
        SERVICE_MAP.put(IDFBatchTaskEntityService.class, new DFBatchTaskEntityServiceImpl());
        SERVICE_MAP.put(IDFBatchTaskLogEntityService.class, new DFBatchTaskLogEntityServiceImpl());
        SERVICE_MAP.put(IDFTaskEntityService.class, new DFTaskEntityServiceImpl());
        SERVICE_MAP.put(IDataUpgradeEntityService.class, new DataUpgradeEntityServiceImpl());
        // A domain service built here calls getService in its field initializers during this same
        // class initialization, so it sees only the entries already put. Moving one of them above
        // the entity services would leave its fields null.
        SERVICE_MAP.put(IDataFixDomainService.class, new DataFixDomainServiceImpl());
        SERVICE_MAP.put(IDataFixActionDomainService.class, new DataFixActionDomainServiceImpl());
        SERVICE_MAP.put(IExtCaseManageDomainService.class, new ExtCaseManageDomainServiceImpl());
        SERVICE_MAP.put(SharedTaskPoolDomainService.class, new SharedTaskPoolDomainService());
    }

    /**
     * Returns null when the class was never registered, since casting null yields null. The key
     * must be the exact registered interface or class, not a subtype or an implementation class.
     */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(SERVICE_MAP.get(clazz));
    }
}
