/*
 * Blocks disabling a blood relation record while an enabled record outside the current selection
 * names it as parent. validate runs the base checks first. It then queries child relations of the
 * selected ids, narrowed by the enable filter constant, and reduces them to a set of parent ids.
 * Every selected record whose id is in that set gets one error.
 */
package kd.hdtc.hrbm.opplugin.web.datafix.validate;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBloodRelationEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.opplugin.validator.HDTCDataBaseValidator;

/**
 * 功能描述：血缘关系禁用校验，存在启用的子血缘关系时不允许禁用
 * <p>
 */
public class DFBloodRelationDisableValidator extends HDTCDataBaseValidator {

    /**
     * Loaded through ResManager so the message follows the user's language.
     */
    private final String ENABLE_ERROR = ResManager.loadKDString(
            "存在启用的子血缘关系，不允许禁用。",
            "DFBloodRelationDisableValidator_0", "hdtc-hrbm-opplugin");

    private final IDFBloodRelationEntityService bloodRelationEntityService =
            ServiceFactory.getService(IDFBloodRelationEntityService.class);

    @Override
    public void validate() {
        super.validate();
        validateEnable();
    }

    private void validateEnable() {
        DynamicObject[] enableSubBloodRelations = queryEnableSubBloodRelation();

        // The query selects only the parent field, so each result is used just to read the parent
        // reference's id.
        Set<Long> parentIdSet = Arrays.stream(enableSubBloodRelations)
                .map(dyn -> dyn.getDynamicObject("parent"))
                .map(dyn -> dyn.getLong("id"))
                .collect(Collectors.toSet());

        Arrays.stream(dataEntities)
                .forEach(dataEntity -> {
                    if (parentIdSet.contains(dataEntity.getDataEntity().getLong("id"))) {
                        addErrorMessage(dataEntity, ENABLE_ERROR);
                    }
                });
    }

    private DynamicObject[] queryEnableSubBloodRelation() {
        List<Long> bloodRelationIdList = Arrays.stream(dataEntities)
                .map(dataEntity -> dataEntity.getDataEntity().getLong("id"))
                .collect(Collectors.toList());

        // Excluding the selected ids means children disabled in the same batch do not block their
        // parent. For example, disabling parent 1 together with its child 2 passes, because child
        // 2 is dropped by this filter.
        QFilter idFilter = new QFilter("id", "not in", bloodRelationIdList);
        QFilter parentFilter = new QFilter("parent", "in", bloodRelationIdList);
        return bloodRelationEntityService.query("parent", new QFilter[]{idFilter, parentFilter, QFilterConstants.Q_ENABLE});
    }

}
