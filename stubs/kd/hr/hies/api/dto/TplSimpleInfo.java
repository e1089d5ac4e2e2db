/*
 * Stand-in for the import/export application's template summary: the template number with the
 * field numbers it adds and deletes.
 */
package kd.hr.hies.api.dto;

import java.util.List;

public class TplSimpleInfo {

    private String number;

    private List<String> addFieldNumbers;

    private List<String> deleteFieldNumbers;

    /**
     * The stand-in keeps the number; no caller here passes the other two arguments a value.
     */
    public TplSimpleInfo(String number, String name, boolean preset) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<String> getAddFieldNumbers() {
        return addFieldNumbers;
    }

    public void setAddFieldNumbers(List<String> addFieldNumbers) {
        this.addFieldNumbers = addFieldNumbers;
    }

    public List<String> getDeleteFieldNumbers() {
        return deleteFieldNumbers;
    }

    public void setDeleteFieldNumbers(List<String> deleteFieldNumbers) {
        this.deleteFieldNumbers = deleteFieldNumbers;
    }
}
