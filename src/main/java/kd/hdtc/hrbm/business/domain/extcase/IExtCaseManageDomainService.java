package kd.hdtc.hrbm.business.domain.extcase;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 外部定制案例管理领域服务
 */
public interface IExtCaseManageDomainService {

    /**
     * 保存外部定制案例（未生效）
     *
     * @param obj       定制对象
     * @param extCaseId 外部定制案例
     * @param parentId  父案例
     * @param caseRule  案例规则
     * @return 外部定制案例管理id
     */
    Long saveExtCaseManage(DynamicObject obj, Long extCaseId, Long parentId, Map<String, Object> caseRule);

    /**
     * 生效外部定制案例，同一案例、同一对象的其他已生效案例失效
     */
    void effect(Long extCaseManageId);
}
