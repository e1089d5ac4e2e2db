/*
 * Stand-in for the host platform's ISV (developer) service: the current ISV is the system property
 * isv, kingdee when unset.
 */
package kd.bos.servicehelper;

public class ISVServiceHelper {

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("isv", "kingdee"));
    }

    public static class ISVInfo {

        private final String id;

        ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
