/*
 * Stand-in for the sibling library's query generation result.
 */
package kd.hdtc.hrdbs.common.pojo.query;

public class QueryGenResult {

    private final boolean success;

    private final String message;

    public QueryGenResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
