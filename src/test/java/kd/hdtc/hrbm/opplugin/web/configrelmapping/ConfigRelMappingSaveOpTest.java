/*
 * Checks how saving a config relation mapping fills its number: a blank number is taken from the
 * linked ext case, and a typed one is kept.
 */
package kd.hdtc.hrbm.opplugin.web.configrelmapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hdtc.hrbm.opplugin.web.JobTestSupport;

public class ConfigRelMappingSaveOpTest extends JobTestSupport {

    @Test
    public void blankNumberTakesTheExtCaseNumberAndTypedNumberIsKept() {
        // Row 1 has no number, so it gets "EXT-5" from seeded ext case 5. Row 2 types "TYPED" and
        // must keep it although it links the same case.
        String out = run("{data:{hrbm_extcase:[{id:5,number:'EXT-5'}]},run:[{entity:'hrbm_configrelmapping',operation:'save',"
                + "data:[{id:1,extcase:5},{id:2,number:'TYPED',extcase:5}]}]}");
        assertTrue(out, out.startsWith("hrbm_configrelmapping.save: success=true"));
        assertEquals("EXT-5", load("hrbm_configrelmapping", 1).getString("number"));
        assertEquals("TYPED", load("hrbm_configrelmapping", 2).getString("number"));
    }
}
