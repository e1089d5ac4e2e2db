package kd.hdtc.hrbm.business.domain.datafix.entity;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 数据订正批量任务实体服务
 */
public interface IDFBatchTaskEntityService extends IBaseEntityService {

    /**
     * 按批次号查询批量任务
     */
    DynamicObject[] queryByBatchNumberList(Set<String> batchNumbers);
}
