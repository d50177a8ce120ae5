/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;

/** Numbers rows by the code rules the host configured: a prefix and a running number per entity. */
public class CodeRuleServiceHelper {
    private static final Map<String, String> PREFIXES = new HashMap<>();
    private static final Map<String, AtomicInteger> COUNTERS = new ConcurrentHashMap<>();

    /** A null prefix takes the rule away. */
    public static synchronized void setRule(String entity, String prefix) {
        PREFIXES.put(entity, prefix);
    }

    /** The next number of the entity's rule, or null where it has none. */
    public static synchronized String getNumber(String entity, DynamicObject row, String org) {
        String prefix = PREFIXES.get(entity);
        if (prefix == null) {
            return null;
        }
        return prefix + String.format("%04d", COUNTERS.computeIfAbsent(entity, k -> new AtomicInteger()).incrementAndGet());
    }
}
