/*
 * Marks the transaction exceptions of data-fix tasks as ignored, one batch at a time. The chosen
 * tasks are first checked by DFTaskIgnoreExceptionValidator. Their batch numbers are then passed
 * to the domain service inside the operation transaction.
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
import kd.hdtc.hrbm.opplugin.web.datafix.validate.DFTaskIgnoreExceptionValidator;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 任务忽略事务异常
 */
public class DataFixTaskIgnoreExceptionOp extends HDTCDataBaseOp {

    private final IDataFixActionDomainService dataFixActionDomainService = ServiceFactory.getService(IDataFixActionDomainService.class);

    /**
     * Loads status, error message and batch number, which the validator and the transaction step
     * read.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("taskstatus");
        args.getFieldKeys().add("errormsg");
        args.getFieldKeys().add("errormsg_tag");
        args.getFieldKeys().add("batchnumber");
    }

    /**
     * Only tasks that pass this validator reach beginOperationTransaction.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // 构建校验器
        args.addValidator(new DFTaskIgnoreExceptionValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // Several selected tasks of one batch produce one call, because each batch number appears
        // once in the set.
        Set<String> batchNumberSet = Arrays.stream(args.getDataEntities()).map(dyn -> dyn.getString("batchnumber")).collect(Collectors.toSet());
        // 批次处理忽略事务异常
        batchNumberSet.forEach(dataFixActionDomainService::ignoreExceptionByBatchNumber);
    }
}
