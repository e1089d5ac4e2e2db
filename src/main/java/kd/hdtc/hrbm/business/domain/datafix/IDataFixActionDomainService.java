package kd.hdtc.hrbm.business.domain.datafix;

/**
 * 数据订正任务操作领域服务，均按批次处理
 */
public interface IDataFixActionDomainService {

    /**
     * 重试：处理中、已异常的任务重新订正
     */
    void retryByBatchNumber(String batchNumber);

    /**
     * 回滚：已完成的任务恢复原值
     */
    void rollBackByBatchNumber(String batchNumber);

    /**
     * 重试回滚：回滚异常的任务重新回滚
     */
    void retryRollbackByBatchNumber(String batchNumber);

    /**
     * 忽略事务异常：已异常的任务置为已忽略
     */
    void ignoreExceptionByBatchNumber(String batchNumber);

    /**
     * 忽略回滚异常：回滚异常的任务置为已完成
     */
    void ignoreRollbackExceptionByBatchNumber(String batchNumber);
}
