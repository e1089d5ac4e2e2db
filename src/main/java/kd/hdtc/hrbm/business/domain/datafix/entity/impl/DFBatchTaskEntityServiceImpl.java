/*
 * Entity service bound to the hrbm_dfbatchtask form that adds a lookup of batch tasks by a set of
 * batch numbers.
 */
package kd.hdtc.hrbm.business.domain.datafix.entity.impl;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBatchTaskEntityService;
import kd.hdtc.hrdbs.business.entity.BaseEntityService;

/**
 * 数据订正批量任务实体服务
 */
public class DFBatchTaskEntityServiceImpl extends BaseEntityService implements IDFBatchTaskEntityService {

    public DFBatchTaskEntityServiceImpl() {
        super("hrbm_dfbatchtask");
    }

    @Override
    public DynamicObject[] queryByBatchNumberList(Set<String> batchNumbers) {
        // Loads only the id, batch number and verification fields, so other fields are unset on
        // the returned objects.
        return query("id,batchnumber,verifystatus,verifyremark", new QFilter("batchnumber", "in", batchNumbers).toArray());
    }
}
