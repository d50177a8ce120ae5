/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** The stand-in's one in-memory data store: the rows of each entity, keyed by their id. */
public class DataStore {
    private static final Map<String, Map<String, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    public static Map<String, Map<String, DynamicObject>> tables() {
        return TABLES;
    }

    public static Map<String, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    public static List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            boolean match = true;
            for (int i = 0; filters != null && i < filters.length && match; i++) {
                match = filters[i] == null || filters[i].test(row);
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    public static void clear() {
        TABLES.clear();
    }
}
