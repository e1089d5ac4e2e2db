/*
 * Collects the left-hand field names from the condition strings of every enabled lineage relation
 * in one scene. This tells callers which fields a data fix under that scene is keyed on.
 */
package kd.hdtc.hrbm.business.domain.datafix.bo.validator;

import com.google.common.base.Splitter;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBloodRelationEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 业务规则数据订正校验
 */
public class BizRuleDataFixValidatorBo {

    /**
     * 场景下启用的血缘关系的条件字段，条件格式：a = b and c = d，取等号左侧字段 a、c
     */
    public static Set<String> getConditionFieldSetBySceneId(Long sceneId) {
        IDFBloodRelationEntityService bloodRelationEntityService = ServiceFactory.getService(IDFBloodRelationEntityService.class);
        DynamicObject[] bloodRelations = bloodRelationEntityService.query("condition",
                new QFilter[]{new QFilter("scene", "=", sceneId), QFilterConstants.Q_ENABLE});
        Set<String> conditionFieldSet = new HashSet<>(16);
        for (DynamicObject bloodRelation : bloodRelations) {
            // Lowercased with the root locale so that an upper-case AND separator still matches
            // the " and " splitter. Null or empty conditions are skipped.
            String conditionStr = StringUtils.lowerCase(bloodRelation.getString("condition"), Locale.ROOT);
            if (StringUtils.isEmpty(conditionStr)) {
                continue;
            }
            // Example: "A = B and c=d" becomes "a = b and c=d", splits into "a = b" and "c=d", and
            // yields the fields a and c.
            for (String singleCondition : Splitter.on(" and ").trimResults().splitToList(conditionStr)) {
                List<String> fieldList = Splitter.on("=").trimResults().splitToList(singleCondition);
                // A part with no equals sign, or with more than one, does not split into exactly
                // two pieces and is dropped, as is a part with nothing left of the sign.
                if (fieldList.size() == 2 && StringUtils.isNotEmpty(fieldList.get(0))) {
                    conditionFieldSet.add(fieldList.get(0));
                }
            }
        }
        // Empty when the scene has no enabled relation with a usable condition.
        return conditionFieldSet;
    }
}
