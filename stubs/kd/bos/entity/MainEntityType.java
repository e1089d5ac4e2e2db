/*
 * Stand-in for the host platform's entity metadata. One class serves entities, entry rows and
 * multi base data rows; kd.bos.host.Metadata builds them from metadata.json.
 */
package kd.bos.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.FieldProp;

public class MainEntityType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final LocaleString displayName;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public MainEntityType(String name, String displayName) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getAlias() {
        return "t_" + name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /**
     * The entity's own fields and the fields of its entries.
     */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>(properties);
        properties.values().stream()
                .map(property -> ((FieldProp) property).getRowType())
                .filter(rowType -> rowType != null)
                .forEach(rowType -> rowType.getProperties().forEach(fields::putIfAbsent));
        return fields;
    }
}
