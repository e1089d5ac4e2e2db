/*
 * Stand-in for the host platform's database: records by entity and pk, in memory. A stored record
 * is a plain map with every reference reduced to its pk, entry and multi base data rows as lists
 * of such maps. Loading gives copies with references resolved from the store two levels deep.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final int DEPTH = 2;

    private static final Map<String, Map<String, Map<String, Object>>> TABLES = new HashMap<>();

    private DataStore() {
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    /**
     * The stored records of an entity by pk text; bos_objecttype holds one record per registered
     * entity.
     */
    public static synchronized Map<String, Map<String, Object>> rows(String entity) {
        if (!"bos_objecttype".equals(entity)) {
            return TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
        }
        Map<String, Map<String, Object>> types = new LinkedHashMap<>();
        for (MainEntityType type : Metadata.all()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", type.getName());
            row.put("number", type.getName());
            row.put("name", type.getDisplayName().getLocaleValue());
            types.put(type.getName(), row);
        }
        return types;
    }

    /**
     * Gives a data entity or row whose pk is empty or 0 a new id.
     */
    public static void assignId(DynamicObject dataEntity) {
        MainEntityType type = dataEntity.getDataEntityType();
        String key = type.getProperties().containsKey("id") ? "id" : "pkid";
        Object pk = dataEntity.get(key);
        if (pk == null || "".equals(pk) || "0".equals(pk.toString())) {
            FieldProp idProp = (FieldProp) type.getProperties().get(key);
            dataEntity.set(key, idProp.convert(DB.genLongId(type.getAlias())));
        }
    }

    public static synchronized void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            assignId(dataEntity);
            // Puts the record by pk whether it is new or already stored, replacing any record with
            // that pk, while the platform chooses insert or update from the object's data entity
            // state.
            rows(dataEntity.getDataEntityType().getName()).put(String.valueOf(dataEntity.getPkValue()), toRaw(dataEntity));
        }
    }

    public static synchronized DynamicObject[] query(String entity, QFilter[] filters) {
        MainEntityType type = Metadata.getOrBare(entity);
        return rows(entity).values().stream()
                .map(raw -> fromRaw(type, raw, 0))
                .filter(dataEntity -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(dataEntity)))
                .toArray(DynamicObject[]::new);
    }

    public static synchronized void delete(String entity, QFilter[] filters) {
        for (DynamicObject dataEntity : query(entity, filters)) {
            rows(entity).remove(String.valueOf(dataEntity.getPkValue()));
        }
    }

    /**
     * A data entity of the type from a plain map: references given by pk, entries as lists of
     * maps, multi base data as lists of pks or of row maps. Missing keys keep their defaults.
     */
    @SuppressWarnings("unchecked")
    public static DynamicObject fromRaw(MainEntityType type, Map<String, ?> raw, int depth) {
        DynamicObject dataEntity = new DynamicObject(type);
        for (IDataEntityProperty property : type.getProperties().values()) {
            FieldProp field = (FieldProp) property;
            String name = field.getName();
            Object value = raw.get(name);
            if (!raw.containsKey(name)) {
                continue;
            }
            if (field.getRowType() != null) {
                DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(name);
                for (Object item : value == null ? new ArrayList<>() : (Collection<Object>) value) {
                    Map<String, Object> row = new HashMap<>();
                    if (item instanceof Map) {
                        row.putAll((Map<String, Object>) item);
                    } else {
                        row.put("fbasedataid", item);
                        row.put("fbasedataid_id", item);
                    }
                    rows.add(fromRaw(field.getRowType(), row, depth));
                }
            } else if (field instanceof BasedataProp) {
                dataEntity.set(name, reference(field.getBaseEntityId(), value, depth + 1));
            } else {
                dataEntity.set(name, field.convert(value));
            }
        }
        return dataEntity;
    }

    private static DynamicObject reference(String entity, Object pk, int depth) {
        if (pk == null || "".equals(pk) || "0".equals(pk.toString())) {
            return null;
        }
        MainEntityType type = Metadata.getOrBare(entity);
        Map<String, Object> raw = rows(entity).get(pk.toString());
        if (raw != null && depth <= DEPTH) {
            return fromRaw(type, raw, depth);
        }
        DynamicObject bare = new DynamicObject(type);
        bare.set("id", ((FieldProp) type.getProperties().get("id")).convert(pk));
        return bare;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toRaw(DynamicObject dataEntity) {
        Map<String, Object> raw = new LinkedHashMap<>();
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties().values()) {
            FieldProp field = (FieldProp) property;
            Object value = dataEntity.get(field.getName());
            if (field.getRowType() != null) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject row : value == null ? new ArrayList<DynamicObject>() : (Collection<DynamicObject>) value) {
                    assignId(row);
                    rows.add(toRaw(row));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            raw.put(field.getName(), value);
        }
        return raw;
    }
}
