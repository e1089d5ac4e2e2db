package kd.hdtc.hrbm.common.constant;

/**
 * 数据订正常量
 */
public class DataFixConstants {

    /** 任务状态：处理中 */
    public static final String TASK_STATUS_PROCESSING = "P";

    /** 任务状态：已完成 */
    public static final String TASK_STATUS_COMPLETED = "C";

    /** 任务状态：已异常 */
    public static final String TASK_STATUS_EXCEPTION = "E";

    /** 任务状态：已回滚 */
    public static final String TASK_STATUS_ROLLBACK = "R";

    /** 任务状态：回滚异常 */
    public static final String TASK_STATUS_ROLLBACK_EXCEPTION = "F";

    /** 任务状态：已忽略异常 */
    public static final String TASK_STATUS_IGNORED = "I";
}
