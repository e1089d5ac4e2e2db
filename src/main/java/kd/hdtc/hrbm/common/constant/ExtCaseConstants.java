package kd.hdtc.hrbm.common.constant;

/**
 * 外部定制案例常量
 */
public class ExtCaseConstants {

    /**
     * 预置外部定制案例
     */
    public static class ExtCasePreData {

        /**
         * 个人信息维护
         */
        public static final Long EIGHT = 8L;
    }
}
