/*
 * Keeps the blood relation records in step with the field entries of a data-fix scene inside the
 * operation transaction. Every row of dffientryentity yields a number made of the entity number, a
 * dot and the field key. These numbers are looked up in one query. Records that match are linked
 * again to the scene's group, sub-area and scene id, while missing ones are built as new enabled
 * ORM records. Both groups are saved, and the scene is then marked enabled.
 */
package kd.hdtc.hrbm.opplugin.web.datafix;

import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.datafix.entity.IDFBloodRelationEntityService;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

public class DFSceneInfoOP extends HDTCDataBaseOp {
    private static final Log LOG = LogFactory.getLog(DFSceneInfoOP.class);


    /**
     * Service used to query, create and save blood relation records.
     */
    private final IDFBloodRelationEntityService bloodRelationEntityService = ServiceFactory.getService(IDFBloodRelationEntityService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] list = e.getDataEntities();
        // Entity number A and field key b give the number A.b.
        List<String> number = Lists.newArrayListWithExpectedSize(list[0].getDynamicObjectCollection("dffientryentity").size());
        for (DynamicObject dy: list[0].getDynamicObjectCollection("dffientryentity")) {
            number.add(list[0].getString("entity.number")+"."+dy.getString("fieldkey"));
        }

        // Returns the blood relation records that already exist for these numbers.
        DynamicObject[] dynamicObjects = this.bloodRelationEntityService.queryByNumbers(number);
        // 已存在数据

        DynamicObject[] params = new DynamicObject[dynamicObjects.length];
        // 新增数据
        Integer paramsNewLength=(int) number.stream().distinct().count()-dynamicObjects.length;
        LOG.info("bloodRelationEntityService.queryByNumbers.length:"+dynamicObjects.length);
        LOG.info("bloodRelationEntityService.DFF_ENTRY.length:"+list[0].getDynamicObjectCollection("dffientryentity").size());
        // Sized as the count of distinct numbers minus matched count, which assumes each number
        // matches at most one existing record.
        DynamicObject[] paramsNew = new DynamicObject[paramsNewLength];
        Integer i=0;
        Integer iNew=0;
        Set<String> handled = new HashSet<>();
        for (DynamicObject dy:list[0].getDynamicObjectCollection("dffientryentity")) {
            // A field key repeated in the entries is handled once.
            if (!handled.add(list[0].getString("entity.number")+"."+dy.getString("fieldkey"))) {
                continue;
            }
            // 参数值 新增
            DynamicObject dynamicObject = this.bloodRelationEntityService.generateEmptyDynamicObject();

            // Stays 0 when nothing matches, which marks the entry as new.
            Long id=0L;
            for (DynamicObject dyo: dynamicObjects){
                if (dyo.get("number").equals(list[0].getString("entity.number")+"."+dy.getString("fieldkey"))){
                    id=dyo.getLong("id");
                    // Records that already exist are moved to the scene's current group, sub-area
                    // and scene id.
                    dyo.set("group",list[0].getDynamicObject("groupid"));
                    dyo.set("bizsubarea",list[0].getDynamicObject("bizsubarea"));
                    dyo.set("scene",list[0].get("id"));
                    // 更新到params中
                    params[i++]=dyo;
                    break;
                }
            }

            if (id==0L) {
                // 参数值
                dynamicObject.set("number",list[0].getString("entity.number")+"."+dy.getString("fieldkey"));
                // Name is the field remark, a dot, then the entity name.
                dynamicObject.set("name",dy.getString("fieldremark")+"."+list[0].getString("entity.name"));
                dynamicObject.set("entity",list[0].getDynamicObject("entity"));
                dynamicObject.set("root",0);
                dynamicObject.set("parent",0);
                dynamicObject.set("fieldkey",dy.getString("fieldkey"));
                dynamicObject.set("handleway","ORM");
                dynamicObject.set("condition"," ");
                dynamicObject.set("micserviceconfig"," ");
                dynamicObject.set("group",list[0].getDynamicObject("groupid"));
                dynamicObject.set("bizsubarea",list[0].getDynamicObject("bizsubarea"));
                dynamicObject.set("enable","1");
                dynamicObject.set("status","C");
                dynamicObject.set("issyspreset","0");
                dynamicObject.set("scene",list[0].get("id"));
                paramsNew[iNew++]=dynamicObject;
            }
        }
        // 保存
        this.bloodRelationEntityService.save(params);
        this.bloodRelationEntityService.save(paramsNew);
        // Marks the scene being operated on as enabled.
        list[0].set("enable", "1");
    }
}
