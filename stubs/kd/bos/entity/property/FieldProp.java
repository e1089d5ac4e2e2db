/*
 * Stand-in for the host platform's field property. kind is one of text, largetext, long, int,
 * boolean, date, decimal, basedata, mulbasedata or entry; reference kinds name their base entity,
 * and entry and mulbasedata name the type of their rows.
 */
package kd.bos.entity.property;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class FieldProp implements IDataEntityProperty, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String kind;

    private final String baseEntityId;

    private final MainEntityType rowType;

    public FieldProp(String name, String kind, String baseEntityId, MainEntityType rowType) {
        this.name = name;
        this.kind = kind;
        this.baseEntityId = baseEntityId;
        this.rowType = rowType;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public MainEntityType getRowType() {
        return rowType;
    }

    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    public Object defaultValue() {
        return rowType != null ? new DynamicObjectCollection(rowType) : convert(null);
    }

    /**
     * A stored or given value as this field's Java type.
     */
    public Object convert(Object value) {
        boolean blank = value == null || "".equals(value);
        switch (kind) {
            case "text":
            case "largetext":
                return value == null ? "" : value.toString();
            case "long":
                return blank ? 0L : Long.valueOf(value.toString());
            case "int":
                return blank ? 0 : Integer.valueOf(value.toString());
            case "boolean":
                return !blank && Boolean.parseBoolean(value.toString());
            case "decimal":
                return blank ? BigDecimal.ZERO : new BigDecimal(value.toString());
            case "date":
                if (blank || value instanceof Date) {
                    return blank ? null : value;
                }
                return new Date(Long.parseLong(value.toString()));
            default:
                return value;
        }
    }
}
