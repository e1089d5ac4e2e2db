/*
 * Runs the rollback of data-fix tasks again, one batch at a time, inside the operation
 * transaction. It adds no validator, so every selected task's batch number goes to the domain
 * service.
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
 * 任务重试回滚
 */
public class DataFixTaskRetryRollBackOp extends HDTCDataBaseOp {

    private final IDataFixActionDomainService dataFixActionDomainService = ServiceFactory.getService(IDataFixActionDomainService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("taskstatus");
        args.getFieldKeys().add("errormsg");
        args.getFieldKeys().add("errormsg_tag");
        args.getFieldKeys().add("batchnumber");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // A batch with many selected tasks is rolled back again only once.
        Set<String> batchNumberSet = Arrays.stream(args.getDataEntities()).map(dyn -> dyn.getString("batchnumber")).collect(Collectors.toSet());
        // 批次处理重试回滚
        batchNumberSet.forEach(dataFixActionDomainService::retryRollbackByBatchNumber);
    }

}
