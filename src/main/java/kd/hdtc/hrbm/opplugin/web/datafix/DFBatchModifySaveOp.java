/*
 * Applies one new field value to a set of business records for a data-fix scene, then hands those
 * records to the remote saveDataFixList service instead of saving them here. The first data entity
 * of the operation describes the change: which form and field to fix, how the value is shown, and
 * any target base data ids. The primaryKeys option names the records. beginOperationTransaction
 * queries those records with the fixed field, the scene's condition fields and some version
 * fields. It then sets the value in the way that fits the field kind, builds a DataFixMServiceBo,
 * calls the service and copies its outcome into this operation's result.
 */
package kd.hdtc.hrbm.opplugin.web.datafix;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hdtc.hrbm.business.domain.datafix.bo.validator.BizRuleDataFixValidatorBo;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.hdtc.hrbm.datafix.DataFixMServiceBo;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * 数据订正-批量字段替换
 **/
public class DFBatchModifySaveOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        // JSON array of the ids of the target records, passed as an operation option rather than
        // as a data entity.
        String primaryKeys = this.getOption().getVariableValue("primaryKeys");
        // Only the first data entity is read, so one operation describes one field change.
        DynamicObject dataEntity = beginOperationTransactionArgs.getDataEntities()[0];

        String showField = dataEntity.getString("showfield");
        String dataFormId = dataEntity.getString("data_formid");

        String baseDataEntityNumber = dataEntity.getString("basedataentitynumber");
        String baseDataIds = dataEntity.getString("basedataids");
        String fieldName = dataEntity.getString("fieldnames");
        String sceneId = dataEntity.getString("scene_id");
        String sceneNumber = dataEntity.getString("scene_number");

        // 修订字段值
        Object value = dataEntity.get(showField);
        // Collects every column the later query must return; getBizDataList adds more to this same
        // set.
        Set<String> queryFieldSet = new HashSet<>(16);
        queryFieldSet.add(fieldName);

        // 如果是大文本字段，需要查询出大文本额外字段
        if ("largetextfield".equals(showField)) {
            // Large text also keeps a companion column named with a _tag suffix, e.g. remark gives
            // remark_tag, so both are loaded.
            queryFieldSet.add(fieldName + "_tag");
        }

        // 场景配置的条件字段也需查询
        Set<String> conditionFieldSet = BizRuleDataFixValidatorBo.getConditionFieldSetBySceneId(Long.parseLong(sceneId));
        if (CollectionUtils.isNotEmpty(conditionFieldSet)) {
            queryFieldSet.addAll(conditionFieldSet);
        }

        // Empty when primaryKeys is empty or no id matches a record of data_formid.
        DynamicObject[] dynamicObjects = getBizDataList(primaryKeys, dataFormId, queryFieldSet);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            // Nothing was found to fix, so the operation fails and the remote service is never
            // called.
            getOperationResult().setSuccess(false);
            // 可改成多语
            getOperationResult().setMessage("");
        } else {
            // showfield names the kind of input field the new value was entered in, and it picks
            // how the value is copied onto each record.
            if ("basedatafield".equals(showField)) {
                updateBaseDataField(dynamicObjects, fieldName, baseDataEntityNumber, baseDataIds);

            } else if ("mulbasedatafield".equals(showField)) {
                updateMulBaseDataField(dynamicObjects, fieldName, baseDataEntityNumber, baseDataIds);

            } else if ("largetextfield".equals(showField)) {
                // Reads the full large text, including its _tag part, from the form and writes the
                // same text to every record.
                String largeText = DynamicObjectUtils.getBigText(dataEntity, showField);
                // 直接同步到目标实体
                Arrays.stream(dynamicObjects).forEach(dy -> DynamicObjectUtils.setBigText(dy, fieldName, largeText));

            } else {
                // Plain fields receive the raw value read from the showfield property.
                Arrays.stream(dynamicObjects).forEach(dy -> dy.set(fieldName, value));
            }
            // The records are only changed in memory up to here; persisting them is left to the
            // service.
            DataFixMServiceBo dataFixMServiceBo = getDataFixMServiceBo(fieldName, sceneId, sceneNumber, dynamicObjects);
            @SuppressWarnings("unchecked")
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper
                    .invokeBizService("hdtc", "hrbm", "IHRBMDataFixService", "saveDataFixList", new Object[]{dataFixMServiceBo});
            // Runs only on the branch with records, after the service call.
            parseResult(result);
        }
    }

    /**
     * Replaces the whole multi-select base data collection of each record with the base data named
     * by baseDataIds.
     */
    private void updateMulBaseDataField(DynamicObject[] dynamicObjects, String fieldName, String baseDataEntityNumber, String baseDataIds) {
        // Without a base data entity number the records are left unchanged, but the caller still
        // sends them to the service.
        if (StringUtils.isEmpty(baseDataEntityNumber)) {
            return;
        }

        // No ids selected means the field is cleared on every record.
        if (StringUtils.isEmpty(baseDataIds)) {
            Arrays.stream(dynamicObjects).forEach(dy -> {
                DynamicObjectCollection fieldDyCollection = dy.getDynamicObjectCollection(fieldName);
                fieldDyCollection.clear();
                dy.set(fieldName, fieldDyCollection);
            });
            return;
        }

        // Comma-separated ids, e.g. "10,20" gives [10, 20]; a non-numeric part throws
        // NumberFormatException.
        List<Long> targetDataIdList = Arrays.stream(baseDataIds.split(",")).map(Long::parseLong).collect(Collectors.toList());
        DynamicObject[] fieldDys = getDynamicObjects(baseDataEntityNumber, targetDataIdList, "id,name,number");
        // If none of the ids exist, the records keep their old values.
        if (!ArrayUtils.isEmpty(fieldDys)) {
            Map<Long, DynamicObject> idAndDyMap = Arrays.stream(fieldDys).collect(
                    Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (x1, x2) -> x1));
            Arrays.stream(dynamicObjects).forEach(dy -> {
                DynamicObjectCollection fieldDyCollection = dy.getDynamicObjectCollection(fieldName);
                fieldDyCollection.clear();
                // Rows are added in the order of basedataids; ids the query did not return are
                // skipped.
                targetDataIdList.forEach(targetDataId -> {
                    DynamicObject targetData = idAndDyMap.get(targetDataId);
                    if (targetData != null) {
                        DynamicObject fieldDy = fieldDyCollection.addNew();
                        // Each new row of the collection gets its own fresh id, generated for the
                        // table alias of that row's type.
                        fieldDy.set("pkid", DB.genLongId(fieldDy.getDataEntityType().getAlias()));
                        fieldDy.set("fbasedataid_id", targetDataId);
                        fieldDy.set("fbasedataid", targetData);
                    }
                });
            });
        }
    }

    /**
     * Sets a single base data reference on every record.
     */
    private void updateBaseDataField(DynamicObject[] dynamicObjects, String fieldName, String baseDataEntityNumber, String baseDataIds) {
        if (StringUtils.isEmpty(baseDataEntityNumber)) {
            return;
        }

        // No id selected means the reference is set to null on every record.
        if (StringUtils.isEmpty(baseDataIds)) {
            Arrays.stream(dynamicObjects).forEach(dy -> dy.set(fieldName, null));
            return;
        }

        List<Long> targetDataIdList = Arrays.stream(baseDataIds.split(",")).map(Long::parseLong).collect(Collectors.toList());
        DynamicObject[] fieldDys = getDynamicObjects(baseDataEntityNumber, targetDataIdList, "id,name,number");
        if (!ArrayUtils.isEmpty(fieldDys)) {
            // Only the first record the query returns is written, even when basedataids lists
            // several ids.
            DynamicObject fieldDy = fieldDys[0];
            Arrays.stream(dynamicObjects).forEach(dy -> dy.set(fieldName, fieldDy));
        }
    }


    /**
     * Copies the service's outcome onto this operation's result; an empty or null map leaves the
     * result as it was.
     */
    private void parseResult(Map<String, Object> result) {
        if (CollectionUtils.isEmpty(result)) {
            return;
        }
        OperationResult operationResult = (OperationResult) result.get("operationResult");
        // 更新给前端
        if (!operationResult.isSuccess()) {
            getOperationResult().setSuccess(operationResult.isSuccess());
            if (StringUtils.isNotEmpty(operationResult.getMessage())) {
                getOperationResult().setMessage(operationResult.getMessage());
            } else {
                String errorMsg = operationResult.getAllErrorInfo().stream().map(OperateInfo::getMessage).collect(Collectors.joining("\n"));
                getOperationResult().setMessage(errorMsg);
            }
        }
        // The success flag is mirrored in every case, including success.
        getOperationResult().setSuccess(operationResult.isSuccess());
    }

    /**
     * Builds the service request: the scene, the changed records, and the one column that was
     * updated.
     */
    private DataFixMServiceBo getDataFixMServiceBo(String fieldName, String sceneId, String sceneNumber, DynamicObject[] dynamicObjects) {
        DataFixMServiceBo dataFixMServiceBo = new DataFixMServiceBo();
        dataFixMServiceBo.setSceneId(Long.parseLong(sceneId));
        dataFixMServiceBo.setBillObjList(Arrays.asList(dynamicObjects));
        dataFixMServiceBo.setUpdateColSet(Collections.singleton(fieldName));
        dataFixMServiceBo.setAllUrlSet(new HashSet<>());
        // The batch number is a yyyyMMddHHmmssSSS timestamp of the current time, then an
        // underscore and the scene number.
        String batchNumber = DateUtils.dateToString(new Date(), DatePattern.getPattern("yyyyMMddHHmmssSSS")) + "_" + sceneNumber;
        dataFixMServiceBo.setBatchNumber(batchNumber);
        return dataFixMServiceBo;
    }

    /**
     * Loads the target records with the requested columns, adding fields the data-fix service
     * always needs.
     */
    private DynamicObject[] getBizDataList(String primaryKeys, String dataFormId, Set<String> queryFieldSet) {
        if (StringUtils.isEmpty(primaryKeys)) {
            return new DynamicObject[0];
        }
        // Throws if primaryKeys is not a JSON array of numbers.
        List<Long> targetDataIdList = JSONObject.parseArray(primaryKeys, Long.class);
        // mustQueryField 增加
        queryFieldSet.add("iscurrentversion");
        queryFieldSet.add("sourcevid");
        queryFieldSet.add("id");
        // The columns are joined with commas in the set's iteration order.
        String selectProperties = Joiner.on(",").join(queryFieldSet);
        return getDynamicObjects(dataFormId, targetDataIdList, selectProperties);
    }

    /**
     * Queries any entity by a list of ids, returning only the columns named in selectProperties.
     */
    private DynamicObject[] getDynamicObjects(String dataFormId, List<Long> targetDataIdList, String selectProperties) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(dataFormId);
        QFilter qFilter = new QFilter("id", "in", targetDataIdList);
        return hrBaseServiceHelper.query(selectProperties, new QFilter[]{qFilter});
    }

}
