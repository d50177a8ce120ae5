/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The entity types the host registered; an unregistered name gets a plain type with no fields. */
public class EntityMetadataCache {
    private static final Map<String, EntityType> TYPES = new ConcurrentHashMap<>();

    public static void register(EntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static EntityType getDataEntityType(String entity) {
        return TYPES.computeIfAbsent(entity, name -> new EntityType(name, name));
    }
}
