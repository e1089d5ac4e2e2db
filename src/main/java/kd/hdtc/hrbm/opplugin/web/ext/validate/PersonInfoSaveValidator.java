/*
 * Refuses a person info record that is marked multi-row through ismul but has no showcols
 * selected. One error is added per such record, and other records in the batch are left alone.
 */
package kd.hdtc.hrbm.opplugin.web.ext.validate;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.opplugin.validator.HDTCDataBaseValidator;

/**
 * 个人信息维护外部定制保存校验器：多行信息组必须选择展示字段
 */
public class PersonInfoSaveValidator extends HDTCDataBaseValidator {

    private final String SHOW_COLS_EMPTY_ERROR = ResManager.loadKDString("多行信息组的展示字段不能为空。",
            "PersonInfoSaveValidator_0", "hdtc-hrbm-opplugin");

    @Override
    public void validate() {
        super.validate();
        Arrays.stream(dataEntities)
                .forEach(dataEntity -> {
                    DynamicObject personInfoDyn = dataEntity.getDataEntity();
                    // Single-row groups may leave showcols empty. For a multi-row group, an absent
                    // collection fails too, as record 21 in the ext case test shows.
                    if (personInfoDyn.getBoolean("ismul") && CollectionUtils.isEmpty(personInfoDyn.getDynamicObjectCollection("showcols"))) {
                        addErrorMessage(dataEntity, SHOW_COLS_EMPTY_ERROR);
                    }
                });
    }
}
