/*
 * Stand-in for the host platform's operation service. It runs an operation of an entity on data
 * entities through the plug-ins that metadata binds to it: onPreparePropertys, onAddValidators,
 * the validators (a data entity with an error leaves the run), beforeExecuteOperationTransaction,
 * beginOperationTransaction, the work of the operation type (save, delete, disable, donothing) and
 * afterExecuteOperationTransaction. An exception ends the run with success false and its message.
 */
package kd.bos.host;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;

public final class Operations {

    private Operations() {
    }

    public static OperationResult execute(String entity, String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        try {
            JSONObject operation = Metadata.getOperation(entity, operationKey);
            List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
            for (Object className : operation.getJSONArray("plugins")) {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn)
                        Class.forName(className.toString()).getDeclaredConstructor().newInstance();
                plugIn.initialize(option, result);
                plugIns.add(plugIn);
            }
            PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
            AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.onPreparePropertys(prepareArgs);
                plugIn.onAddValidators(validatorArgs);
            }
            // Only the validators that plug-ins add run here, while the platform also runs the
            // checks its operation metadata declares, such as required fields.
            DynamicObject[] passed = validate(dataEntities, validatorArgs.getValidators(), result);
            if (passed.length == 0) {
                result.setSuccess(false);
                return result;
            }
            // Plug-ins cannot cancel the run at this step, since these arguments carry no cancel
            // flag, unlike the platform's, whose setCancel stops the operation.
            plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(passed)));
            String type = operation.getString("type");
            if ("save".equals(type)) {
                Arrays.stream(passed).forEach(DataStore::assignId);
            }
            plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(passed)));
            if ("disable".equals(type)) {
                Arrays.stream(passed).forEach(dataEntity -> dataEntity.set("enable", "0"));
            }
            if ("save".equals(type) || "disable".equals(type)) {
                DataStore.save(passed);
            } else if ("delete".equals(type)) {
                Object[] pks = Arrays.stream(passed).map(DynamicObject::getPkValue).toArray();
                DataStore.delete(entity, new QFilter("id", "in", pks).toArray());
            }
            plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(passed)));
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            result.setSuccess(false);
            result.setMessage(cause.getMessage() != null ? cause.getMessage() : cause.toString());
        }
        return result;
    }

    private static DynamicObject[] validate(DynamicObject[] dataEntities, List<AbstractValidator> validators, OperationResult result) {
        ExtendedDataEntity[] extended = Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        Set<ExtendedDataEntity> refused = new HashSet<>();
        for (AbstractValidator validator : validators) {
            validator.setDataEntities(extended);
            validator.validate();
            for (Map.Entry<ExtendedDataEntity, List<String>> error : validator.getErrors().entrySet()) {
                refused.add(error.getKey());
                error.getValue().forEach(message -> result.getAllErrorInfo().add(new OperateInfo(error.getKey().getDataEntity().getPkValue(), message)));
            }
        }
        return Arrays.stream(extended).filter(dataEntity -> !refused.contains(dataEntity))
                .map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
    }
}
