/*
 * Removes the selected batch tasks together with everything that belongs to them, inside the
 * operation transaction. The ids of the selected records are collected first. Tasks and execution
 * logs that point to those ids through batchtask are deleted next. The batch task rows themselves
 * are deleted last, by id.
 */
package kd.hdtc.hrbm.opplugin.web.datafix;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskLogEntityService;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFTaskEntityService;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 批量任务删除
 */
public class DataFixBatchTaskDeleteOp extends HDTCDataBaseOp {

    private final IDFTaskEntityService taskEntityService = ServiceFactory.getService(IDFTaskEntityService.class);
    private final IDFBatchTaskEntityService dFBatchTaskEntityService = ServiceFactory.getService(IDFBatchTaskEntityService.class);
    private final IDFBatchTaskLogEntityService dFBatchTaskLogEntityService = ServiceFactory.getService(IDFBatchTaskLogEntityService.class);


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // A set, so an id repeated in the selection appears in the filters only once.
        Set<Long> batchTaskId = Arrays.stream(args.getDataEntities()).map(dyn -> dyn.getLong("id")).collect(Collectors.toSet());
        // 删除任务
        taskEntityService.deleteByFilter(new QFilter[]{new QFilter("batchtask", "in", batchTaskId)});
        // 删除执行日志
        dFBatchTaskLogEntityService.deleteByFilter(new QFilter[]{new QFilter("batchtask", "in", batchTaskId)});
        // 删除批量任务
        dFBatchTaskEntityService.deleteByFilter(new QFilter[]{new QFilter("id", "in", batchTaskId)});
    }
}
