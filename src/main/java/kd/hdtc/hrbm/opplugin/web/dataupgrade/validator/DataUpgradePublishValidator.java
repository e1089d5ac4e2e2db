/*
 * Rejects publishing any upgrade package whose publishstatus is already "1". Each such package
 * gets its own error, while the other selected packages still go through.
 */
package kd.hdtc.hrbm.opplugin.web.dataupgrade.validator;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.opplugin.validator.HDTCDataBaseValidator;

/**
 * 数据升级包发布校验器：已发布的升级包不允许再次发布
 */
public class DataUpgradePublishValidator extends HDTCDataBaseValidator {

    private final String PUBLISHED_ERROR = ResManager.loadKDString("数据升级包已发布，不允许重复发布。",
            "DataUpgradePublishValidator_0", "hdtc-hrbm-opplugin");

    @Override
    public void validate() {
        super.validate();
        Arrays.stream(dataEntities)
                .forEach(dataEntity -> {
                    // Only the exact string "1" counts as published. "0" or a missing status
                    // passes, as packages 1 and 3 in the publish test show.
                    if (StringUtils.equals(dataEntity.getDataEntity().getString("publishstatus"), "1")) {
                        addErrorMessage(dataEntity, PUBLISHED_ERROR);
                    }
                });
    }
}
