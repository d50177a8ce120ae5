/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity;

public class BasedataEntityType extends EntityType {
    public BasedataEntityType(String name, String displayName) {
        super(name, displayName);
    }
}
