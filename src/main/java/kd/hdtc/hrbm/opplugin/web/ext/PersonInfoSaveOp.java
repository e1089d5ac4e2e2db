/*
 * Saves a personal-information external customization. After the save transaction, each record's
 * display settings become a case rule, which is stored as an external case for the record's obj
 * with the ExtCasePreData.EIGHT constant and made effective at once. The rule holds the object
 * number, the show type, the multi flag and the selected columns, joined with commas in the order
 * of each column's index.
 */
package kd.hdtc.hrbm.opplugin.web.ext;

import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.common.constant.ExtCaseConstants;
import kd.hdtc.hrbm.opplugin.web.ext.validate.PersonInfoSaveValidator;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 个人信息维护外部定制保存生效插件
 */
public class PersonInfoSaveOp extends HDTCDataBaseOp {

    private final IExtCaseManageDomainService extCaseManageDomainService = ServiceFactory.getService(IExtCaseManageDomainService.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        addValidatorsEventArgs.addValidator(new PersonInfoSaveValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Each record produces its own case, saved and then made effective by the returned id.
        for (DynamicObject dynamicObject : dataEntities) {
            //保存外部定制数据案例
            Long extCaseManageId = extCaseManageDomainService.saveExtCaseManage(dynamicObject.getDynamicObject("obj"), ExtCaseConstants.ExtCasePreData.EIGHT, 0L, getCaseRule(dynamicObject));
            //生效
            extCaseManageDomainService.effect(extCaseManageId);
        }
    }

    private Map<String, Object> getCaseRule(DynamicObject dy){

        Map<String, Object> caseRuleMap = Maps.newHashMapWithExpectedSize(16);

        //案例数据
        String showType = dy.getString("showtype");
        // A null show type is stored as an empty string, so this key is never null in the rule.
        // obj.number and ismul are stored exactly as read.
        showType = showType == null ? "" : showType;
        caseRuleMap.put("obj", dy.getString("obj.number"));
        caseRuleMap.put("showtype", showType);
        caseRuleMap.put("ismul", dy.getString("ismul"));

        //选择的字段
        StringBuilder sb = new StringBuilder();
        // Columns are sorted by fbasedataid.index, so the joined order follows that index and not
        // the row order. Each propkey gets a trailing comma.
        dy.getDynamicObjectCollection("showcols").stream().sorted(Comparator.comparingInt(item -> item.getInt("fbasedataid.index")))
                                                    .forEach(item -> {
                                                        sb.append(item.getString("fbasedataid.propkey")).append(",");
                                                    });
        // Example: keys name then age build "name,age,", which is trimmed to "name,age". With no
        // columns the showcols key is left out entirely.
        if (sb.length() > 0){
            caseRuleMap.put("showcols", sb.substring(0, sb.length() - 1));
        }

        return caseRuleMap;
    }
}
