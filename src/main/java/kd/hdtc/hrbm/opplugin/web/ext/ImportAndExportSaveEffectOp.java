/*
 * After an import/export configuration is saved, builds an external customization case for each
 * saved record and makes it effective. For every record a rule map is assembled from its template
 * rows: one pass over the main entry rows and one over the "sub"-prefixed rows. Each template's
 * selected fields become the fields to add. Every other property in the operation variable
 * allPropSet becomes a field to delete. The map is passed to saveExtCaseManage with the record's
 * logicentity and the IMPORT_EXPORT_CONFIG constant, and the returned id goes straight to effect.
 */
package kd.hdtc.hrbm.opplugin.web.ext;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;
import kd.hr.hies.api.dto.TplSimpleInfo;
import kd.hr.hies.api.dto.TplSimpleInfos;

/**
 * 导入导出配置保存后生成外部定制案例并生效
 */
@SuppressWarnings("unchecked")
public class ImportAndExportSaveEffectOp extends HDTCDataBaseOp {

    private final IExtCaseManageDomainService extCaseManageDomainService = ServiceFactory.getService(IExtCaseManageDomainService.class);

    /**
     * Passed unchanged as the second argument of saveExtCaseManage for every record.
     */
    private final Long IMPORT_EXPORT_CONFIG = 2132003657607023616L;

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // Runs after the transaction. Each record gets its own case, created and then made
        // effective in two separate calls.
        DynamicObject[] dataEntities = args.getDataEntities();
        //生效
        for (DynamicObject dynamicObject : dataEntities) {
            //保存外部定制数据案例
            Long extCaseManageId = extCaseManageDomainService.saveExtCaseManage(dynamicObject.getDynamicObject("logicentity"), IMPORT_EXPORT_CONFIG, 0L, getCaseRule(dynamicObject));
            //生效
            extCaseManageDomainService.effect(extCaseManageId);
        }
    }

    private Map<String, Object> getCaseRule(DynamicObject dataEntity) {
        //获取规则包
        Map<String, Object> caseRuleMap = Maps.newHashMapWithExpectedSize(16);
        // allPropSet arrives on the operation option as a JSON string and is parsed into a Set. It
        // is the full property list that unselected fields are measured against, and it is parsed
        // again for each record.
        String allPropStr = this.getOption().getVariableValue("allPropSet");
        Set<String> allPropSet = (Set<String>) SerializationUtils.fromJsonString(allPropStr, Set.class);
        TplSimpleInfos tplSimpleInfos = new TplSimpleInfos();
        // An empty prefix reads "entryentity", "selectfields" and "templatenumber". The "sub"
        // prefix reads "subentryentity", "subselectfields" and "subtemplatenumber".
        tplSimpleInfos.setEntityTpls(this.getTplSimpleInfo(dataEntity, allPropSet, ""));
        tplSimpleInfos.setEntryTpls(this.getTplSimpleInfo(dataEntity, allPropSet, "sub"));
        caseRuleMap.put("tplSimpleInfos", tplSimpleInfos);
        caseRuleMap.put("entitynumber", dataEntity.getString("entitynumber"));
        // Stores only the logicentity id in the rule, while the whole logicentity object is passed
        // separately to saveExtCaseManage.
        caseRuleMap.put("logicentity", dataEntity.getDynamicObject("logicentity").getLong("id"));
        return caseRuleMap;
    }

    private List<TplSimpleInfo> getTplSimpleInfo(DynamicObject dataEntity, Set<String> allPropSet, String prefixKey){
        List<TplSimpleInfo> tpls = new ArrayList<>(8);
        DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection(prefixKey + "entryentity");
        entryentity.forEach(subEntryDy -> {
            DynamicObjectCollection selectFields = subEntryDy.getDynamicObjectCollection(prefixKey + "selectfields");
            // Collecting into a Set drops duplicate propkeys, so a field selected twice is added
            // once.
            Set<String> subSelectFieldSet
                    = selectFields.stream().map(field -> field.getString("fbasedataid.propkey"))
                                            .collect(Collectors.toSet());
            // 未选中的字段作为删除字段
            Sets.SetView<String> view = Sets.difference(allPropSet, subSelectFieldSet);
            TplSimpleInfo tplSimpleInfo = new TplSimpleInfo(null, null, false);
            tplSimpleInfo.setNumber(subEntryDy.getString(prefixKey + "templatenumber"));
            tplSimpleInfo.setAddFieldNumbers(new ArrayList<>(subSelectFieldSet));
            // Example: allPropSet {a,b,c} with selected {a,c} gives add [a,c] and delete [b]. A
            // selected key missing from allPropSet still goes to the add list. The difference view
            // is copied into a new list here.
            tplSimpleInfo.setDeleteFieldNumbers(new ArrayList<>(view));
            tpls.add(tplSimpleInfo);
        });
        return tpls;
    }
}
