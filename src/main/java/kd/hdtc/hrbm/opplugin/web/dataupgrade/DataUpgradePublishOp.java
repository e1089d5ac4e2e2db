/*
 * Publishes data-upgrade packages by setting publishstatus to "1" on each selected record inside
 * the operation transaction. The records are then saved through the upgrade entity service. The
 * field is added to the loaded properties so it can be set, and DataUpgradePublishValidator is
 * registered alongside the base validators.
 */
package kd.hdtc.hrbm.opplugin.web.dataupgrade;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.dataupgrade.entity.IDataUpgradeEntityService;
import kd.hdtc.hrbm.opplugin.web.dataupgrade.validator.DataUpgradePublishValidator;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * <p>数据升级包发布</p>
 * 设置发布状态为1
 */
public class DataUpgradePublishOp extends HDTCDataBaseOp {

    private IDataUpgradeEntityService dataUpgradeService = ServiceFactory.getService(IDataUpgradeEntityService.class);


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        // Without this key, publishstatus would not be among the properties loaded on the entities
        // handed to the transaction step.
        fieldKeys.add("publishstatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // Keeps whatever validators the base operation adds before adding the publish check.
        super.onAddValidators(args);
        //数据发布校验器
        args.addValidator(new DataUpgradePublishValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        //修改状态
        DynamicObject[] dynamicObjects = args.getDataEntities();
        for(DynamicObject dataEntity : dynamicObjects){
            // Every entity is marked first, and the save below then writes the whole array in one
            // call within the same transaction.
            dataEntity.set("publishstatus" , "1");
        }
        //保存
        dataUpgradeService.save(dynamicObjects);
    }
}
