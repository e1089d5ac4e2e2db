package kd.hdtc.hrbm.opplugin.web.datafix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.hdtc.hrbm.opplugin.web.JobTestSupport;

public class DataFixEngineJobsTest extends JobTestSupport {

    /**
     * Declares a person with a text field, a large text field (which has a _tag companion holding
     * the full text), a base-data field and a multi-base-data field.
     */
    private static final String PERSON = "metadata:{hrpi_person:{name:'人员',fields:{name:'text',remark:'largetext',"
            + "dept:'basedata:hrpi_dept',skills:'mulbasedata:hrpi_skill'}},hrpi_dept:{},hrpi_skill:{}},";

    /**
     * Person 1 starts with remark "旧" and remark_tag "旧备注", the values the large text rollback
     * test expects back. Persons 2 and 3 share department 10.
     */
    private static final String PEOPLE = "hrpi_person:[{id:1,name:'张三',remark:'旧',remark_tag:'旧备注',dept:10,skills:[21]},"
            + "{id:2,name:'李四',dept:10},{id:3,name:'王五',dept:10}],hrpi_dept:[{id:10},{id:11}],hrpi_skill:[{id:20},{id:21},{id:22}]";

    /**
     * Base64 of a serialized map {name=新}, used as each seeded task's new data. OLD_NAME holds
     * {name=旧}, the value a rollback writes back.
     */
    private static final String NEW_NAME = SerializationUtils.serializeToBase64(new HashMap<>(ImmutableMap.of("name", "新")));

    private static final String OLD_NAME = SerializationUtils.serializeToBase64(new HashMap<>(ImmutableMap.of("name", "旧")));

    /**
     * Tasks 101 (bill 1), 102 (bill 9, which does not exist) and 103 (bill 2) of batch B1 and 201 (bill 2) of batch B2,
     * in the given statuses, each changing name from 旧 to 新.
     */
    private String tasks(String statuses) {
        // Each pair is {task id, bill id}. The batch number is the task id divided by 100, so 101
        // to 103 fall in B1 and 201 falls in B2. Bill 9 does not exist.
        int[][] tasks = {{101, 1}, {102, 9}, {103, 2}, {201, 2}};
        StringBuilder data = new StringBuilder("hrbm_dftask:[");
        for (int i = 0; i < tasks.length; i++) {
            // Character i of statuses is the status of task i. For example "PECP" makes 101
            // processing, 102 exception, 103 done and 201 processing.
            data.append(String.format("{id:%d,batchnumber:'B%d',entitynumber:'hrpi_person',billid:%d,taskstatus:'%s',newdata:'%s',olddata:'%s'},",
                    tasks[i][0], tasks[i][0] / 100, tasks[i][1], statuses.charAt(i), NEW_NAME, OLD_NAME));
        }
        // Ends with a comma so the caller can append its own run list and the closing brace.
        return PERSON + "data:{" + PEOPLE + "," + data + "]},";
    }

    /**
     * The row's showfield names which value field carries the new value, for example textfield or
     * basedatafield. primaryKeys, given as a JSON list in the options, selects the records to
     * change. Scene id 1 and number S1 go onto the batch task.
     */
    private String modify(String showField, String primaryKeys, String fields) {
        return run("{" + PERSON + "data:{" + PEOPLE + "},run:[{entity:'hrbm_dfbatchmodify',operation:'save',options:{primaryKeys:'"
                + primaryKeys + "'},data:[{showfield:'" + showField + "',data_formid:'hrpi_person',scene_id:'1',scene_number:'S1'," + fields + "}]}]}");
    }

    private String status(long taskId) {
        return load("hrbm_dftask", taskId).getString("taskstatus");
    }

    /**
     * Deserializes the map stored in the _tag companion of key, for example olddata_tag for key
     * "olddata".
     */
    private static Map<String, Object> data(DynamicObject task, String key) {
        return SerializationUtils.deSerializeFromBase64(task.getString(key + "_tag"));
    }

