/*
 * Copies SQL verification results from the selected records onto the batch task records with the
 * same batch number, then saves those tasks. The selected records are read by their batch_number
 * field and used to query batch tasks, which are matched on their own batchnumber field. Each
 * selected record then writes its verify status and remark onto the matching task. All fetched
 * tasks are saved together in the same transaction.
 */
package kd.hdtc.hrbm.opplugin.web.datafix;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskEntityService;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 功能描述：数据修复任务 操作-sql校验结果确认
 * <p>
 */
public class DataFixTaskVerifyResultConfirmOp extends HDTCDataBaseOp {

    private final IDFBatchTaskEntityService idfBatchTaskEntityService =
            ServiceFactory.getService(IDFBatchTaskEntityService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("batch_number");
        args.getFieldKeys().add("verifystatus");
        args.getFieldKeys().add("verifyremark");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // The source records use the key batch_number, while the batch tasks are matched on
        // batchnumber further down.
        Set<String> batchNumberSet = Arrays.stream(dataEntities)
                .map(dyn -> dyn.getString("batch_number"))
                .collect(Collectors.toSet());
        DynamicObject[] batchTasks = idfBatchTaskEntityService.queryByBatchNumberList(batchNumberSet);
        // When no batch task matches any number, nothing is modified and no save is issued.
        if (ArrayUtils.isEmpty(batchTasks)) {
            return;
        }
        // The merge function keeps the first task when two share a batch number; the later
        // duplicate gets no new values but is still saved with the array.
        Map<String, DynamicObject> batchNumberAndBatchTaskMap = Arrays.stream(batchTasks)
                .collect(Collectors.toMap(dy -> dy.getString("batchnumber"), Function.identity(),
                        (x1, x2) -> x1));
        // Selected records without a matching task are skipped. If two selected records carry the
        // same batch number, the later one's status and remark overwrite the earlier one's.
        Arrays.stream(dataEntities)
                .forEach(dy -> {
                    DynamicObject batchTask = batchNumberAndBatchTaskMap.get(dy.getString("batch_number"));
                    if (batchTask != null) {
                        // sql执行校验结果
                        batchTask.set("verifystatus", dy.getString("verifystatus"));
                        // sql执行校验的备注
                        batchTask.set("verifyremark", dy.getString("verifyremark"));
                    }

                });
        // The whole queried array is saved, including tasks that no selected record changed.
        idfBatchTaskEntityService.save(batchTasks);
    }

}
