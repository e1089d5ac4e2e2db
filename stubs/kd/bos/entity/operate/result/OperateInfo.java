/*
 * Stand-in for the host platform's message about one data entity of an operation.
 */
package kd.bos.entity.operate.result;

public class OperateInfo {

    private final Object pkValue;

    private final String message;

    public OperateInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getMessage() {
        return message;
    }
}
