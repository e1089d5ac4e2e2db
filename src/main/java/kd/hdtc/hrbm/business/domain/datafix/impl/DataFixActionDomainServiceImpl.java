/*
 * Applies batch-level actions to data-fix tasks. Each public method selects the tasks of one batch
 * that are in given statuses and runs a per-task handler while holding a distributed lock named
 * after the batch. Retry writes a task's serialized new values onto its bill, rollback writes the
 * serialized old values, and the two ignore actions only rewrite the task status. After handling,
 * all selected tasks are saved, and one log row records the action and the resulting status of
 * each task. Transitions: retry P/E to C or E, rollback C to R or F, retry rollback F to R or F,
 * ignore E to I, ignore rollback F to C.
 */
package kd.hdtc.hrbm.business.domain.datafix.impl;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixActionDomainService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskLogEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFTaskEntityService;
import kd.hdtc.hrbm.common.constant.DataFixConstants;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.utils.datafix.DataFixTaskDLockUtils;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;

/**
 * 数据订正任务操作领域服务：持有批次锁处理批次内的任务，并记录一条批次日志
 */
public class DataFixActionDomainServiceImpl implements IDataFixActionDomainService {

    /**
     * Resolved from ServiceFactory when this object is built, which happens inside
     * ServiceFactory's static initializer, so these entity services must be registered there
     * before this class.
     */
    private final IDFTaskEntityService taskEntityService = ServiceFactory.getService(IDFTaskEntityService.class);

    private final IDFBatchTaskEntityService batchTaskEntityService = ServiceFactory.getService(IDFBatchTaskEntityService.class);

    private final IDFBatchTaskLogEntityService batchTaskLogEntityService = ServiceFactory.getService(IDFBatchTaskLogEntityService.class);

    @Override
    public void retryByBatchNumber(String batchNumber) {
        // Picks up both newly saved processing tasks and earlier failed ones; success ends in
        // completed and failure in exception.
        handleByBatchNumber(batchNumber, "retry",
                task -> applyData(task, "newdata", DataFixConstants.TASK_STATUS_COMPLETED, DataFixConstants.TASK_STATUS_EXCEPTION),
                DataFixConstants.TASK_STATUS_PROCESSING, DataFixConstants.TASK_STATUS_EXCEPTION);
    }

    @Override
    public void rollBackByBatchNumber(String batchNumber) {
        // Only completed tasks are restored; rollBackTask moves each one to rolled back or to
        // rollback exception.
        handleByBatchNumber(batchNumber, "rollback",
                this::rollBackTask,
                DataFixConstants.TASK_STATUS_COMPLETED);
    }

    @Override
    public void retryRollbackByBatchNumber(String batchNumber) {
        handleByBatchNumber(batchNumber, "retryrollback",
                this::rollBackTask,
                DataFixConstants.TASK_STATUS_ROLLBACK_EXCEPTION);
    }

    @Override
    public void ignoreExceptionByBatchNumber(String batchNumber) {
        // No bill is touched; exception tasks are only marked ignored.
        handleByBatchNumber(batchNumber, "ignoreexception",
                task -> task.set("taskstatus", DataFixConstants.TASK_STATUS_IGNORED),
                DataFixConstants.TASK_STATUS_EXCEPTION);
    }

    @Override
    public void ignoreRollbackExceptionByBatchNumber(String batchNumber) {
        // Marks rollback-exception tasks completed without restoring their bills.
        handleByBatchNumber(batchNumber, "ignorerollbackexception",
                task -> task.set("taskstatus", DataFixConstants.TASK_STATUS_COMPLETED),
                DataFixConstants.TASK_STATUS_ROLLBACK_EXCEPTION);
    }

