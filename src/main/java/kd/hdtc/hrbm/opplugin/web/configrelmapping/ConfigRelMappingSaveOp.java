/*
 * Before the save transaction runs, gives every saved mapping record that has a blank number the
 * number of its extcase reference, so no record is saved without a code.
 */
package kd.hdtc.hrbm.opplugin.web.configrelmapping;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 配置映射关系保存
 **/
public class ConfigRelMappingSaveOp extends HDTCDataBaseOp {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();

        for (DynamicObject dataEntity : dataEntities) {
            // 若编码为空则给默认值
            if (StringUtils.isEmpty(dataEntity.getString("number"))) {
                // Overwrites only a null or empty number; a number the user typed is kept.
                dataEntity.set("number", dataEntity.getString("extcase.number"));
            }
        }
    }
}
