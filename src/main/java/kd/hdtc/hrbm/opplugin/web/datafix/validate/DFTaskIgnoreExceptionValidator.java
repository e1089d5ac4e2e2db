/*
 * Rejects an ignore-exception request for any data-fix task whose computed status is not "E".
 * Statuses for all selected tasks come from one call to the domain service, and each entity is
 * then looked up in that map by its id.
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
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.opplugin.validator.HDTCDataBaseValidator;

/**
 * 数据修复任务忽略异常校验器
 */
public class DFTaskIgnoreExceptionValidator extends HDTCDataBaseValidator {

    /** 状态校验提示 */
    private final String STATUS_ERROR = ResManager.loadKDString("仅【已异常】状态的任务允许忽略异常。",
            "DFTaskIgnoreExceptionValidator_0", "hdtc-hrbm-opplugin");

    /**
     * 领域服务
     */
    private final IDataFixDomainService dataFixDomainService = ServiceFactory.getService(IDataFixDomainService.class);

    /**
     * 校验数据
     */
    @Override
    public void validate() {
        // The base validation runs first, and the status check then adds its own messages whatever
        // the base class reported.
        super.validate();
        // 校验状态
        validateStatus();
    }

    /**
     * 校验单据状态
     */
    private void validateStatus() {
        // Collects the underlying task objects so the status calculation is one call for the whole
        // batch rather than one per task.
        List<DynamicObject> dfTaskList = Arrays.stream(this.dataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());

        // 获取任务状态
        Map<Long, String> taskIdStatusMap = dataFixDomainService.calculateTaskStatus(dfTaskList);

        // 校验状态，仅允许已异常（E）
        Arrays.stream(this.dataEntities)
                .forEach(dataEntity -> {
                    DynamicObject taskDyn = dataEntity.getDataEntity();
                    String status = taskIdStatusMap.get(taskDyn.getLong("id"));
                    // Only "E" passes. Any other value the service returned for this id adds
                    // STATUS_ERROR to that entity alone, so the other tasks in the batch are still
                    // judged on their own.
                    if (!StringUtils.equals(status, "E")) {
                        this.addErrorMessage(dataEntity, STATUS_ERROR);
                    }
                });
    }
}
