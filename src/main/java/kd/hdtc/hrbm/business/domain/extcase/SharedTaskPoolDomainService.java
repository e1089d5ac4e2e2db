/*
 * Supports shared task pools in four ways. It gathers the query view and query list codes used by
 * all pools, builds generation parameters for a pool's processing and finished views, and creates
 * or updates the person task pool and button-permission rows that mirror a pool. Writes go through
 * queryOneOrNew, which reuses an existing row matched on the pool's key and otherwise starts a new
 * one, so repeated calls update rows instead of duplicating them. The class keeps no state beyond
 * three entity services bound to fixed form numbers.
 */
package kd.hdtc.hrbm.business.domain.extcase;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.util.StringUtils;

/**
 * 共享任务池领域服务
 */
public class SharedTaskPoolDomainService {

    /**
     * 共享任务池的查询视图、查询列表编码字段
     */
    private static final List<String> CODE_FIELDS = ImmutableList.of("processqueryconf", "processquerylist", "finishqueryconf", "finishquerylist");

    private final IBaseEntityService sharedTaskPoolEntityService = CommonEntityServiceFactory.getEntityService("hrbm_sharedtaskpool");

    private final IBaseEntityService personTaskPoolEntityService = CommonEntityServiceFactory.getEntityService("hrbm_persontaskpool");

    private final IBaseEntityService taskPoolPermRelEntityService = CommonEntityServiceFactory.getEntityService("hrbm_taskpoolpermrel");

    /**
     * 所有共享任务池的查询视图、查询列表编码
     */
    public List<String> getAllShareTaskNumbers() {
        // No filter is passed, so the four code fields are read from the pool rows without
        // restriction.
        DynamicObject[] taskPools = sharedTaskPoolEntityService.query(String.join(",", CODE_FIELDS), null);
        // Each pool gives up to four codes in CODE_FIELDS order, and empty ones are dropped.
        // Example: a pool with processqueryconf q1, processquerylist l1 and empty finish codes
        // contributes [q1, l1]. Duplicates across pools are kept.
        return Arrays.stream(taskPools)
                .flatMap(taskPool -> CODE_FIELDS.stream().map(taskPool::getString))
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.toList());
    }

    /**
     * 处理中查询视图、查询列表的生成参数
     */
    public QueryGenParam buildGenParamForProcess(DynamicObject taskPool) {
        // The processing pair goes with the mainquery number, while the finished pair below uses
        // mainqueryh instead.
        return buildGenParam(taskPool.getString("processqueryconf"), taskPool.getString("processquerylist"), taskPool.getString("mainquery.number"));
    }

    /**
     * 已处理查询视图、查询列表的生成参数
     */
    public QueryGenParam buildGenParamForFinish(DynamicObject taskPool) {
        return buildGenParam(taskPool.getString("finishqueryconf"), taskPool.getString("finishquerylist"), taskPool.getString("mainqueryh.number"));
    }

    /**
     * 同步到人员任务池
     */
    public Boolean syncCustomTaskPool(DynamicObject taskPool) {
        // Matched on the pool's primary key, so calling this again for the same pool overwrites
        // number and name on the row found instead of adding another.
        DynamicObject personTaskPool = queryOneOrNew(personTaskPoolEntityService, new QFilter("taskpool", "=", taskPool.getPkValue()).toArray());
        personTaskPool.set("taskpool", taskPool);
        personTaskPool.set("number", taskPool.getString("number"));
        personTaskPool.set("name", taskPool.getString("name"));
        personTaskPoolEntityService.save(new DynamicObject[]{personTaskPool});
        // Returns TRUE whenever it returns at all; a save failure surfaces as an exception, not as
        // FALSE.
        return Boolean.TRUE;
    }

    /**
     * 生成处理中、已处理查询列表的按钮权限关系
     */
    public void generatepermRel(DynamicObject taskPool) {
        // Handles the processing list, then the finished list. If both numbers are equal, the
        // second pass finds the row saved by the first and saves it again.
        for (String listNumber : new String[]{taskPool.getString("processquerylist"), taskPool.getString("finishquerylist")}) {
            DynamicObject permRel = queryOneOrNew(taskPoolPermRelEntityService, new QFilter[]{
                    new QFilter("taskpool", "=", taskPool.getPkValue()), new QFilter("entitynumber", "=", listNumber)});
            permRel.set("taskpool", taskPool);
            permRel.set("entitynumber", listNumber);
            permRel.set("permentity", taskPool.getString("sourcebill.number"));
            taskPoolPermRelEntityService.save(new DynamicObject[]{permRel});
        }
    }

    /**
     * 已存在的数据，不存在时新建
     */
    private DynamicObject queryOneOrNew(IBaseEntityService entityService, QFilter[] filters) {
        // Only id is selected, so a reused row comes back with its other fields unloaded before
        // the caller sets and saves them. With several matches, the first is taken.
        DynamicObject[] dataEntities = entityService.query("id", filters);
        return dataEntities.length > 0 ? dataEntities[0] : entityService.generateEmptyDynamicObject();
    }

    private QueryGenParam buildGenParam(String queryNumber, String listNumber, String mainEntityNumber) {
        QueryGenParam queryGenParam = new QueryGenParam();
        queryGenParam.setQueryNumber(queryNumber);
        queryGenParam.setListNumber(listNumber);
        queryGenParam.setMainEntityNumber(mainEntityNumber);
        return queryGenParam;
    }
}
