/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;

/** A row type: its fields, and the entry types nested in it. */
public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final ILocaleString displayName;
    private final DynamicObjectType parent;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private final List<DynamicObjectType> children = new ArrayList<>();

    public DynamicObjectType(String name, String displayName, DynamicObjectType parent) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public DynamicObjectType addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.put(property.getName(), property);
        return this;
    }

    public Map<String, DynamicProperty> getProperties() {
        return properties;
    }

    /** Finds a field of this type or of any entry nested in it. */
    public DynamicProperty findProperty(String key) {
        DynamicProperty property = properties.get(key);
        for (int i = 0; property == null && i < children.size(); i++) {
            property = children.get(i).findProperty(key);
        }
        return property;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    @Override
    public ILocaleString getDisplayName() {
        return displayName;
    }
}
