package kd.hdtc.hrbm.business.domain.datafix.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 数据订正任务实体服务
 */
public interface IDFTaskEntityService extends IBaseEntityService {
}
