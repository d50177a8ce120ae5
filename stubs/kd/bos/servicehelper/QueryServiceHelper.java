/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static boolean exists(String entity, QFilter[] filters) {
        return !DataStore.select(entity, filters).isEmpty();
    }
}
