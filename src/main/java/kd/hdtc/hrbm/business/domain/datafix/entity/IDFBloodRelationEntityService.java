package kd.hdtc.hrbm.business.domain.datafix.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 血缘关系实体服务
 */
public interface IDFBloodRelationEntityService extends IBaseEntityService {

    /**
     * 按编码查询血缘关系
     */
    DynamicObject[] queryByNumbers(List<String> numbers);
}
