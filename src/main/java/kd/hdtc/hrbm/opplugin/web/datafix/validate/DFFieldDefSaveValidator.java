/*
 * Checks field definition records on save against the metadata of their entity. The field info
 * entry (entryentity) must have rows, and each fieldkey must exist on the entity. The related
 * field entry (entryentity_rel) is optional; each relfieldkey must exist, be a basedata field and,
 * when a related field definition is set, point at the same entity as that field's basedata. Both
 * entry checks share one MainEntityType per record and only add messages.
 */
package kd.hdtc.hrbm.opplugin.web.datafix.validate;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * 功能描述：字段定义保存校验
 * <p>
 */
public class DFFieldDefSaveValidator extends DFFieldCommonSaveValidator {

    private final String FIELD_INFO_NULL_ERROR = ResManager.loadKDString(
            "字段信息不能为空。",
            "DFFieldDefSaveValidator_0", "hdtc-hrbm-opplugin");

    private final String FIELD_INFO_EXIST_ERROR = ResManager.loadKDString(
            "字段信息单据体中字段【%1$s】不是实体【%2$s】上的字段，请检查。",
            "DFFieldDefSaveValidator_1", "hdtc-hrbm-opplugin");

    private final String FIELD_DEF_EXIST_ERROR = ResManager.loadKDString(
            "关联字段信息单据体中字段【%1$s】不是关联字段对应实体【%2$s】上的字段，请检查。",
            "DFFieldDefSaveValidator_2", "hdtc-hrbm-opplugin");

    private final String FIELD_DEF_TYPE_ERROR = ResManager.loadKDString(
            "关联字段信息单据体中字段【%1$s】不是基础资料类型字段，请检查。",
            "DFFieldDefSaveValidator_3", "hdtc-hrbm-opplugin");

    private final String FIELD_DEF_REF_FIELD_ERROR = ResManager.loadKDString(
            "关联字段信息单据体中字段【%1$s】对应的基础资料【%2$s】与关联字段【%3$s】上的实体【%4$s】不一致，请检查。",
            "DFFieldDefSaveValidator_4", "hdtc-hrbm-opplugin");

    @Override
    public void validate() {
        super.validate();
        Arrays.stream(dataEntities)
                .forEach(dataEntity -> {
                    // Metadata is resolved once per record and passed to both entry checks.
                    String entity = dataEntity.getDataEntity().getDynamicObject("entity").getString("id");
                    MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entity);
                    fieldInfoValidate(dataEntity, mainEntityType);
                    refFieldValidate(dataEntity, mainEntityType);
                });
    }

    private void fieldInfoValidate(ExtendedDataEntity dataEntity, MainEntityType mainEntityType) {
        DynamicObject fieldDefDyn = dataEntity.getDataEntity();
        DynamicObjectCollection fieldInfoCollection = fieldDefDyn.getDynamicObjectCollection("entryentity");
        // Reporting an empty entry does not return. On an empty collection the loop below adds
        // nothing more.
        if (CollectionUtils.isEmpty(fieldInfoCollection)) {
            addErrorMessage(dataEntity, FIELD_INFO_NULL_ERROR);
        }
        List<String> fieldList = fieldInfoCollection.stream()
                .map(dyn -> dyn.getString("fieldkey"))
                .collect(Collectors.toList());
        // Each unknown key adds its own message; two unknown keys give two errors.
        fieldList.forEach(field -> fieldExistValidate(dataEntity, mainEntityType, field, FIELD_INFO_EXIST_ERROR));
    }

    private void refFieldValidate(ExtendedDataEntity dataEntity, MainEntityType mainEntityType) {
        DynamicObject fieldDefDyn = dataEntity.getDataEntity();
        DynamicObjectCollection refFieldCollection = fieldDefDyn.getDynamicObjectCollection("entryentity_rel");
        if (CollectionUtils.isEmpty(refFieldCollection)) {
            // With no related field rows there is nothing to check, and no error is added.
            return;
        }

        refFieldCollection.forEach(refFieldDyn -> {
            String refField = refFieldDyn.getString("relfieldkey");
            fieldExistValidate(dataEntity, mainEntityType, refField, FIELD_DEF_EXIST_ERROR);
            // The base class versions are used here, so unlike DFFieldConfigSaveValidator there is
            // no exception for "id"; it must be a basedata field.
            fieldBasedataTypeValidate(dataEntity, mainEntityType, refField, FIELD_DEF_TYPE_ERROR);
            // When relfield is empty, the base guard skips the entity comparison for that row.
            fieldDefValidate(dataEntity, mainEntityType, refField, refFieldDyn.getDynamicObject("relfield"), FIELD_DEF_REF_FIELD_ERROR);
        });
    }

}
