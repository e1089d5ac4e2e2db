/*
 * Saves shared task pools and checks what a save sets up. This covers the main task entities of
 * the source bill, four numbered query codes registered as metadata, permission relation rows, and
 * a person task pool row when the pool belongs to the running isv. It also covers the refusals for
 * a missing, unknown or locked source bill. The isv system property, cleared before each test,
 * decides the prefix of the codes.
 */
package kd.hdtc.hrbm.opplugin.web.sharedtaskpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.host.DataStore;
import kd.bos.host.Metadata;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.opplugin.web.JobTestSupport;

public class ShareTaskPoolSaveOpTest extends JobTestSupport {

    /**
     * hrom already has its task entities declared while hrcs has none. This lets one test show
     * creation and another show reuse.
     */
    private static final String BILLS = "metadata:{hrcs_leave:{name:'请假单'},hrom_onboard:{name:'入职单'},"
            + "hrom_ssctask_d:{fields:{billno:'text'}},hrom_ssctaskhis_d:{fields:{billno:'text'}}},";

    private String save(String pool) {
        return run("{" + BILLS + "run:[{entity:'hrbm_sharedtaskpool',operation:'save',data:[" + pool + "]}]}");
    }

    /**
     * Takes the first pool with that number. It throws if none was saved.
     */
    private DynamicObject pool(String number) {
        return DataStore.query("hrbm_sharedtaskpool", new QFilter("number", "=", number).toArray())[0];
    }

    /**
     * Counts the rows of entity whose taskpool is the given pool.
     */
    private int rows(String entity, DynamicObject pool) {
        return DataStore.query(entity, new QFilter("taskpool", "=", pool.getPkValue()).toArray()).length;
    }

    @Test
    public void newPoolsCreateTheBillsTaskEntitiesNumberTheirCodesAndSync() {
        // The task entities are named after the bill's prefix, so hrcs_leave gives hrcs_ssctask_d.
        // The codes are "hstc_" plus the rest of the bill name, a sequence and q, ql, qh or qhl.
        // P2 on the same bill gets s02, whose four codes must exist in metadata. The pool gets one
        // person task pool row and two permission rows naming the bill.
        assertTrue(save("{number:'P1',name:'池一',sourcebill:'hrcs_leave',isv:'kingdee'}").contains("success=true"));
        save("{number:'P2',sourcebill:'hrcs_leave',isv:'kingdee'}");
        DynamicObject first = pool("P1");
        assertEquals("hrcs_ssctask_d", first.getString("mainquery.number"));
        assertEquals("hrcs_ssctaskhis_d", first.getString("mainqueryh.number"));
        assertEquals("hstc_leave_s01_q", first.getString("processqueryconf"));
        assertEquals("hstc_leave_s01_ql", first.getString("processquerylist"));
        assertEquals("hstc_leave_s01_qh", first.getString("finishqueryconf"));
        assertEquals("hstc_leave_s01_qhl", first.getString("finishquerylist"));
        assertEquals("hstc_leave_s02_qhl", pool("P2").getString("finishquerylist"));
        for (String code : new String[]{"q", "ql", "qh", "qhl"}) {
            assertNotNull(code, Metadata.get("hstc_leave_s02_" + code));
        }
        assertEquals(1, rows("hrbm_persontaskpool", first));
        assertEquals(2, rows("hrbm_taskpoolpermrel", first));
        assertEquals("hrcs_leave", all("hrbm_taskpoolpermrel")[0].getString("permentity"));
    }

    @Test
    public void existingTaskEntitiesAreReusedAndAnotherIsvsPoolIsNotSynced() {
        // hrom_ssctask_d already exists, so it is reused. An isv of "partner" adds no person task
        // pool row but still gets both permission rows.
        assertTrue(save("{number:'P3',sourcebill:'hrom_onboard',isv:'partner'}").contains("success=true"));
        assertEquals("hrom_ssctask_d", pool("P3").getString("mainquery.number"));
        assertEquals(0, rows("hrbm_persontaskpool", pool("P3")));
        assertEquals(2, rows("hrbm_taskpoolpermrel", pool("P3")));
    }

    @Test
    public void codesOfAnotherIsvCarryItsPrefix() {
        // With the isv property set to acme, every code gets the prefix "acme_". A pool of that
        // same isv is synced to a person task pool.
        System.setProperty("isv", "acme");
        save("{number:'A1',sourcebill:'hrcs_leave',isv:'acme'}");
        assertEquals("acme_hstc_leave_s01_q", pool("A1").getString("processqueryconf"));
        assertEquals(1, rows("hrbm_persontaskpool", pool("A1")));
    }

    @Test
    public void editKeepsTheCodesAndRegistersTheQueriesAgain() {
        // Metadata.reset drops the registered queries, so the edit run declares the hrcs task
        // entities itself. Saving by id keeps code s01 and registers the queries again. It renames
        // the person task pool and leaves two permission rows rather than adding more.
        save("{number:'P1',name:'池一',sourcebill:'hrcs_leave',isv:'kingdee'}");
        Object id = pool("P1").getPkValue();
        Metadata.reset();
        String out = run("{" + BILLS.replace("hrom_onboard", "hrcs_ssctask_d:{},hrcs_ssctaskhis_d:{},hrom_onboard")
                + "run:[{entity:'hrbm_sharedtaskpool',operation:'save',data:[{id:" + id + ",name:'池一改'}]}]}");
        assertTrue(out, out.contains("success=true"));
        assertEquals("hstc_leave_s01_q", pool("P1").getString("processqueryconf"));
        assertNotNull(Metadata.get("hstc_leave_s01_qhl"));
        assertEquals("池一改", all("hrbm_persontaskpool")[0].getString("name"));
        assertEquals(2, rows("hrbm_taskpoolpermrel", pool("P1")));
    }

    @Test
    public void poolsWithoutABillOrWithAnUnknownOrBusyBillAreRefused() {
        // The lock name is "hrbm" plus the bill number. A missing bill, an unknown bill and a
        // locked bill are each refused, and none of the three pools is stored.
        assertTrue(save("{number:'P4'}").contains("success=false message=来源单据不能为空。"));
        assertTrue(save("{number:'P5',sourcebill:'hrxx_unknown'}").contains("success=false message=该单据不允许创建业务任务实体。"));
        try (DLock lock = DLock.create("hrbmhrcs_leave")) {
            assertTrue(lock.tryLock());
            assertTrue(save("{number:'P6',sourcebill:'hrcs_leave'}").contains("success=false message=单据【请假单】正在生成共享任务池，请稍后重试。"));
        }
        assertEquals(0, all("hrbm_sharedtaskpool").length);
    }
}
