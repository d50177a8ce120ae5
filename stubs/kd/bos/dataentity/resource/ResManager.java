/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.dataentity.resource;

public class ResManager {
    /** Only the default (Chinese) text is served; the resource key and project are ignored. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
