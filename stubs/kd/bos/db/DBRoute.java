/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.db;

/** The database a statement is meant for; the stand-in has one in-memory store. */
public class DBRoute {
    public static DBRoute of(String name) {
        return new DBRoute();
    }
}
