/*
 * Entity service bound to the hrbm_dfbatchtasklog form, with no methods of its own beyond the base
 * service.
 */
package kd.hdtc.hrbm.business.domain.datafix.entity.impl;

import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskLogEntityService;
import kd.hdtc.hrdbs.business.entity.BaseEntityService;

/**
 * 数据订正批量任务日志实体服务
 */
public class DFBatchTaskLogEntityServiceImpl extends BaseEntityService implements IDFBatchTaskLogEntityService {

    public DFBatchTaskLogEntityServiceImpl() {
        super("hrbm_dfbatchtasklog");
    }
}
