/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/** Reads rows of the in-memory store; the list of fields to select is not needed there. */
public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        return DataStore.table(entity).get(String.valueOf(pk));
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return DataStore.select(entity, filters).toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        return loadFromCache(entity, fields, filters, null);
    }

    /** orderBy is "field" or "field asc|desc"; numbers are compared as numbers. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters,
            String orderBy) {
        List<DynamicObject> rows = DataStore.select(entity, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] parts = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> order = Comparator.comparing(row -> sortKey(row.get(parts[0])),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? order.reversed() : order);
        }
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        rows.forEach(row -> result.put(row.get("id"), row));
        return result;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Comparable sortKey(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value == null ? null : value.toString();
    }
}
