/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.ksql.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
