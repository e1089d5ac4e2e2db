/*
 * Entity service bound to the hrbm_dfbloodrelation form that adds a lookup of relations by a list
 * of numbers.
 */
package kd.hdtc.hrbm.business.domain.datafix.entity.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBloodRelationEntityService;
import kd.hdtc.hrdbs.business.entity.BaseEntityService;

/**
 * 血缘关系实体服务
 */
public class DFBloodRelationEntityServiceImpl extends BaseEntityService implements IDFBloodRelationEntityService {

    public DFBloodRelationEntityServiceImpl() {
        super("hrbm_dfbloodrelation");
    }

    @Override
    public DynamicObject[] queryByNumbers(List<String> numbers) {
        // Returned objects carry only these five fields; condition and the enable flag are not
        // loaded.
        return query("id,number,group,bizsubarea,scene", new QFilter("number", "in", numbers).toArray());
    }
}
