package kd.hdtc.hrbm.business.domain.dataupgrade.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 数据升级包实体服务
 */
public interface IDataUpgradeEntityService extends IBaseEntityService {
}
