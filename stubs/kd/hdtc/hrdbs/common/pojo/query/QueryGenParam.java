/*
 * Stand-in for the sibling library's query generation request: the numbers of the query view,
 * the query list and the main entity they read.
 */
package kd.hdtc.hrdbs.common.pojo.query;

public class QueryGenParam {

    private String queryNumber;

    private String listNumber;

    private String mainEntityNumber;

    public String getQueryNumber() {
        return queryNumber;
    }

    public void setQueryNumber(String queryNumber) {
        this.queryNumber = queryNumber;
    }

    public String getListNumber() {
        return listNumber;
    }

    public void setListNumber(String listNumber) {
        this.listNumber = listNumber;
    }

    public String getMainEntityNumber() {
        return mainEntityNumber;
    }

    public void setMainEntityNumber(String mainEntityNumber) {
        this.mainEntityNumber = mainEntityNumber;
    }
}
