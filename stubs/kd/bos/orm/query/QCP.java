/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
}
