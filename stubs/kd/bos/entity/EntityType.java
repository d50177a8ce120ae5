/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    public EntityType(String name, String displayName) {
        super(name, displayName, null);
    }

    protected EntityType(String name, String displayName, EntityType parent) {
        super(name, displayName, parent);
    }
}