    @Test
    public void batchModifyChangesTheChosenRecordsAndStoresADoneTaskWithOldAndNewValuesPerRecord() {
        // Only records 1 and 2 are chosen, so 王五 keeps its name. The batch number is 17 digits,
        // then "_S1", the scene number. Each record gets one done task holding its own old name
        // and the shared new name.
        String out = modify("textfield", "[1,2]", "fieldnames:'name',textfield:'新名'");
        assertTrue(out, out.startsWith("hrbm_dfbatchmodify.save: success=true"));
        assertEquals("新名", load("hrpi_person", 1).getString("name"));
        assertEquals("新名", load("hrpi_person", 2).getString("name"));
        assertEquals("王五", load("hrpi_person", 3).getString("name"));
        DynamicObject batchTask = all("hrbm_dfbatchtask")[0];
        assertTrue(batchTask.getString("batchnumber"), batchTask.getString("batchnumber").matches("\\d{17}_S1"));
        assertEquals(1L, batchTask.getLong("scene"));
        DynamicObject[] tasks = all("hrbm_dftask");
        assertEquals(2, tasks.length);
        DynamicObject task = tasks[0];
        assertEquals("C", task.getString("taskstatus"));
        assertEquals(batchTask.getPkValue(), task.getDynamicObject("batchtask").getPkValue());
        assertEquals("name", task.getString("fieldkeys"));
        assertEquals(ImmutableMap.of("name", "张三"), data(task, "olddata"));
        assertEquals(ImmutableMap.of("name", "新名"), data(task, "newdata"));
        assertEquals("retry", all("hrbm_dfbatchtasklog")[0].getString("action"));
    }

