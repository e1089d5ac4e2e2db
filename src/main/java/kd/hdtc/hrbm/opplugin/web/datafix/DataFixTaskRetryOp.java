/*
 * Runs data-fix tasks again, one batch at a time. The selected tasks must first pass
 * DFTaskRetryValidator. The distinct batch numbers are then sent to the domain service's retry
 * inside the operation transaction.
 */
package kd.hdtc.hrbm.opplugin.web.datafix;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixActionDomainService;
import kd.hdtc.hrbm.opplugin.web.datafix.validate.DFTaskRetryValidator;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 任务重试
 */
public class DataFixTaskRetryOp extends HDTCDataBaseOp {

    private final IDataFixActionDomainService dataFixActionDomainService = ServiceFactory.getService(IDataFixActionDomainService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("taskstatus");
        args.getFieldKeys().add("errormsg");
        args.getFieldKeys().add("errormsg_tag");
        args.getFieldKeys().add("batchnumber");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 构建校验器
        args.addValidator(new DFTaskRetryValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // Duplicates collapse in the set, so a batch is retried once even when several of its
        // tasks are selected.
        Set<String> batchNumberSet = Arrays.stream(args.getDataEntities()).map(dyn -> dyn.getString("batchnumber")).collect(Collectors.toSet());
        //批次处理重试
        batchNumberSet.forEach(dataFixActionDomainService::retryByBatchNumber);
    }

}
