/*
 * Entity service bound to the hrbm_dftask form, adding nothing to the base service.
 */
package kd.hdtc.hrbm.business.domain.datafix.entity.impl;

import kd.hdtc.hrbm.business.domain.datafix.entity.IDFTaskEntityService;
import kd.hdtc.hrdbs.business.entity.BaseEntityService;

/**
 * 数据订正任务实体服务
 */
public class DFTaskEntityServiceImpl extends BaseEntityService implements IDFTaskEntityService {

    public DFTaskEntityServiceImpl() {
        super("hrbm_dftask");
    }
}
