/*
 * Checks field config records on save. The configured fieldkey must exist on the chosen entity and
 * must be a basedata field or the id field. When a query field definition is linked, its entity
 * must match the field's basedata entity. Two of the common checks are overridden so that a key
 * equal to "id", in any letter case, passes both the type check and the definition check.
 */
package kd.hdtc.hrbm.opplugin.web.datafix.validate;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * 功能描述：字段配置保存校验器
 * <p>
 */
public class DFFieldConfigSaveValidator extends DFFieldCommonSaveValidator {

    /**
     * This pattern has one placeholder; the entity display name also passed by
     * fieldBasedataTypeValidate is ignored by String.format.
     */
    private final String FIELD_TYPE_ERROR = ResManager.loadKDString(
            "字段【%s】不是ID或者基础资料类型字段，请检查。",
            "DFFieldConfigSaveValidator_0", "hdtc-hrbm-opplugin");

    private final String FIELD_DEF_ERROR = ResManager.loadKDString(
            "字段【%1$s】对应的基础资料【%2$s】与查询字段定义【%3$s】上的实体【%4$s】不一致，请检查。",
            "DFFieldConfigSaveValidator_1", "hdtc-hrbm-opplugin");

    /**
     * Reuses the resource key of DFBloodRelationSaveValidator, so both validators show the same
     * text.
     */
    private final String FIELD_EXIST_ERROR = ResManager.loadKDString(
            "字段【%1$s】不是实体【%2$s】上的字段，请检查。",
            "DFBloodRelationSaveValidator_0", "hdtc-hrbm-opplugin");

    @Override
    public void validate() {
        super.validate();
        Arrays.stream(dataEntities)
                .forEach(this::fieldValidate);
    }

    private void fieldValidate(ExtendedDataEntity dataEntity) {
        DynamicObject fieldConfigDyn = dataEntity.getDataEntity();
        String entity = fieldConfigDyn.getDynamicObject("entity").getString("id");
        String fieldKey = fieldConfigDyn.getString("fieldkey");
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entity);
        // The three checks run independently. An unknown key gets both the existence and type
        // errors, and the definition check then skips it because no basedata property is found.
        fieldExistValidate(dataEntity, mainEntityType, fieldKey, FIELD_EXIST_ERROR);
        fieldBasedataTypeValidate(dataEntity, mainEntityType, fieldKey, FIELD_TYPE_ERROR);
        fieldDefValidate(dataEntity, mainEntityType, fieldKey, fieldConfigDyn.getDynamicObject("fielddef"), FIELD_DEF_ERROR);
    }

    @Override
    protected void fieldDefValidate(ExtendedDataEntity dataEntity,
                                    MainEntityType mainEntityType,
                                    String field,
                                    DynamicObject defDyn,
                                    String errorInfo
    ) {
        if (defDyn == null) {
            return;
        }

        // For example, fieldkey "ID" with a field definition set returns here without any entity
        // comparison.
        if (StringUtils.equalsIgnoreCase("id", field)) {
            // 基础资料 id 不做校验
            return;
        }
        doFieldDefValidate(dataEntity, mainEntityType, field, defDyn, errorInfo);
    }

    @Override
    protected void fieldBasedataTypeValidate(ExtendedDataEntity dataEntity,
                                             MainEntityType mainEntityType,
                                             String field,
                                             String errorInfo
    ) {
        Map<String, IDataEntityProperty> allFieldMap = mainEntityType.getAllFields();
        IDataEntityProperty property = allFieldMap.get(field);

        // This runs before the basedata test, so "id" is accepted even though it is not a
        // BasedataProp; any other non-basedata or unknown key is reported.
        if (StringUtils.equalsIgnoreCase("id", field)) {
            // id 字段也可以
            return;
        }
        if (!(property instanceof BasedataProp)) {
            String errorMsg = String.format(Locale.ROOT, errorInfo,
                    field,
                    mainEntityType.getDisplayName());
            addErrorMessage(dataEntity, errorMsg);
        }
    }
}
