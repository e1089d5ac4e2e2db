package kd.hdtc.hrbm.opplugin.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import org.junit.Before;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Metadata;
import kd.bos.host.Run;
import kd.bos.orm.query.QFilter;

/**
 * Runs jobs as the start does, from a run spec, on a fresh store and metadata.
 */
public abstract class JobTestSupport {

    @Before
    public void resetHost() {
        DataStore.clear();
        Metadata.reset();
        System.clearProperty("isv");
    }

    /**
     * Runs the spec (fastjson syntax, single quotes allowed) and returns what the start prints.
     */
    protected String run(String spec) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Run.run(JSON.parseObject(spec, Feature.OrderedField), new PrintStream(out, true, "UTF-8"));
            return out.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected DynamicObject load(String entity, Object id) {
        DynamicObject[] found = DataStore.query(entity, new QFilter("id", "=", id).toArray());
        return found.length == 0 ? null : found[0];
    }

    protected DynamicObject[] all(String entity) {
        return DataStore.query(entity, null);
    }
}
