/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.ILocaleString;

public interface IDataEntityType {
    String getName();

    IDataEntityType getParent();

    ILocaleString getDisplayName();
}
