/*
 * Stand-in for the sibling library's generator of platform queries.
 */
package kd.hdtc.hrdbs.business.application.service.metadata;

import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

public interface IDynamicQueryApplicationService {

    QueryGenResult generatePlatformQuery(QueryGenParam param);
}
