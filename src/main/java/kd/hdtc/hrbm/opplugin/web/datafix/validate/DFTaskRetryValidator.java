/*
 * Checks a retry request for data-fix tasks on two separate grounds. No distributed lock may
 * currently exist for the task, and its computed status must be "P" or "E". Statuses come from one
 * batch call to the domain service, and each entity is then run through both checks, so one task
 * can collect both error messages.
 */
package kd.hdtc.hrbm.opplugin.web.datafix.validate;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixDomainService;
import kd.hdtc.hrbm.common.utils.datafix.DataFixTaskDLockUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.opplugin.validator.HDTCDataBaseValidator;

/**
 * 数据修复任务重试校验器
 */
public class DFTaskRetryValidator extends HDTCDataBaseValidator {

    /** 状态校验提示 */
    private final String STATUS_ERROR = ResManager.loadKDString("仅【处理中】和【已异常】状态的任务允许重试。",
            "DFTaskRetryValidator_0", "hdtc-hrbm-opplugin");

    /** 锁校验提示 */
    private final String RETRY_MSG = ResManager.loadKDString("任务已在处理中，请稍后重试。",
            "DFTaskRetryValidator_1", "hdtc-hrbm-formplugin");

    /**
     * 领域服务
     */
    private final IDataFixDomainService dataFixDomainService = ServiceFactory.getService(IDataFixDomainService.class);

    /**
     * 校验数据
     */
    @Override
    public void validate() {
        // Base checks run before the lock and status checks.
        super.validate();
        // 校验
        doValidate();
    }

    /**
     * 进行校验
     */
    private void doValidate() {
        // Builds the task list once so the status map is computed in a single service call.
        List<DynamicObject> dfTaskList = Arrays.stream(this.dataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());
        // 获取任务状态
        Map<Long, String> taskIdStatusMap = dataFixDomainService.calculateTaskStatus(dfTaskList);
        // 校验状态和锁
        Arrays.stream(this.dataEntities)
                .forEach(dataEntity -> {
                    // The lock check comes first but does not stop the status check, so both
                    // messages may be added for the same task.
                    this.validateDLock(dataEntity);
                    this.validateTaskStatus(dataEntity, taskIdStatusMap);
                });
    }

    /**
     * 校验锁
     */
    private void validateDLock(ExtendedDataEntity dataEntity) {
        DynamicObject taskDyn = dataEntity.getDataEntity();
        // 校验锁
        if (DataFixTaskDLockUtils.getLockInfo(taskDyn) != null) {
            this.addErrorMessage(dataEntity, RETRY_MSG);
        }
    }

    /**
     * 校验状态，仅允许处理中（P）和已异常（E）
     */
    private void validateTaskStatus(ExtendedDataEntity dataEntity, Map<Long, String> taskIdStatusMap) {
        DynamicObject taskDyn = dataEntity.getDataEntity();
        String status = taskIdStatusMap.get(taskDyn.getLong("id"));
        // Example: a status of "P" or "E" passes. Any other value returned for the id adds
        // STATUS_ERROR.
        if (!StringUtils.equals(status, "P")
                && !StringUtils.equals(status, "E")) {
            this.addErrorMessage(dataEntity, STATUS_ERROR);
        }
    }
}
