/*
 * Reads the currently saved status of each given data-fix task from storage, keyed by task id.
 * Only the ids of the passed objects are used, so their in-memory statuses are ignored.
 */
package kd.hdtc.hrbm.business.domain.datafix.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixDomainService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFTaskEntityService;

/**
 * 数据订正领域服务
 */
public class DataFixDomainServiceImpl implements IDataFixDomainService {

    /**
     * Resolved from ServiceFactory during its static initialization, so the task entity service
     * must be registered there first.
     */
    private final IDFTaskEntityService taskEntityService = ServiceFactory.getService(IDFTaskEntityService.class);

    @Override
    public Map<Long, String> calculateTaskStatus(List<DynamicObject> dfTaskList) {
        List<Long> taskIds = dfTaskList.stream().map(task -> task.getLong("id")).collect(Collectors.toList());
        DynamicObject[] tasks = taskEntityService.query("id,taskstatus", new QFilter("id", "in", taskIds).toArray());
        // An id with no stored task is absent from the result map rather than mapped to null.
        return Arrays.stream(tasks).collect(Collectors.toMap(task -> task.getLong("id"), task -> task.getString("taskstatus")));
    }
}
