/*
 * Stores external customization case records for a data object and switches which one is in
 * effect. saveExtCaseManage always writes a new disabled record. effect later enables one record
 * and disables every other enabled record with the same case and object, leaving the target as the
 * only enabled one among them once the save succeeds. Records live in the hrbm_extcasemanage form.
 */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;

/**
 * 外部定制案例管理领域服务
 */
public class ExtCaseManageDomainServiceImpl implements IExtCaseManageDomainService {

    private final IBaseEntityService extCaseManageEntityService = CommonEntityServiceFactory.getEntityService("hrbm_extcasemanage");

    @Override
    public Long saveExtCaseManage(DynamicObject obj, Long extCaseId, Long parentId, Map<String, Object> caseRule) {
        DynamicObject extCaseManage = extCaseManageEntityService.generateEmptyDynamicObject();
        extCaseManage.set("extcase", extCaseId);
        // The object is identified by its entity type name plus its primary key as text, the same
        // pair that effect matches on.
        extCaseManage.set("objentity", obj.getDataEntityType().getName());
        extCaseManage.set("objid", String.valueOf(obj.getPkValue()));
        extCaseManage.set("parent", parentId);
        DynamicObjectUtils.setBigText(extCaseManage, "caserule", SerializationUtils.toJsonString(caseRule));
        // "0" marks a disabled record here, and effect sets "1" to enable one.
        extCaseManage.set("enable", "0");
        extCaseManageEntityService.save(new DynamicObject[]{extCaseManage});
        // The id is read back from the object after the save.
        return extCaseManage.getLong("id");
    }

    @Override
    public void effect(Long extCaseManageId) {
        DynamicObject[] extCaseManages = extCaseManageEntityService.query("", new QFilter("id", "=", extCaseManageId).toArray());
        // An unknown id is ignored without error.
        if (ArrayUtils.isEmpty(extCaseManages)) {
            return;
        }
        DynamicObject extCaseManage = extCaseManages[0];
        // 同一案例、同一对象的其他已生效案例失效
        DynamicObject[] effectedCases = extCaseManageEntityService.query("id,enable", new QFilter[]{
                new QFilter("extcase", "=", extCaseManage.getLong("extcase.id")),
                new QFilter("objentity", "=", extCaseManage.getString("objentity")),
                new QFilter("objid", "=", extCaseManage.getString("objid")),
                new QFilter("id", "!=", extCaseManageId),
                QFilterConstants.Q_ENABLE});
        // The record being enabled is excluded from the query by id, so it is not disabled and
        // then re-enabled.
        Arrays.stream(effectedCases).forEach(effectedCase -> effectedCase.set("enable", "0"));
        extCaseManage.set("enable", "1");
        // The disabled records and the newly enabled one are saved in a single call.
        extCaseManageEntityService.save(ArrayUtils.add(effectedCases, extCaseManage));
    }
}
