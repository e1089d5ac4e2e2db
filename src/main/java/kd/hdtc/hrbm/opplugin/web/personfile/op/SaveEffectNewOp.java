/*
 * Runs after the save transaction to register and activate an extension case for the saved
 * record's "bizmodel". The extension-case id comes from the operation variable
 * "logicentity_extCaseKey". The domain service saves a case-manage entry with that id and a rule
 * map, and the id it returns is passed straight to effect().
 */
package kd.hdtc.hrbm.opplugin.web.personfile.op;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

public class SaveEffectNewOp extends HDTCDataBaseOp {

    private final IExtCaseManageDomainService extCaseManageDomainService =
            ServiceFactory.getService(IExtCaseManageDomainService.class);

    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
        final DynamicObject dy = e.getDataEntities()[0];
        // A missing or non-numeric variable is assumed to convert to 0, which is the value the
        // next check rejects.
        final long extCaseId = ConvertUtils.toLong(getOption().getVariableValue("logicentity_extCaseKey"));
        if (extCaseId == 0L) {
            throw new HRBMBizException(
                    ResManager.loadKDString("无法匹配到扩展场景，请联系管理员。", "LogicEntitySaveOp_0", "hdtc-hrbm-opplugin"));
        }
        // Both calls depend on the first entity only, so a batch save activates a case for its
        // first record alone.
        final Long extCaseManageId = this.extCaseManageDomainService.saveExtCaseManage(dy.getDynamicObject("bizmodel"), extCaseId, 0L, this.getCaseRule(dy));
        this.extCaseManageDomainService.effect(extCaseManageId);
    }

    /**
     * The returned rule map holds one entry: the bizmodel id under the key "bizmodel".
     */
    private Map<String, Object> getCaseRule(final DynamicObject dy) {
        final Map<String, Object> caseRuleMap = Maps.newHashMapWithExpectedSize(4);
        caseRuleMap.put("bizmodel", dy.getLong("bizmodel.id"));
        return caseRuleMap;
    }

}
