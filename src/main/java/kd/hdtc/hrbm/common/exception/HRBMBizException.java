/*
 * Unchecked business exception that carries only a message text.
 */
package kd.hdtc.hrbm.common.exception;

/**
 * 业务建模业务异常
 */
public class HRBMBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public HRBMBizException(String message) {
        super(message);
    }
}
