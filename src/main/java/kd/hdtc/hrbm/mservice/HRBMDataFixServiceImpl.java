/*
 * Records and runs one data-fix batch. It saves a batch task, then builds one processing task per
 * incoming bill, holding the bill's stored values and its incoming values for the updated columns,
 * and saves the tasks. It then calls the action service's retry, which applies the new values
 * under the batch lock. Finally it reads back the batch's tasks left in exception status and
 * reports them in an OperationResult under the key operationResult. The request's batch number
 * ties the batch task, the tasks, the lock and the lookups together.
 */
package kd.hdtc.hrbm.mservice;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixActionDomainService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFTaskEntityService;
import kd.hdtc.hrbm.common.constant.DataFixConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hr.hbp.common.model.hdtc.hrbm.datafix.DataFixMServiceBo;

/**
 * 数据订正微服务：保存批量任务和每张单据的订正任务，并执行订正
 */
public class HRBMDataFixServiceImpl {

    private final IDFBatchTaskEntityService batchTaskEntityService = ServiceFactory.getService(IDFBatchTaskEntityService.class);

    private final IDFTaskEntityService taskEntityService = ServiceFactory.getService(IDFTaskEntityService.class);

    private final IDataFixActionDomainService dataFixActionDomainService = ServiceFactory.getService(IDataFixActionDomainService.class);

    public Map<String, Object> saveDataFixList(DataFixMServiceBo dataFixMServiceBo) {
        String batchNumber = dataFixMServiceBo.getBatchNumber();
        DynamicObject batchTask = batchTaskEntityService.generateEmptyDynamicObject();
        batchTask.set("batchnumber", batchNumber);
        batchTask.set("scene", dataFixMServiceBo.getSceneId());
        // The batch task is saved first so that each task built below can reference it. If
        // building a task fails afterwards, the batch task stays saved without tasks.
        batchTaskEntityService.save(new DynamicObject[]{batchTask});

        DynamicObject[] tasks = dataFixMServiceBo.getBillObjList().stream()
                .map(bill -> buildTask(batchTask, bill, dataFixMServiceBo))
                .toArray(DynamicObject[]::new);
        // Tasks must be stored in processing status before the retry, because the retry selects
        // them from storage by batch number and status. If another caller holds the batch lock,
        // the retry throws and the tasks stay in processing.
        taskEntityService.save(tasks);
        // 执行订正
        dataFixActionDomainService.retryByBatchNumber(batchNumber);

        OperationResult operationResult = new OperationResult();
        // Only tasks in exception status count as errors; each becomes an error entry keyed by
        // task id, carrying its stored message.
        DynamicObject[] exceptionTasks = taskEntityService.query("id,errormsg", new QFilter[]{new QFilter("batchnumber", "=", batchNumber),
                new QFilter("taskstatus", "=", DataFixConstants.TASK_STATUS_EXCEPTION)});
        Arrays.stream(exceptionTasks).forEach(task -> operationResult.getAllErrorInfo()
                .add(new OperateInfo(task.getPkValue(), DynamicObjectUtils.getBigText(task, "errormsg"))));
        // Success means the batch has no exception task, so a request with no bills reports
        // success unless the batch number already had failed tasks.
        operationResult.setSuccess(exceptionTasks.length == 0);
        // The returned map is immutable and holds only this entry.
        return Collections.singletonMap("operationResult", operationResult);
    }

    /**
     * 订正任务：记录订正字段（大文本带上_tag字段）的原值和新值
     */
    private DynamicObject buildTask(DynamicObject batchTask, DynamicObject bill, DataFixMServiceBo dataFixMServiceBo) {
        MainEntityType entityType = bill.getDataEntityType();
        // Example: update columns {remark, age}, where the entity has remark_tag, give [remark,
        // remark_tag, age], so the companion field is captured, applied and restored together with
        // its field.
        List<String> columns = dataFixMServiceBo.getUpdateColSet().stream()
                .flatMap(column -> entityType.getProperties().containsKey(column + "_tag") ? Stream.of(column, column + "_tag") : Stream.of(column))
                .collect(Collectors.toList());
        // Re-reads the bill from storage to capture the values before the fix. The bill must
        // already exist, since an empty result makes [0] throw.
        DynamicObject storedBill = CommonEntityServiceFactory.getEntityService(entityType.getName())
                .query(String.join(",", columns), new QFilter("id", "=", bill.getPkValue()).toArray())[0];

        DynamicObject task = taskEntityService.generateEmptyDynamicObject();
        task.set("batchtask", batchTask);
        task.set("batchnumber", dataFixMServiceBo.getBatchNumber());
        task.set("entitynumber", entityType.getName());
        task.set("billid", bill.getPkValue());
        // Records the requested columns without their _tag companions.
        task.set("fieldkeys", String.join(",", dataFixMServiceBo.getUpdateColSet()));
        // olddata comes from the stored copy and is what rollback restores; newdata comes from the
        // incoming bill and is what retry applies.
        DynamicObjectUtils.setBigText(task, "olddata", SerializationUtils.serializeToBase64(getFieldValues(storedBill, columns)));
        DynamicObjectUtils.setBigText(task, "newdata", SerializationUtils.serializeToBase64(getFieldValues(bill, columns)));
        // The retry call picks up tasks in this status.
        task.set("taskstatus", DataFixConstants.TASK_STATUS_PROCESSING);
        return task;
    }

    private HashMap<String, Object> getFieldValues(DynamicObject bill, List<String> columns) {
        // Every column gets a key, holding whatever value the object has for it, possibly null.
        HashMap<String, Object> fieldValues = new HashMap<>(columns.size());
        columns.forEach(column -> fieldValues.put(column, bill.get(column)));
        return fieldValues;
    }
}
