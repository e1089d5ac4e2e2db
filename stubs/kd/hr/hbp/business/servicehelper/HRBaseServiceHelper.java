/*
 * Stand-in for the HR platform's data service of one entity, on the host stand-in's data store.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Metadata;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The records that every filter holds for; every field is loaded, whatever the select list.
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return DataStore.query(entityName, filters);
    }

    public void save(DynamicObject[] dataEntities) {
        DataStore.save(dataEntities);
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.delete(entityName, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Metadata.getOrBare(entityName));
    }
}
