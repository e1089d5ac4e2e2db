/*
 * Reverses publishing: inside the operation transaction each selected data-upgrade package gets
 * publishstatus "0", and the array is saved through the upgrade entity service. The field is
 * requested up front so it is loaded before it is set. No extra validator is registered here,
 * unlike publish.
 */
package kd.hdtc.hrbm.opplugin.web.dataupgrade;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.dataupgrade.entity.IDataUpgradeEntityService;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * <p>数据升级包撤回</p>
 * 设置发布状态为0
 */
public class DataUpgradeUnPublishOp extends HDTCDataBaseOp {

    private IDataUpgradeEntityService dataUpgradeService = ServiceFactory.getService(IDataUpgradeEntityService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("publishstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        //修改状态
        DynamicObject[] dynamicObjects = args.getDataEntities();
        for(DynamicObject dataEntity : dynamicObjects){
            // "0" is the counterpart of the "1" written by the publish operation. Every selected
            // record is reset before the single save call.
            dataEntity.set("publishstatus" , "0");
        }
        //保存
        dataUpgradeService.save(dynamicObjects);
    }
}