    @Test
    public void batchModifyWritesBaseDataAndMultiBaseDataByTheirIds() {
        // basedataids are ids of the target base-data entity. Person 2 moves to department 11
        // while person 3 keeps 10. For multi-base data, the list "20,22" replaces person 1's skill
        // 21 and is stored in the given order.
        modify("basedatafield", "[2]", "fieldnames:'dept',basedataentitynumber:'hrpi_dept',basedataids:'11'");
        assertEquals(11L, load("hrpi_person", 2).getLong("dept.id"));
        assertEquals(10L, load("hrpi_person", 3).getLong("dept.id"));
        modify("mulbasedatafield", "[1,3]", "fieldnames:'skills',basedataentitynumber:'hrpi_skill',basedataids:'20,22'");
        for (long id : new long[]{1, 3}) {
            assertEquals(Arrays.asList(20L, 22L), load("hrpi_person", id).getDynamicObjectCollection("skills").stream()
                    .map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList()));
        }
    }

    @Test
    public void largeTextIsChangedAndRolledBackWithItsTag() {
        // The short value goes into remark and largetextfield_tag into remark_tag. The rollback
        // must restore both, including the seeded remark_tag "旧备注".
        modify("largetextfield", "[1]", "fieldnames:'remark',largetextfield:'新',largetextfield_tag:'新备注全文'");
        assertEquals("新备注全文", load("hrpi_person", 1).getString("remark_tag"));
        Object taskId = all("hrbm_dftask")[0].getPkValue();
        run("{run:[{entity:'hrbm_dftask',operation:'rollback',ids:[" + taskId + "]}]}");
        assertEquals("R", status((Long) taskId));
        assertEquals("旧", load("hrpi_person", 1).getString("remark"));
        assertEquals("旧备注", load("hrpi_person", 1).getString("remark_tag"));
    }

    @Test
    public void batchModifyFailsWhenNoRecordMatches() {
        // Id 99 matches no person, so the whole save reports failure and no task is stored.
        assertTrue(modify("textfield", "[99]", "fieldnames:'name',textfield:'X'").startsWith("hrbm_dfbatchmodify.save: success=false"));
        assertEquals(0, all("hrbm_dftask").length);
    }

    @Test
    public void retryAppliesProcessingAndExceptionTasksOfTheBatchAndRefusesOthers() {
        // Statuses "PECP": 103 is done and refused. 101 is processing, so person 1 gets the new
        // name. 102 is retried but bill 9 is missing, so it stays E with that message. 201 belongs
        // to B2 and is untouched, as is person 2.
        String out = run("{" + tasks("PECP") + "run:[{entity:'hrbm_dftask',operation:'retry',ids:[101,102,103]}]}");
        assertTrue(out, out.contains("error 103: 仅【处理中】和【已异常】状态的任务允许重试。"));
        assertEquals("C", status(101));
        assertEquals("新", load("hrpi_person", 1).getString("name"));
        assertEquals("E", status(102));
        assertEquals("单据【9】不存在。", load("hrbm_dftask", 102).getString("errormsg"));
        assertEquals("P", status(201));
        assertEquals("李四", load("hrpi_person", 2).getString("name"));
    }

    @Test
    public void retryIsRefusedWhileTheBatchIsLocked() {
        // The lock name is "hrbm_datafix_" plus the batch number. While the test holds it, the
        // retry is refused and task 101 keeps status P after the lock is released.
        try (DLock lock = DLock.create("hrbm_datafix_B1")) {
            assertTrue(lock.tryLock());
            String out = run("{" + tasks("PECP") + "run:[{entity:'hrbm_dftask',operation:'retry',ids:[101]}]}");
            assertTrue(out, out.contains("error 101: 任务已在处理中，请稍后重试。"));
        }
        assertEquals("P", status(101));
    }

    @Test
    public void rollBackRestoresDoneTasksAndMarksAMissingBillAsRollbackException() {
        // Statuses "CCRC": only 101 is selected, yet batch mate 102 is also rolled back. Its bill
        // 9 is missing, so it ends in F with the message. 201 in batch B2 stays done.
        run("{" + tasks("CCRC") + "run:[{entity:'hrbm_dftask',operation:'rollback',ids:[101]}]}");
        assertEquals("R", status(101));
        assertEquals("旧", load("hrpi_person", 1).getString("name"));
        assertEquals("F", status(102));
        assertEquals("单据【9】不存在。", load("hrbm_dftask", 102).getString("errormsg"));
        assertEquals("C", status(201));
    }

    @Test
    public void retryRollbackRollsBackRollbackExceptionsAgain() {
        // Statuses "FFCF": 101 rolls back to R. 102 fails again and stays F. Done task 103 is left
        // alone, because only rollback exceptions are retried.
        run("{" + tasks("FFCF") + "run:[{entity:'hrbm_dftask',operation:'retryrollback',ids:[101]}]}");
        assertEquals("R", status(101));
        assertEquals("旧", load("hrpi_person", 1).getString("name"));
        assertEquals("F", status(102));
        assertEquals("C", status(103));
    }

    @Test
    public void ignoreExceptionIgnoresTheExceptionsOfTheBatchAndRefusesOtherStatuses() {
        // Statuses "EECE": 103 is done and refused. 101 and its unselected batch mate 102 become
        // ignored. 201 in B2 keeps its exception.
        String out = run("{" + tasks("EECE") + "run:[{entity:'hrbm_dftask',operation:'ignoreexception',ids:[101,103]}]}");
        assertTrue(out, out.contains("error 103: 仅【已异常】状态的任务允许忽略异常。"));
        assertEquals("I", status(101));
        assertEquals("I", status(102));
        assertEquals("C", status(103));
        assertEquals("E", status(201));
    }

    @Test
    public void ignoreRollbackExceptionCompletesTheRollbackExceptionsOfTheBatch() {
        // Statuses "FFRF": both rollback exceptions of B1 become done. The rolled-back 103 and
        // B2's 201 keep their status, and a log row records the action.
        run("{" + tasks("FFRF") + "run:[{entity:'hrbm_dftask',operation:'ignorerollbackexception',ids:[101]}]}");
        assertEquals("C", status(101));
        assertEquals("C", status(102));
        assertEquals("R", status(103));
        assertEquals("F", status(201));
        assertEquals("ignorerollbackexception", all("hrbm_dfbatchtasklog")[0].getString("action"));
    }
}
