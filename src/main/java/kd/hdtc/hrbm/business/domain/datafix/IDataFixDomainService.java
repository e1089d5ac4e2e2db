package kd.hdtc.hrbm.business.domain.datafix;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据订正领域服务
 */
public interface IDataFixDomainService {

    /**
     * 计算任务状态
     *
     * @return 任务id - 已保存的任务状态
     */
    Map<Long, String> calculateTaskStatus(List<DynamicObject> dfTaskList);
}
