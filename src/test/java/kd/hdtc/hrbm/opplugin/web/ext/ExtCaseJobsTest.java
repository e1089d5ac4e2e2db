/*
 * Saves three kinds of configuration and checks the ext case record each save produces in
 * hrbm_extcasemanage. Each record holds the object entity, the object id and a JSON rule in
 * caserule_tag. Saving the same object again adds a new enabled case and disables the earlier one,
 * so each object keeps one enabled case. Person file saves take their ext case id from an option
 * and fail without it.
 */
package kd.hdtc.hrbm.opplugin.web.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.opplugin.web.JobTestSupport;

public class ExtCaseJobsTest extends JobTestSupport {

    /**
     * Field properties with their display index: degree is 1, school is 2 and age is 3. Columns
     * are ordered by this index, not by id.
     */
    private static final String PROPS = "hrbm_fieldprop:[{id:1,propkey:'school',index:2},{id:2,propkey:'degree',index:1},{id:3,propkey:'age',index:3}]";

    /**
     * Opens a spec with two info groups, IG_EDU (400) and IG_WORK (401), plus the properties. It
     * ends with a comma so a run list can follow.
     */
    private static final String INFO_GROUPS = "{metadata:{hrpi_infogroup:{fields:{number:'text'}}},data:{hrpi_infogroup:[{id:400,number:'IG_EDU'},"
            + "{id:401,number:'IG_WORK'}]," + PROPS + "},";

    private DynamicObject[] enabledCases() {
        return Arrays.stream(all("hrbm_extcasemanage")).filter(c -> "1".equals(c.getString("enable"))).toArray(DynamicObject[]::new);
    }

    private static JSONObject rule(DynamicObject extCase) {
        return JSON.parseObject(extCase.getString("caserule_tag"));
    }

    @Test
    public void importExportSaveEffectsACaseListingEachTemplatesAddedAndDeletedFields() {
        // allPropSet lists every property. TPL1 selects only property 1 (school), so school is
        // added and degree and age are deleted. SUB1 selects properties 2 and 3, so school is its
        // one deleted field. The case's objid is the logic entity id 300 as a string.
        String out = run("{metadata:{hrdbs_logicentity:{}},data:{hrdbs_logicentity:[{id:300}]," + PROPS + "},run:[{entity:'hrbm_importexportconf',"
                + "operation:'save',options:{allPropSet:['school','degree','age']},data:[{id:10,logicentity:300,entitynumber:'hrpi_person',"
                + "entryentity:[{templatenumber:'TPL1',selectfields:[1]}],subentryentity:[{subtemplatenumber:'SUB1',subselectfields:[2,3]}]}]}]}");
        assertTrue(out, out.startsWith("hrbm_importexportconf.save: success=true"));
        DynamicObject extCase = enabledCases()[0];
        assertEquals(2132003657607023616L, extCase.getLong("extcase.id"));
        assertEquals("hrdbs_logicentity", extCase.getString("objentity"));
        assertEquals("300", extCase.getString("objid"));
        JSONObject rule = rule(extCase);
        assertEquals("hrpi_person", rule.getString("entitynumber"));
        assertEquals(300L, rule.getLongValue("logicentity"));
        JSONObject main = rule.getJSONObject("tplSimpleInfos").getJSONArray("entityTpls").getJSONObject(0);
        assertEquals("TPL1", main.getString("number"));
        assertEquals(Arrays.asList("school"), main.getJSONArray("addFieldNumbers"));
        assertEquals(2, main.getJSONArray("deleteFieldNumbers").size());
        JSONObject sub = rule.getJSONObject("tplSimpleInfos").getJSONArray("entryTpls").getJSONObject(0);
        assertEquals("SUB1", sub.getString("number"));
        assertEquals(Arrays.asList("school"), sub.getJSONArray("deleteFieldNumbers"));
    }

    @Test
    public void personInfoSaveEffectsACaseWithColumnsInIndexOrderAndRefusesMultiRowGroupsWithoutColumns() {
        // Record 20 selects school (index 2) and degree (index 1), stored as "degree,school". The
        // group 400 is written as its number IG_EDU and ismul as the string "true". Record 21 is
        // multi-row without columns, so it is refused.
        String out = run(INFO_GROUPS + "run:[{entity:'hrbm_personinfo',operation:'save',data:[{id:20,obj:400,showtype:'list',ismul:true,"
                + "showcols:[1,2]},{id:21,obj:401,ismul:true}]}]}");
        assertTrue(out, out.contains("error 21: 多行信息组的展示字段不能为空。"));
        DynamicObject extCase = enabledCases()[0];
        assertEquals(8L, extCase.getLong("extcase.id"));
        assertEquals("400", extCase.getString("objid"));
        JSONObject rule = rule(extCase);
        assertEquals("IG_EDU", rule.getString("obj"));
        assertEquals("list", rule.getString("showtype"));
        assertEquals("true", rule.getString("ismul"));
        assertEquals("degree,school", rule.getString("showcols"));
    }

    @Test
    public void savingTheSameObjectAgainLeavesOneEnabledCasePerObject() {
        // The first run effects cases for 400 and 401. Saving 20 again adds a third case and
        // disables the old case for 400. That leaves two enabled cases, 401's and then the new one
        // for 400.
        run(INFO_GROUPS + "run:[{entity:'hrbm_personinfo',operation:'save',data:[{id:20,obj:400,showcols:[1]},{id:22,obj:401}]},"
                + "{entity:'hrbm_personinfo',operation:'save',ids:[20]}]}");
        assertEquals(3, all("hrbm_extcasemanage").length);
        assertEquals(2, enabledCases().length);
        assertEquals("400", enabledCases()[1].getString("objid"));
    }

    @Test
    public void personFileSaveEffectsACaseOfTheOptionsKeyAndFailsWithoutIt() {
        // The option logicentity_extCaseKey supplies the ext case id 777. The second run omits it,
        // so it fails with the no-matching-scene message and stores no second case.
        String seed = "{metadata:{hrbm_bizmodel:{}},data:{hrbm_bizmodel:[{id:500}]},run:[{entity:'hrbm_personfileconf',operation:'save',";
        run(seed + "options:{logicentity_extCaseKey:'777'},data:[{id:30,bizmodel:500}]}]}");
        DynamicObject extCase = enabledCases()[0];
        assertEquals(777L, extCase.getLong("extcase.id"));
        assertEquals(500L, rule(extCase).getLongValue("bizmodel"));
        String out = run(seed + "data:[{id:31,bizmodel:500}]}]}");
        assertTrue(out, out.startsWith("hrbm_personfileconf.save: success=false message=无法匹配到扩展场景，请联系管理员。"));
        assertEquals(1, all("hrbm_extcasemanage").length);
    }
}
