/*
 * Runs the publish and unpublish operations on upgrade packages and checks the stored
 * publishstatus. Publishing refuses only already-published packages and still sets the others to
 * "1". Unpublishing resets every selected package to "0".
 */
package kd.hdtc.hrbm.opplugin.web.dataupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.hdtc.hrbm.opplugin.web.JobTestSupport;

public class DataUpgradeOpTest extends JobTestSupport {

    /**
     * Package 1 is unpublished, package 2 is published, and package 3 has no status at all.
     */
    private static final String PACKAGES = "data:{hrbm_dataupgrade:[{id:1,publishstatus:'0'},{id:2,publishstatus:'1'},{id:3}]},";

    @Test
    public void publishRefusesAPublishedPackageAndPublishesTheOthers() {
        // The run still reports success although package 2 is refused. Packages 1 and 3, including
        // the one with no status, end up published.
        String out = run("{" + PACKAGES + "run:[{entity:'hrbm_dataupgrade',operation:'publish',ids:[1,2,3]}]}");
        assertTrue(out, out.contains("success=true"));
        assertTrue(out, out.contains("  error 2: 数据升级包已发布，不允许重复发布。"));
        assertEquals("1", load("hrbm_dataupgrade", 1).getString("publishstatus"));
        assertEquals("1", load("hrbm_dataupgrade", 3).getString("publishstatus"));
    }

    @Test
    public void unpublishResetsTheStatus() {
        // Package 3 had no status before, and unpublishing gives it "0" as well.
        String out = run("{" + PACKAGES + "run:[{entity:'hrbm_dataupgrade',operation:'unpublish',ids:[2,3]}]}");
        assertTrue(out, out.startsWith("hrbm_dataupgrade.unpublish: success=true"));
        assertEquals("0", load("hrbm_dataupgrade", 2).getString("publishstatus"));
        assertEquals("0", load("hrbm_dataupgrade", 3).getString("publishstatus"));
    }
}
