/*
 * Stand-in for the host platform's start: runs operations from a run file.
 *   { "isv": "...", "metadata": { entity: definition }, "data": { entity: [records] },
 *     "run": [ { "entity", "operation", "ids" | "data", "options" } ], "print": [entities] }
 * Prints per step "entity.operation: success=<bool> message=<text>" and one line per error, then
 * each printed entity's stored records, one line each: the entity and the record as JSON.
 */
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

public final class Run {

    private Run() {
    }

    public static void main(String[] args) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        run(JSON.parseObject(text, Feature.OrderedField), new PrintStream(System.out, true, "UTF-8"));
    }

    public static void run(JSONObject spec, PrintStream out) {
        if (spec.containsKey("isv")) {
            System.setProperty("isv", spec.getString("isv"));
        }
        JSONObject metadata = spec.getJSONObject("metadata");
        if (metadata != null) {
            metadata.forEach((number, definition) -> Metadata.register(number, (JSONObject) definition));
        }
        JSONObject data = spec.getJSONObject("data");
        if (data != null) {
            data.forEach((entity, records) -> DataStore.save(build(entity, (JSONArray) records)));
        }
        JSONArray steps = spec.getJSONArray("run");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            String entity = step.getString("entity");
            DynamicObject[] dataEntities = step.containsKey("ids")
                    ? DataStore.query(entity, new QFilter("id", "in", step.getJSONArray("ids")).toArray())
                    : build(entity, step.getJSONArray("data"));
            OperateOption option = OperateOption.create();
            JSONObject options = step.getJSONObject("options");
            if (options != null) {
                options.forEach((key, value) -> option.setVariableValue(key, value instanceof String ? (String) value : JSON.toJSONString(value)));
            }
            OperationResult result = Operations.execute(entity, step.getString("operation"), dataEntities, option);
            out.println(entity + "." + step.getString("operation") + ": success=" + result.isSuccess()
                    + " message=" + (result.getMessage() == null ? "" : result.getMessage()));
            for (OperateInfo error : result.getAllErrorInfo()) {
                out.println("  error " + error.getPkValue() + ": " + error.getMessage());
            }
        }
        JSONArray print = spec.getJSONArray("print");
        for (int i = 0; print != null && i < print.size(); i++) {
            String entity = print.getString(i);
            DataStore.rows(entity).values().forEach(raw -> out.println(entity + " " + JSON.toJSONString(raw, SerializerFeature.WriteMapNullValue)));
        }
    }

    /**
     * Data entities from records given as plain maps; a record whose id is stored is loaded and
     * the given fields laid over it.
     */
    private static DynamicObject[] build(String entity, JSONArray records) {
        MainEntityType type = Metadata.get(entity);
        if (type == null) {
            throw new IllegalArgumentException("unknown entity " + entity);
        }
        DynamicObject[] dataEntities = new DynamicObject[records.size()];
        for (int i = 0; i < records.size(); i++) {
            JSONObject record = records.getJSONObject(i);
            Map<String, Object> raw = new LinkedHashMap<>();
            Map<String, Object> stored = DataStore.rows(entity).get(String.valueOf(record.get("id")));
            if (stored != null) {
                raw.putAll(stored);
            }
            raw.putAll(record);
            dataEntities[i] = DataStore.fromRaw(type, raw, 0);
        }
        return dataEntities;
    }
}
