package kd.hdtc.hrbm.business.domain.datafix.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 数据订正批量任务日志实体服务
 */
public interface IDFBatchTaskLogEntityService extends IBaseEntityService {
}
