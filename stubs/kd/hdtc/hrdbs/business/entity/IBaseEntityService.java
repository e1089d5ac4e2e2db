/*
 * Stand-in for the sibling library's data service of one entity.
 */
package kd.hdtc.hrdbs.business.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseEntityService {

    DynamicObject[] query(String selectProperties, QFilter[] filters);

    void save(DynamicObject[] dataEntities);

    void deleteByFilter(QFilter[] filters);

    DynamicObject generateEmptyDynamicObject();
}
