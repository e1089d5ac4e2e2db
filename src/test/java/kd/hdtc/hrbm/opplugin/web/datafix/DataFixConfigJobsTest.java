/*
 * Runs the save, delete, disable and confirm operations of the data-fix configuration entities
 * through run specs. Each test then checks the stored rows and the per-record lines "error <id>:
 * message" that the run prints. Rejected records show up in the output while the accepted ones in
 * the same batch are still stored. The last test seeds data with no run list and calls the
 * condition-field lookup directly.
 */
package kd.hdtc.hrbm.opplugin.web.datafix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableSet;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.datafix.bo.validator.BizRuleDataFixValidatorBo;
import kd.hdtc.hrbm.opplugin.web.JobTestSupport;

public class DataFixConfigJobsTest extends JobTestSupport {

    /**
     * Declares a person entity with a text field name and a base-data field dept pointing at
     * hrpi_dept. Validators use these to tell unknown, text and base-data fields apart.
     */
    static final String PERSON = "metadata:{hrpi_person:{name:'人员',fields:{name:'text',dept:'basedata:hrpi_dept'}},"
            + "hrpi_dept:{name:'部门',fields:{number:'text'}}},";

    /**
     * Definition 1 targets the department entity and definition 2 the person entity. The base-data
     * checks compare a field's target entity with the entity of the definition it names.
     */
    private static final String DEFS = "hrbm_dffielddef:[{id:1,name:'部门定义',entity:'hrpi_dept'},{id:2,name:'人员定义',entity:'hrpi_person'}]";

    @Test
    public void sceneSaveRelinksExistingBloodRelationsAndCreatesMissingOnes() {
        // Seeded relation 50 already covers hrpi_person.name, so saving scene 9 relinks it to
        // scene 9, group 7 and subarea 8. Field dept has no relation, so one is created for it.
        String out = run("{" + PERSON + "data:{hrbm_dfbloodrelation:[{id:50,number:'hrpi_person.name',scene:1}]},"
                + "run:[{entity:'hrbm_dfsceneinfo',operation:'save',data:[{id:9,entity:'hrpi_person',groupid:7,bizsubarea:8,"
                + "dffientryentity:[{fieldkey:'name',fieldremark:'姓名'},{fieldkey:'dept',fieldremark:'部门'}]}]}]}");
        assertTrue(out, out.contains("success=true"));
        DynamicObject existing = load("hrbm_dfbloodrelation", 50);
        assertEquals(9L, existing.getLong("scene"));
        assertEquals(7L, existing.getLong("group.id"));
        assertEquals(8L, existing.getLong("bizsubarea.id"));
        // The created relation is read at index 1, after seeded row 50. Its number is entity plus
        // "." plus fieldkey. Its name is the row's fieldremark "部门" followed by the entity display
        // name "人员".
        DynamicObject created = all("hrbm_dfbloodrelation")[1];
        assertEquals("hrpi_person.dept", created.getString("number"));
        assertEquals("部门.人员", created.getString("name"));
        assertEquals("1", created.getString("enable"));
        assertEquals(9L, created.getLong("scene"));
        assertEquals(2, all("hrbm_dfbloodrelation").length);
        assertEquals("1", load("hrbm_dfsceneinfo", 9).getString("enable"));
    }

    @Test
    public void batchTaskDeleteRemovesItsTasksAndLogsOnly() {
        // Tasks and logs are tied to a batch through their batchtask field. Deleting batch 1 must
        // take task 11 and log 101 with it and leave everything of batch 2.
        run("{data:{hrbm_dfbatchtask:[{id:1},{id:2}],hrbm_dftask:[{id:11,batchtask:1},{id:21,batchtask:2}],"
                + "hrbm_dfbatchtasklog:[{id:101,batchtask:1},{id:102,batchtask:2}]},"
                + "run:[{entity:'hrbm_dfbatchtask',operation:'delete',ids:[1]}]}");
        assertNull(load("hrbm_dfbatchtask", 1));
        assertNull(load("hrbm_dftask", 11));
        assertNull(load("hrbm_dfbatchtasklog", 101));
        assertNotNull(load("hrbm_dfbatchtask", 2));
        assertNotNull(load("hrbm_dftask", 21));
        assertNotNull(load("hrbm_dfbatchtasklog", 102));
    }

