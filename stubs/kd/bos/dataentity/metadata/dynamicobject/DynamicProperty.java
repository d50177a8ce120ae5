/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty {
    private final String name;
    private final ILocaleString displayName;
    private IDataEntityType parent;
    private boolean enableNull;

    public DynamicProperty(String name, String displayName) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
    }

    public String getName() {
        return name;
    }

    public ILocaleString getDisplayName() {
        return displayName;
    }

    public IDataEntityType getParent() {
        return parent;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    public DynamicProperty setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
        return this;
    }

    public Object getValue(DynamicObject row) {
        return row.get(name);
    }
}
