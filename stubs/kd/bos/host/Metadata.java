/*
 * Stand-in for the host platform's metadata service: the entity types and their operation
 * bindings, read from every classpath resource named metadata.json, plus the entities a run file
 * or a remote service registers. Each registered entity is also a record of bos_objecttype.
 */
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.Resources;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;

public final class Metadata {

    private static final Map<String, MainEntityType> TYPES = new LinkedHashMap<>();

    private static final Map<String, JSONObject> OPERATIONS = new LinkedHashMap<>();

    static {
        reset();
    }

    private Metadata() {
    }

    /**
     * Forgets every registered entity and reads the metadata.json resources again.
     */
    public static synchronized void reset() {
        TYPES.clear();
        OPERATIONS.clear();
        register("bos_objecttype", JSON.parseObject("{name:'实体',fields:{id:'text',number:'text',name:'text'}}", Feature.OrderedField));
        try {
            Enumeration<URL> resources = Metadata.class.getClassLoader().getResources("metadata.json");
            while (resources.hasMoreElements()) {
                String text = Resources.toString(resources.nextElement(), StandardCharsets.UTF_8);
                JSON.parseObject(text, Feature.OrderedField).forEach((number, definition) -> register(number, (JSONObject) definition));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers an entity from its definition: name, fields and optional operations.
     */
    public static synchronized void register(String number, JSONObject definition) {
        register(build(number, definition.getString("name"), definition.getJSONObject("fields"), "long"));
        JSONObject operations = definition.getJSONObject("operations");
        OPERATIONS.put(number, operations == null ? new JSONObject() : operations);
    }

    /**
     * Registers an entity type, replacing one of the same number, with no operations.
     */
    public static synchronized void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
        OPERATIONS.remove(type.getName());
    }

    public static synchronized MainEntityType get(String number) {
        return TYPES.get(number);
    }

    /**
     * The registered type, or a bare type holding only an id where the entity is not declared.
     */
    public static MainEntityType getOrBare(String number) {
        MainEntityType type = get(number);
        return type != null ? type : build(number, number, new JSONObject(), "long");
    }

    public static synchronized Collection<MainEntityType> all() {
        return Collections.unmodifiableCollection(TYPES.values());
    }

    public static synchronized JSONObject getOperation(String entity, String operationKey) {
        JSONObject operation = OPERATIONS.getOrDefault(entity, new JSONObject()).getJSONObject(operationKey);
        if (operation == null) {
            throw new IllegalArgumentException("no operation " + operationKey + " on entity " + entity);
        }
        return operation;
    }

    private static MainEntityType build(String number, String name, JSONObject fields, String idKind) {
        MainEntityType type = new MainEntityType(number, name);
        Map<String, Object> all = new LinkedHashMap<>();
        if (idKind != null) {
            all.put("id", fields == null ? idKind : fields.getOrDefault("id", idKind));
        }
        if (fields != null) {
            all.putAll(fields);
        }
        all.forEach((key, kind) -> {
            if (kind instanceof JSONObject) {
                // Entry rows get an id beside their declared fields but no seq row number, which
                // the platform's entry rows carry.
                add(type, new FieldProp(key, "entry", null, build(number + "." + key, key, (JSONObject) kind, "long")));
                return;
            }
            String[] parts = kind.toString().split(":");
            if ("basedata".equals(parts[0])) {
                add(type, new BasedataProp(key, parts[1]));
            } else if ("mulbasedata".equals(parts[0])) {
                JSONObject row = new JSONObject(true);
                row.put("pkid", "long");
                row.put("fbasedataid", "basedata:" + parts[1]);
                row.put("fbasedataid_id", "long");
                add(type, new FieldProp(key, "mulbasedata", parts[1], build(number + "." + key, key, row, null)));
            } else {
                add(type, new FieldProp(key, parts[0], null, null));
                if ("largetext".equals(parts[0])) {
                    add(type, new FieldProp(key + "_tag", "text", null, null));
                }
            }
        });
        return type;
    }

    private static void add(MainEntityType type, FieldProp field) {
        type.getProperties().put(field.getName(), field);
    }
}
