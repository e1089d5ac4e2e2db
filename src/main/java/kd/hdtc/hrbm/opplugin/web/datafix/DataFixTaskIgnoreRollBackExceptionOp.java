/*
 * Marks the rollback exceptions of data-fix tasks as ignored, one batch at a time, inside the
 * operation transaction. It registers no validator, so every selected task's batch is sent to the
 * domain service.
 */
package kd.hdtc.hrbm.opplugin.web.datafix;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixActionDomainService;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 任务忽略回滚异常
 */
public class DataFixTaskIgnoreRollBackExceptionOp extends HDTCDataBaseOp {

    private final IDataFixActionDomainService dataFixActionDomainService = ServiceFactory.getService(IDataFixActionDomainService.class);

    /**
     * Loads status, error message and batch number with the selected tasks.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("taskstatus");
        args.getFieldKeys().add("errormsg");
        args.getFieldKeys().add("errormsg_tag");
        args.getFieldKeys().add("batchnumber");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // Each distinct batch number is handled once, however many of its tasks are selected.
        Set<String> batchNumberSet = Arrays.stream(args.getDataEntities()).map(dyn -> dyn.getString("batchnumber")).collect(Collectors.toSet());
        // 批次处理忽略回滚异常
        batchNumberSet.forEach(dataFixActionDomainService::ignoreRollbackExceptionByBatchNumber);
    }

}
