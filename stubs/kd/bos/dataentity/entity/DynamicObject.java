/*
 * Stand-in for the host platform's data entity: a record of an entity type holding its values by
 * property name. get and its typed forms follow dotted paths through references, e.g.
 * "extcase.number".
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MainEntityType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * A new record with every property at its default value.
     */
    public DynamicObject(MainEntityType type) {
        this.type = type;
        for (Object property : type.getProperties().values()) {
            FieldProp field = (FieldProp) property;
            values.put(field.getName(), field.defaultValue());
        }
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        // Reads the id value only, while the platform's object reads whichever property its type
        // declares as primary key, so a multi base data row, keyed by pkid, gives null here.
        return values.get("id");
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name);
        }
        Object ref = values.get(name.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || "".equals(value) ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof LocaleString ? (LocaleString) value : new LocaleString(value == null ? null : value.toString());
    }
}