    @Test
    public void verifyConfirmWritesTheResultOntoTheBatchTaskOfItsNumber() {
        // Confirm rows are matched to batch tasks by batch_number against batchnumber. B1 gets
        // status "2" and its remark. B9 matches nothing and changes nothing. B2 is never named, so
        // its status stays empty.
        run("{data:{hrbm_dfbatchtask:[{id:1,batchnumber:'B1'},{id:2,batchnumber:'B2'}]},run:[{entity:'hrbm_dfsqlverify',"
                + "operation:'confirm',data:[{batch_number:'B1',verifystatus:'2',verifyremark:'不通过'},{batch_number:'B9',verifystatus:'1'}]}]}");
        assertEquals("2", load("hrbm_dfbatchtask", 1).getString("verifystatus"));
        assertEquals("不通过", load("hrbm_dfbatchtask", 1).getString("verifyremark"));
        assertEquals("", load("hrbm_dfbatchtask", 2).getString("verifystatus"));
    }

    @Test
    public void bloodRelationSaveRefusesUnknownFieldsAndMalformedConditions() {
        // Row 1 passes because dept exists and each side of its condition has a key, "=" and a
        // value. Row 2 names the unknown field age. Row 3 "a = " lacks a right side and is echoed
        // trimmed as "a =". Row 4 "a b" has no "=".
        String out = run("{" + PERSON + "run:[{entity:'hrbm_dfbloodrelation',operation:'save',data:["
                + "{id:1,entity:'hrpi_person',fieldkey:'dept',condition:'dept = id AND name = name'},{id:2,entity:'hrpi_person',fieldkey:'age'},"
                + "{id:3,entity:'hrpi_person',fieldkey:'name',condition:'a = '},{id:4,entity:'hrpi_person',fieldkey:'name',condition:'a b'}]}]}");
        assertTrue(out, out.contains("error 2: 字段【age】不是实体【人员】上的字段，请检查。"));
        assertTrue(out, out.contains("error 3: 条件【a =】设置不合法，请检查。"));
        assertTrue(out, out.contains("error 4: 条件【a b】设置不合法，请检查。"));
        assertNotNull(load("hrbm_dfbloodrelation", 1));
        assertNull(load("hrbm_dfbloodrelation", 2));
    }

    @Test
    public void bloodRelationDisableIsRefusedWhileAnEnabledChildOutsideTheSelectionNamesIt() {
        // Disabling 1 is refused because its enabled child 2 is not selected. Disabling 3 is
        // allowed because its child 4 is disabled in the same run. Disabling 5 is allowed because
        // its child 6 is already disabled.
        String out = run("{data:{hrbm_dfbloodrelation:[{id:1,enable:'1'},{id:2,parent:1,enable:'1'},{id:3,enable:'1'},"
                + "{id:4,parent:3,enable:'1'},{id:5,enable:'1'},{id:6,parent:5,enable:'0'}]},"
                + "run:[{entity:'hrbm_dfbloodrelation',operation:'disable',ids:[1,3,4,5]}]}");
        assertTrue(out, out.contains("error 1: 存在启用的子血缘关系，不允许禁用。"));
        assertFalse(out, out.contains("error 3"));
        assertEquals("1", load("hrbm_dfbloodrelation", 1).getString("enable"));
        assertEquals("0", load("hrbm_dfbloodrelation", 3).getString("enable"));
        assertEquals("0", load("hrbm_dfbloodrelation", 4).getString("enable"));
        assertEquals("0", load("hrbm_dfbloodrelation", 5).getString("enable"));
    }

