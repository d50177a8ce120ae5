/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A row: field values by name. A dotted name reads through the referenced row ("entity.number"), and
 * a reference set as "x_id" answers "x.id" too, as "x" set to a row answers "x_id".
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            String ref = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Object refValue = get(ref);
            if (refValue instanceof DynamicObject) {
                return ((DynamicObject) refValue).get(rest);
            }
            return "id".equals(rest) ? values.get(ref + "_id") : null;
        }
        if (!values.containsKey(name) && name.endsWith("_id")) {
            Object refValue = values.get(name.substring(0, name.length() - 3));
            if (refValue instanceof DynamicObject) {
                return ((DynamicObject) refValue).get("id");
            }
        }
        return values.get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : new BigDecimal(value.toString()).intValue();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : new BigDecimal(value.toString()).longValue();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** The rows of an entry; an entry never filled gives an empty collection that is kept. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    /** A plain string reads as the current language's text; no value gives an empty text. */
    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return value == null ? new LocaleString() : new LocaleString(value.toString());
    }
}