    /**
     * 持有批次锁，处理批次内指定状态的任务，保存任务并记录日志
     */
    private void handleByBatchNumber(String batchNumber, String action, Consumer<DynamicObject> handler, String... taskStatus) {
        // The try-with-resources block closes the lock on every exit, including when tryLock fails
        // or a save throws.
        try (DLock dLock = DataFixTaskDLockUtils.createDLock(batchNumber)) {
            // A non-blocking attempt: if another caller holds this batch's lock, the action fails
            // at once and no task is read or changed.
            if (!dLock.tryLock()) {
                throw new HRBMBizException(ResManager.loadKDString("任务已在处理中，请稍后重试。",
                        "DataFixActionDomainService_0", "hdtc-hrbm-business"));
            }
            QFilter[] filters = {new QFilter("batchnumber", "=", batchNumber), new QFilter("taskstatus", "in", taskStatus)};
            // The selected fields cover everything that applyData and saveLog read and write; a
            // handler that touches another field needs that field added here.
            DynamicObject[] tasks = taskEntityService.query("id,entitynumber,billid,taskstatus,errormsg,olddata,newdata", filters);
            // Handlers only change the in-memory tasks. A failing bill is caught inside applyData,
            // so one bad task does not stop the rest of the batch.
            Arrays.stream(tasks).forEach(handler);
            // All selected tasks are saved together, including ones whose status did not change;
            // when none match, a log with an empty status map is still written.
            taskEntityService.save(tasks);
            saveLog(batchNumber, action, tasks);
        }
    }

    /**
     * 将任务保存的字段值写回单据：成功置为成功状态，失败置为失败状态并记录异常信息
     */
    private void applyData(DynamicObject task, String dataKey, String successStatus, String failStatus) {
        // Any runtime failure here, whether a missing bill, bad serialized data or a failed bill
        // save, becomes the fail status with its message instead of propagating.
        try {
            IBaseEntityService billService = CommonEntityServiceFactory.getEntityService(task.getString("entitynumber"));
            // Looked up by the bill id stored on the task, through the entity service of the form
            // named on the task.
            DynamicObject[] bills = billService.query("", new QFilter("id", "=", task.getLong("billid")).toArray());
            if (bills.length == 0) {
                throw new HRBMBizException(String.format(ResManager.loadKDString("单据【%s】不存在。",
                        "DataFixActionDomainService_1", "hdtc-hrbm-business"), task.getLong("billid")));
            }
            // The task holds a Base64-serialized map of field key to value, as built by
            // HRBMDataFixServiceImpl. Each entry is set on the loaded bill under the same key.
            Map<String, Object> fieldValues = SerializationUtils.deSerializeFromBase64(DynamicObjectUtils.getBigText(task, dataKey));
            fieldValues.forEach(bills[0]::set);
            billService.save(bills);
            task.set("taskstatus", successStatus);
            // Clearing the error text stops a message from an earlier failed attempt from staying
            // on a task that now succeeded.
            DynamicObjectUtils.setBigText(task, "errormsg", "");
        } catch (RuntimeException e) {
            task.set("taskstatus", failStatus);
            // Some exceptions carry a null message, so the exception's string form is stored
            // instead.
            DynamicObjectUtils.setBigText(task, "errormsg", e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /**
     * 回滚任务：恢复原值
     */
    private void rollBackTask(DynamicObject task) {
        applyData(task, "olddata", DataFixConstants.TASK_STATUS_ROLLBACK, DataFixConstants.TASK_STATUS_ROLLBACK_EXCEPTION);
    }

    private void saveLog(String batchNumber, String action, DynamicObject[] tasks) {
        // Links the log to the batch task row if one exists for this batch number; otherwise the
        // link is left null.
        DynamicObject[] batchTasks = batchTaskEntityService.query("id", new QFilter("batchnumber", "=", batchNumber).toArray());
        DynamicObject log = batchTaskLogEntityService.generateEmptyDynamicObject();
        log.set("batchtask", batchTasks.length == 0 ? null : batchTasks[0]);
        log.set("batchnumber", batchNumber);
        log.set("action", action);
        // Example: two tasks with ids 11 and 12 that end as C and E give the map {11=C, 12=E},
        // which is stored as JSON in the content field.
        Map<String, String> taskStatusMap = Arrays.stream(tasks)
                .collect(Collectors.toMap(task -> task.getString("id"), task -> task.getString("taskstatus")));
        DynamicObjectUtils.setBigText(log, "content", SerializationUtils.toJsonString(taskStatusMap));
        batchTaskLogEntityService.save(new DynamicObject[]{log});
    }
}
