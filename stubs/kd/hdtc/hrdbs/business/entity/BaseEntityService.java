/*
 * Stand-in for the sibling library's data service implementation, bound to one entity number;
 * the entity services of this application extend it.
 */
package kd.hdtc.hrdbs.business.entity;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BaseEntityService extends HRBaseServiceHelper implements IBaseEntityService {

    public BaseEntityService(String entityNumber) {
        super(entityNumber);
    }
}
