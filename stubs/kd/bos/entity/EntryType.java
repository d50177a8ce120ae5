/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType(String name, String displayName, EntityType parent) {
        super(name, displayName, parent);
    }
}
