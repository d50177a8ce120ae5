/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.entity;

public class SubEntryType extends EntryType {
    public SubEntryType(String name, String displayName, EntryType parent) {
        super(name, displayName, parent);
    }
}