    @Test
    public void fieldConfigSaveAcceptsOnlyIdOrBaseDataFieldsMatchingTheirDefinition() {
        // 11 passes because dept points to hrpi_dept, the entity of definition 1. 12 passes
        // because id is always allowed. 13 names an unknown field and 14 a plain text field. 15
        // points dept at the person definition 2, a mismatch. That leaves two stored configs.
        String out = run("{" + PERSON + "data:{" + DEFS + "},run:[{entity:'hrbm_dffieldconfig',operation:'save',data:["
                + "{id:11,entity:'hrpi_person',fieldkey:'dept',fielddef:1},{id:12,entity:'hrpi_person',fieldkey:'id',fielddef:2},"
                + "{id:13,entity:'hrpi_person',fieldkey:'age'},{id:14,entity:'hrpi_person',fieldkey:'name'},"
                + "{id:15,entity:'hrpi_person',fieldkey:'dept',fielddef:2}]}]}");
        assertTrue(out, out.contains("error 13: 字段【age】不是实体【人员】上的字段，请检查。"));
        assertTrue(out, out.contains("error 14: 字段【name】不是ID或者基础资料类型字段，请检查。"));
        assertTrue(out, out.contains("error 15: 字段【dept】对应的基础资料【dept】与查询字段定义【人员定义】上的实体【人员】不一致，请检查。"));
        assertFalse(out, out.contains("error 11") || out.contains("error 12"));
        assertEquals(2, all("hrbm_dffieldconfig").length);
    }

    @Test
    public void fieldDefSaveChecksFieldRowsAndRelatedBaseDataFields() {
        // 12 has no field rows at all. 13 lists the unknown field age. 14 relates through the text
        // field name. 15 relates dept to definition 2, whose entity is person, not department.
        // Record 11 is valid, and its related row must be stored unchanged.
        String out = run("{" + PERSON + "data:{" + DEFS + "},run:[{entity:'hrbm_dffielddef',operation:'save',data:["
                + "{id:11,entity:'hrpi_person',entryentity:[{fieldkey:'name'}],entryentity_rel:[{relfieldkey:'dept',relfield:1}]},"
                + "{id:12,entity:'hrpi_person'},{id:13,entity:'hrpi_person',entryentity:[{fieldkey:'age'}]},"
                + "{id:14,entity:'hrpi_person',entryentity:[{fieldkey:'name'}],entryentity_rel:[{relfieldkey:'name'}]},"
                + "{id:15,entity:'hrpi_person',entryentity:[{fieldkey:'name'}],entryentity_rel:[{relfieldkey:'dept',relfield:2}]}]}]}");
        assertTrue(out, out.contains("error 12: 字段信息不能为空。"));
        assertTrue(out, out.contains("error 13: 字段信息单据体中字段【age】不是实体【人员】上的字段，请检查。"));
        assertTrue(out, out.contains("error 14: 关联字段信息单据体中字段【name】不是基础资料类型字段，请检查。"));
        assertTrue(out, out.contains("error 15: 关联字段信息单据体中字段【dept】对应的基础资料【dept】与关联字段【人员定义】上的实体【人员】不一致"));
        assertEquals("dept", load("hrbm_dffielddef", 11).getDynamicObjectCollection("entryentity_rel").get(0).getString("relfieldkey"));
    }

    @Test
    public void conditionFieldsOfASceneAreTheLeftSidesOfItsEnabledRelations() {
        // Only the enabled relations of scene 3 count, so row 3 (disabled) and row 4 (scene 4) are
        // ignored. In row 1, "A = b AND c = d" yields the left sides A and c, lowercased to a and
        // c. Row 2 "x" has no "=" and adds nothing.
        run("{data:{hrbm_dfbloodrelation:[{id:1,scene:3,enable:'1',condition:'A = b AND c = d'},{id:2,scene:3,enable:'1',condition:'x'},"
                + "{id:3,scene:3,enable:'0',condition:'e = f'},{id:4,scene:4,enable:'1',condition:'g = h'}]}}");
        assertEquals(ImmutableSet.of("a", "c"), BizRuleDataFixValidatorBo.getConditionFieldSetBySceneId(3L));
    }
}
