/*
 * Stand-in for the host platform's resource manager: this host has one language, so the text
 * given is the text shown.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
