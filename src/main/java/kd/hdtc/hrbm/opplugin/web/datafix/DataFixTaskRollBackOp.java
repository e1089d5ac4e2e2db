/*
 * Rolls back data fix tasks by batch number when the operation runs. Field loading asks for the
 * batch number along with the status and error fields. Inside the operation transaction, the
 * distinct batch numbers of the selected records are collected and each is passed to the data fix
 * action domain service for rollback.
 */
package kd.hdtc.hrbm.opplugin.web.datafix;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.IDataFixActionDomainService;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 功能描述：数据修复任务 操作-按批次号回滚
 * <p>
 */
public class DataFixTaskRollBackOp extends HDTCDataBaseOp {

    private final IDataFixActionDomainService dataFixActionDomainService = ServiceFactory.getService(IDataFixActionDomainService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // These keys make the framework load the fields onto the entities the operation receives;
        // only batchnumber is read in this class.
        args.getFieldKeys().add("taskstatus");
        args.getFieldKeys().add("errormsg");
        args.getFieldKeys().add("errormsg_tag");
        args.getFieldKeys().add("batchnumber");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Collecting into a set means several selected tasks that share one batch number cause
        // only one rollback call for that number.
        Set<String> batchNumberSet = Arrays.stream(dataEntities)
                .map(dyn -> dyn.getString("batchnumber"))
                .collect(Collectors.toSet());
        batchNumberSet.forEach(dataFixActionDomainService::rollBackByBatchNumber);
    }

}
