/*
 * Stand-in for the import/export application's template summaries of an entity and its entries.
 */
package kd.hr.hies.api.dto;

import java.util.List;

public class TplSimpleInfos {

    private List<TplSimpleInfo> entityTpls;

    private List<TplSimpleInfo> entryTpls;

    public List<TplSimpleInfo> getEntityTpls() {
        return entityTpls;
    }

    public void setEntityTpls(List<TplSimpleInfo> entityTpls) {
        this.entityTpls = entityTpls;
    }

    public List<TplSimpleInfo> getEntryTpls() {
        return entryTpls;
    }

    public void setEntryTpls(List<TplSimpleInfo> entryTpls) {
        this.entryTpls = entryTpls;
    }
}
