/*
 * Stand-in for the HR platform's request of a data fix: the scene, the changed records, the
 * changed columns, the URLs and the batch number.
 */
package kd.hr.hbp.common.model.hdtc.hrbm.datafix;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class DataFixMServiceBo {

    private Long sceneId;

    private List<DynamicObject> billObjList;

    private Set<String> updateColSet;

    private Set<String> allUrlSet;

    private String batchNumber;

    public Long getSceneId() {
        return sceneId;
    }

    public void setSceneId(Long sceneId) {
        this.sceneId = sceneId;
    }

    public List<DynamicObject> getBillObjList() {
        return billObjList;
    }

    public void setBillObjList(List<DynamicObject> billObjList) {
        this.billObjList = billObjList;
    }

    public Set<String> getUpdateColSet() {
        return updateColSet;
    }

    public void setUpdateColSet(Set<String> updateColSet) {
        this.updateColSet = updateColSet;
    }

    public void setAllUrlSet(Set<String> allUrlSet) {
        this.allUrlSet = allUrlSet;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }
}
