/*
 * Localized messages for shared task pool operations. Each constant pairs default Chinese text
 * with a resource id in the hdtc-hrbm-common project.
 */
package kd.hdtc.hrbm.common.msgEnum;

import kd.bos.dataentity.resource.ResManager;

/**
 * 共享任务池提示信息
 */
public enum SharedTaskPoolEnum {

    SOURCE_BILL_NOT_EMPTY("来源单据不能为空。", "SharedTaskPoolEnum_0"),

    /**
     * Contains a %s placeholder, so callers must format the text returned by get with the bill.
     */
    CONCURRENT_TIP("单据【%s】正在生成共享任务池，请稍后重试。", "SharedTaskPoolEnum_1"),

    SAVE_SUCCESS_AND_SYNC_FAIL("保存成功，同步人员任务池失败。", "SharedTaskPoolEnum_2"),

    CREATE_QUERY_CONF_FAIL_TIP("生成查询视图或查询列表失败。", "SharedTaskPoolEnum_3"),

    BIZTASKENTITY_NOT_ALLOW_CREATE("该单据不允许创建业务任务实体。", "SharedTaskPoolEnum_4"),

    CREATE_BIZTASKENTITY_FAIL("创建业务任务实体失败。", "SharedTaskPoolEnum_5");

    private final String message;

    private final String resourceId;

    SharedTaskPoolEnum(String message, String resourceId) {
        this.message = message;
        this.resourceId = resourceId;
    }

    /**
     * Resolved through ResManager on each call, not cached in the constant.
     */
    public String get() {
        return ResManager.loadKDString(message, resourceId, "hdtc-hrbm-common");
    }
}
