/*
 * Checks blood relation records on save. For each record it loads the metadata of the referenced
 * entity and reports an error if fieldkey is not a property of that entity, using the shared check
 * from DFFieldCommonSaveValidator. It then validates the free-text condition. A condition is split
 * on " and ", and each piece must be exactly two non-empty sides around "=".
 */
package kd.hdtc.hrbm.opplugin.web.datafix.validate;

import com.google.common.base.Splitter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * 功能描述：血缘关系保存校验
 * <p>
 */
public class DFBloodRelationSaveValidator extends DFFieldCommonSaveValidator {

    private final String FIELD_EXIST_ERROR = ResManager.loadKDString(
            "字段【%1$s】不是实体【%2$s】上的字段，请检查。",
            "DFBloodRelationSaveValidator_0", "hdtc-hrbm-opplugin");

    private final String CONDITION_ERROR = ResManager.loadKDString(
            "条件【%s】设置不合法，请检查。",
            "DFBloodRelationSaveValidator_1", "hdtc-hrbm-opplugin");

    @Override
    public void validate() {
        super.validate();

        Arrays.stream(dataEntities)
                .forEach(dataEntity -> {
                    DynamicObject bloodRelationDyn = dataEntity.getDataEntity();
                    // The id of the entity reference is the entity number used to fetch its
                    // MainEntityType.
                    String entity = bloodRelationDyn.getDynamicObject("entity").getString("id");
                    String field = bloodRelationDyn.getString("fieldkey");
                    MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entity);
                    // Both checks always run; errors accumulate on the record instead of stopping
                    // at the first.
                    fieldExistValidate(dataEntity, mainEntityType, field, FIELD_EXIST_ERROR);
                    conditionValidate(dataEntity);
                });
    }

    private void conditionValidate(ExtendedDataEntity dataEntity) {
        DynamicObject bloodRelationDyn = dataEntity.getDataEntity();
        String conditionStr = bloodRelationDyn.getString("condition");

        // Lower-casing first lets an upper-case " AND " match the " and " separator. It also means
        // the error message shows the condition in lower case. A blank (null) condition stays null.
        conditionStr = StringUtils.lowerCase(conditionStr, Locale.ROOT);

        if (StringUtils.isEmpty(conditionStr)) {
            return;
        }

        // 条件格式：a = b and c = d
        List<String> singleConditionList = Splitter.on(" and ").trimResults().splitToList(conditionStr);

        singleConditionList.forEach(singleCondition -> {

            List<String> fieldList = Splitter.on("=").trimResults().splitToList(singleCondition);
            // A piece without "=" gives one part, and a piece like "a =" gives an empty right
            // side; both are reported, each with its own message.
            if (fieldList.size() != 2
                    || StringUtils.isEmpty(fieldList.get(0))
                    || StringUtils.isEmpty(fieldList.get(1))
            ) {
                String errorMsg = String.format(Locale.ROOT, CONDITION_ERROR, singleCondition);
                addErrorMessage(dataEntity, errorMsg);
            }
        });
    }
}
