/*
 * Creates and inspects the distributed lock for one data-fix batch, naming it with a fixed prefix
 * plus the batch number.
 */
package kd.hdtc.hrbm.common.utils.datafix;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;

/**
 * 数据订正任务批次锁
 */
public class DataFixTaskDLockUtils {

    /**
     * Shared by both methods so that the holder lookup names the same lock that createDLock
     * returns; for example, batch B001 uses hrbm_datafix_B001.
     */
    private static final String LOCK_PREFIX = "hrbm_datafix_";

    /**
     * 创建批次锁
     */
    public static DLock createDLock(String batchNumber) {
        return DLock.create(LOCK_PREFIX + batchNumber);
    }

    /**
     * 获取任务所在批次的锁持有者，未加锁时返回null
     */
    public static String getLockInfo(DynamicObject task) {
        return DLock.getHolder(LOCK_PREFIX + task.getString("batchnumber"));
    }
}
