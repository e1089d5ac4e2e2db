/*
 * Stand-in for the sibling library's generator of platform queries: the query view and the query
 * list are registered as entities with the main entity's fields; an unknown main entity fails.
 */
package kd.hdtc.hrdbs.business.application.service.metadata.impl;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Metadata;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

public class DynamicQueryApplicationServiceImpl implements IDynamicQueryApplicationService {

    @Override
    public QueryGenResult generatePlatformQuery(QueryGenParam param) {
        MainEntityType mainEntity = Metadata.get(param.getMainEntityNumber());
        if (mainEntity == null) {
            return new QueryGenResult(false, "unknown main entity " + param.getMainEntityNumber());
        }
        for (String number : new String[]{param.getQueryNumber(), param.getListNumber()}) {
            MainEntityType query = new MainEntityType(number, number);
            query.getProperties().putAll(mainEntity.getProperties());
            Metadata.register(query);
        }
        return new QueryGenResult(true, null);
    }
}
