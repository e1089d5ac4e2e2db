/*
 * Entity service bound to the hrbm_dataupgrade form, adding nothing to the base service.
 */
package kd.hdtc.hrbm.business.domain.dataupgrade.entity.impl;

import kd.hdtc.hrbm.business.domain.dataupgrade.entity.IDataUpgradeEntityService;
import kd.hdtc.hrdbs.business.entity.BaseEntityService;

/**
 * 数据升级包实体服务
 */
public class DataUpgradeEntityServiceImpl extends BaseEntityService implements IDataUpgradeEntityService {

    public DataUpgradeEntityServiceImpl() {
        super("hrbm_dataupgrade");
    }
}
